/*
 * Drives a DTH card recharge screen. The user enters a card number and amount, picks an operator
 * and circle in SelectCityLocation (started for a result), can check a promo code, and then
 * chooses in a dialog between paying from the wallet balance or through a payment gateway. Each
 * request goes out through execute with a tag ("getPromoCode", "rechargeReq" or "rechargeReqPG"),
 * and onResponseHandler switches on that tag. The shared state is the stored user credentials
 * loaded in bindViews and the operator and circle ids set from the launching intent or from
 * onActivityResult. promo changes only after a successful promo check. bindViews must run before
 * any listener is attached, because it assigns every view field those listeners use.
 */
package com.lorvilix.recharge.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Models.OperatorList;
import com.lorvilix.recharge.PaymentGateway.PaymentGateway;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Tabview.TariffPlanDTH;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.Constants;
import com.lorvilix.recharge.Utils.CustomTextviewRegular;
import com.lorvilix.recharge.Utils.CustomeTextInputEditText;
import com.lorvilix.recharge.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConnectivityReceiverListener so that onNetworkConnectionChanged is called once
 * onResume has registered this activity with AppController.
 */
public class DTHActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private PrefManager prefManager;
    private CustomTextviewRegular operator, surchargeCommission;
    private CustomeTextInputEditText editDthNo, editRechargeAmt, editPromo;
    private AVLoadingIndicatorView pdialog;
    private FancyButton btn_recharge, btn_promoApply;
    private LinearLayout layout,surchargeLayout;

    /**
     * operatorId and circleId stay 0 until they come from the intent extras or the selector
     * result. The recharge button treats 0 as not selected and refuses to continue.
     */
    private int operatorId, circleId, operId, cirId, circleCode;
    /**
     * Both flags are set together in onActivityResult, and only when both ids are non-zero.
     * browserplan shows the tariff plan layout only when both are true.
     */
    private boolean operatorFlag, circleFlag;
    public ArrayList<String> operatorNames = new ArrayList<>();
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    /**
     * Only promo gets an initial value here, the empty string, so the PromoCode field is sent
     * empty until a promo check succeeds. The other strings stay null until bindViews or a click
     * fills them.
     */
    private String UserID, Password, customerName, mobile, ipAddress, imeiNo, dthNo, rechargeAmount, promo = "";
    private JSONObject obj, dthRechParams, promoParams, operatorParameter;
    private JSONArray arr;
    private KProgressHUD hud;
    private HashMap<String, String> params;
    private String requestURL, operatorName, circleName, uniqueID, operatorCode;
    private String rechargeNumber, rechargeAmt;
    /**
     * Separates the operator/circle selector result from the tariff plan result, which uses
     * request code 1.
     */
    public int operatorRequestCode = 111;

    private static Boolean operatorFetch = true;

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dth_layout);

        bindViews();

        // The caller may prefill any of these keys, and each one is optional. The "circle" and
        // "operator" values are parsed as ints, so a non-numeric string throws
        // NumberFormatException here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("number")) {
                rechargeNumber = bundle.getString("number");
                editDthNo.setText(rechargeNumber);
                // Puts the cursor after the prefilled text so the user can keep typing at the end.
                editDthNo.setSelection(rechargeNumber.length());

            }
            if (bundle.containsKey("circle")) {
                circleId = Integer.parseInt(bundle.getString("circle"));
            }
            if (bundle.containsKey("operator")) {
                operatorId = Integer.parseInt(bundle.getString("operator"));
            }
            if (bundle.containsKey("amount")) {
                rechargeAmt = bundle.getString("amount");
                editRechargeAmt.setText(rechargeAmt);
                editRechargeAmt.setSelection(rechargeAmt.length());
            }
        }
        // Promo Click Listner
        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is read when the button is clicked, and the request is built and sent
                // even if the field is empty.
                String promoNo = editPromo.getText().toString().trim();
                try {
                    promoParams = new JSONObject();
                    promoParams.put("MethodName", "GetPromoCode");
                    promoParams.put("UserID", UserID);
                    promoParams.put("Password", Password);
                    promoParams.put("PromoCode", promoNo);
                    params = new HashMap<>();
                    params.put("Request", promoParams.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // checkConnection shows the offline snackbar itself, so nothing is sent and the
                // HUD stays hidden while offline. The HUD shown here is dismissed in
                // onResponseHandler or onErrorHandler.
                if (checkConnection()) {
                    hud.show();
                    // The "getPromoCode" tag routes the reply to the promo branch of
                    // onResponseHandler.
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }

            }
        });
        // Recharge Click Listner
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number and amount are copied into fields at click time, so the dialog
                // callback below uses the values from this moment even if the fields are edited
                // while the dialog is open.
                dthNo = editDthNo.getText().toString().trim();
                rechargeAmount = editRechargeAmt.getText().toString().trim();
                // The checks run in a fixed order: card number, operator, circle, amount. The
                // first one that fails shows its message, and no dialog appears.
                if (editDthNo.length() > 0) {
                    if (operatorId != 0) {
                        if (circleId != 0) {
                            if (validateAmount()) {

                                dthRechParams = new JSONObject();

                                // A fresh GUID is made on every valid click and sent only with the
                                // wallet request. The gateway request below carries no GUID.
                                uniqueID = UUID.randomUUID().toString();
                                // Show Dialog whether wallet recharge or not
                                AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogLayout = inflater.inflate(R.layout.dialog_box_layout, null);
                                builder.setView(dialogLayout);
                                ((TextView) dialogLayout.findViewById(R.id.walletAmount)).setText("(Your balance Rs. " + AppController.walletAmount + ")");
                                final RadioGroup radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radioGroup);
                                builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // getCheckedRadioButtonId returns -1 when nothing is
                                        // checked, which falls to default, so "Done" then just
                                        // closes the dialog with no request.
                                        int selectedId = radioGroup.getCheckedRadioButtonId();
                                        switch (selectedId) {
                                            case R.id.radioCreditBalance:
                                                // The amount is compared as a double against the
                                                // wallet balance. For example, amount "500" with a
                                                // balance of 300.0 shows the toast and sends
                                                // nothing, while "250" goes on to build the request.
                                                if (Double.parseDouble(rechargeAmount) > AppController.walletAmount) {
                                                    Toast.makeText(DTHActivity.this, "Recharge Amount " + rechargeAmount + " is greater than account balance amount " + String.valueOf(AppController.walletAmount), Toast.LENGTH_LONG).show();
                                                } else {
                                                    try {
                                                        // The bill-related keys (CANumber, Cycle, DueDate,
                                                        // Account) and the coupon fields are sent empty or
                                                        // "0" for a DTH recharge. Only number, amount,
                                                        // operator, circle, user and device details and
                                                        // promo carry values.
                                                        dthRechParams.put("MethodName", "RechargeRequest");
                                                        dthRechParams.put("UserID", UserID);
                                                        dthRechParams.put("Password", Password);
                                                        dthRechParams.put("Number", dthNo);
                                                        dthRechParams.put("Amount", rechargeAmount);
                                                        dthRechParams.put("Operator", operatorId);
                                                        dthRechParams.put("Circle", circleId);
                                                        dthRechParams.put("CANumber","");
                                                        dthRechParams.put("Cycle","");
                                                        dthRechParams.put("DueDate","");
                                                        dthRechParams.put("Account","");
                                                        dthRechParams.put("IPAddress", ipAddress);
                                                        dthRechParams.put("IMEINumber", imeiNo);
                                                        dthRechParams.put("CustomerName", customerName);
                                                        dthRechParams.put("CustomerMobile", mobile);
                                                        dthRechParams.put("CoupanCodeStr","");
                                                        dthRechParams.put("CoupanAmount", "0");
                                                        // promo is still "" unless an earlier GetPromoCode
                                                        // reply had Status "0".
                                                        dthRechParams.put("PromoCode", "" + promo);
                                                        dthRechParams.put("GUID", uniqueID);
                                                        params = new HashMap<>();
                                                        params.put("Request", dthRechParams.toString());
                                                    } catch (JSONException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    if (checkConnection()) {
                                                        hud.show();
                                                        // On success, the "rechargeReq" reply shows the
                                                        // server description and closes the screen.
                                                        execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                                    }
                                                }
                                                break;
                                            case R.id.radioMakePayment:
                                                try {
                                                    // The gateway branch starts a new JSON object
                                                    // instead of reusing the wallet one, and adds
                                                    // PGName. Building and sending share one try block,
                                                    // so a JSONException skips the send.
                                                    dthRechParams = new JSONObject();
                                                    dthRechParams.put("MethodName", "RechargeRequestViaPG");
                                                    dthRechParams.put("UserID", UserID);
                                                    dthRechParams.put("Password", Password);
                                                    dthRechParams.put("Number", dthNo);
                                                    dthRechParams.put("Amount", rechargeAmount);
                                                    dthRechParams.put("Operator", operatorId);
                                                    dthRechParams.put("Circle", circleId);
                                                    dthRechParams.put("CANumber","");
                                                    dthRechParams.put("Cycle","");
                                                    dthRechParams.put("DueDate","");
                                                    dthRechParams.put("Account","");
                                                    dthRechParams.put("IPAddress", ipAddress);
                                                    dthRechParams.put("IMEINumber", imeiNo);
                                                    dthRechParams.put("CustomerName", customerName);
                                                    dthRechParams.put("CustomerMobile", mobile);
                                                    dthRechParams.put("CoupanCodeStr","");
                                                    dthRechParams.put("CoupanAmount", "0");
                                                    dthRechParams.put("PromoCode", "" + promo);
                                                    dthRechParams.put("PGName", "Atom");
                                                    params = new HashMap<>();
                                                    params.put("Request", dthRechParams.toString());
                                                    if (checkConnection()) {
                                                        hud.show();
                                                        // The "rechargeReqPG" reply supplies the NetAmount
                                                        // and TransactionID used to launch PaymentGateway.
                                                        execute(Request.Method.POST, requestURL, params, "rechargeReqPG");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            default:
                                                break;
                                        }

                                    }
                                });


                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        } else {
                            // The validation snackbars, like the connectivity ones, are anchored
                            // to the promo_description view.
                            Snackbar.make(findViewById(R.id.promo_description), "Select Circle Name", Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(findViewById(R.id.promo_description), "Select Operator Name", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    editDthNo.setError("Enter Valid DTH Card number");
                }


            }
        });

        // Operator Click Listner
        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkConnection()) {
                    // Operator and circle are picked together in one screen, filtered by
                    // ServiceTypeID 5. The choice comes back through onActivityResult with
                    // operatorRequestCode.
                    Intent callOperator = new Intent(DTHActivity.this, SelectCityLocation.class);
                    callOperator.putExtra("ServiceTypeID", 5);
                    startActivityForResult(callOperator, operatorRequestCode);
                }
            }
        });

        // The tariff layout starts with a listener that does nothing. browserplan replaces it with
        // one that opens TariffPlanDTH once both the operator and the circle are chosen.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }


    /**
     * Checks the rechargeAmount field rather than the edit text, so it relies on the recharge
     * click having just assigned that field. The same error message is shown for any text that
     * fails the pattern.
     */
    private boolean validateAmount() {
        if (rechargeAmount.matches(Constants.AMOUNT_PATTERN)) {
            return true;
        } else {
            editRechargeAmt.setError("Amount can't be blank");
            return false;
        }
    }

    /**
     * Must run after setContentView, since every findViewById here needs the inflated dth_layout.
     * It also fixes requestURL to AppController.domainName, the one endpoint that every request on
     * this screen uses.
     */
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

        requestURL = AppController.domainName;
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        // An indeterminate spinner shown while a request is in flight and dismissed by both
        // response handlers.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);

        hud.setProgress(90);

        surchargeCommission = (CustomTextviewRegular) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        operator = (CustomTextviewRegular) findViewById(R.id.operator_name);
        editDthNo = (CustomeTextInputEditText) findViewById(R.id.input_dth_number);
        editRechargeAmt = (CustomeTextInputEditText) findViewById(R.id.input_amount);
        editPromo = (CustomeTextInputEditText) findViewById(R.id.promo_code);
        layout = (LinearLayout) findViewById(R.id.tariffplan);
        btn_recharge = (FancyButton) findViewById(R.id.dthrecharge);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);

        // Credentials and device details are read once, when the screen is created. Any later
        // change in PrefManager is not seen until the activity is recreated.
        prefManager = new PrefManager(getApplicationContext());
        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
        customerName = user.get("firstName");
        mobile = user.get("mobile");
        ipAddress = user.get("ipAddress");
        imeiNo = user.get("imeiNo");

    }


    //Check Internet Connection
    private boolean checkConnection() {
        // Reports the connectivity state and also returns it, so callers can both warn the user
        // and skip the request in one call.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }


    /**
     * Does nothing while connected. The RETRY action runs checkConnection again, which shows a new
     * snackbar if the device is still offline.
     */
    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);


            // Changing message text color
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();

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


    /*
    * Callback will be triggered when there is change in
    * network connection
    * */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }


    @Override
    public void onResponseHandler(String response, String tag) {
        // The HUD is dismissed and the loading view hidden before any parsing, so a malformed
        // reply still clears the spinner.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        switch (tag) {

            // Recharge from wallet balance
            case "rechargeReq":
                try {
                    // The reply is expected as a JSON array, and each element is handled in turn,
                    // with Status "0" meaning success. On failure the message comes from the
                    // "Error Description" key. A JSONException, such as a missing key, is only
                    // logged.
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);

                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(DTHActivity.this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            // A successful wallet recharge closes the screen right after the
                            // toast.
                            finish();
                        } else {
                            Snackbar.make(findViewById(R.id.input_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


            // Get Promo Code Respone
            case "getPromoCode":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0"))
                        {
                            // The code is read from the field when the reply arrives, not from the
                            // request. If the field was edited while the request was pending, the
                            // edited text is what later recharges send.
                            promo = editPromo.getText().toString().trim();
                            Snackbar.make(findViewById(R.id.input_amount), obj.getString("Description"), Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(findViewById(R.id.input_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


            // Recharge Req Payment Gataway

            case "rechargeReqPG":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0"))
                        {
                            // The gateway is given the server's NetAmount, not the typed amount,
                            // and the server's TransactionID. operatorName and circleName are
                            // assigned only in onActivityResult, so they are null when the
                            // operator came from the launching intent.
                            String amount = obj.getString("NetAmount");
                            String transID = obj.getString("TransactionID");
                            Toast.makeText(this, amount, Toast.LENGTH_SHORT).show();
                            PaymentGateway atom = new PaymentGateway(this, amount, transID, operatorName, circleName);
                            atom.sendAtom();

                        } else {
                            Snackbar.make(findViewById(R.id.input_dth_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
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
        // Mirrors the success path by clearing both progress indicators before showing the error
        // message in a snackbar and logging it.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG).show();
        Log.e("Volley Error", message);
    }

    // Show the browse plan layout once operator and circle are selected
    public void browserplan() {
        // Both flags must be true. Otherwise the tariff plan layout is hidden.
        if (operatorFlag && circleFlag) {
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DTHActivity.this, TariffPlanDTH.class);
                    // operatorCode is passed as a String and circleCode as an int, which is the
                    // int parsed from Location_Code.
                    intent.putExtra("operatorCode", operatorCode);
                    intent.putExtra("circleCode", circleCode);
                    intent.putExtra("operatorName", operatorName);
                    intent.putExtra("circleName", circleName);
                    // Request code 1 routes the chosen plan back to onActivityResult, which copies
                    // its amount into the amount field.
                    startActivityForResult(intent, 1);
                }
            });

        } else {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A tariff plan result fills the amount only with RESULT_OK. A cancelled result leaves the
        // field as it was.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String amt = data.getStringExtra("Recharge Amount");
                editRechargeAmt.setText(amt);
            }

        } else if (requestCode == operatorRequestCode) {
            if (resultCode == RESULT_OK) {

                Log.d("sdsdf", data.getStringExtra("Location_Code"));
                Log.d("sdsdf", data.getStringExtra("Location_Name"));
                Log.d("sdsdf", data.getStringExtra("Operator_Code"));
                Log.d("sdsdf", data.getStringExtra("Operator_Name"));
                Log.d("sdsdf", data.getStringExtra("Operator_Des"));
                Log.d("sdsdf", String.valueOf(data.getIntExtra("Operator_ID",0)));
                // The ids default to 0 when an extra is missing, which keeps the recharge button
                // blocked. circleCode is parsed from a String, so a missing or non-numeric
                // Location_Code throws.
                operatorId = data.getIntExtra("Operator_ID",0);
                circleId = data.getIntExtra("Circle_id",0);
                operatorCode = data.getStringExtra("Operator_Code");
                circleCode = Integer.parseInt(data.getStringExtra("Location_Code"));
                operatorName = data.getStringExtra("Operator_Name");
                circleName = data.getStringExtra("Location_Name");

                // The ids are already overwritten above. Only when both are non-zero are the flags
                // set, the label changed to "Operator / Location" and the tariff plan layout
                // offered.
                if (operatorId != 0 && circleId != 0) {
                    circleFlag = true;
                    operatorFlag = true;
                    operator.setText(data.getStringExtra("Operator_Name") + " / " + data.getStringExtra("Location_Name"));
                    browserplan();
                }
                // The first piece before ":" must equal "Surcharge " with its trailing space. For
                // example, "Surcharge : 2%" splits to "Surcharge " and shows the full text in the
                // surcharge row, while any other first piece hides the row.
                String des = data.getStringExtra("Operator_Des");
                String[] separated = des.split(":");
                Log.d("Surcharge",separated[0]);
                if (separated[0].equals("Surcharge ")){
                    surchargeLayout.setVisibility(View.VISIBLE);
                    surchargeCommission.setText(des);
                } else {
                    surchargeLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
