/*
 * Collects an electricity bill payment (operator, consumer account number, amount, cycle and
 * customer details) and submits it to the recharge server. onCreate wires the views, pre-fills
 * fields from intent extras and asks the server for the operator list; each later request (promo
 * check, wallet recharge, gateway recharge) is sent through BaseActivity's execute with a tag
 * string. onResponseHandler switches on that same tag to process each reply. The operator spinner
 * and operatorList share one index scheme offset by the "Select Operator" placeholder, and the
 * promo field only takes effect once a promo check has succeeded.
 */
package com.lorvilix.recharge.Activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Models.OperatorList;
import com.lorvilix.recharge.PaymentGateway.PaymentGateway;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.Constants;
import com.lorvilix.recharge.Utils.CustomEditText;
import com.lorvilix.recharge.Utils.CustomeTextInputEditText;
import com.lorvilix.recharge.Utils.DrawableClickListener;
import com.lorvilix.recharge.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectricityActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener {
    public static final String DATEPICKER_TAG = "datepicker";
    /**
     * Blocking spinner shown for promo and recharge requests; pdialog is the inline indicator used
     * only while operators load. Both are cleared on every response and error, whichever request
     * was sent.
     */
    private KProgressHUD hud;
    private AVLoadingIndicatorView pdialog;
    private MaterialSpinner electricityOperator;
    private CustomeTextInputEditText editPromo, editCANo, editBillAmount, editCycleUnitNo,
            editConsumerName, editConsumerMobile;
    private CustomEditText editProcessingCycle;
    private TextView surchargeCommission;
    private LinearLayout surchargeLayout;
    private FancyButton btn_proceed, btn_promoApply;
    /**
     * Spinner labels. Index 0 is always the "Select Operator" placeholder, so label i corresponds
     * to operatorList entry i - 1.
     */
    public ArrayList<String> operatorNames = new ArrayList<String>();
    public ArrayList<OperatorList> operatorList = new ArrayList<OperatorList>();
    /**
     * Shared request body, rebuilt just before each execute call; it holds a single "Request" key
     * whose value is the JSON payload as text.
     */
    private HashMap<String, String> params;
    private JSONObject operatorParameter, promoParams, electricityParams;
    private String requestURL;
    private boolean operatorFetch;
    /**
     * operatorId is the ID chosen at submit time, while operId is the ID passed in by the
     * launching intent and used only to preselect the spinner.
     */
    private int operatorId;
    private Toolbar toolbar;
    /**
     * promo starts empty, so "PromoCode" is sent as an empty string until a promo check returns
     * status "0".
     */
    private String UserID, Password, customerName, mobile, ipAddress, imeiNo,
            rechargeNumber, rechargeAmt, promo = "", billUnitNo, billAmount, processCycle, CANo, cusName
            , cusMobile, uniqueID, operatorName;
    private ImageView img;
    private int operId;
    private LinearLayout infoLayout, morLayout;

    private PrefManager prefManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // bindViews must run right after setContentView: the extras below write into fields it
        // binds, and the operator request at the end needs the UserID, Password and requestURL it
        // loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electricity_layout);

        bindViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // Optional extras pre-fill the form, for example when the screen is opened to repeat
            // an earlier payment.
            if (extras.containsKey("number")) {
                rechargeNumber = extras.getString("number");
                editCANo.setText(rechargeNumber);
                editCANo.setSelection(rechargeNumber.length());
            }

            if (extras.containsKey("operator")) {
                // The operator extra is a string holding the numeric operator ID; it cannot select
                // anything yet because operators arrive later in the "getOperators" response.
                operId = Integer.parseInt(extras.getString("operator"));
            }

            if (extras.containsKey("amount")) {
                rechargeAmt = extras.getString("amount");
                editBillAmount.setText(rechargeAmt);
                editBillAmount.setSelection(rechargeAmt.length());
            }

        }

        // Right drawable of the processing cycle field opens the popup
        editProcessingCycle.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                // Only a tap on the right-hand drawable opens the popup; taps on other drawable
                // positions are ignored.
                switch (target) {
                    case RIGHT:
                        initiatePopupWindow();
                        break;

                    default:
                        break;
                }
            }

        });

        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are read and trimmed at click time into fields, because the dialog
                // callback and validateAmount read them from there later.
                billUnitNo = editCycleUnitNo.getText().toString().trim();
                billAmount = editBillAmount.getText().toString().trim();
                processCycle = editProcessingCycle.getText().toString().trim();
                CANo = editCANo.getText().toString().trim();
                cusName = editConsumerName.getText().toString().trim();
                cusMobile = editConsumerMobile.getText().toString().trim();
                int operPosition = electricityOperator.getSelectedIndex();
                // Index 0 is the placeholder, so a real operator must be picked before any other
                // check runs.
                if (operPosition != 0) {
                    if (CANo.length() > 0) {
                        if (validateAmount()) {
                            // The spinner index is shifted back by one to reach the model list:
                            // spinner index 3 maps to operatorList.get(2).
                            operatorId = operatorList.get(operPosition - 1).getOperatorID();
                            operatorName = operatorList.get(operPosition - 1).getOperatorName();

                            // A fresh GUID is generated on every Proceed click; only the wallet
                            // payload below includes it.
                            uniqueID = UUID.randomUUID().toString();

                            final AlertDialog.Builder builder = new AlertDialog.Builder(ElectricityActivity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            final View dialoglayout = inflater.inflate(R.layout.dialog_box_layout, null);
                            builder.setView(dialoglayout);
                            TextView balanceAmount = (TextView) dialoglayout.findViewById(R.id.walletAmount);
                            // Shows the cached wallet balance from AppController so the user can
                            // pick a payment source.
                            balanceAmount.setText("(Your balance Rs. " + AppController.walletAmount + ")");
                            final RadioGroup radioGroup = (RadioGroup) dialoglayout.findViewById(R.id.radioGroup);

                            builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With no radio button checked the ID matches neither case, so
                                    // the dialog just closes and nothing is sent.
                                    int selectedId = radioGroup.getCheckedRadioButtonId();
                                    switch (selectedId) {
                                        case R.id.radioCreditBalance:
                                            // Wallet path refuses amounts above the cached
                                            // balance: a bill of 500 against a balance of 450
                                            // shows the toast and sends no request.
                                            if (Double.parseDouble(billAmount) > AppController.walletAmount) {
                                                Toast.makeText(ElectricityActivity.this, "Recharge Amount " + billAmount + " is greater than account balance amount " + String.valueOf(AppController.walletAmount), Toast.LENGTH_LONG).show();
                                            } else {
                                                try {
                                                    electricityParams = new JSONObject();
                                                    // "MethodName" tells the single server endpoint
                                                    // which operation to run; "Circle" is fixed at "1"
                                                    // and the unused account fields are sent as empty
                                                    // strings.
                                                    electricityParams.put("MethodName", "RechargeRequest");
                                                    electricityParams.put("UserID", UserID);
                                                    electricityParams.put("Password", Password);
                                                    electricityParams.put("Number", CANo);
                                                    electricityParams.put("Amount", billAmount);
                                                    electricityParams.put("Operator", operatorId);
                                                    electricityParams.put("Circle", "1");
                                                    electricityParams.put("caNumber", "");
                                                    electricityParams.put("Cycle", billUnitNo);
                                                    electricityParams.put("DueDate", processCycle);
                                                    electricityParams.put("Account", "");
                                                    electricityParams.put("IPAddress", ipAddress);
                                                    electricityParams.put("IMEINumber", imeiNo);
                                                    electricityParams.put("CustomerName", cusName);
                                                    electricityParams.put("CustomerMobile", cusMobile);
                                                    electricityParams.put("CoupanCodeStr", "");
                                                    electricityParams.put("CoupanAmount", "0");
                                                    electricityParams.put("PromoCode", "" + promo);
                                                    electricityParams.put("GUID", uniqueID);

                                                    params = new HashMap<String, String>();
                                                    params.put("Request", electricityParams.toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // checkConnection shows the offline snackbar itself,
                                                // so when it returns false the request is dropped
                                                // without any further message.
                                                if (checkConnection()) {
                                                    hud.show();
                                                    execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                                }
                                            }
                                            break;
                                        case R.id.radioMakePayment:
                                            try {
                                                electricityParams = new JSONObject();
                                                // The gateway variant uses a different method name,
                                                // adds "PGName" and omits the GUID; its reply comes
                                                // back under the "rechargeReqPG" tag.
                                                electricityParams.put("MethodName", "RechargeRequestViaPG");
                                                electricityParams.put("UserID", UserID);
                                                electricityParams.put("Password", Password);
                                                electricityParams.put("Number", CANo);
                                                electricityParams.put("Amount", billAmount);
                                                electricityParams.put("Operator", operatorId);
                                                electricityParams.put("Circle", "1");
                                                electricityParams.put("CANumber", "");
                                                electricityParams.put("Cycle", billUnitNo);
                                                electricityParams.put("DueDate", processCycle);
                                                electricityParams.put("Account", "");
                                                electricityParams.put("IPAddress", ipAddress);
                                                electricityParams.put("IMEINumber", imeiNo);
                                                electricityParams.put("CustomerName", cusName);
                                                electricityParams.put("CustomerMobile", cusMobile);
                                                electricityParams.put("CoupanCodeStr", "");
                                                electricityParams.put("CoupanAmount", "0");
                                                electricityParams.put("PromoCode", "" + promo);
                                                electricityParams.put("PGName", "Atom");

                                                params = new HashMap<String, String>();
                                                params.put("Request", electricityParams.toString());
                                                if (checkConnection()) {
                                                    hud.show();
                                                    execute(Request.Method.POST, requestURL, params, "rechargeReqPG");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                    }
                                }
                            });
                            // The dialog has only a positive button; dismissing it any other way
                            // sends nothing.
                            builder.create().show();
                        }
                    } else {
                        // Reached only when the CA number is empty after trimming.
                        editCANo.setError("Enter Consumer Account (CA) Number");
                    }
                } else {
                    // Snackbars here are anchored to the promo description view, which is also
                    // used for network and error messages.
                    Snackbar.make(findViewById(R.id.promo_description), "Select Electricity Operator", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code is sent here; promo is updated when the "getPromoCode" reply
                // reports success.
                String promoCode = editPromo.getText().toString().trim();
                try {
                    promoParams = new JSONObject();
                    promoParams.put("MethodName", "GetPromoCode");
                    promoParams.put("UserID", UserID);
                    promoParams.put("Password", Password);
                    promoParams.put("PromoCode", promoCode);
                    params = new HashMap<String, String>();
                    params.put("Request", promoParams.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (checkConnection()) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });

        img = (ImageView) findViewById(R.id.arrow_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        morLayout = (LinearLayout) findViewById(R.id.mor_option);
        // Toggles the extra info section and flips the arrow icon to match its visibility.
        morLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoLayout.getVisibility() == View.GONE) {
                    img.setImageResource(R.drawable.ic_up_arrow);
                    infoLayout.setVisibility(View.VISIBLE);
                } else {
                    img.setImageResource(R.drawable.ic_down_arrow);
                    infoLayout.setVisibility(View.GONE);
                }
            }
        });

        try {
            operatorParameter = new JSONObject();
            // UserID and Password were loaded by bindViews above, which is why this request is
            // built after it.
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", 7);
            operatorParameter.put("MethodName", "GetOperators");
            params = new HashMap<String, String>();
            params.put("Request", operatorParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (checkConnection()) {
            // Operator loading uses the inline indicator rather than the blocking hud, so the form
            // stays visible while the list loads.
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperators");
        }
    }

    /**
     * Shows the R.layout.popup view centred over the main layout. The window is focusable, and any
     * touch on the popup content dismisses it; failures while inflating or showing are caught and
     * printed, leaving the form as it was.
     */
    private void initiatePopupWindow() {
        try {
            //We need to get the instance of the LayoutInflater
            LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup,null);
            final PopupWindow pwindo = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    pwindo.dismiss();
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Validating Bill Amount
    private boolean validateAmount() {
        // Checks the bill amount read by the Proceed handler against Constants.AMOUNT_PATTERN; on
        // a mismatch it marks the amount field with an error and returns false, so the caller
        // shows no dialog.
        if (billAmount.matches(Constants.AMOUNT_PATTERN))
            return true;
        else
            editBillAmount.setError("Amount can't be blank");
        return false;
    }

    /**
     * Binds every view, configures the toolbar and progress HUD, and loads the signed-in user's
     * details from PrefManager into fields. Later steps in onCreate and the request builders
     * depend on those fields being set first.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon closes this screen without any confirmation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // All four requests go to this one URL; they differ only by the "MethodName" inside the
        // JSON payload.
        requestURL = AppController.domainName;

        // Progress Dialog Object
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        // The HUD is indeterminate, so the progress value set next does not change the spinner.
        hud = KProgressHUD.create(ElectricityActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Please wait").setMaxProgress(100);
        hud.setProgress(90);

        electricityOperator = (MaterialSpinner) findViewById(R.id.electricity_provider);

        editPromo = (CustomeTextInputEditText) findViewById(R.id.promo_code);
        editCANo = (CustomeTextInputEditText) findViewById(R.id.input_consumer_number);
        editBillAmount = (CustomeTextInputEditText) findViewById(R.id.input_bill_amount);
        editProcessingCycle = (CustomEditText) findViewById(R.id.input_processing_cycle);
        editCycleUnitNo = (CustomeTextInputEditText) findViewById(R.id.input_unitno);
        editConsumerName = (CustomeTextInputEditText) findViewById(R.id.input_cus_name);
        editConsumerMobile = (CustomeTextInputEditText) findViewById(R.id.input_cus_mobile);

        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);

        btn_proceed = (FancyButton) findViewById(R.id.electricityrecharge);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);

        // Session class instance
        prefManager = new PrefManager(getApplicationContext());

        // User details
        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
        customerName = user.get("firstName");
        mobile = user.get("mobile");
        ipAddress = user.get("ipAddress");
        imeiNo = user.get("imeiNo");
    }

    //check connectivity
    private boolean checkConnection() {
        // Besides returning the state, this shows the offline snackbar whenever the device is
        // disconnected.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    /**
     * Shows a snackbar only when disconnected. RETRY just runs the connectivity check again; it
     * does not resend the request that was dropped.
     */
    private void showSnack(boolean isConnected) {
        String message;
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

    /**
     * Callback will be called when there is change
     * in network connectivity
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Reuses showSnack, so reconnecting shows nothing and losing the network shows the offline
        // message.
        showSnack(isConnected);
    }

    @Override
    public void onResponseHandler(String response, String tag) {
        // Both indicators are cleared first, whichever request this reply answers.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        JSONArray jsonArray = null;
        Log.d("Response String", response);
        switch (tag) {
            case "getOperators":
                try {
                    jsonArray = new JSONArray(response);
                    // The placeholder goes in before any operator so that label index i + 1 stays
                    // aligned with operatorList index i.
                    operatorNames.add("Select Operator");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // Each array item carries its own status; "0" marks a valid operator, and
                        // any other status shows that item's error text instead of adding it.
                        if (obj.getString("Status").equals("0")) {
                            OperatorList operatorModel = new OperatorList();
                            operatorModel.setOperatorID(obj.getInt("OperatorID"));
                            operatorModel.setOperatorCode(obj.getString("OperatorCode"));
                            operatorModel.setOperatorName(obj.getString("OperatorName"));
                            operatorModel.setOperatorDesc(obj.getString("Description"));
                            operatorList.add(operatorModel);
                            operatorNames.add(obj.getString("OperatorName"));
                        } else {
                            Snackbar.make(findViewById(R.id.promo_description), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //set spinner items
                electricityOperator.setItems(operatorNames);

                // Preselects the operator passed by the intent: if operId is 12 and it matches
                // operatorList.get(2), the spinner index becomes 3. Without the extra operId stays
                // 0 and nothing is selected unless some operator has ID 0.
                for (int j = 0; j < operatorList.size(); j++) {
                    if (operId == operatorList.get(j).getOperatorID()) {
                        electricityOperator.setSelectedIndex(j + 1);
                        operatorName = operatorList.get(j).getOperatorName();
                        break;
                    }
                }

                // This listener is registered after the preselection above, so a preselected
                // operator does not run this surcharge check.
                electricityOperator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                        if (position != 0) {
                            String operatorDesc = operatorList.get(position - 1).getOperatorDesc();
                            //split the Operator Description
                            String[] processDescription = operatorDesc.split(":");

                            Log.d("Surcharge", processDescription[0]);

                            if (processDescription[0].equals("Surcharge ")) {
                                surchargeLayout.setVisibility(View.VISIBLE);
                                surchargeCommission.setText(operatorDesc);
                            } else {
                                surchargeLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                break;
            case "getPromoCode":
                try {
                    jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // The code is read back from the field when the reply arrives, so
                            // promo holds whatever the field contains at that moment.
                            promo = editPromo.getText().toString().trim();
                            Snackbar.make(findViewById(R.id.input_consumer_number), obj.getString("Description"), Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(findViewById(R.id.input_consumer_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "rechargeReq":
                try {
                    jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // A successful wallet recharge shows the server's description and closes
                        // the screen.
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Snackbar.make(findViewById(R.id.input_consumer_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "rechargeReqPG":
                try {
                    jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // The server returns the net amount and transaction ID to charge;
                            // these, with the operator name chosen at submit time, are handed to
                            // PaymentGateway to start the online payment.
                            String amount = obj.getString("NetAmount");
                            String transactionId = obj.getString("TransactionID");

                            Toast.makeText(this, amount, Toast.LENGTH_SHORT).show();
                            new PaymentGateway(ElectricityActivity.this, amount, transactionId, operatorName,"").sendAtom();
                        } else {
                            Snackbar.make(findViewById(R.id.input_bill_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onErrorHandler(VolleyError error, String message) {
        // Errors also clear both indicators. Only the fixed label BaseActivity passes is shown, not
        // the Volley error details.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        // Uses the same promo description anchor as the other status snackbars on this screen.
        Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG).show();
        Log.e("Volley Error", message);
    }

    @Override
    public void onClick(View view) {

    }
}
