/*
 * Runs a data-card recharge form. The user enters a number and an amount, picks operator and
 * circle on a separate selection screen, can apply a promo code, and then chooses in a dialog
 * between paying from the wallet balance or through a payment gateway. Every request goes through
 * the inherited execute with a tag string, and the reply comes back to onResponseHandler, which
 * switches on that tag. Click handlers and callbacks share state through fields: operatorId and
 * circleId come from launch extras or the picker result, promo is set only after the server
 * accepts a code, and credentials are loaded once in bindViews. bindViews must run before anything
 * else, since every handler uses the views, requestURL and user details it sets.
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
import com.lorvilix.recharge.Tabview.TariffPlanDataCard;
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
 * Implements the connectivity listener so that onNetworkConnectionChanged is called once onResume
 * has registered this activity with AppController.
 */
public class DatacardActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    public ArrayList<String> operatorNames = new ArrayList<>();
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    /**
     * Request code for the operator and circle picker. onActivityResult tells it apart from the
     * tariff plan screen, which is started with request code 1.
     */
    public int operatorRequestCode = 111;
    private TextView surchargeCommission;
    private LinearLayout surchargeLayout;
    private static Boolean operatorFetch = true;
    private String rechargeAmt;
    private CustomTextviewRegular operator;
    private LinearLayout layout;
    /**
     * Zero means no operator has been chosen. The recharge click refuses to continue while either
     * this or circleId is zero.
     */
    private int operatorId;
    private int circleId;
    private int cirId;
    private int operId;
    /**
     * Numeric form of the picker's Location_Code, passed as an int extra to the tariff plan
     * screen.
     */
    private int circleCode;
    /**
     * Set true together with circleFlag only when the picker returns nonzero operator and circle
     * IDs. IDs prefilled from launch extras leave both false, so the tariff plan link stays
     * hidden.
     */
    private boolean operatorFlag;
    private boolean circleFlag;
    private String operatorCode;
    private String rechargeNumber;
    private CustomeTextInputEditText editDataCardNo;
    private CustomeTextInputEditText editPromo;
    private CustomeTextInputEditText editRechargeAmt;
    private FancyButton btn_promoApply;
    private FancyButton btn_recharge;
    private String dataCardNo;
    private String rechargeAmount;
    private PrefManager prefManager;
    private AVLoadingIndicatorView pdialog;
    private Toolbar toolbar;
    private HashMap<String, String> params;
    private String requestURL;
    private JSONArray arr;
    private JSONObject obj;
    /**
     * Sent as PromoCode in both recharge requests. It stays empty until a GetPromoCode reply has
     * status "0".
     */
    private String promo = "";
    private JSONObject promoParams;
    private String UserID;
    private String Password;
    private String ipAddress;
    private String imeiNo;
    private JSONObject datacardParams;
    private String customerName;
    private String mobile;
    /**
     * Regenerated on each recharge click and sent as GUID, but only in the wallet request.
     */
    private String uniqueID;
    private KProgressHUD hud;
    private JSONObject operatorParameter;
    private String circleName;
    private String operatorName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datacard_layout);
        // Must come before reading the extras, because the prefill below writes into the edit
        // fields that bindViews looks up.
        bindViews();
        // Extras can prefill the form. "circle" and "operator" must be numeric strings, or
        // parseInt throws during onCreate. Their values go into circleId/operatorId, which the
        // recharge request sends, so a repeated recharge needs no new pick.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("number")) {
                rechargeNumber = extras.getString("number");
                editDataCardNo.setText(rechargeNumber);
                // Moves the cursor to the end of the prefilled number. The same is done for the
                // amount below.
                editDataCardNo.setSelection(rechargeNumber.length());
            }
            if (extras.containsKey("circle")) {
                circleId = Integer.parseInt(extras.getString("circle"));
            }
            if (extras.containsKey("operator")) {
                operatorId = Integer.parseInt(extras.getString("operator"));
            }
            if (extras.containsKey("amount")) {
                rechargeAmt = extras.getString("amount");
                editRechargeAmt.setText(rechargeAmt);
                editRechargeAmt.setSelection(rechargeAmt.length());
            }
        }

        // apply promo code service
        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed here, but promo later takes the field text as it stands when
                // the reply arrives.
                final String promocode = editPromo.getText().toString().trim();
                try {
                    promoParams = new JSONObject();
                    promoParams.put("MethodName", "GetPromoCode");
                    promoParams.put("UserID", UserID);
                    promoParams.put("Password", Password);
                    promoParams.put("PromoCode", promocode);

                    // params is a shared field that every request replaces, so it always holds the
                    // body of the most recent request built.
                    params = new HashMap<>();
                    params.put("Request", promoParams.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // When offline, checkConnection shows a snackbar and no request is sent. When
                // online, the HUD shown here is dismissed by whichever of onResponseHandler or
                // onErrorHandler runs.
                if (checkConnection()) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });

        // Datacard Recharge Api
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number and amount are captured into fields at click time. The dialog's Done
                // handler sends these values, so edits made after pressing recharge are not
                // included.
                dataCardNo = editDataCardNo.getText().toString().trim();
                rechargeAmount = editRechargeAmt.getText().toString().trim();
                if (editDataCardNo.length() > 0) {
                    // Checks run in order: number, operator, circle, then amount. Only the first
                    // failure gets a message and no dialog opens.
                    if (operatorId != 0) {
                        if (circleId != 0) {
                            if (validateAmount()) {

                                uniqueID = UUID.randomUUID().toString();
                                // This object is filled only by the wallet branch. The gateway
                                // branch builds its own, so GUID appears only in wallet requests.
                                datacardParams = new JSONObject();
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DatacardActivity.this);
                                View dialogView = getLayoutInflater().inflate(R.layout.dialog_box_layout, null);
                                dialogBuilder.setView(dialogView);
                                final TextView walletBalance = (TextView) dialogView.findViewById(R.id.walletAmount);
                                // Shows the balance held in AppController. The wallet branch
                                // compares against this same value.
                                walletBalance.setText("(Your balance Rs. " + AppController.walletAmount + ")");
                                final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);
                                dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // RadioGroup returns -1 when nothing is checked. No case
                                        // matches, so pressing Done with no choice sends nothing.
                                        int id = radioGroup.getCheckedRadioButtonId();
                                        switch (id) {
                                            case R.id.radioCreditBalance:
                                                // validateAmount has checked that rechargeAmount is a
                                                // number.
                                                if (Double.parseDouble(rechargeAmount) > AppController.walletAmount) {
                                                    // For example, amount "500" against a balance of
                                                    // 300.0 gives this toast and no request. Amount
                                                    // "300" is not greater, so it is sent.
                                                    Toast.makeText(DatacardActivity.this, "Recharge Amount " + rechargeAmount + " is greater than account balance amount " + String.valueOf(AppController.walletAmount), Toast.LENGTH_LONG).show();
                                                } else {
                                                    try {
                                                        // One action endpoint takes all recharge kinds, so
                                                        // the bill-payment fields this form has no use for
                                                        // go out as empty strings and the coupon amount as
                                                        // "0".
                                                        datacardParams.put("MethodName", "RechargeRequest");
                                                        datacardParams.put("UserID", UserID);
                                                        datacardParams.put("Password", Password);
                                                        datacardParams.put("Number", dataCardNo);
                                                        datacardParams.put("Amount", rechargeAmount);
                                                        datacardParams.put("Operator", operatorId);
                                                        datacardParams.put("Circle", circleId);
                                                        datacardParams.put("CANumber", "");
                                                        datacardParams.put("Cycle", "");
                                                        datacardParams.put("DueDate", "");
                                                        datacardParams.put("Account", "");
                                                        datacardParams.put("IPAddress", ipAddress);
                                                        datacardParams.put("IMEINumber", imeiNo);
                                                        datacardParams.put("CustomerName", customerName);
                                                        datacardParams.put("CustomerMobile", mobile);
                                                        datacardParams.put("CoupanCodeStr", "");
                                                        datacardParams.put("CoupanAmount", "0");
                                                        // promo stays empty until a promo code has been
                                                        // accepted.
                                                        datacardParams.put("PromoCode", "" + promo);
                                                        datacardParams.put("GUID", uniqueID);
                                                        params = new HashMap<>();
                                                        params.put("Request", datacardParams.toString());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (checkConnection()) {
                                                        hud.show();
                                                        // The tag "rechargeReq" routes the reply to the
                                                        // branch of onResponseHandler that closes the
                                                        // activity on success.
                                                        execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                                    }
                                                }
                                                break;
                                            case R.id.radioMakePayment:
                                                try {
                                                    datacardParams = new JSONObject();
                                                    // Same body as the wallet request, except for the
                                                    // method name, the added PGName and the missing
                                                    // GUID. No balance check is made, since the gateway
                                                    // collects the payment.
                                                    datacardParams.put("MethodName", "RechargeRequestViaPG");
                                                    datacardParams.put("UserID", UserID);
                                                    datacardParams.put("Password", Password);
                                                    datacardParams.put("Number", dataCardNo);
                                                    datacardParams.put("Amount", rechargeAmount);
                                                    datacardParams.put("Operator", operatorId);
                                                    datacardParams.put("Circle", circleId);
                                                    datacardParams.put("CANumber", "");
                                                    datacardParams.put("Cycle", "");
                                                    datacardParams.put("DueDate", "");
                                                    datacardParams.put("Account", "");
                                                    datacardParams.put("IPAddress", ipAddress);
                                                    datacardParams.put("IMEINumber", imeiNo);
                                                    datacardParams.put("CustomerName", customerName);
                                                    datacardParams.put("CustomerMobile", mobile);
                                                    datacardParams.put("CoupanCodeStr", "");
                                                    datacardParams.put("CoupanAmount", "0");
                                                    datacardParams.put("PromoCode", "" + promo);
                                                    datacardParams.put("PGName", "Atom");
                                                    params = new HashMap<>();
                                                    params.put("Request", datacardParams.toString());
                                                    if (checkConnection()) {
                                                        hud.show();
                                                        // The reply, tagged "rechargeReqPG", carries the net
                                                        // amount and transaction ID that the gateway
                                                        // hand-off needs.
                                                        execute(Request.Method.POST, requestURL, params, "rechargeReqPG");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                        }
                                    }
                                });
                                AlertDialog b = dialogBuilder.create();
                                // Nothing is sent until a payment option is chosen and Done is
                                // pressed. Dismissing the dialog drops this attempt.
                                b.show();
                            }
                        } else {
                            // Snackbars here are anchored to the promo_description view, which
                            // must exist in datacard_layout.
                            Snackbar.make(findViewById(R.id.promo_description), "Select Circle Name", Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(findViewById(R.id.promo_description), "Select Operator Name", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    editDataCardNo.setError("Enter Valid Data Card number");
                }
            }
        });

        // operator and circle selection
        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean isConnected = checkConnection();
                if (isConnected) {
                    // The picker's reply arrives in onActivityResult under operatorRequestCode.
                    // That branch sets the IDs, the labels, the tariff plan link and the surcharge
                    // line.
                    Intent intent = new Intent(DatacardActivity.this, SelectCityLocation.class);
                    intent.putExtra("ServiceTypeID", 3);
                    startActivityForResult(intent, operatorRequestCode);
                }
            }
        });


    }

    /**
     * Blank input and text that is not a number are rejected; range is left to the wallet
     * comparison and the server.
     */
    private boolean validateAmount() {
        // Reads the field captured by the recharge click, so it must be called after
        // rechargeAmount is set. The whole string must match the pattern.
        if (rechargeAmount.matches(Constants.AMOUNT_PATTERN)) {
            return true;
        } else {
            editRechargeAmt.setError("Amount can't be blank");
        }
        return false;
    }

    private void bindViews() {
        // Initializing Toolbar and setting it as the actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Safe to call only after setSupportActionBar, which provides the action bar these calls
        // configure.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //show the Up button
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        // One HUD is created per activity and reused: shown before each request and dismissed in
        // both callbacks.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        //Surcharge Commission
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);

        layout = (LinearLayout) findViewById(R.id.tariffplan);
        operator = (CustomTextviewRegular) findViewById(R.id.operator_name);
        editDataCardNo = (CustomeTextInputEditText) findViewById(R.id.input_datacard_no);
        editRechargeAmt = (CustomeTextInputEditText) findViewById(R.id.input_amount);
        editPromo = (CustomeTextInputEditText) findViewById(R.id.promo_code);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        btn_recharge = (FancyButton) findViewById(R.id.datacardrecharge);

        prefManager = new PrefManager(getApplicationContext());
        // Every request posts to this one URL. The MethodName inside the JSON body selects the
        // operation.
        requestURL = AppController.domainName;
        // The credentials and device details stored by PrefManager are copied once here, and every
        // request body reuses them.
        HashMap<String, String> details = prefManager.getUserDetails();
        UserID = details.get("userId");
        Password = details.get("password");
        customerName = details.get("firstName");
        mobile = details.get("mobile");
        ipAddress = details.get("ipAddress");
        imeiNo = details.get("imeiNo");

    }

    private boolean checkConnection() {
        // Shows the offline snackbar as a side effect, so callers only need to act on the returned
        // value.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        // Does nothing when connected. Each offline check shows a new snackbar.
        if (!isConnected) {

            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.promo_description), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            // The text view ID comes from the design support library's snackbar layout. It is
            // looked up so the message can be coloured white.
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

            // RETRY runs checkConnection again, which shows another snackbar if the device is
            // still offline. It only reports status and does not resend the request.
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
        // Registered again on every resume, so connectivity callbacks reach whichever activity
        // resumed most recently.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only the offline case is visible to the user, because showSnack ignores a true value.
        showSnack(isConnected);
    }

    @Override
    public void onResponseHandler(String response, String Tag) {
        Log.d("response", response);
        // Both progress indicators are hidden before parsing, whatever the tag, so a reply that
        // fails to parse still clears the spinner.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        // The cases must match the tag strings passed to execute exactly. Any other tag is ignored
        // after the spinner is hidden.
        switch (Tag) {
            case "getPromoCode":
                try {
                    // The reply is expected as a JSON array of objects. Status "0" means success
                    // and uses the "Description" key, any other status uses "Error Description".
                    // Malformed JSON or a missing key only prints a stack trace.
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // Stores the accepted code for both recharge requests. A rejected code
                            // leaves the previous promo value unchanged.
                            promo = editPromo.getText().toString();
                            Snackbar.make(findViewById(R.id.input_amount), obj.getString("Description"), Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(findViewById(R.id.input_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "rechargeReq":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(DatacardActivity.this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            // On success the activity closes, but the loop still runs over any
                            // remaining objects in the array.
                            finish();
                        } else {
                            Snackbar.make(findViewById(R.id.input_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "rechargeReqPG":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // NetAmount and TransactionID from the server are handed to
                            // PaymentGateway. operatorName and circleName are set only by the
                            // picker result, so they are null when the operator came from launch
                            // extras.
                            String amount = obj.getString("NetAmount");
                            String transactionID = obj.getString("TransactionID");
                            Toast.makeText(DatacardActivity.this, amount, Toast.LENGTH_SHORT).show();
                            PaymentGateway paymentGateway = new PaymentGateway(DatacardActivity.this, amount, transactionID, operatorName, circleName);
                            paymentGateway.sendAtom();
                        } else {
                            Snackbar.make(findViewById(R.id.input_datacard_no), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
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
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        // The snackbar shows the fixed label BaseActivity passes, "Connection Timeout Error".
        Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG).show();
        Log.e("Volley Error", message);
    }

    public void browserplan() {
        // Called only from the picker result, after both flags are set. The link then opens the
        // tariff plans for the chosen operator and circle.
        if (operatorFlag == true && circleFlag == true) {
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DatacardActivity.this, TariffPlanDataCard.class);
                    intent.putExtra("operatorCode", operatorCode);
                    intent.putExtra("circleCode", circleCode);
                    intent.putExtra("operatorName", operatorName);
                    intent.putExtra("circleName", circleName);
                    // Request code 1 matches the first branch of onActivityResult, which copies
                    // the chosen plan's amount into the amount field.
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    // activity result function
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Fills the amount field only. The user still has to press recharge, which runs
                // validateAmount on this text.
                String strEditText = data.getStringExtra("Recharge Amount");
                editRechargeAmt.setText(strEditText);
            }
        } else if (requestCode == operatorRequestCode) {
            if (resultCode == RESULT_OK) {
                // The picker must return all five string extras. Log.d rejects null messages, and
                // the parseInt and split below use these values without null checks.
                Log.d("sdsdf", data.getStringExtra("Location_Code"));
                Log.d("sdsdf", data.getStringExtra("Location_Name"));
                Log.d("sdsdf", data.getStringExtra("Operator_Code"));
                Log.d("sdsdf", data.getStringExtra("Operator_Name"));
                Log.d("sdsdf", data.getStringExtra("Operator_Des"));
                Log.d("sdsdf", String.valueOf(data.getIntExtra("Operator_ID", 0)));

                // Both integer extras default to 0, so if either is missing the selection counts
                // as unset and the recharge click stops at the matching message.
                operatorId = data.getIntExtra("Operator_ID", 0);
                circleId = data.getIntExtra("Circle_id", 0);
                operatorCode = data.getStringExtra("Operator_Code");
                // Location_Code must be a numeric string, or parseInt throws here.
                circleCode = Integer.parseInt(data.getStringExtra("Location_Code"));
                operatorName = data.getStringExtra("Operator_Name");
                circleName = data.getStringExtra("Location_Name");
                // The label, flags and tariff link change only when both IDs are nonzero. The ID
                // and name fields above are overwritten either way.
                if (operatorId != 0 && circleId != 0) {
                    circleFlag = true;
                    operatorFlag = true;
                    operator.setText(data.getStringExtra("Operator_Name") + " / " + data.getStringExtra("Location_Name"));
                    browserplan();
                }

                String surcharge = data.getStringExtra("Operator_Des");
                // "Surcharge : 2%" splits to "Surcharge " with a trailing space, which matches,
                // and the full text is shown. "Surcharge: 2%" gives "Surcharge", which does not
                // match, so the line is hidden. Text with no colon yields itself as element 0.
                String[] separated = surcharge.split(":");
                Log.d("Surcharge", separated[0]);
                if (separated[0].equals("Surcharge ")) {
                    surchargeLayout.setVisibility(View.VISIBLE);
                    surchargeCommission.setText(surcharge);
                } else {
                    surchargeLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
