/*
 * Two-step picker that returns an operator and a circle to the screen that started it. On creation
 * it posts a GetOperators request for the ServiceTypeID extra using the stored user credentials,
 * and the reply fills operatorList and the list adapter. Tapping an operator switches step from
 * "city" to "location" and shows the circles held in AppController.circleListClass. Tapping a
 * circle puts both choices into the result intent with RESULT_OK and finishes. The step string and
 * the current searchWatcher decide what a tap or Back does, and Back on the circle step returns to
 * the operator list instead of leaving.
 */
package com.lorvilix.recharge.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Adapter.SelectCircleAdapter;
import com.lorvilix.recharge.Adapter.SelectOperatorAdapter;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Models.CircleList;
import com.lorvilix.recharge.Models.OperatorList;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.CitySearchTextWatcher;
import com.lorvilix.recharge.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityLocation extends BaseActivity{

    /**
     * "city" while operators are listed and "location" while circles are listed; the item click
     * handler and onBackPressed both branch on it.
     */
    String operatorCode, operatorName, step = "city";
    private String requestURL,UserID,Password,customerName,mobile,des;
    private  HashMap<String, String> params;
    ListView list;
    private AVLoadingIndicatorView pdialog;
    private JSONObject obj,operatorParameter;
    private JSONArray arr;
    /**
     * Filled from the tapped items and returned as int extras.
     */
    int operId,circleId;
    private LinearLayout coordinatorLayout;
    AutoCompleteTextView searchView;
    private PrefManager prefManager;
    TextView message_text;
    ProgressBar progressBar;
    SelectOperatorAdapter selectOperatorAdapter;
    SelectCircleAdapter selectCircleAdapter;
    /**
     * Kept as a field so it can be removed before a new one is attached; otherwise old and new
     * watchers would both filter on every keystroke.
     */
    CitySearchTextWatcher searchWatcher;
    ListView search_list;
    private static String location_search_url, city_search_url;
    String location_code, location_name;
    /**
     * operatorNames starts with "Select Operator" and then gets one name per successful entry,
     * while operatorList holds only the entries, so their indexes differ by one.
     */
    public ArrayList<String> operatorNames = new ArrayList<String>();
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    private HashMap<String, String> location;
    Toolbar toolbar;
    boolean isInternetPresent;
    /**
     * Used only to call addCircleOperatordata after the operator list has loaded.
     */
    private MobileActivity mobileActivity;
    private KProgressHUD hud;
    /**
     * Defaults to 0 when the starting intent has no ServiceTypeID extra, and is sent unchanged.
     */
    private int serviceTypeID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city_location);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        serviceTypeID = getIntent().getIntExtra("ServiceTypeID",0);
        mobileActivity = new MobileActivity();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Goes through onBackPressed, so the toolbar arrow follows the same step rules as
                // the Back key.
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                onBackPressed();
            }
        });

        requestURL = AppController.domainName;
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        hud = KProgressHUD.create(SelectCityLocation.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        coordinatorLayout = (LinearLayout)findViewById(R.id.coordinatorLayout);
        pdialog = (AVLoadingIndicatorView)findViewById(R.id.pbMainProgresss);
        prefManager = new PrefManager(getApplicationContext());
        // Missing keys give null, which org.json's put drops from the request body.
        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
        customerName = user.get("firstName");
        mobile= user.get("mobile");

        searchView = (AutoCompleteTextView)findViewById(R.id.search);
        message_text = (TextView)findViewById(R.id.message);

        search_list = (ListView)findViewById(R.id.city_list);
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On the "city" step the list holds the operator adapter, so the item is an
                // OperatorList.
                if (step.equals("city")) {
                    OperatorList operator = (OperatorList) parent.getItemAtPosition(position);
                    // Clearing the text before swapping adapters keeps the operator filter text
                    // from carrying over into the circle search.
                    searchView.setText("");
                    searchView.setHint("Select Circle");
                    step = "location";
                    operatorCode = operator.getOperatorCode();
                    operatorName = operator.getOperatorName();
                    operId = operator.getOperatorID();
                    Log.d("operator_code", operatorCode);
                    Log.d("operator_name", operatorName);
                    Log.d("oper_id", String.valueOf(operId));
                    des = operator.getOperatorDesc();
                    // Logs the text before the first colon; a description of "1.5%:Surcharge" logs
                    // "1.5%", and one without a colon is logged whole.
                    Log.d("Surcharge", des.split(":")[0]);
                    // call circle list
                    selectLocations();
                } else {
                    CircleList circle = (CircleList) parent.getItemAtPosition(position);
                    location_code = circle.getCircleCode();
                    location_name = circle.getCircleName();
                    circleId = circle.getCircleID();
                    Log.d("location_code", location_code);
                    Log.d("location_name", location_name);
                    Log.d("location_name", String.valueOf(circleId));
                    location = new HashMap<String, String>();
                    // Both choices travel back in one intent; Circle_id and Operator_ID are ints,
                    // and the other extras are strings.
                    Intent iData = new Intent();
                    iData.putExtra("Location_Code", location_code);
                    iData.putExtra("Location_Name", location_name);
                    iData.putExtra("Circle_id", circleId);
                    iData.putExtra("Operator_Code", operatorCode);
                    iData.putExtra("Operator_Name", operatorName);
                    iData.putExtra("Operator_Des", des);
                    iData.putExtra("Operator_ID",operId);
                    // setResult must come before finish for the caller to receive RESULT_OK and
                    // the data.
                    setResult(RESULT_OK, iData);
                    finish();
                }
            }
        });

        //get operator list according to serviceTypeID
        getOperator(serviceTypeID);
    }

    /**
     * Only sends when connected; when offline nothing is requested, so the list stays empty.
     */
    private void getOperator(int serviceTypeID) {

        try {
            operatorParameter = new JSONObject();
            operatorParameter.put("MethodName", "GetOperators");
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", serviceTypeID);
            params = new HashMap<String, String>();
            params.put("Request", operatorParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(checkConnection()) {
            // Hidden again by both onResponseHandler and onErrorHandler.
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperator");
        }
    }

    private void onBack() {
        // Hide keyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // On the operator step with an empty search, Back leaves; on the circle step it restores
        // the operator list; otherwise it only clears the search. For example, typing "Ai" on the
        // operator step means the first Back clears the text and the second leaves.
        if(searchView.getText().toString().equals("") && step.equals("city")) {
            super.onBackPressed();
        } else if(step.equals("location")) {

            searchView.setText("");
            searchView.setHint("Select Operator");
            search_list.setVisibility(View.VISIBLE);
            message_text.setVisibility(View.GONE);
            // A new adapter over the full operatorList discards any filtering applied earlier.
            selectOperatorAdapter = new SelectOperatorAdapter(this, operatorList);
            search_list.setAdapter(selectOperatorAdapter);
            // Removing the old watcher before adding the new one keeps exactly one watcher on the
            // search field.
            searchView.removeTextChangedListener(searchWatcher);
            searchWatcher = new CitySearchTextWatcher(selectOperatorAdapter, "operator");
            searchView.addTextChangedListener(searchWatcher);

            step = "city";
        } else {
            searchView.setText("");
        }
    }

    private void selectLocations() {
        // Circles are not fetched here; the list shows whatever AppController.circleListClass
        // holds at that moment.
        selectCircleAdapter = new SelectCircleAdapter(this, AppController.circleListClass);
        search_list.setAdapter(selectCircleAdapter);
        searchView.removeTextChangedListener(searchWatcher);
        searchWatcher = new CitySearchTextWatcher(selectCircleAdapter, "circle");
        searchView.addTextChangedListener(searchWatcher);
    }

    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        String message;

        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
            // Changing message text color
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

            // Defining click listener for the action button in snack bar
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    @Override
    public void onResponseHandler(String response, String tag) {
        Log.d("Response String", response);
        // Hides both progress indicators for any tag before handling the reply.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        switch (tag) {

            case "getOperator":
                // Cleared before parsing so a reload does not duplicate entries; after a JSON
                // error both lists stay empty.
                operatorList.clear();
                operatorNames.clear();
                try {
                    arr = new JSONArray(response);
                    operatorNames.add("Select Operator");
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        // Each element carries its own Status; a failed one shows a snackbar and
                        // the loop continues, so valid operators are still listed.
                        if (obj.getString("Status").equals("0")) {
                            OperatorList operatorClass = new OperatorList();
                            operatorClass.setOperatorID(obj.getInt("OperatorID"));
                            operatorClass.setOperatorCode(obj.getString("OperatorCode"));
                            operatorClass.setOperatorName(obj.getString("OperatorName"));
                            operatorClass.setOperatorDesc(obj.getString("Description"));
                            operatorList.add(operatorClass);

                            operatorNames.add(obj.getString("OperatorName"));
                        } else {
                            Snackbar.make(coordinatorLayout, obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }

                    // Runs even when no operators succeeded, showing an empty list with the
                    // operator watcher attached.
                    search_list.setVisibility(View.VISIBLE);
                    message_text.setVisibility(View.GONE);
                    selectOperatorAdapter = new SelectOperatorAdapter(this, operatorList);
                    search_list.setAdapter(selectOperatorAdapter);
                    searchView.removeTextChangedListener(searchWatcher);
                    searchWatcher = new CitySearchTextWatcher(selectOperatorAdapter, "operator");
                    searchView.addTextChangedListener(searchWatcher);

                    mobileActivity.addCircleOperatordata();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onErrorHandler(VolleyError error, String message) {
        // On failure the indicators are hidden and the message is anchored to the search field;
        // the operator list stays as it was.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar.make(findViewById(R.id.search), message, Snackbar.LENGTH_LONG).show();
    }
}
