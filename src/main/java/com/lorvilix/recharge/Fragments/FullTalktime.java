/*
 * Fetches tariff plans for one operator, circle, mobile number and recharge type, and lists them
 * in a paged RecyclerView. newInstance packs these four values into arguments that onCreate reads
 * back. onCreateView resets the page counter and the list, then requests page 0 if the device is
 * online. Each scroll to the end calls onLoadMore, which records the page in pageNo and requests
 * it. The response handler appends plans to the shared tariffPlanList, builds the adapter on page
 * 0 and only notifies it on later pages. The host activity must implement
 * OnTariffPlanSelectedListener, which is handed to the adapter, and the fragment registers for
 * connectivity changes each time it resumes.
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
import com.lorvilix.recharge.Adapter.TariffPlanAdapter;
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

public class FullTalktime extends Fragment implements  ConnectivityReceiver.ConnectivityReceiverListener{
    /**
     * pageNo is the page most recently asked for by onLoadMore, or 0 after a fresh view. The
     * response handler reads it to choose between creating and refreshing the adapter.
     */
    private int circle, pageNo = 0;
    private Context context;
    private String operator, mobile, rctype;
    private TariffPlanAdapter tariffPlanAdapter;
    private RecyclerView recyclerView;

    private AVLoadingIndicatorView pdialog;
    private View view;
    private KProgressHUD hud;
    /**
     * Socket timeout in milliseconds for each plan request.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 1500;
    /**
     * Collects plans across all loaded pages. The adapter is given this same list, so appending to
     * it and then notifying shows the new page.
     */
    private List<TariffPlanList> tariffPlanList = new ArrayList<>();
    /**
     * obj and arr are scratch fields reused by the response parser for the current entry and
     * array.
     */
    private JSONObject obj;
    private JSONArray arr;
    /**
     * Set on each response: true when Status is "0". It decides whether the plans are shown or the
     * ErrorDescription is.
     */
    private boolean statusOk;
    public OnTariffPlanSelectedListener onTariffPlanSelectedListener;

    /**
     * Implemented by the host activity. It receives the amount of the plan the user picks.
     */
    public interface OnTariffPlanSelectedListener {
        public void onTariffPlanSelected(String amount);
    }

    public static FullTalktime newInstance(String operator, int circle, String mobile, String rctype) {
        FullTalktime fragment = new FullTalktime();
        Bundle args = new Bundle();
        args.putString("operator", operator);
        args.putInt("circle", circle);
        args.putString("mobile", mobile);
        // The key Rctype is capitalized here and must match the key read in onCreate.
        args.putString("Rctype", rctype);
        Log.d("start plans:", operator + circle + mobile);
        fragment.setArguments(args);
        return fragment;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // OnTariffPlanSelectedListener.
        this.onTariffPlanSelectedListener = (OnTariffPlanSelectedListener) activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only non-null when the fragment was made through newInstance. The
        // defaults, such as circle 0, apply only when a key is absent.
        this.operator = getArguments().getString("operator", "");
        this.circle = getArguments().getInt("circle", 0);
        this.mobile = getArguments().getString("mobile", "");
        this.rctype = getArguments().getString("Rctype", "");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fulltalktime_layout, container, false);
        this.context = getActivity();

        recyclerView = (RecyclerView) view.findViewById(R.id.recharge_history_list);
        recyclerView.setHasFixedSize(true);
        pdialog = (AVLoadingIndicatorView) view.findViewById(R.id.pbPaginationProgress);

        // A blocking spinner shown only while page 0 loads. Later pages use the inline pdialog
        // indicator instead.
        this.hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        this.hud.setProgress(90);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // This second manager replaces the one just set. The scroll listener is given this one,
        // which is the manager actually attached to the list.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLinearLayoutManager);

        // onLoadMore stores the page in pageNo before requesting it, so the response handler
        // treats a non-zero page as a later page.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                pageNo = current_page;
                pdialog.setVisibility(View.VISIBLE);
                loadNextDataFromApi(current_page);
            }
        });

        // A view made again starts over from the first page, which builds the new list's adapter.
        pageNo = 0;
        tariffPlanList.clear();
        // Without a connection, no request is made and only the offline Snackbar appears.
        if (checkConnection())
            getFullTalktime(pageNo);

        return view;
    }

    private void loadNextDataFromApi(int page) {
        getFullTalktime(page);
    }

    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            // The Snackbar is anchored to the view with id empty in this fragment's layout, so the
            // view must already be inflated.
            Snackbar snackbar = Snackbar.make(view.findViewById(R.id.empty), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            // Changing message text color
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

            // RETRY only checks connectivity again and shows the Snackbar again if the device is
            // still offline. It does not request plans.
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
        // Registers on every resume because the listener slot is shared, and another screen may
        // have taken it in the meantime.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view unless another screen has registered since; onResume registers again.
        if (ConnectivityReceiver.connectivityReceiverListener == this)
            AppController.getInstance().setConnectivityListener(null);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection produces a Snackbar. Regaining a connection shows nothing.
        showSnack(isConnected);
    }

    public void getFullTalktime(int pageId) {

        // Only the first page blocks the screen with the HUD.
        if (pageId == 0) {
            this.hud.show();
        }

        // Builds the query from the stored arguments and the page number, then replaces only
        // spaces with %20. For example, page 2 adds PageID=2.
        String url = (AppController.planFetchURL + "?APIID=YOUR_API_ID&PASSWORD=YOUR_API_PASSWORD&Operator_Code=" + this.operator + "&Circle_Code=" + this.circle + "&MobileNumber=" + this.mobile + "&rctype=" + this.rctype + "&PageID=" + pageId + "&FORMAT=JSON/XML").replace(" ", "%20");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        Log.d("response", "response String " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Status "0" means plans were returned. Any other value falls through
                            // to the ErrorDescription Snackbar.
                            if (jsonObject.getString("Status").equals("0")) {
                                arr = jsonObject.getJSONArray("PlanDescription");
                                statusOk = true;
                                for (int i = 0; i < arr.length(); i++) {
                                    obj = arr.getJSONObject(i);

                                    TariffPlanList tariffPlan = new TariffPlanList();

                                    // A missing key throws JSONException, which ends the loop.
                                    // Plans parsed before that point stay in the list.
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
                            } else
                                statusOk = false;

                            // This reads the field pageNo, set by onLoadMore, and not the
                            // request's pageId. Page 0 creates the adapter over the shared list,
                            // while later pages reuse it and only notify it.
                            if (statusOk && pageNo == 0) {
                                tariffPlanAdapter = new TariffPlanAdapter(tariffPlanList, recyclerView, onTariffPlanSelectedListener);
                                recyclerView.setAdapter(tariffPlanAdapter);
                            } else if (statusOk && pageNo != 0) {
                                tariffPlanAdapter.notifyDataSetChanged();
                            } else
                                Snackbar.make(view.findViewById(R.id.empty), jsonObject.getString("ErrorDescription"), Snackbar.LENGTH_LONG).show();

                        } catch (JSONException e) {
                            // On a parse error the loading indicators below are still hidden.
                            e.printStackTrace();
                            Snackbar.make(view.findViewById(R.id.empty), R.string.reply_error, Snackbar.LENGTH_LONG).show();
                        }

                        // Reached after every parsed response, so both the page 0 HUD and the
                        // later-page indicator are cleared whatever the status.
                        pdialog.setVisibility(View.GONE);
                        hud.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    // Any Volley failure, not only a timeout, shows the same timeout message after
                    // both indicators are hidden.
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        pdialog.setVisibility(View.GONE);
                        Snackbar.make(view.findViewById(R.id.empty), "Connection Timeout Error", Snackbar.LENGTH_LONG).show();
                        Log.e("Volley Error", "Connection Timeout Error");
                    }
                });

        // 1500 ms timeout with one retry; the shared queue method keeps it when the request is
        // added.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
        // The tag lets cancelPendingRequests with Json_object_request drop all pending plan
        // requests at once.
        AppController.getInstance().addToRequestQueue(stringRequest, "Json_object_request");
    }
}
