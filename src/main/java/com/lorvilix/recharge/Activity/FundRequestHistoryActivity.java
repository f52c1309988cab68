/*
 * Lists the fund requests made between two chosen dates. The screen opens with both date fields
 * set to today and at once asks the server for that day's history; the Done button repeats the
 * query with whatever the fields now hold. fundHistory reads the fields, builds one JSON body with
 * the stored user credentials and the range, checks connectivity and a 0–30 day span, then posts
 * it through the base class's execute. The reply reaches onResponseHandler, which turns each
 * record with Status "0" into a list row and installs a new adapter. Picker choices are written
 * back into the text fields, and fundHistory reads the dates only from those fields.
 */
package com.lorvilix.recharge.Activity;

import android.graphics.Color;
import android.os.Bundle;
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
import com.lorvilix.recharge.Adapter.FundRequestListAdapter;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Models.FundRequestHistoryList;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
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

public class FundRequestHistoryActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private PrefManager prefManager;
    public static final String DATEPICKER_TAG = "datepicker";

    private TextInputEditText fromDateEtxt, toDateEtxt;

    private RecyclerView recyclerView;
    private FancyButton btnHistory;
    private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    /**
     * Pattern dd/MM/yyyy; it sets the initial field text, and calculateDays parses with the same
     * pattern.
     */
    private SimpleDateFormat dateFormatter;
    private String fromDate, toDate;

    private TextView titleView;
    private HashMap<String, String> params;
    private JSONArray historyArray;
    private JSONObject historyItem;
    private JSONObject historyParameter;
    private FundRequestListAdapter adapter;
    private AVLoadingIndicatorView pdialog;
    private String requestURL;
    private KProgressHUD hud;
    /**
     * Emptied at the start of every fundHistory call and refilled by onResponseHandler; each new
     * adapter is given this same list.
     */
    public ArrayList<FundRequestHistoryList> transList = new ArrayList<>();
    private Toolbar toolbar;
    private String UserID,Password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_history);
        // Both range ends start as today, so the first query covers a single day and calculateDays
        // gives 0, which passes the range check.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        fromDate = dateFormatter.format(newCalendar.getTime());
        toDate = dateFormatter.format(newCalendar.getTime());

        // Order matters: bindViews finds the fields that setDateTimeField attaches listeners to,
        // and it also runs the first fundHistory after filling the fields.
        bindViews();
        setListener();
        setDateTimeField();

    }

    /**
     * Only the Done button is registered here; the two date fields get this listener in
     * setDateTimeField.
     */
    private void setListener() {
        btnHistory.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves both date fields and the Done button, told apart by view id.
        switch (v.getId()) {
            case R.id.from_date:
                fromDatePickerDialog.setYearRange(1985, 2028);
                fromDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
                break;
            case R.id.to_date:
                toDatePickerDialog.setYearRange(1985, 2028);
                toDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
                break;

            // Re-runs the query with the current field text.
            case R.id.done:
                fundHistory();
                break;

        }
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
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("Fund Request Summarry");
        prefManager = new PrefManager(getApplicationContext());

        fromDateEtxt = (TextInputEditText) findViewById(R.id.from_date);
        toDateEtxt = (TextInputEditText) findViewById(R.id.to_date);

        // Every call goes to this one address; the server picks the operation from MethodName
        // inside the body.
        requestURL = AppController.domainName;
        btnHistory = (FancyButton) findViewById(R.id.done);
        recyclerView = (RecyclerView) findViewById(R.id.recharge_history_list);
        recyclerView.setHasFixedSize(true);

        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbPaginationProgress);

        // Created once here, then shown before each request and dismissed in both response
        // callbacks.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);

        hud.setProgress(90);

        // Credentials come from stored preferences and are sent with every history request.
        HashMap<String,String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");

        fromDateEtxt.setText(fromDate);
        toDateEtxt.setText(toDate);

        // Runs only after the fields hold today's date, because fundHistory reads its range from
        // them.
        fundHistory();
    }

    private void fundHistory() {

        fromDate = fromDateEtxt.getText().toString();
        toDate = toDateEtxt.getText().toString();
        // Cleared before the checks, so each successful response fills an empty list instead of
        // adding to the last one.
        transList.clear();

        try {
            historyParameter = new JSONObject();

            historyParameter.put("MethodName","getfundrequesthistory");
            historyParameter.put("UserID",UserID);
            historyParameter.put("Password",Password);
            historyParameter.put("DateFrom",fromDate);
            historyParameter.put("DateTo",toDate);

            params = new HashMap<>();
            // The whole JSON body travels as one form value under the key "Request".
            params.put("Request",historyParameter.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // When offline, checkConnection shows its own snackbar and nothing is posted.
        if (checkConnection()) {

            Log.d("length", "" + fromDate.trim().length() + toDate.trim().length());

            if(fromDate.trim().length() == 0) {
                Snackbar.make(findViewById(R.id.from_date),"Please Select From Date",Snackbar.LENGTH_SHORT).show();
            }
            else if(toDate.trim().length() == 0) {
                Snackbar.make(findViewById(R.id.from_date),"Please Select To Date",Snackbar.LENGTH_SHORT).show();
            }
            else {

                // Allows 0 to 30 days inclusive. A to-date earlier than the from-date gives a
                // negative count and is rejected. calculateDays also returns 0 when either string
                // fails to parse, which falls inside this range.
                if (calculateDays(fromDate, toDate) >= 0 && calculateDays(fromDate, toDate) <= 30) {
                    hud.show();
                    // The tag is passed along, but onResponseHandler here does not branch on it.
                    execute(Request.Method.POST, requestURL, params, "transactionSummarry");
                }
                else {
                    Snackbar.make(findViewById(R.id.from_date),"Please Select Date difference 30 days ", Snackbar.LENGTH_SHORT).show();

                }
            }
        }
    }

    /**
     * Both pickers open on today and report to this activity; onDateSet tells them apart by object
     * identity.
     */
    public void setDateTimeField() {
        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();

        int year = newCalendar.get(Calendar.YEAR);
        int month = newCalendar.get(Calendar.MONTH);
        int dayOfMonth = newCalendar.get(Calendar.DAY_OF_MONTH);

        fromDatePickerDialog = DatePickerDialog.newInstance(this, year, month, dayOfMonth);
        toDatePickerDialog = DatePickerDialog.newInstance(this, year, month, dayOfMonth);

    }

    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date), "Device Not ! Connected to Internet", Snackbar.LENGTH_SHORT);
            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
            // Retry only checks the connection again, showing another snackbar if still offline;
            // it does not resend the request.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();
                }
            });
        }

    }

    /**
     * Parses both strings, subtracts milliseconds and converts to whole days, truncating toward
     * zero. For example, the 1st to the 31st of one month gives 30. Unpadded text such as
     * "5/3/..." from onDateSet still parses. On a parse error the result stays 0.
     */
    public long calculateDays(String startDate, String endDate){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        long diff = 0;
        try {
            Date date1 = sdf.parse(startDate);
            Date date2 = sdf.parse(endDate);
            diff = date2.getTime() - date1.getTime();
            diff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            Log.d("Days: ", diff + "");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diff;
    }

    @Override
    public void onResponseHandler(String response, String tag) {
        Log.d("response", response);
        try {
            // The history reply is read as a JSON array of request records.
            historyArray = new JSONArray(response);

            for (int i = 0 ; i < historyArray.length(); i++){
                historyItem = historyArray.getJSONObject(i);
                // Each record carries its own Status: "0" becomes a row; any other value shows
                // that record's "Error Description", and later snackbars replace earlier ones.
                if(historyItem.getString("Status").equals("0")){
                    FundRequestHistoryList historyList = new FundRequestHistoryList();

                    historyList.setPaymentMode(historyItem.getString("PaymentMode"));
                    historyList.setAmount(historyItem.getString("Amount"));
                    historyList.setChequeOrDDNumber(historyItem.getString("ChequeOrDDNumber"));
                    // The cheque date is what the row shows as its date.
                    historyList.setDateTime(historyItem.getString("ChequeDate"));
                    historyList.setRemark(historyItem.getString("Remark"));
                    historyList.setRequestStatus(historyItem.getString("RequestStatus"));
                    historyList.setFromBankName(historyItem.getString("FromBankName"));
                    historyList.setToBankName(historyItem.getString("ToBankName"));

                    transList.add(historyList);

                }
                else {
                    Snackbar.make(findViewById(R.id.from_date),historyItem.getString("Error Description"),Snackbar.LENGTH_SHORT).show();
                }

            }

            // A new adapter is built on every response, even when no rows were added.
            adapter = new FundRequestListAdapter(this, transList);
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These calls come after the catch, so the indicators are hidden even when the reply is
        // not valid JSON.
        pdialog.setVisibility(View.GONE);
        hud.dismiss();
    }

    @Override
    public void onErrorHandler(VolleyError error, String message) {
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar.make(findViewById(R.id.from_date),message,Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Log.d("View Type",view.toString());
        // Months from the picker are zero-based, hence +1. The text is not zero-padded: day 5 with
        // monthOfYear 2 becomes "5/3/" followed by the year.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;

        // Reference comparison against the two dialog instances decides which field receives the
        // date.
        if (view == fromDatePickerDialog) {
            fromDateEtxt.setText(date);
        } else if (view == toDatePickerDialog) {
            toDateEtxt.setText(date);
        }
    }
}
