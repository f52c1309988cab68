/*
 * Runs a gas bill payment screen: onCreate binds the views, reads the stored user credentials,
 * applies any number, operator and amount passed in the intent, then posts a GetOperators request
 * to fill the operator spinner. Each request is a JSON object serialized into the single "Request"
 * entry of the shared params map and sent through BaseActivity's execute with a request-type tag,
 * and onResponseHandler switches on that tag. Proceed validates the form, then a dialog chooses
 * between a wallet-paid RechargeRequest and a RechargeRequestViaPG, whose reply hands the net
 * amount and transaction ID to PaymentGateway. A promo code accepted by GetPromoCode is stored and
 * added to later recharge requests.
 */
package com.lorvilix.recharge.Activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lorvilix.recharge.Utils.CustomeTextInputEditText;
import com.lorvilix.recharge.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for connectivity changes, clicks on the due-date field and picks from the date dialog,
 * alongside the anonymous listeners set up in onCreate.
 */
public class GASActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private Toolbar toolbar;

    private CustomeTextInputEditText editPromo, editCANo, editBillAmount, editBillNo, editConsumerName, editConsumerMobile, editDueDate;

    private FancyButton btn_proceed, btn_promoApply;

    private String rechargeNumber,rechargeAmt;
    /**
     * Operator ID taken from the intent. It stays 0 when the extra is absent, and it is used only
     * after the operator list loads, to preselect the matching spinner entry.
     */
    private int operId;

    private MaterialSpinner gasOperator;

    /**
     * The two lists are kept aligned with an offset: operatorNames holds the "Select Operator"
     * placeholder at index 0, so the name at index i + 1 belongs to operatorList entry i.
     */
    public ArrayList<String> operatorNames = new ArrayList<>();
    public ArrayList<OperatorList> operatorList = new ArrayList<>();

    private int operatorId;
    /**
     * Snapshot of the form taken on each Proceed click. The dialog's Done handler builds its
     * request from these fields, not from the views.
     */
    private String billNo, billAmount, caNo, cusName, cusMobile;

    private LinearLayout infoLayout, surchargeLayout,morLayout;
    private TextView surchargeCommission;

    private AVLoadingIndicatorView pdialog;
    private PrefManager prefManager;
    private KProgressHUD hud;
    private ImageView img;
    private JSONObject gasParams, promoParams;
    private JSONObject operatorParameter;
    /**
     * Shared by every request. It is rebuilt just before each execute call, so it only ever holds
     * the payload of the request being sent.
     */
    private HashMap<String, String> params;

    private DatePickerDialog datePickerDialog;
    public static final String DATEPICKER_TAG = "datepicker";

    private String requestURL, UserID, Password, customerName, mobile, ipAddress, imeiNo;
    /**
     * Empty until a GetPromoCode reply has Status "0". After that it is sent as PromoCode in both
     * recharge requests.
     */
    private String promo = "";
    /**
     * uniqueID gets a fresh UUID on every Proceed click and is sent as GUID only in the wallet
     * request.
     */
    private String uniqueID, dueDate;
    private String operatorName;
    private boolean operatorFetch;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gas_layout);

        // Must run before anything else here: the bundle handling, the listeners and the operator
        // request all use the views and the UserID/Password that bindViews fills in.
        bindViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("number")) {
                rechargeNumber = bundle.getString("number");
                editCANo.setText(rechargeNumber);
                // Puts the cursor after the prefilled number.
                editCANo.setSelection(rechargeNumber.length());
            }

            if (bundle.containsKey("operator")) {
                // The extra must be integer text; Integer.parseInt throws NumberFormatException
                // otherwise.
                operId = Integer.parseInt(bundle.getString("operator"));
            }

            if (bundle.containsKey("amount")) {
                rechargeAmt = bundle.getString("amount");
                editBillAmount.setText(rechargeAmt);
                editBillAmount.setSelection(rechargeAmt.length());
            }
        }

        gasOperator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Position 0 is the placeholder, and choosing it leaves the surcharge row as it
                // was. Position 3, for example, reads operatorList entry 2.
                if (position != 0) {
                    String operatorDescp = operatorList.get(position - 1).getOperatorDesc();
                    // A description such as "Surcharge : 2%" splits into "Surcharge " (trailing
                    // space kept) and " 2%", so only the exact prefix "Surcharge " before the
                    // first colon shows the surcharge row.
                    String[] sur = operatorDescp.split(":");
                    Log.d("Surcharge", sur[0]);
                    if (sur[0].equals("Surcharge ")) {
                        surchargeLayout.setVisibility(View.VISIBLE);
                        surchargeCommission.setText(operatorDescp);
                    } else {
                        surchargeLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                billNo = editBillNo.getText().toString().trim();
                billAmount = editBillAmount.getText().toString().trim();
                caNo = editCANo.getText().toString().trim();
                cusName = editConsumerName.getText().toString().trim();
                cusMobile = editConsumerMobile.getText().toString().trim();

                int selectedOperator = gasOperator.getSelectedIndex();

                // The checks run in order: operator, CA number, bill number, then amount. The
                // first one that fails shows its message and stops, so the dialog opens only when
                // all four pass.
                if (selectedOperator != 0) {
                    if (caNo.length() > 0) {

                        if (billNo.length() > 0) {

                            if (validateAmount()){

                                // Subtracts 1 to skip the placeholder in the spinner, e.g.
                                // selected index 1 maps to operatorList entry 0.
                                operatorId = operatorList.get(selectedOperator - 1).getOperatorID();
                                operatorName = operatorList.get(selectedOperator - 1).getOperatorName();

                                uniqueID = UUID.randomUUID().toString();

                                AlertDialog.Builder builder = new AlertDialog.Builder(GASActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogLayout = inflater.inflate(R.layout.dialog_box_layout, null);
                                builder.setView(dialogLayout);

                                final TextView dialogWBalance = (TextView) dialogLayout.findViewById(R.id.walletAmount);
                                // The balance shown is AppController.walletAmount as it stands
                                // when the dialog is built. The same static value is checked again
                                // when Done is pressed.
                                dialogWBalance.setText("(Your balance Rs. " + AppController.walletAmount + ")");

                                final RadioGroup radioGroup = (RadioGroup)dialogLayout.findViewById(R.id.radioGroup);


                                builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // When no radio button is checked, the id is -1, no case
                                        // matches, and the dialog closes without sending anything.
                                        int selectedId = radioGroup.getCheckedRadioButtonId();
                                        switch (selectedId) {
                                            case R.id.radioCreditBalance:
                                                // validateAmount has checked that the amount is a
                                                // number.
                                                if (Double.parseDouble(billAmount) > AppController.walletAmount) {
                                                    // For example, an amount of 500 with a wallet
                                                    // balance of 350.0 shows this toast and sends
                                                    // nothing, while 300 would go on to build the
                                                    // request.
                                                    Toast.makeText(GASActivity.this, "Recharge Amount " + billAmount + " is greater than " +
                                                            "account balance amount " + String.valueOf(AppController.walletAmount), Toast.LENGTH_LONG).show();
                                                } else {

                                                    try {
                                                        // CA number is sent as both Number and CANumber, and
                                                        // the bill number as Account. Circle is fixed at
                                                        // "1", Cycle and DueDate are always empty, and
                                                        // coupon fields are fixed at empty and "0".
                                                        gasParams = new JSONObject();
                                                        gasParams.put("MethodName", "RechargeRequest");
                                                        gasParams.put("UserID", UserID);
                                                        gasParams.put("Password", Password);
                                                        gasParams.put("Number", caNo);
                                                        gasParams.put("Amount", billAmount);
                                                        gasParams.put("Operator", operatorId);
                                                        gasParams.put("Circle", "1");
                                                        gasParams.put("CANumber", caNo);
                                                        gasParams.put("Cycle", "");
                                                        gasParams.put("DueDate", "");
                                                        gasParams.put("Account", billNo);
                                                        gasParams.put("IPAddress", ipAddress);
                                                        gasParams.put("IMEINumber", imeiNo);
                                                        gasParams.put("CustomerName", cusName);
                                                        gasParams.put("CustomerMobile", cusMobile);
                                                        gasParams.put("CoupanCodeStr", "");
                                                        gasParams.put("CoupanAmount", "0");
                                                        // Until a promo code is accepted, promo is empty.
                                                        gasParams.put("PromoCode", "" + promo);
                                                        gasParams.put("GUID", uniqueID);

                                                        params = new HashMap<>();
                                                        params.put("Request", gasParams.toString());

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    // When offline, checkConnection shows the snackbar
                                                    // and the request is dropped without showing the
                                                    // progress HUD.
                                                    if (checkConnection()) {
                                                        hud.show();
                                                        execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                                    }
                                                }
                                                break;

                                            case R.id.radioMakePayment:
                                                try {
                                                    gasParams = new JSONObject();
                                                    // Same payload as the wallet request except for
                                                    // MethodName and the added PGName, with no GUID. The
                                                    // reply is handled under the "rechargeReqPG" tag.
                                                    gasParams.put("MethodName", "RechargeRequestViaPG");
                                                    gasParams.put("UserID", UserID);
                                                    gasParams.put("Password", Password);
                                                    gasParams.put("Number", caNo);
                                                    gasParams.put("Amount", billAmount);
                                                    gasParams.put("Operator", operatorId);
                                                    gasParams.put("Circle", "1");
                                                    gasParams.put("CANumber", caNo);
                                                    gasParams.put("Cycle", "");
                                                    gasParams.put("DueDate", "");
                                                    gasParams.put("Account", billNo);
                                                    gasParams.put("IPAddress", ipAddress);
                                                    gasParams.put("IMEINumber", imeiNo);
                                                    gasParams.put("CustomerName", cusName);
                                                    gasParams.put("CustomerMobile", cusMobile);
                                                    gasParams.put("CoupanCodeStr", "");
                                                    gasParams.put("CoupanAmount", "0");
                                                    gasParams.put("PromoCode", "" + promo);
                                                    gasParams.put("PGName", "Atom");

                                                    params = new HashMap<>();
                                                    params.put("Request", gasParams.toString());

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

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        } else {
                            editBillNo.setError("Enter Bill Group Number");
                        }

                    } else {
                        editCANo.setError("Enter Consumer Account (CA) Number");
                    }
                } else {
                    // Snackbars in this screen attach to whichever layout view is found by id. The
                    // message is the only feedback when no operator is selected.
                    Snackbar.make(findViewById(R.id.promo_description), "Select Gas Operator", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The code is sent exactly as typed, even when blank. promo is updated only when
                // the reply reports Status "0".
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

                if (checkConnection()) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });

        img = (ImageView) findViewById(R.id.arrow_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        morLayout =  (LinearLayout) findViewById(R.id.mor_option);

        // Toggles the extra-info section and swaps the arrow icon to match its new visibility.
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

        //Get Gas Operators List
        try{
            // UserID and Password are already set here because bindViews ran at the top of
            // onCreate.
            operatorParameter = new JSONObject();
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", 8);
            operatorParameter.put("MethodName", "GetOperators");

            params = new HashMap<>();
            params.put("Request", operatorParameter.toString());
        }catch(JSONException e){
            e.printStackTrace();
        }

        if (checkConnection()){
            // This request uses the inline loading indicator rather than the HUD.
            // onResponseHandler and onErrorHandler hide both, whichever one was shown.
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperators");
        }
    }

    /**
     * This rejects an amount that is blank or not a number. It does not check that it is above
     * zero.
     */
    private boolean validateAmount(){
        if (billAmount.matches(Constants.AMOUNT_PATTERN)) {
            return true;
        } else {
            // The same message is set when the amount is non-empty but does not match the pattern.
            editBillAmount.setError("Amount can't be blank");
        }
        return false;
    }

    /**
     * Binds toolbar, progress views, inputs, spinner and buttons, and loads the endpoint and user
     * details. The back arrow simply finishes the activity.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);

        hud = KProgressHUD.create(GASActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        editPromo = (CustomeTextInputEditText) findViewById(R.id.promo_code);
        editCANo = (CustomeTextInputEditText) findViewById(R.id.input_consumer_number);
        editBillAmount = (CustomeTextInputEditText) findViewById(R.id.input_bill_amount);
        editBillNo = (CustomeTextInputEditText) findViewById(R.id.input_bill_no);
        editConsumerName =(CustomeTextInputEditText) findViewById(R.id.input_cus_name);
        editConsumerMobile =(CustomeTextInputEditText) findViewById(R.id.input_cus_mobile);

        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);

        gasOperator = (MaterialSpinner) findViewById(R.id.gas_provider);

        btn_proceed = (FancyButton) findViewById(R.id.btn_gas);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);

        prefManager = new PrefManager(getApplicationContext());
        // One endpoint serves every request; the JSON MethodName field selects the operation.
        requestURL = AppController.domainName;

        // Credentials and device details come from stored preferences and are copied into every
        // request payload.
        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
        customerName = user.get("firstName");
        mobile = user.get("mobile");
        ipAddress = user.get("ipAddress");
        imeiNo = user.get("imeiNo");
    }

    /**
     * Reads the receiver's current state, shows the offline snackbar when needed, and returns the
     * state so callers can skip the request.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Device Now ! Connected to Internet", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

            // RETRY only re-runs the check, which shows the snackbar again while still offline. It
            // does not resend the request that was skipped.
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
        // Registers on every resume so this activity receives onNetworkConnectionChanged while in
        // the foreground.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Shows the offline snackbar on disconnect; nothing is shown when the connection returns.
        showSnack(isConnected);
    }

    @Override
    public void onResponseHandler(String result, String requestType) {
        // Both indicators are hidden for every reply, before the tag is examined.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Log.d("Response String",result);
        switch (requestType) {
            default:
                break;
            case "getOperators":
                try {
                    // Each reply is expected to be a JSON array of objects. Status "0" means
                    // success, and failures carry their text in "Error Description".
                    JSONArray jsonArray = new JSONArray(result);
                    // The placeholder is added before parsing, so it sits at index 0 even if
                    // parsing fails partway.
                    operatorNames.add("Select Operator");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // An entry with a non-zero status is not added to either list, which keeps
                        // the two lists aligned.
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

                // Runs even after a JSONException, so the spinner shows whatever entries were
                // parsed before the failure.
                gasOperator.setItems(operatorNames);

                // Preselects the intent's operator. For example, with operId 12 matching
                // operatorList entry 1, spinner index 2 is selected and operatorName is set for a
                // later gateway call.
                for (int i=0; i < operatorList.size(); i++){
                    if (operId == operatorList.get(i).getOperatorID()){
                        gasOperator.setSelectedIndex(i+1);
                        operatorName = operatorList.get(i).getOperatorName();
                        break;
                    }
                }

                break;
            case "getPromoCode":
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        if (obj.getString("Status").equals("0")) {
                            // Stores the field's text at reply time, so an edit made while the
                            // request was in flight is what gets stored.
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
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            // A successful wallet recharge closes the screen after showing the
                            // server description.
                            finish();
                        } else {
                            Snackbar.make(findViewById(R.id.input_consumer_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Of all the reply types, only this one also tells the user when the reply
                    // cannot be parsed.
                    Snackbar.make(findViewById(R.id.input_consumer_number), R.string.reply_error, Snackbar.LENGTH_LONG).show();
                }

                break;

            case "rechargeReqPG":
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        if (obj.getString("Status").equals("0")) {
                            // The gateway is given the server's NetAmount rather than the entered
                            // bill amount, along with its TransactionID.
                            String amount = obj.getString("NetAmount");
                            String trnsID = obj.getString("TransactionID");

                            Toast.makeText(GASActivity.this, amount, Toast.LENGTH_SHORT).show();
                            // operatorName comes from the Proceed click, or from the preselection
                            // when operators loaded.
                            PaymentGateway paymentGateway = new PaymentGateway(GASActivity.this, amount, trnsID, operatorName,"");
                            paymentGateway.sendAtom();
                        } else {
                            Snackbar.make(findViewById(R.id.input_consumer_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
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
        // Either indicator may be the one showing, depending on which request failed, so both are
        // hidden.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        // Only the fixed label BaseActivity passes is shown to the user. The VolleyError itself is
        // ignored.
        Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG).show();
        Log.e("Volley Error", message);
    }

    /**
     * Builds the picker set to today and makes the due-date field open it through onClick. It must
     * run before that field is clicked, since onClick uses datePickerDialog.
     */
    public void setDateTimeField() {
        editDueDate.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();

        datePickerDialog = DatePickerDialog.newInstance(
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

    }

    @Override
    public void onClick(View view) {
        if (view == editDueDate) {
            // The selectable years are limited to this range each time before the dialog is shown.
            datePickerDialog.setYearRange(1985, 2028);
            datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so 1 is added; day 5 with monthOfYear 0 gives "5/1/" followed
        // by the year.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;

        // Only results from this activity's own picker are written to the due-date field.
        if (view == datePickerDialog) {
            editDueDate.setText(date);
        }
    }
}
