/*
 * Lists the user's disputes for a date range and fetches more as the list is scrolled. onCreate
 * requests today's records at once. The done button resets the list and requests the range typed
 * or picked, refusing ranges over 30 days. The scroll listener asks for further pages, putting the
 * page number in NoOfRecord. Every request is a MyDisputeSummarry JSON object posted in the single
 * "Request" parameter under the tag disputeSummary, and the fields fromDate, toDate, pageNo and
 * params carry state between these paths. onResponseHandler appends rows to disputeSummaryLists
 * and either installs the adapter for page 0 or refreshes it for later pages.
 */
package com.lorvilix.recharge.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Adapter.RaiseDisputeSummaryAdapter;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Models.RaiseDisputeSummaryList;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.CustomTextView;
import com.lorvilix.recharge.Utils.CustomeTextInputEditText;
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
 * Class use For Raise Dispute Summary To Calling An DisputeAPi Through POST Method
 */

public class RaiseDisputeSummary extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * declare private and public variables
     */
    public static final String DATEPICKER_TAG = "datepicker";
    /**
     * fromDate and toDate hold dd/MM/yyyy strings and persist between clicks, so paging requests
     * reuse the range of the last search.
     */
    private String requestURL, UserID, Password, fromDate, toDate;
    private HashMap<String, String> params;
    /**
     * Starts at 0 and is reset to 0 by each search. The scroll listener sets it to the page it
     * loads, and onResponseHandler uses it to choose between creating the adapter and refreshing
     * it.
     */
    private int pageNo;
    /**
     * Set in onResponseHandler to whether the last object of the latest reply had Status "0".
     */
    private boolean flag;
    private SimpleDateFormat dateFormatter;

    /**
     * declare ArrayList of POJO model
     */
    public ArrayList<RaiseDisputeSummaryList> disputeSummaryLists = new ArrayList<>();

    /**
     * declare JsonObject send to api as String
     */
    private JSONObject raiseDisputeParam;
    private JSONArray arr;

    /**
     * declare private widgets
     */
    private CustomeTextInputEditText toDateEtxt, fromDateEtxt;
    private FancyButton btnHistory;
    private CustomTextView titleView;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    private PrefManager prefManager;
    private JSONObject obj;
    private KProgressHUD hud;
    private AVLoadingIndicatorView pdialog;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Stays null until the first successful page-0 reply, which is why the done button checks it
     * before notifying.
     */
    private RaiseDisputeSummaryAdapter disputeSummaryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_history);
        bindViews();
        // Same dd/MM/yyyy pattern that calculateDays parses, so dates formatted here compare
        // correctly there.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        // Both ends start at today, so the first request covers a single day.
        toDate = fromDate = dateFormatter.format(newCalendar.getTime());
        setDateTimeField();
        try {
            raiseDisputeParam = new JSONObject();
            raiseDisputeParam.put("MethodName", "MyDisputeSummarry");
            raiseDisputeParam.put("UserID", UserID);
            raiseDisputeParam.put("Password", Password);
            raiseDisputeParam.put("DateFrom", fromDate);
            raiseDisputeParam.put("DateTo", toDate);
            // 0 requests the first page, matching the starting pageNo of 0.
            raiseDisputeParam.put("NoOfRecord", 0);
            params = new HashMap<>();
            params.put("Request", raiseDisputeParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This manager is replaced further down by linearLayoutManager, which the endless scroll
        // listener needs to hold.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        if (checkConnection()) {
            hud.show();
            execute(Request.Method.POST, requestURL, params, "disputeSummary");
        }

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the list and zeroing pageNo first makes the next successful reply build
                // a new adapter instead of appending to old rows.
                disputeSummaryLists.clear();
                pageNo = 0;
                if (disputeSummaryAdapter != null) disputeSummaryAdapter.notifyDataSetChanged();
                fromDate = fromDateEtxt.getText().toString();
                toDate = toDateEtxt.getText().toString();
                // Checked before the JSON is built. When offline, the Snackbar appears, nothing is
                // sent and the existing scroll listener is kept.
                boolean connection = checkConnection();
                try {
                    raiseDisputeParam = new JSONObject();
                    raiseDisputeParam.put("MethodName", "MyDisputeSummarry");
                    raiseDisputeParam.put("UserID", UserID);
                    raiseDisputeParam.put("Password", Password);
                    raiseDisputeParam.put("DateFrom", fromDate);
                    raiseDisputeParam.put("DateTo", toDate);
                    raiseDisputeParam.put("NoOfRecord", 0);
                    params = new HashMap<>();
                    params.put("Request", raiseDisputeParam.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (connection) {
                    Log.d("length", "" + fromDate.trim().length() + toDate.trim().length());
                    // The checks run in order: empty from-date, then empty to-date, then the
                    // range. Only the last one can lead to a request.
                    if (fromDate.trim().length() == 0) {
                        Snackbar.make(findViewById(R.id.from_date), "Please Select From Date",
                                Snackbar.LENGTH_LONG).show();
                    } else if (toDate.trim().length() == 0) {
                        Snackbar.make(findViewById(R.id.from_date), "Please Select To Date",
                                Snackbar.LENGTH_LONG).show();
                    } else {
                        // Worked example: from the 1st to the 31st of a month gives 30, so the
                        // request is sent. From the 1st of a 31-day month to the 1st of the next
                        // gives 31, so it is refused. An end before the start gives a negative
                        // count, which is also refused.
                        long diffDays = calculateDays(fromDate, toDate);
                        if (diffDays >= 0 && diffDays <= 30L) {
                            hud.show();
                            execute(Request.Method.POST, requestURL, params, "disputeSummary");
                        } else {
                            Snackbar.make(findViewById(R.id.from_date),
                                    "Please Select Date difference 30 days ", Snackbar.LENGTH_LONG).
                                    show();
                        }
                    }

                    // Runs whether or not the request above was sent. clearOnScrollListeners
                    // removes the listener from onCreate or from an earlier click, so only one
                    // freshly created listener drives paging afterwards.
                    linearLayoutManager = new LinearLayoutManager(RaiseDisputeSummary.this);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.clearOnScrollListeners();
                    recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                        @Override
                        public void onLoadMore(int current_page) {
                            pageNo = current_page;
                            pdialog.setVisibility(View.VISIBLE);
                            loadNextDataFromApi(current_page);
                        }
                    });
                }


            }
        });

        // Initial paging listener, active until the first connected click of the done button
        // replaces it.
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Storing the page before the request makes onResponseHandler refresh the existing
                // adapter instead of creating one.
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
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (CustomTextView) findViewById(R.id.toolbar_title);
        titleView.setText("Raise Dispute Summarry");
        fromDateEtxt = (CustomeTextInputEditText) findViewById(R.id.from_date);
        toDateEtxt = (CustomeTextInputEditText) findViewById(R.id.to_date);
        recyclerView = (RecyclerView) findViewById(R.id.recharge_history_list);
        recyclerView.setHasFixedSize(true);
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbPaginationProgress);
        hud = KProgressHUD.create(RaiseDisputeSummary.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        prefManager = new PrefManager(getApplicationContext());
        btnHistory = (FancyButton) findViewById(R.id.done);
        requestURL = AppController.domainName;
        HashMap<String, String> userdetails = prefManager.getUserDetails();
        UserID = userdetails.get("userId");
        Password = userdetails.get("password");
    }

    /*Loading the next page of dispute records from the API*/
    private void loadNextDataFromApi(int offset) {
        try {
            raiseDisputeParam = new JSONObject();
            raiseDisputeParam.put("MethodName", "MyDisputeSummarry");
            raiseDisputeParam.put("UserID", UserID);
            raiseDisputeParam.put("Password", Password);
            raiseDisputeParam.put("DateFrom", fromDate);
            raiseDisputeParam.put("DateTo", toDate);
            raiseDisputeParam.put("NoOfRecord", offset);
            params = new HashMap<>();
            params.put("Request", raiseDisputeParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (checkConnection()) {
            hud.show();
            execute(Request.Method.POST, requestURL, params, "disputeSummary");
        }
    }

    /*calculate date difference*/
    public long calculateDays(String startDate, String endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        long diffDays = 0;
        try {
            // If either string fails to parse, diffDays stays 0, which passes the 0 to 30 check.
            // TimeUnit.convert truncates, so a gap of 30 days and 23 hours counts as 30.
            Date startDt = sdf.parse(startDate);
            Date endDt = sdf.parse(endDate);
            long diff = endDt.getTime() - startDt.getTime();
            diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            Log.d("Days: ", "" + diffDays);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return diffDays;
    }

    /*DateTimePicker Field from*/
    public void setDateTimeField() {
        // Both fields open their picker through onClick. Both dialogs start at today and report to
        // onDateSet, which tells them apart by instance.
        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = DatePickerDialog.newInstance(this, newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = DatePickerDialog.newInstance(this, newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    /*Checking Internet Connection*/
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    /*Display SnackBar When Connection not Established*/
    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date),
                    "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();
                }
            });
        }
    }

    /**
     * Callback from ConnectivityReceiver when the connection state changes
     */

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    @Override
    public void onResume() {
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
    }

    /**
     * View Register On Click
     */
    @Override
    public void onClick(View view) {
        // Compared by reference to the views bound in bindViews, so only those two fields open a
        // picker.
        if (view == fromDateEtxt) {
            fromDatePickerDialog.setYearRange(1985, 2028);
            fromDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        } else if (view == toDateEtxt) {
            toDatePickerDialog.setYearRange(1985, 2028);
            toDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }
    }

    @Override
    public void onResponseHandler(String response, String methodName) {
        Log.d("response", response);
        try {
            arr = new JSONArray(response);
            // Each object with Status "0" becomes a row, and any other object adds nothing. flag
            // ends with the status of the last object. Because flag is a field and is not cleared
            // here, an empty array leaves the value from the previous reply in effect.
            for (int i = 0; i < arr.length(); i++) {
                obj = arr.getJSONObject(i);
                if (obj.getString("Status").equals("0")) {
                    flag = true;
                    RaiseDisputeSummaryList list = new RaiseDisputeSummaryList();
                    list.setMessage(obj.getString("Message"));
                    list.setDisputeRemark(obj.getString("Remark"));
                    list.setTransID(obj.getString("TransactionID"));
                    list.setDisputeStatus(obj.getString("DisputeStatus"));
                    list.setDateTime(obj.getString("DateTime"));
                    disputeSummaryLists.add(list);
                } else {
                    flag = false;
                }
            }
            // For page 0, a new adapter is set over the same list. For later pages, the adapter
            // that already holds this list is told its data changed. Otherwise, if any object came
            // back, the last one's "Error Description" is shown.
            if (flag == true && pageNo == 0) {
                disputeSummaryAdapter = new RaiseDisputeSummaryAdapter(disputeSummaryLists, recyclerView);
                recyclerView.setAdapter(disputeSummaryAdapter);
            } else if (flag == true && pageNo != 0) {
                disputeSummaryAdapter.notifyDataSetChanged();
            } else if (arr.length() != 0) {
                Snackbar.make(findViewById(R.id.from_date), obj.getString("Error Description"),
                        Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed after the try/catch, so both loading indicators are hidden even when parsing
        // fails.
        pdialog.setVisibility(View.GONE);
        hud.dismiss();
    }

    @Override
    public void onErrorHandler(VolleyError error, String message) {
        // Both indicators are hidden because the failed request may be a first load using the HUD
        // or a page load also using pdialog.
        pdialog.setVisibility(View.GONE);
        hud.dismiss();
        Snackbar.make(findViewById(R.id.from_date), message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Log.d("View Type", view.toString());
        // monthOfYear is zero-based, hence the +1. Numbers are not zero-padded: day 5 of the third
        // month gives "5/3/" followed by the year, which the dd/MM/yyyy parser in calculateDays
        // still reads.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        if (view == fromDatePickerDialog) {
            fromDateEtxt.setText(date);
        } else if (view == toDatePickerDialog) {
            toDateEtxt.setText(date);
        }
    }
}
