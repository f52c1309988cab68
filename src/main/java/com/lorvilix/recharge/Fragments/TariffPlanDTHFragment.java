/*
 * Shows a paged list of DTH tariff plans for one operator, circle and recharge type, fetched with
 * Volley. newInstance stores the three values as arguments, onCreate reads them back, and
 * onCreateView sets up the list and requests page 0 if the device is online. Scrolling calls
 * onLoadMore, which asks getPlans for the next page. Each response appends parsed plans to
 * tariffPlanList: page 0 creates the adapter and later pages only notify it, so page 0 must
 * succeed before any later page can be shown.
 */
package com.lorvilix.recharge.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Adapter.TariffPlanDthAdapter;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Models.TariffPlanList;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.EndlessRecyclerOnScrollListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TariffPlanDTHFragment extends Fragment implements ConnectivityReceiver.ConnectivityReceiverListener{
    /**
     * Set in onAttach from the host activity and passed to the adapter that getPlans creates for
     * page 0.
     */
    public OnTariffPlanSelectedListener onTariffPlanSelectedListener;

    private static final int MY_SOCKET_TIMEOUT_MS = 1500;
    private String operator,rctype;
    /**
     * pageNo is the page whose response is expected next; the response handler reads this field,
     * not its page argument, to choose between creating and refreshing the adapter.
     */
    private int circle,pageNo=0;
    private List<TariffPlanList> tariffPlanList = new ArrayList<>();
    /**
     * statusOk, arr and obj are scratch values for a single response; each response overwrites
     * them.
     */
    private boolean statusOk;
    private JSONArray arr;
    private JSONObject obj;
    private RecyclerView recyclerView;
    private Context context;
    private View view;
    private TariffPlanDthAdapter tariffPlanAdapter;
    /**
     * hud is the full-screen spinner for page 0; pdialog is the inline indicator shown while a
     * later page loads.
     */
    private KProgressHUD hud;
    private AVLoadingIndicatorView pdialog;

    /**
     * onCreate calls getArguments() without a null check, so the fragment must be created here.
     * The key "Rctype" must match the one onCreate reads.
     */
    public static TariffPlanDTHFragment newInstance(String operator,int circle,String rctype) {
        TariffPlanDTHFragment fragment = new TariffPlanDTHFragment();
        Bundle args = new Bundle();
        args.putString("operator", operator);
        args.putInt("circle", circle);
        args.putString("Rctype", rctype);
        Log.d("start plans:",operator+circle+rctype);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to an empty string, or 0 for circle, and these defaults go
        // straight into the request URL.
        operator = getArguments().getString("operator", "");
        circle = getArguments().getInt("circle", 0);
        rctype = getArguments().getString("Rctype", "");
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnTariffPlanSelectedListener; otherwise this cast
        // throws ClassCastException during attach.
        onTariffPlanSelectedListener= (TariffPlanDTHFragment.OnTariffPlanSelectedListener) activity;
    }

    public interface OnTariffPlanSelectedListener {
        void onTariffPlanSelected(String amount);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fulltalktime_layout, container, false);
        context=getActivity();
        recyclerView = (RecyclerView)view. findViewById(R.id.recharge_history_list);
        recyclerView.setHasFixedSize(true);
        pdialog= (AVLoadingIndicatorView)view. findViewById(R.id.pbPaginationProgress);
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // pageNo is set before the request so that the response handler sees which page arrived.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                pageNo=current_page;
                pdialog.setVisibility(View.VISIBLE);
                loadNextDataFromApi(current_page);
            }
        });

        // A view made again starts over from the first page, which builds the new list's adapter.
        pageNo=0;
        tariffPlanList.clear();
        if(checkConnection())
            getPlans(pageNo);


        return view;
    }
    private void loadNextDataFromApi(int page) {
        getPlans(page);
    }


    /**
     * Returns the current connectivity and, as a side effect, shows the offline snackbar when it
     * is false.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        int color = 0;
        if (!isConnected) {
            color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(view.findViewById(R.id.empty), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);

            // Changing message text color
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            // RETRY only runs checkConnection again, which shows this snackbar once more while the
            // device is still offline.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();
                }
            });
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view unless another screen has registered since; onResume registers again.
        if (ConnectivityReceiver.connectivityReceiverListener == this)
            AppController.getInstance().setConnectivityListener(null);
    }

    /**
     * Called through the listener registered in onResume; showSnack acts only on false, so
     * regaining a connection shows nothing.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }
    public void getPlans( int page){
        if(page==0)
            hud.show();

        String tag_json_obj = "Json_object_request";

        // Example: operator X1, circle 5, rctype DTH and page 2 give
        // ...&Operator_Code=X1&Circle_Code=5&rctype=DTH&PageID=2&FORMAT=JSON/XML.
        String url =AppController.dthPlanFetchURL + "?APIID=YOUR_API_ID&PASSWORD=YOUR_API_PASSWORD&Operator_Code="+operator+"&Circle_Code="+circle+"&rctype="+rctype+"&PageID="+page+"&FORMAT=JSON/XML";
        url=url.replace(" ","%20");
        // The logged copy replaces the PASSWORD value, up to the next &, with ***; the request
        // itself keeps the real value.
        Log.d("String Request", url.replaceAll("PASSWORD=[^&]*", "PASSWORD=***"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", "response String " + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String Status = json.getString("Status");
                            // getString also turns a numeric 0 into "0", so either form counts as
                            // success; any other Status goes to the ErrorDescription branch.
                            if(Status.equals("0")) {
                                arr = json.getJSONArray("PlanDescription");
                                statusOk=true;
                                // An empty PlanDescription array still counts as success: nothing
                                // is appended, and on page 0 an adapter is still installed.
                                for (int i = 0; i < arr.length(); i++) {
                                    obj = arr.getJSONObject(i);

                                    TariffPlanList tariffPlan = new TariffPlanList();
                                    // Each key must be present, or getInt/getString throws and the
                                    // catch shows reply_error; plans appended before the failing
                                    // element stay in the list.
                                    tariffPlan.setId(obj.getInt("id"));
                                    tariffPlan.setOperatorID(obj.getString("operator_id"));
                                    tariffPlan.setCircleId(obj.getString("circle_id"));
                                    tariffPlan.setRechargeAmount(obj.getString("recharge_amount"));
                                    tariffPlan.setRechargeTalktime(obj.getString("recharge_talktime"));
                                    tariffPlan.setRechargeValidity(obj.getString("recharge_validity"));
                                    tariffPlan.setRechargeShortDesc(obj.getString("recharge_short_desc"));
                                    tariffPlan.setRechargeLongDesc(obj.getString("recharge_long_desc"));
                                    tariffPlan.setRechargeType(obj.getString("recharge_type"));

                                    tariffPlanList.add(tariffPlan);
                                }

                            }else{
                                statusOk=false;
                            }
                            if(statusOk && pageNo==0) {
                                tariffPlanAdapter = new TariffPlanDthAdapter(tariffPlanList, recyclerView,onTariffPlanSelectedListener);
                                recyclerView.setAdapter(tariffPlanAdapter);
                            }else if(statusOk && pageNo!=0){
                                tariffPlanAdapter.notifyDataSetChanged();
                            }else{
                                // If ErrorDescription is absent, this getString throws
                                // JSONException, and the catch below shows reply_error instead.
                                Snackbar.make(view.findViewById(R.id.empty), json.getString("ErrorDescription"), Snackbar.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Snackbar.make(view.findViewById(R.id.empty), R.string.reply_error, Snackbar.LENGTH_LONG).show();
                        }

                        pdialog.setVisibility(View.GONE);
                        hud.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error is reported as a timeout.
                hud.dismiss();
                pdialog.setVisibility(View.GONE);
                Snackbar.make(view.findViewById(R.id.empty), "Connection Timeout Error", Snackbar.LENGTH_LONG).show();
                Log.e("Volley Error", "Connection Timeout Error");
            }
        });
        // Volley waits 1500 ms, then retries once; multiplier 1.0 raises the retry's timeout to
        // 3000 ms, so a failure reaches onErrorResponse after roughly 4.5 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest, tag_json_obj);
    }

}
