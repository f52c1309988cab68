/*
 * Runs a mobile recharge screen. The user picks prepaid or postpaid, enters a number, sets
 * operator and circle, sets an amount and can add a promo code, then pays from the wallet or
 * through a payment gateway. Operator and circle come from a server lookup when a prepaid number
 * reaches ten digits, or from the SelectCityLocation screen. Each server call builds a JSON
 * object, stores its text under "Request" in the shared params map, and passes a tag string to
 * execute. onResponseHandler then switches on that same tag. The fields operatorList, operatorId,
 * circleId and promo carry state between these callbacks, and the operator list must be loaded
 * before a lookup can map an operator code to a name.
 */
package com.lorvilix.recharge.Activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.IdRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.lorvilix.recharge.Tabview.TariffPlan;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.Constants;
import com.lorvilix.recharge.Utils.CustomEditText;
import com.lorvilix.recharge.Utils.CustomTextviewRegular;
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

public class MobileActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Request code for the contact picker, handled by the PICK_CONTACT case in onActivityResult.
     * It must differ from the tariff code 1 and from operatorRequestCode, because that switch
     * tells the results apart only by these numbers.
     */
    public static final int PICK_CONTACT = 2;
    /**
     * Permission request code, checked in onRequestPermissionsResult before the picked contact is
     * read.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACT = 1;
    /**
     * 1 for prepaid and 2 for postpaid. It is sent as ServiceTypeID in GetOperators and passed to
     * SelectCityLocation, so it must match the checked radio button.
     */
    private int serviceTypeID;
    public ArrayList<String> operatorNames = new ArrayList<>();
    /**
     * Filled only by the getOperator reply. findOpeCir and addCircleOperatordata search it by code
     * or ID, so if either runs before the list arrives, it finds nothing and leaves the operator
     * fields unchanged.
     */
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    /**
     * Not final, so it can't be a switch case label, and onActivityResult handles it in the
     * default branch instead.
     */
    public int operatorRequestCode = 111;
    /**
     * User credentials and device details are filled from PrefManager in initViews. The amount is
     * reread from the box on every recharge tap.
     */
    private String amount, promo = "", customerName, ipAddress, imeiNo, mobile, UserID, Password, rechargeNumber, rechargeAmount;
    private AVLoadingIndicatorView pdialog;
    /**
     * Rebuilt by each request builder just before execute, so every call sends whatever map was
     * built last. The lookup GET carries its data in the URL instead.
     */
    private HashMap<String, String> params;
    private JSONObject operatorParameter, rechargeParameter, rechargeParameterPG, promoParams, obj;
    private KProgressHUD hud;
    private String requestURL;
    private PrefManager prefManager;
    private FancyButton btn_recharge;
    private FancyButton btn_promoApply;
    private CustomEditText mobileNumber;
    private CustomeTextInputEditText editAmt, editPromo;
    public CustomTextviewRegular operator;
    public CustomTextviewRegular countryCode;
    private Toolbar toolbar;
    private JSONArray arr;
    public LinearLayout layout;
    public LinearLayout surchargeLayout;
    public TextView surchargeCommission;
    public String type;
    public RadioButton radioButtonPre, radioButtonPost, radioButton;
    public RadioGroup radioGroup;
    private Uri contactData;
    /**
     * Static, so every instance shares it. The number lookup in afterTextChanged runs only while
     * it is true.
     */
    private static Boolean operatorFetch = true;
    /**
     * operatorId and circleId are the numeric IDs sent as Operator and Circle in recharge
     * requests. A value of 0 means none chosen and makes the recharge button show a snackbar
     * instead. circleCode is what TariffPlan receives.
     */
    public int circleCode, operatorId, circleId;
    public String operatorName, circleName, operatorCode, mobileNo;

    /**
     * A fresh random UUID is made on each recharge tap and sent as GUID only in the wallet
     * request.
     */
    private String uniqueID;
    /**
     * IDs taken from the launching intent. addCircleOperatordata maps them to codes and names.
     */
    public int operId, cirId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_layout);
        // Prepaid is the default. A "plan" extra of "post" below switches it to postpaid.
        serviceTypeID = 1;
        initViews();

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {


            // In onCreate the operator list is fetched only when a "plan" extra is present.
            // Otherwise it loads only after the user changes the radio selection.
            if (extras.containsKey("plan")) {
                type = extras.getString("plan");
                // Any value other than "post", for example "pre", leads to serviceTypeID 1.
                if (type.equals("post")) {

                    // This runs before the OnCheckedChangeListener is attached further down, so
                    // checking the button here doesn't clear the fields or start a second
                    // getOperator.
                    radioButtonPost.setChecked(true);
                    serviceTypeID = 2;
                    getOperator(serviceTypeID);
                } else {
                    serviceTypeID = 1;
                    getOperator(serviceTypeID);
                }
            }
            if (extras.containsKey("mobile")) {
                rechargeNumber = extras.getString("mobile");
                // The TextWatcher is added only after this, so a prefilled number doesn't start an
                // operator lookup.
                mobileNumber.setText(rechargeNumber);
                mobileNumber.setSelection(rechargeNumber.length());

            }
            if (extras.containsKey("circle")) {
                // Integer.parseInt throws NumberFormatException if the extra isn't a plain
                // integer. The same holds for the operator extra below.
                cirId = Integer.parseInt(extras.getString("circle"));
            }
            if (extras.containsKey("operator")) {
                operId = Integer.parseInt(extras.getString("operator"));
            }

            if (extras.containsKey("amount")) {
                rechargeAmount = extras.getString("amount");
                editAmt.setText(rechargeAmount);
                editAmt.setSelection(rechargeAmount.length());

            }

        }

        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit and puts the country_code string in front of the label
                // unless the label already contains "+91".
                if (!countryCode.getText().toString().contains("+91")) {
                    countryCode.setText(String.format("%s%s", getString(R.string.country_code), countryCode.getText()));
                }
                // The plan is read from the checked button's label, so the lookup depends on the
                // prepaid button reading exactly "Prepaid".
                int selectedId = radioGroup.getCheckedRadioButtonId();
                radioButton = (RadioButton) findViewById(selectedId);
                // Fires only when the text is exactly ten characters. Typing the tenth digit
                // starts a lookup, an eleventh does not, and deleting back to ten starts one
                // again.
                if (s.length() == 10 && operatorFetch && radioButton.getText().toString().equals("Prepaid")) {
                    mobileNo = mobileNumber.getText().toString().trim();
                    String lookupURL = AppController.operatorFetchURL + "?APIID=YOUR_API_ID&PASSWORD=YOUR_API_PASSWORD&MOBILENUMBER=" + mobileNo + "&FORMAT=JSON";
                    // Spaces inside the number are encoded as %20 so the query string stays valid.
                    // The trim above has already removed leading and trailing ones.
                    lookupURL = lookupURL.replace(" ", "%20");
                    // The "findOpeCir" tag matches the onResponseHandler case that fills operator
                    // and circle from the reply.
                    execute(Request.Method.GET, lookupURL, params, "findOpeCir");
                }


            }
        });
        // Changing the plan resets the form and reloads the operator list for the new service
        // type. Clearing the number also fires the TextWatcher, but empty text is shorter than
        // ten, so no lookup starts.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.radioPre:
                        mobileNumber.setText("");
                        surchargeLayout.setVisibility(View.GONE);
                        editAmt.setText("");
                        editPromo.setText("");
                        operator.setText("Select Operator");
                        // Zeroing both IDs makes the recharge button refuse until a new operator
                        // and circle are set. The prepaid branch leaves the tariff link's
                        // visibility as it was, while the postpaid branch hides it.
                        circleId = 0;
                        operatorId = 0;
                        serviceTypeID = 1;
                        getOperator(serviceTypeID);
                        break;
                    case R.id.radioPost:
                        layout.setVisibility(View.GONE);
                        surchargeLayout.setVisibility(View.GONE);
                        mobileNumber.setText("");
                        editAmt.setText("");
                        editPromo.setText("");
                        operator.setText("Select Operator");
                        circleId = 0;
                        operatorId = 0;
                        serviceTypeID = 2;
                        getOperator(serviceTypeID);
                        break;
                }
            }
        });
        mobileNumber.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                // The RIGHT drawable is the agenda icon set in initViews. Tapping it opens the
                // system contact picker.
                switch (target) {
                    case RIGHT:
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);
                        break;
                    default:
                        break;
                }
            }

        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 routes the chosen plan to case 1 of onActivityResult, which
                // copies its "Recharge Amount" into the amount box.
                Intent intent = new Intent(MobileActivity.this, TariffPlan.class);
                intent.putExtra("operatorCode", operatorCode);
                intent.putExtra("circleCode", circleCode);
                intent.putExtra("mobile", mobileNo);
                intent.putExtra("operatorName", operatorName);
                intent.putExtra("circleName", circleName);
                startActivityForResult(intent, 1);
            }
        });


        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read now to build the request. The promo field itself is set only
                // when the reply says Status "0", so editing the box after a success doesn't
                // change what later recharges send.
                String promoCode = editPromo.getText().toString().trim();

                try {
                    promoParams = new JSONObject();
                    promoParams.put("MethodName", "GetPromoCode");
                    promoParams.put("UserID", UserID);
                    promoParams.put("Password", Password);
                    promoParams.put("PromoCode", promoCode);
                    params = new HashMap<>();
                    params.put("Request", promoParams.toString());


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When offline, checkConnection shows a snackbar and returns false, so nothing is
                // sent and the progress HUD stays hidden.
                if (checkConnection()) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }

            }
        });
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read fresh on each tap, so edits made after a lookup or a tariff
                // pick are what get validated and sent.
                mobileNo = mobileNumber.getText().toString().trim();
                amount = editAmt.getText().toString().trim();

                // Checks run in this order: mobile format, operator chosen, circle chosen, amount
                // format, then connectivity. The first failure shows its message and stops the
                // flow.
                if (validateMobile()) {

                    if (operatorId != 0) {

                        if (circleId != 0) {

                            if (validateAmount()) {
                                // A new GUID is made per tap, before the dialog opens, so one
                                // dialog's wallet request always carries the GUID made for it.
                                uniqueID = UUID.randomUUID().toString();
                                // Connectivity is checked here and again after Done, since the
                                // user may go offline while the dialog is open.
                                if (checkConnection()) {
                                    // custom dialog
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(MobileActivity.this);
                                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_box_layout, null);
                                    builder.setView(dialogView);
                                    TextView balance = (TextView) dialogView.findViewById(R.id.walletAmount);
                                    // The balance shown is AppController.walletAmount as read when
                                    // the dialog is built. The wallet branch below checks against
                                    // the value current at Done.
                                    balance.setText("(" + "Your balance" + " Rs. " + AppController.walletAmount + ")");
                                    // This local group shadows the plan selector field of the same
                                    // name, so the lookup in Done reads the dialog's payment
                                    // choice.
                                    final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);
                                    builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // If neither payment option is checked, no case
                                            // matches and Done just closes the dialog with nothing
                                            // sent.
                                            int selectedId = radioGroup.getCheckedRadioButtonId();

                                            switch (selectedId) {
                                                case R.id.radioCreditBalance: {
                                                    // validateAmount has checked that amount is a number.
                                                    if (Double.parseDouble(amount) > AppController.walletAmount) {
                                                        // For example, an amount of "500" with a wallet of
                                                        // 300.0 shows this toast and sends nothing. An
                                                        // amount equal to the balance passes.
                                                        Toast.makeText(MobileActivity.this, "Recharge Amount " + amount + " is greater than account balance amount " + AppController.walletAmount, Toast.LENGTH_LONG).show();
                                                    } else {

                                                        try {
                                                            // Operator and Circle are the numeric IDs. The
                                                            // bill-related fields stay blank for a mobile
                                                            // recharge. Customer name, mobile, IP and IMEI come
                                                            // from the saved user details, and org.json drops
                                                            // any key whose value is null.
                                                            rechargeParameter = new JSONObject();
                                                            rechargeParameter.put("MethodName", "RechargeRequest");
                                                            rechargeParameter.put("UserID", UserID);
                                                            rechargeParameter.put("Password", Password);
                                                            rechargeParameter.put("Number", mobileNo);
                                                            rechargeParameter.put("Amount", amount);
                                                            rechargeParameter.put("Operator", operatorId);
                                                            rechargeParameter.put("Circle", circleId);
                                                            rechargeParameter.put("CANumber", "");
                                                            rechargeParameter.put("Cycle", "");
                                                            rechargeParameter.put("DueDate", "");
                                                            rechargeParameter.put("Account", "");
                                                            rechargeParameter.put("IPAddress", ipAddress);
                                                            rechargeParameter.put("IMEINumber", imeiNo);
                                                            rechargeParameter.put("CustomerName", customerName);
                                                            rechargeParameter.put("CustomerMobile", mobile);
                                                            rechargeParameter.put("CoupanCodeStr", "");
                                                            rechargeParameter.put("CoupanAmount", "0");
                                                            // promo is empty until a promo code is accepted.
                                                            rechargeParameter.put("PromoCode", "" + promo);
                                                            rechargeParameter.put("GUID", uniqueID);

                                                            params = new HashMap<>();
                                                            params.put("Request", rechargeParameter.toString());

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (checkConnection()) {
                                                            hud.show();
                                                            execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                                        }
                                                    }


                                                    break;
                                                }
                                                case R.id.radioMakePayment:
                                                    // The gateway request repeats the wallet fields but
                                                    // has no balance check and no GUID, and it adds
                                                    // PGName. Its reply is handled by the
                                                    // "rechargeReqPG" case, which starts PaymentGateway.
                                                    try {
                                                        rechargeParameterPG = new JSONObject();
                                                        rechargeParameterPG.put("MethodName", "RechargeRequestViaPG");
                                                        rechargeParameterPG.put("UserID", UserID);
                                                        rechargeParameterPG.put("Password", Password);
                                                        rechargeParameterPG.put("Number", mobileNo);
                                                        rechargeParameterPG.put("Amount", amount);
                                                        rechargeParameterPG.put("Operator", operatorId);
                                                        rechargeParameterPG.put("Circle", circleId);
                                                        rechargeParameterPG.put("CANumber", "");
                                                        rechargeParameterPG.put("Cycle", "");
                                                        rechargeParameterPG.put("DueDate", "");
                                                        rechargeParameterPG.put("Account", "");
                                                        rechargeParameterPG.put("IPAddress", ipAddress);
                                                        rechargeParameterPG.put("IMEINumber", imeiNo);
                                                        rechargeParameterPG.put("CustomerName", customerName);
                                                        rechargeParameterPG.put("CustomerMobile", mobile);
                                                        rechargeParameterPG.put("CoupanCodeStr", "");
                                                        rechargeParameterPG.put("CoupanAmount", "0");
                                                        rechargeParameterPG.put("PromoCode", "" + promo);
                                                        rechargeParameterPG.put("PGName", "Atom");
                                                        params = new HashMap<>();
                                                        params.put("Request", rechargeParameterPG.toString());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (checkConnection()) {
                                                        hud.show();
                                                        execute(Request.Method.POST, requestURL, params, "rechargeReqPG");
                                                    }
                                                    break;
                                            }

                                        }
                                    });

                                    final AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            }

                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Circle Name", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Operator Name", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }

            }
        });

        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The operator/circle picker gets the current service type. Its result comes back
                // through the default branch of onActivityResult.
                Intent intent = new Intent(MobileActivity.this, SelectCityLocation.class);
                intent.putExtra("ServiceTypeID", serviceTypeID);
                startActivityForResult(intent, operatorRequestCode);


            }
        });
    }

    //Data Validations
    private boolean validateAmount() {
        // Blank input and text that is not a number are rejected here; range is not checked.
        if (amount.matches(Constants.AMOUNT_PATTERN)) {
            // The whole trimmed text must match Constants.AMOUNT_PATTERN.
            return true;
        } else {
            // The same message appears for any mismatch, such as "12a", not only for blank input.
            editAmt.setError("Amount can't be blank");
        }
        return false;
    }

    /**
     * Requires non-empty text that PhoneNumberUtils.isGlobalPhoneNumber accepts. Length isn't
     * checked here, so a short string of digits passes.
     */
    private boolean validateMobile() {
        if (!TextUtils.isEmpty(mobileNo) && PhoneNumberUtils.isGlobalPhoneNumber(mobileNo)) {
            return true;
        } else {
            mobileNumber.setError("Not a Valid Mobile Number");

        }
        return false;
    }

    /**
     * Must run right after setContentView and before anything else in onCreate, because every
     * listener and request there uses the views, URL, HUD and user details set here.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The support action bar can't be null here, because setSupportActionBar was just given
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "roboto/Roboto-Medium.ttf");
        pdialog = findViewById(R.id.pbMainProgresss);
        editAmt = findViewById(R.id.input_amount);
        editPromo = findViewById(R.id.promo_code);
        operator = findViewById(R.id.operator_name);
        layout = findViewById(R.id.tariffplan);
        surchargeLayout = findViewById(R.id.surcharge_layout);
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButtonPre = (RadioButton) findViewById(R.id.radioPre);
        radioButtonPost = (RadioButton) findViewById(R.id.radioPost);
        radioButtonPost.setTypeface(typeface);
        radioButtonPre.setTypeface(typeface);
        countryCode = findViewById(R.id.country_code);
        mobileNumber = findViewById(R.id.input_mobile_number);
        btn_promoApply = findViewById(R.id.promo_check);
        btn_recharge = findViewById(R.id.mobilerecharge);
        // This right-hand drawable gives setDrawableClickListener its RIGHT target for opening the
        // contact picker.
        Drawable dr = AppCompatResources.getDrawable(this,R.drawable.ic_agenda);
        mobileNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
        prefManager = new PrefManager(getApplicationContext());
        // Every POST request from this screen goes to this one URL. The method called is named
        // inside the JSON as MethodName.
        requestURL = AppController.domainName;
        // The HUD covers promo and recharge calls, and pdialog covers operator loading. Both
        // response callbacks hide both, whichever one was shown.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        // Keys missing from the saved map give null, and those fields are then left out of the
        // JSON requests.
        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
        customerName = user.get("firstName");
        mobile = user.get("mobile");
        ipAddress = user.get("ipAddress");
        imeiNo = user.get("imeiNo");
    }

    /*operator Details*/

    private void getOperator(int typeID) {
        /*post service start*/
        try {
            // typeID selects the prepaid (1) or postpaid (2) operator list. The reply replaces
            // both operator lists in the "getOperator" case.
            operatorParameter = new JSONObject();
            operatorParameter.put("MethodName", "GetOperators");
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", typeID);
            params = new HashMap<>();
            params.put("Request", operatorParameter.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (checkConnection()) {
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperator");
        }
    }

    // Method to manually check connection status
    private boolean checkConnection() {
        // The status comes from the static ConnectivityReceiver check, and the snackbar appears
        // only when it is false.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    // Showing the message in snackBar
    private void showSnack(boolean isConnected) {
        // When online, nothing is shown.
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

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume makes this screen the one that receives
        // onNetworkConnectionChanged while it is in front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);

    }

    @Override
    public void onResponseHandler(String resultString, String txType) {
        Log.d("Response String", resultString);
        // Both indicators are hidden first, whatever the tag, so every reply ends the loading
        // state.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        switch (txType) {
            case "getOperator":
                // Both lists are cleared together so positions stay in step: operatorNames has a
                // "Select Operator" entry first, so its index is one more than the matching
                // operatorList index.
                operatorList.clear();
                operatorNames.clear();
                try {
                    // The reply is an array of operators. Each entry with Status "0" is added, and
                    // any other entry shows its error. For example, three entries with the middle
                    // one failing give operatorList two items and operatorNames three. A parse
                    // error keeps the entries already added.
                    arr = new JSONArray(resultString);
                    operatorNames.add("Select Operator");
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            OperatorList operatorListClass = new OperatorList();
                            operatorListClass.setOperatorID(obj.getInt("OperatorID"));
                            operatorListClass.setOperatorCode(obj.getString("OperatorCode"));
                            operatorListClass.setOperatorName(obj.getString("OperatorName"));
                            operatorListClass.setOperatorDesc(obj.getString("Description"));
                            operatorList.add(operatorListClass);
                            operatorNames.add(obj.getString("OperatorName"));
                        } else {
                            // Operator, promo and recharge replies use the key "Error Description"
                            // with a space, while the lookup reply below uses "ErrorDescription".
                            // Each must be spelled as its reply sends it.
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "findOpeCir":
                try {
                    // The lookup reply is a single object, unlike the array replies of the other
                    // cases.
                    obj = new JSONObject(resultString);
                    if (obj.getString("Status").equals("0")) {
                        operatorCode = obj.getString("OperatorCode");
                        circleCode = obj.getInt("CircleCode");
                        Log.d("OperatorCode and Circle", operatorCode + circleCode);
                        // The loop has no break, so when several entries share a code the last one
                        // wins. With no match, operatorName and operatorId keep their earlier
                        // values.
                        for (int j = 0; j < operatorList.size(); j++) {
                            if (operatorCode.equals(operatorList.get(j).getOperatorCode())) {
                                operator.setText(operatorList.get(j).getOperatorName());
                                operatorName = operatorList.get(j).getOperatorName();
                                operatorId = operatorList.get(j).getOperatorID();
                            }
                        }
                        for (int k = 0; k < AppController.circleListClass.size(); k++) {
                            if (circleCode == AppController.circleListClass.get(k).getCircleID()) {
                                circleName = AppController.circleListClass.get(k).getCircleName();
                            }
                        }
                        // The lookup's CircleCode is matched against circle IDs and then stored as
                        // circleId, so after a lookup both fields hold the same number.
                        circleId = circleCode;
                        // If no circle matched, circleName keeps its earlier value, null before
                        // any match, and that is what appears after the slash.
                        operator.setText(operatorName + " / " + circleName);
                        radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                        // The checked plan, not the "plan" extra, decides, since the radio group
                        // can change it.
                        if (radioButton == radioButtonPre) {
                            layout.setVisibility(View.VISIBLE);
                        } else {
                            layout.setVisibility(View.GONE);
                        }

                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), obj.getString("ErrorDescription"), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "getPromoCode":
                try {

                    // Every entry sets or clears promo, so the last entry in the array decides
                    // whether a code is applied.
                    arr = new JSONArray(resultString);

                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // The code is taken from the box at reply time, which is normally what
                            // was sent unless the user edited it in between.
                            promo = editPromo.getText().toString().trim();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } else {
                            promo = "";
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "rechargeReq":
                try {
                    arr = new JSONArray(resultString);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        // On success the screen closes after the toast. The loop still finishes
                        // the remaining entries, because finish doesn't stop the method.
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Of the cases here, only the wallet recharge tells the user when its reply
                    // can't be parsed. The others only print the stack trace.
                    Snackbar.make(findViewById(R.id.input_mobile_number), R.string.reply_error, Snackbar.LENGTH_LONG).show();
                }
                break;

            case "rechargeReqPG":
                try {
                    arr = new JSONArray(resultString);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // The gateway is given the server's NetAmount and TransactionID, not
                            // the amount typed on this screen.
                            String amt = obj.getString("NetAmount");
                            String tx = obj.getString("TransactionID");
                            Toast.makeText(this, amt, Toast.LENGTH_SHORT).show();
                            new PaymentGateway(MobileActivity.this, amt, tx, operatorName, circleName).sendAtom();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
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
        // Both indicators are hidden so a failed call never leaves a spinner running.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        // The error snackbar shows the fixed label BaseActivity passes, not the Volley message.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Three sources arrive here: the tariff screen (1), the contact picker (PICK_CONTACT), and
        // the operator picker (operatorRequestCode) in the default branch.
        switch (reqCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The key must match the extra name TariffPlan uses for the chosen plan's
                    // amount.
                    String amt = data.getStringExtra("Recharge Amount");
                    editAmt.setText(amt);

                }
                break;
            case PICK_CONTACT:
                if (resultCode == RESULT_OK) {
                    // The URI is kept in a field so onRequestPermissionsResult can read it after
                    // the permission prompt returns.
                    contactData = data.getData();
                    // Contacts are read right away only when permission is already granted.
                    // Otherwise the read waits for onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS},
                                PERMISSIONS_REQUEST_READ_CONTACT);
                    } else {
                        getContact(contactData);
                    }
                }
                break;
            default:
                if (reqCode == operatorRequestCode) {
                    if (resultCode == RESULT_OK) {
                        Log.d("sdsdf", data.getStringExtra("Location_Code"));
                        Log.d("sdsdf", data.getStringExtra("Location_Name"));
                        Log.d("sdsdf", data.getStringExtra("Operator_Code"));
                        Log.d("sdsdf", data.getStringExtra("Operator_Name"));
                        Log.d("sdsdf", data.getStringExtra("Operator_Des"));
                       Log.d("sdsdf", String.valueOf(data.getIntExtra("Operator_ID",0)));
                        // A missing ID defaults to 0, which counts as not chosen and blocks the
                        // recharge button.
                        operatorId = data.getIntExtra("Operator_ID",0);
                       circleId=data.getIntExtra("Circle_id",0);
                      operatorCode=data.getStringExtra("Operator_Code");
                        // Location_Code arrives as text and is parsed, so a non-numeric value
                        // throws NumberFormatException.
                        circleCode=Integer.parseInt(data.getStringExtra("Location_Code"));
                        operatorName=data.getStringExtra("Operator_Name");
                        circleName=data.getStringExtra("Location_Name");

                       // The tariff link and the combined label appear only when both IDs are set.
                       if(operatorId==0 || circleId==0){
                           layout.setVisibility(View.GONE);
                       }
                       else {
                           operator.setText(data.getStringExtra("Operator_Name") + " / " + data.getStringExtra("Location_Name"));
                           layout.setVisibility(View.VISIBLE);
                       }
                      String msg= data.getStringExtra("Operator_Des");
                        // The description is split on ':' and its first part must equal "Surcharge
                        // " with a trailing space. For example, "Surcharge : 2%" shows the
                        // surcharge row, while "Surcharge: 2%" gives "Surcharge" and hides it.
                        String[] separated = msg.split(":");
                        Log.d("Surcharge",separated[0]);
                        if(separated[0].equals("Surcharge ")){
                            surchargeLayout.setVisibility(View.VISIBLE);
                            surchargeCommission.setText(msg);
                        }
                        else{
                            surchargeLayout.setVisibility(View.GONE);
                        }

                    }
                }

        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied or cancelled request changes nothing, so the number box stays as it was.
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //retrieve data
                getContact(contactData);
            }
        }
    }

    /**
     * Reads the picked contact, and if it has a phone number, takes the first one and puts it in
     * the number box. Setting the text fires the TextWatcher, so a ten-digit prepaid number starts
     * an operator lookup.
     */
    private void getContact(Uri uri) {
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(uri, null, null, null, null);
        if (cur.moveToFirst()) {
            String id = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasPhone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            // HAS_PHONE_NUMBER is compared as the string "1". Contacts without a number leave the
            // box unchanged.
            if (hasPhone.equalsIgnoreCase("1")) {
                // Selects phone rows whose CONTACT_ID equals the contact's _ID read above.
                Cursor phones = this.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                // Only the first phone row is used, even when the contact has several numbers.
                phones.moveToFirst();

                String phNumberNew = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phones.close();

                // "+91", hyphens and spaces are stripped in turn. For example, "+91 98-765 43210"
                // becomes " 98-765 43210", then " 98765 43210", then "9876543210".
                phNumberNew = phNumberNew.replace("+91", "");
                phNumberNew = phNumberNew.replace("-", "");
                phNumberNew = phNumberNew.replace(" ", "");
                mobileNumber.setText(phNumberNew);
            }
        }
        cur.close();
    }

    /**
     * Maps cirId and operId from the launching intent to circle code and name and to operator code
     * and name. Each loop stops at the first match, and with no match the fields keep their
     * values. It sets no operatorId or circleId, so the recharge checks are unaffected, and
     * operatorList must already be loaded for the operator part to find anything.
     */
    public void addCircleOperatordata() {
        for (int m = 0; m < AppController.circleListClass.size(); m++) {
            if (cirId == AppController.circleListClass.get(m).getCircleID()) {
                // The circle's code is stored as text, so parseInt throws NumberFormatException if
                // it isn't numeric.
                circleCode = Integer.parseInt(AppController.circleListClass.get(m).getCircleCode());
                circleName = AppController.circleListClass.get(m).getCircleName();
                break;
            }
        }
        for (int n = 0; n < operatorList.size(); n++) {
            if (operId == operatorList.get(n).getOperatorID()) {
                operator.setText(operatorList.get(n).getOperatorName());
                operatorCode = operatorList.get(n).getOperatorCode();
                operatorName = operatorList.get(n).getOperatorName();

                break;
            }
        }
    }
}
