/*
 * Shows the signed-in user's recharge records for a date range, fetched page by page from one
 * server endpoint. onCreate reads the stored user ID and password and requests today's records at
 * once. It also wires up the date fields, the search button and an endless-scroll listener. Every
 * request is a POST whose single "Request" parameter holds a JSON object with GetRechargeSummarry,
 * the credentials, the two dates and NoOfRecord. Replies reach onResponseHandler, which appends
 * rows to historyList and then either installs a new adapter (pageNo 0) or refreshes the existing
 * one; the button and scroll callbacks set pageNo, fromDate and toDate before each request.
 */
package com.lorvilix.recharge.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Adapter.RechargeHistoryAdapter;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Models.RechargeHistoryList;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.EndlessRecyclerOnScrollListener;
import com.lorvilix.recharge.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recharge History Activity
 */

public class RechargeHistory extends BaseActivity implements
        ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener,
        DatePickerDialog.OnDateSetListener {


    /**
     * Both are set for each reply element in onResponseHandler, so after the loop they hold the
     * outcome of the last element; flag picks the adapter branch and status is handed to the
     * adapter.
     */
    private boolean status, flag;

    private Toolbar toolbar;

    private TextView titleView;

    private TextInputEditText fromDateEtxt;

    private TextInputEditText toDateEtxt;

    private FancyButton btnHistory;
    /**
     * Zero means the first page, so the next reply replaces the adapter; the scroll listener sets
     * it to the page it asks for, so later replies only refresh the list.
     */
    private int pageNo = 0;

    private PrefManager prefManager;

    private SimpleDateFormat dateFormatter;
    private RecyclerView recyclerView;
    private KProgressHUD hud;

    private AVLoadingIndicatorView pdialog;

    /**
     * Rebuilt before each request and holds one entry, "Request", whose value is the serialized
     * historyParameter JSON.
     */
    private HashMap<String, String> params;

    private String fromDate, toDate, requestURL, UserID, Password;


    private JSONObject historyParameter;

    private JSONArray arr;

    private JSONObject obj;

    /**
     * Rows accumulate here across pages and only the search button clears it; the adapter is given
     * this same list, so notifyDataSetChanged shows the appended rows.
     */
    public ArrayList<RechargeHistoryList> historyList = new ArrayList<>();

    LinearLayoutManager linearLayoutManager;

    /**
     * Date picker dialogs
     */

    public static final String DATEPICKER_TAG = "datepicker";

    private DatePickerDialog fromDatePickerDialog;

    private DatePickerDialog toDatePickerDialog;


    private RechargeHistoryAdapter historyAdapter;

    protected Handler handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_history);

        bindViews();

        // Dates travel as dd/MM/yyyy strings, and calculateDays parses them back with the same
        // pattern.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        Calendar c = Calendar.getInstance();

        // Until the user picks dates, the first request covers only today, with both ends set to
        // the current date.
        fromDate = toDate = dateFormatter.format(c.getTime());

        setDateTimeField();


        try {

            historyParameter = new JSONObject();
            historyParameter.put("MethodName", "GetRechargeSummarry");
            // The credentials are set in bindViews, so bindViews has to run before this block.
            historyParameter.put("UserID", UserID);
            historyParameter.put("Password", Password);
            historyParameter.put("DateFrom", fromDate);
            historyParameter.put("DateTo", toDate);
            // NoOfRecord 0 asks for the first page; loadNextDataFromApi sends the page number from
            // the scroll listener instead.
            historyParameter.put("NoOfRecord", 0);

            params = new HashMap<>();
            params.put("Request", historyParameter.toString());

            Log.d("StringURL", "DateFrom=" + fromDate + " DateTo=" + toDate);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //first time show record of today data

        if (checkConnection()) {
            // The HUD is dismissed by onResponseHandler or onErrorHandler; when offline it is
            // never shown, because checkConnection only raises its own snackbar.
            hud.show();
            execute(Request.Method.POST, requestURL, params, "rechargeSummary");
        }


        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the list and page before the request makes the reply build a fresh
                // adapter instead of appending to the previous range's rows.
                historyList.clear();
                pageNo = 0;

                // These fields stay empty until a date is picked, and the checks below then stop
                // the search instead of sending blank dates.
                fromDate = fromDateEtxt.getText().toString();

                toDate = toDateEtxt.getText().toString();

                // Checked once up front; when offline, checkConnection has already shown its
                // snackbar and the date checks below are skipped.
                boolean status = checkConnection();



                try {
                    historyParameter = new JSONObject();
                    historyParameter.put("MethodName", "GetRechargeSummarry");
                    historyParameter.put("UserID", UserID);
                    historyParameter.put("Password", Password);
                    historyParameter.put("DateFrom", fromDate);
                    historyParameter.put("DateTo", toDate);
                    historyParameter.put("NoOfRecord", 0);

                    params = new HashMap<>();
                    params.put("Request", historyParameter.toString());

                    Log.d("StringURL", "DateFrom=" + fromDate + " DateTo=" + toDate);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (status) {
                    Log.d("length",""+fromDate.trim().length() + toDate.trim().length());

                    if (fromDate.trim().length() == 0) {

                        showSnackBar("Please Select From Date");

                    } else if (toDate.trim().length() == 0) {

                        showSnackBar("Please Select To Date");

                    } else if (calculateDays(fromDate, toDate) >= 0 && calculateDays(fromDate, toDate) <= 30) {
                        hud.show();
                        execute(Request.Method.POST, requestURL, params, "rechargeSummary");
                    } else {

                        showSnackBar("Please Select Date difference 30 days");

                    }
                }

                // Each search swaps in a new layout manager and scroll listener bound to it, so
                // paging restarts for the new range; this runs even when the date checks refused
                // the search.
                linearLayoutManager = new LinearLayoutManager(RechargeHistory.this);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.clearOnScrollListeners();

                recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {
                        pageNo = current_page;
                        // The small pagination spinner, not the HUD, marks a page load, and both
                        // response handlers hide it.
                        pdialog.setVisibility(View.VISIBLE);

                        loadNextDataFromApi(current_page);
                    }
                });
            }
        });

        // This manager replaces the one set earlier, and the scroll listener below is bound to it
        // so it reads positions from the manager actually in use.
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                pageNo = current_page;
                pdialog.setVisibility(View.VISIBLE);

                loadNextDataFromApi(current_page);

            }
        });

    }


    private void bindViews() {



        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getSupportActionBar returns the toolbar installed by setSupportActionBar above, so these
        // calls must come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("Recharge History");

        fromDateEtxt = (TextInputEditText) findViewById(R.id.from_date);

        toDateEtxt = (TextInputEditText) findViewById(R.id.to_date);

        btnHistory = (FancyButton) findViewById(R.id.done);

        recyclerView = (RecyclerView) findViewById(R.id.recharge_history_list);

        recyclerView.setHasFixedSize(true);


        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbPaginationProgress);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setMaxProgress(100);
        hud.setProgress(90);

        handler = new Handler();

        prefManager = new PrefManager(getApplicationContext());

        requestURL = AppController.domainName;


        // The user ID and password are read once here and reused for every request this activity
        // builds.
        HashMap<String, String> user = prefManager.getUserDetails();

        //get user id
        UserID = user.get("userId");

        Password = user.get("password");
    }

    /**
     * Rebuilds the request from the current fromDate and toDate with the requested page as
     * NoOfRecord, and posts it under the same "rechargeSummary" tag so the reply goes through the
     * same handler; no HUD is shown for these loads.
     */
    private void loadNextDataFromApi(int page) {

        // load next dataset from API call

        try {

            historyParameter = new JSONObject();
            historyParameter.put("MethodName", "GetRechargeSummarry");
            historyParameter.put("UserID", UserID);
            historyParameter.put("Password", Password);
            historyParameter.put("DateFrom", fromDate);
            historyParameter.put("DateTo", toDate);
            historyParameter.put("NoOfRecord", page);

            params = new HashMap<>();
            params.put("Request", historyParameter.toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean status = checkConnection();

        if (status) {

            execute(Request.Method.POST, requestURL, params, "rechargeSummary");

        }

    }

    //to calculate days between two dates
    public long calculateDays(String fromdate, String todate) {
        // Stays 0 when either string fails to parse, because the catch only logs the error.
        long days = 0;

        // Parsing reads the single-digit days and months that onDateSet writes, e.g. "5/3/" plus a
        // year, because the count of pattern letters does not force two digits here.
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");

        try {
            Date date1, date2;
            date1 = myFormat.parse(fromdate);
            date2 = myFormat.parse(todate);


            long diff = date2.getTime() - date1.getTime();

            // The millisecond difference is truncated to whole days, so a partial day is dropped.
            days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            Log.d("Days: ", "" + days);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Both dialogs open on today's date and report to onDateSet, which tells them apart by
     * instance.
     */
    public void setDateTimeField() {

        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int monthOfYear = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        fromDatePickerDialog = DatePickerDialog.newInstance(this, year, monthOfYear, dayOfMonth);
        toDatePickerDialog = DatePickerDialog.newInstance(this, year, monthOfYear, dayOfMonth);

    }

    /**
     * Returns the current connectivity state and, when offline, also shows the retry snackbar.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);

        return isConnected;
    }

    private void showSnack(boolean isConnected) {

        if (!isConnected) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.from_date), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
            // RETRY only runs the check again, showing the snackbar again if still offline; it
            // does not resend the request.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();
                }
            });
        }

    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity with the application controller so connectivity changes reach
        // onNetworkConnectionChanged.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == fromDateEtxt) {

            // Both dialogs share one fragment tag and are limited to the same year range.
            fromDatePickerDialog.setYearRange(1985, 2028);

            fromDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        } else if (v == toDateEtxt) {

            toDatePickerDialog.setYearRange(1985, 2028);
            toDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);

        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Log.d("View Type", view.toString());

        // monthOfYear is zero-based, hence the +1, and nothing is zero-padded: day 5 with month
        // index 2 becomes "5/3/" followed by the year.
        String date = "" + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;

        // The dialog that fired is matched against the two stored instances to choose which field
        // receives the text.
        if (view.equals(fromDatePickerDialog)) {

            fromDateEtxt.setText(date);

        } else if (view.equals(toDatePickerDialog)) {

            toDateEtxt.setText(date);

        }
    }

    @Override
    public void onResponseHandler(String response, String requestTag) {

        Log.d("response", response);

        try {

            // The reply must be a JSON array; anything else lands in the catch and shows the
            // generic reply error.
            arr = new JSONArray(response);

            for (int i = 0; i < arr.length(); i++) {

                obj = arr.getJSONObject(i);

                // Status "0" marks a record row; elements with any other status are not added to
                // the list.
                if (obj.getString("Status").equals("0")) {

                    flag = true;

                    RechargeHistoryList list = new RechargeHistoryList();

                    list.setRechargeNumber(obj.getString("Number"));
                    list.setRechargeAmount(obj.getString("Amount"));
                    list.setOperatorName(obj.getString("OperatorName"));
                    list.setCircleName(obj.getString("CircleName"));
                    list.setTransID(obj.getString("TransID"));
                    list.setAPITransID(obj.getString("APITransID"));
                    list.setOperatorRef(obj.getString("OperatorReference"));
                    list.setRechargeStatus(obj.getString("RechargeStatus"));
                    list.setDateTime(obj.getString("DateTime"));
                    list.setOperatorId(obj.getString("OperatorID"));
                    list.setCircleId(obj.getString("CircleID"));
                    list.setServiceTypeId(obj.getString("ServiceTypeID"));


                    historyList.add(list);

                    status = true;


                } else {
                    flag=false;
                    status = false;
                }
            }

            // Because flag reflects the last element, a first page whose last element is a record
            // gets a new adapter over historyList, and later pages only notify the existing one.
            if (flag && pageNo == 0) {

                historyAdapter = new RechargeHistoryAdapter(historyList, recyclerView, status,this);

                recyclerView.setAdapter(historyAdapter);


            } else if (flag && pageNo!=0) {

                historyAdapter.notifyDataSetChanged();

            } else if (arr.length() != 0) {

                 // Otherwise the error text comes from the last element read; an empty array shows
                 // no message.
                 showSnackBar(obj.getString("Error Description"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showSnackBar(getString(R.string.reply_error));
        }

        // Both indicators are hidden whatever the reply held, including after the parse error
        // above.
        pdialog.setVisibility(View.GONE);
        hud.dismiss();

    }

    @Override
    public void onErrorHandler(VolleyError error, String message) {

        // Ends both the HUD and the pagination spinner before reporting the failure.
        hud.dismiss();

        pdialog.setVisibility(View.GONE);

        showSnackBar(message);

    }

}
