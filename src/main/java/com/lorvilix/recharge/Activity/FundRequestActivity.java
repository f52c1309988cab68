/*
 * Lets a logged-in user file a fund request. On creation it reads stored credentials, fills the
 * payment-mode spinner from a fixed list and posts two JSON lookups for bank names. Every request
 * is a JSON object sent as the single form parameter "Request" through execute, with a tag that
 * onResponseHandler switches on to fill a spinner or report the submission result. Spinner
 * selections write payMode, fromBankName and toBankName, which validate and check read before
 * RequestFund builds the addfundrequest payload. Choosing Cash, or a parent-bank row with a
 * non-zero status, hides the bank and reference inputs.
 */
package com.lorvilix.recharge.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Models.BankDetailPojo;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.CustomeTextInputEditText;
import com.lorvilix.recharge.Utils.PrefManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks are onClick for the submit button and date field, onDateSet from the picker,
 * onItemSelected from all three spinners, and the BaseActivity response and error hooks.
 */
public class FundRequestActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener,MaterialSpinner.OnItemSelectedListener {
    public static final String DATEPICKER_TAG = "datepicker";
    /**
     * An empty string means nothing is chosen. validate and check test for length zero, and
     * picking a spinner's placeholder at position 0 resets these fields to "" instead of storing
     * the placeholder text.
     */
    String payMode = "";
    String fromBankName = "";
    String toBankName = "";
    private CustomeTextInputEditText tie_input_amount;
    private CustomeTextInputEditText tie_date;
    private CustomeTextInputEditText tie_transaction_no;
    private CustomeTextInputEditText tie_remark;
    private MaterialSpinner to_bank;
    private MaterialSpinner from_bank;
    private MaterialSpinner payment_mode;
    private FancyButton fund_request;
    private TextView exm;
    private Toolbar toolbar;
    private KProgressHUD hud;
    private PrefManager prefManager;
    private String UserID;
    private String Password;
    private String customerName;
    private String mobile;
    private String ipAddress;
    private String imeiNo;
    private String amount;
    private String date;
    private String referenceNo;
    private String remark;
    private JSONArray arr;
    private JSONObject fundParameter;
    /**
     * Each list holds a placeholder at index 0 and then one entry per accepted server row, so a
     * spinner position indexes the matching list directly.
     */
    private ArrayList<BankDetailPojo> fromBankDetail;
    private ArrayList<BankDetailPojo> toBankDetail;
    /**
     * Every request builder reuses this field and replaces it with a fresh map before calling
     * execute.
     */
    private HashMap<String, String> params;
    private String requestURL;
    private Calendar calendar;
    private DatePickerDialog datePicker;
    private SimpleDateFormat dateFormatter;
    private LinearLayout ll_pay_mode;
    private LinearLayout ll_from_bank;
    private LinearLayout ll_to_bank;
    private List<String> paymentModeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize must run after setContentView because it finds views by id, and setListener
        // must follow initialize because it registers on those views.
        setContentView(R.layout.activity_fund_request);
        initialize();
        setListener();
    }

    private void setListener() {
        fund_request.setOnClickListener(this);
        tie_date.setOnClickListener(this);
    }

    private void initialize() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        calendar = Calendar.getInstance();
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dateFormatter.format(calendar.getTime());
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's year, month and day, taken from a fresh local Calendar.
        datePicker = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        prefManager = new PrefManager(getApplicationContext());
        // All three requests post to this one endpoint, and the MethodName inside the JSON body
        // selects the operation.
        requestURL = AppController.domainName;

        hud = KProgressHUD.create(FundRequestActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        // Credentials come from stored preferences; UserID and Password are put into each of the
        // three request bodies.
        HashMap<String, String> userDetial = prefManager.getUserDetails();
        UserID = userDetial.get("userId");
        Password = userDetial.get("password");
        customerName = userDetial.get("firstName");
        mobile = userDetial.get("mobile");
        ipAddress = userDetial.get("ipAddress");
        imeiNo = userDetial.get("imeiNo");

        tie_input_amount = (CustomeTextInputEditText) findViewById(R.id.tie_input_amount);
        tie_date = (CustomeTextInputEditText) findViewById(R.id.tie_date);
        tie_transaction_no = (CustomeTextInputEditText) findViewById(R.id.tie_transaction_no);
        tie_remark = (CustomeTextInputEditText) findViewById(R.id.tie_remark);
        to_bank = (MaterialSpinner) findViewById(R.id.to_bank);
        from_bank = (MaterialSpinner) findViewById(R.id.from_bank);
        payment_mode = (MaterialSpinner) findViewById(R.id.payment_mode);
        fund_request = (FancyButton) findViewById(R.id.fund_request);
        ll_pay_mode = (LinearLayout) findViewById(R.id.ll_pay_mode);
        ll_from_bank = (LinearLayout) findViewById(R.id.ll_from_bank);
        ll_to_bank = (LinearLayout) findViewById(R.id.ll_to_bank);

        fromBankDetail = new ArrayList<>();
        toBankDetail = new ArrayList<>();

        paymentModeList = new ArrayList<>();
        // Index 0 is a placeholder that onItemSelected treats as no selection. "Cash" at index 1
        // is the entry that the parent-bank handler forces.
        paymentModeList.add("Select Payment Mode");
        paymentModeList.add("Cash");
        paymentModeList.add("Cheque");
        paymentModeList.add("Demand Draft(DD)");
        paymentModeList.add("Net Banking");
        paymentModeList.add("Online");

        payment_mode.setItems(paymentModeList);
        payment_mode.setOnItemSelectedListener(this);
        // Both lookups are sent back to back, and their responses reach onResponseHandler keyed by
        // tag, in whatever order they arrive.
        getToBankName();
        getFromBankName();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fund_request:
                RequestFund();
                break;
            case R.id.tie_date:
                // The selectable year range is set again each time the picker is opened from the
                // date field.
                datePicker.setYearRange(1985, 2028);
                datePicker.show(getFragmentManager(), DATEPICKER_TAG);
                break;
        }
    }

//********************************* Bank names **************************************************//////

    private void getFromBankName() {
        // checkConnection also shows the offline snackbar, so when there is no network nothing is
        // sent and the user is told.
        if(checkConnection()) {
            JSONObject fromBankObject = new JSONObject();
            try {
                // The body becomes, for example,
                // {"MethodName":"getbanknames","UserID":…,"Password":…} and is serialised into the
                // Request parameter.
                fromBankObject.put("MethodName", "getbanknames");
                fromBankObject.put("UserID", UserID);
                fromBankObject.put("Password", Password);
                params = new HashMap<>();
                params.put("Request", fromBankObject.toString());
                if (checkConnection()) {
                    hud.show();
                    // The last argument is the tag that onResponseHandler matches to route the
                    // reply.
                    execute(Request.Method.POST, requestURL, params, "getbanknames");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void getToBankName() {
        if(checkConnection()) {
            JSONObject toBankObject = new JSONObject();
            try {
                // This asks for the company bank list; its response fills the "to" spinner and can
                // lock the payment mode to Cash.
                toBankObject.put("MethodName", "getparentbankdetails");
                toBankObject.put("UserID", UserID);
                toBankObject.put("Password", Password);
                params = new HashMap<>();
                params.put("Request", toBankObject.toString());
                if (checkConnection()) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getparentbankdetails");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    //*********************************Fund Reqest **************************************************//////
    private void RequestFund() {
        // Values are trimmed before validation, so an amount made only of spaces counts as blank.
        amount = tie_input_amount.getText().toString().trim();
        date = tie_date.getText().toString().trim();
        referenceNo = tie_transaction_no.getText().toString().trim();
        remark = tie_remark.getText().toString().trim();
        // The || short-circuits, so the connection check and its offline snackbar run only after
        // validation passes. The request is built only when both succeed.
        if (!validate() || !checkConnection()) {}
       else{
            fundParameter = new JSONObject();
            try {
                fundParameter.put("MethodName", "addfundrequest");
                fundParameter.put("UserID", UserID);
                fundParameter.put("Password", Password);
                fundParameter.put("Amount", amount);
                // For Cash these are empty because hideViews cleared them. For other modes,
                // check() has made sure they are non-empty.
                fundParameter.put("FromBankName", fromBankName);
                fundParameter.put("ToBankName", toBankName);
                fundParameter.put("PaymentMode", payMode);
                fundParameter.put("ChequeOrDDNumber", referenceNo);
                fundParameter.put("ChequeDate", date);
                fundParameter.put("Remark", remark);
                // No proof or code is collected on this screen, so both go out as empty strings.
                fundParameter.put("PaymentProof", "");
                fundParameter.put("Rcode", "");
                params = new HashMap<>();
                params.put("Request", fundParameter.toString());
                if (checkConnection()) {
                    hud.show();
                    // The tag "fundrequest" differs from the MethodName "addfundrequest"; the tag
                    // is what the response switch matches.
                    execute(Request.Method.POST, requestURL, params, "fundrequest");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkConnection() {
        // The result comes from a static check on ConnectivityReceiver; a false value also
        // triggers the snackbar below.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.promo_description), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one message at a
     * time. Amount and date errors show on their fields; the rest show as toasts.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(amount)) {
            tie_input_amount.setError("Amount can't be blank");
            return false;
        }
        if (TextUtils.isEmpty(date)) {
            tie_date.setError("Date can't be blank");
            return false;
        }
        // payMode stays empty until a non-placeholder mode is picked or the parent-bank response
        // forces Cash.
        if (payMode.length() == 0) {
            showtoast("Select Payment Mode");
            return false;
        }
        if (TextUtils.isEmpty(remark)) {
            showtoast("Remark can't be blank");
            return false;
        } else if (!payMode.equals("Cash")) {
            if (!check())
                return false;
        }
        return true;
    }

    private boolean check() {
        // Example: with mode Cheque and no "from" bank picked, fromBankName is "", so the toast
        // appears and submission stops.
        if (fromBankName.length() == 0) {
            showtoast("Select from Bank Name");
            return false;
        }
        if (toBankName.length() == 0) {
            showtoast("Select to Bank Name");
            return false;
        }
        if (TextUtils.isEmpty(referenceNo)) {
            showtoast("Reference No. can't be blank");
            return false;
        }
        return true;
    }

    @Override
    public void onErrorHandler(VolleyError error, String message) {
        // The progress HUD is dismissed before the message, so the spinner does not stay over the
        // form after a failure.
        hud.dismiss();
        showtoast(message);
    }

    @Override
    public void onResponseHandler(String response, String methodName) {
        Log.d("Response String", response);
        hud.dismiss();
        switch (methodName) {
            // The bank-name response fills the "from" spinner and fromBankDetail; list index i+1
            // matches spinner position i+1 because the placeholder sits at index 0 in both.
            case "getbanknames":
                try {
                    arr = new JSONArray(response);
                    // An empty array leaves the spinner and fromBankDetail unchanged.
                    if (arr.length() != 0) {
                        List<String> bank_arr = new ArrayList<>();
                        BankDetailPojo pojo = new BankDetailPojo();
                        pojo.setBankerMasterID("0");
                        pojo.setBankerMasterName("Select Your Bank Name");
                        bank_arr.add("Select Your Bank Name");
                        fromBankDetail.add(pojo);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObject = arr.getJSONObject(i);
                            // Only rows with Status "0" become entries. Skipped rows are left out
                            // of both lists, so the two stay index-aligned.
                            if (jsonObject.optString("Status").equals("0")) {
                                BankDetailPojo bankData = new BankDetailPojo();
                                bankData.setBankerMasterID(jsonObject.optString("BankerMasterID"));
                                bankData.setBankerMasterName(jsonObject.optString("BankerMasterName"));
                                fromBankDetail.add(bankData);
                                bank_arr.add(jsonObject.optString("BankerMasterName"));
                            }

                        }
                        from_bank.setItems(bank_arr);
                        from_bank.setOnItemSelectedListener(this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "getparentbankdetails":
                try {
                    arr = new JSONArray(response);
                    if (arr.length() != 0) {
                        List<String> bank_arr = new ArrayList<>();
                        BankDetailPojo pojo = new BankDetailPojo();
                        pojo.setBankerMasterID("0");
                        pojo.setBankerMasterName("Select Company Bank Name");
                        bank_arr.add("Select Company Bank Name");
                        toBankDetail.add(pojo);

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObject = arr.getJSONObject(i);
                            if (jsonObject.optString("Status").equals("0")) {

                                BankDetailPojo bankData = new BankDetailPojo();
                                // Only the bank name is stored for company banks, and only the
                                // name is later sent as ToBankName.
                                bankData.setBankerMasterName(jsonObject.optString("BankName"));
                                toBankDetail.add(bankData);
                                bank_arr.add(jsonObject.optString("BankName"));
                            } else {
                                // Any row whose Status is not "0" forces Cash: it selects index 1,
                                // sets payMode, hides the bank inputs and disables the spinner.
                                // Example: rows with statuses "0" and "1" list one company bank
                                // and lock the mode to Cash.
                                payment_mode.setSelectedIndex(1);
                                payMode = "Cash";
                                hideViews();
                                payment_mode.setEnabled(false);
                            }
                        }
                        to_bank.setItems(bank_arr);
                        to_bank.setOnItemSelectedListener(this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "fundrequest":
                try {
                    arr = new JSONArray(response);
                    // Only the first element is read. Status "0" shows Description and closes the
                    // screen; any other status shows "Error Description" and keeps the form for
                    // another try. A JSONException, such as from an empty array, is only logged.
                    JSONObject output_obj = arr.getJSONObject(0);
                    if (output_obj.getString("Status").equals("0")) {
                        Toast.makeText(FundRequestActivity.this, output_obj.getString("Description"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(FundRequestActivity.this, output_obj.getString("Error Description"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Log.d("View Type", view.toString());
        // monthOfYear is zero-based and nothing is zero-padded. For example, dayOfMonth 5 and
        // monthOfYear 2 give "5/3/" followed by the year.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        tie_date.setText(date);
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
        // One listener serves all three spinners, told apart by view id.
        switch (view.getId()) {
            case R.id.from_bank:
                if (position != 0)
                    fromBankName = fromBankDetail.get(position).getBankerMasterName();
                else
                    fromBankName = "";
                break;
            case R.id.payment_mode:
                if (position != 0) {
                    // A non-Cash mode makes the bank spinners, their containers and the reference
                    // field visible again, undoing hideViews.
                    payMode = paymentModeList.get(position);
                    if (payMode.equals("Cash")) {
                        hideViews();
                    } else {
                        from_bank.setVisibility(View.VISIBLE);
                        to_bank.setVisibility(View.VISIBLE);
                        tie_transaction_no.setVisibility(View.VISIBLE);
                        ll_from_bank.setVisibility(View.VISIBLE);
                        ll_to_bank.setVisibility(View.VISIBLE);

                    }
                } else {
                    // Picking the placeholder again clears payMode, so validate will stop with
                    // "Select Payment Mode".
                    payMode = "";
                }
                break;
            case R.id.to_bank:
                if (position != 0)
                    toBankName = toBankDetail.get(position).getBankerMasterName();
                else
                    toBankName = "";
                break;
        }
    }

    private void showtoast(String str) {
        Toast.makeText(FundRequestActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * This hides the bank spinners, their containers and the reference field, and clears both
     * stored bank names, so a Cash request carries empty bank names. It runs when Cash is picked
     * and when the parent-bank response forces Cash.
     */
    private void hideViews() {
        from_bank.setVisibility(View.GONE);
        to_bank.setVisibility(View.GONE);
        tie_transaction_no.setVisibility(View.GONE);
        ll_from_bank.setVisibility(View.GONE);
        ll_to_bank.setVisibility(View.GONE);
        fromBankName = "";
        toBankName = "";
        referenceNo = "";
    }

}
