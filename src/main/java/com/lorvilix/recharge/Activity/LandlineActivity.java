/*
 * Lets the user pay a landline bill: it loads the operator list from the server, can pre-fill
 * number, amount, operator and circle from the launching intent, checks the form, and then sends a
 * recharge that is paid either from the wallet balance or through a payment gateway. Every server
 * call goes through the inherited execute method with a text tag, and replies come back to
 * onResponseHandler, which switches on that tag. bindViews reads credentials and device details
 * from PrefManager, so it must run before any request is built. A contact picker, guarded by the
 * READ_CONTACTS permission, can fill the number field from the phone's contacts.
 */
package com.lorvilix.recharge.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.lorvilix.recharge.Utils.CustomEditText;
import com.lorvilix.recharge.Utils.CustomeTextInputEditText;
import com.lorvilix.recharge.Utils.DrawableClickListener;
import com.lorvilix.recharge.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so that AppController can push network changes here once
 * onResume registers this activity; request replies arrive through the onResponseHandler and
 * onErrorHandler overrides.
 */
public class LandlineActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private Toolbar toolbar;
    /**
     * Index 0 of both spinners is a placeholder entry, so every lookup into operatorList or
     * AppController.circleListClass subtracts one from the selected index.
     */
    private MaterialSpinner operator, circle;
    private CustomEditText editLandlineNo;
    private CustomeTextInputEditText editCusAccountNo, editBillAmount, editPromo,
            editConsumerName, editConsumerMobile;
    private TextView surchargeCommission;
    private FancyButton btn_recharge;
    /**
     * cirId and operId come from the launching intent and are used only to preselect the spinners
     * once operators have loaded; circleId and operatorId are read from the spinners on each
     * recharge click and go into the request.
     */
    private int circleId, operatorId, cirId, operId;
    /**
     * These strings are copies of the form taken on each recharge click, and the payment dialog
     * reads them later rather than the views; promo is set only when the server accepts a promo
     * code.
     */
    private String landlineNo, billAmount, accountNo, cusName, cusMobile,
            UserID, Password, mobile, rechargeNumber, operatorName, circleName,
            rechargeAmt, promo = "", ipAddress, customerName, imeiNo, uniqueID;
    private JSONObject operatorParameter, landlineParams, promoParams, obj;
    private JSONArray arr;
    private PrefManager prefManager;
    private AVLoadingIndicatorView pdialog;
    private KProgressHUD hud;
    private boolean operatorFetch;
    private String requestURL;
    /**
     * One map is shared by every request; each caller replaces it just before calling execute.
     */
    private HashMap<String, String> params;
    /**
     * PICK_CONTACT and PERMISSIONS_REQUEST_READ_CONTACT both equal 1, but they arrive through
     * different callbacks (onActivityResult versus onRequestPermissionsResult), so they never
     * clash.
     */
    public static final int PICK_CONTACT = 1;
    private ImageView img;
    private LinearLayout infoLayout, surchargeLayout, moreLayout;
    /**
     * Holds the picked contact between the picker result and a later permission grant, because the
     * permission callback has no access to the picker's Intent.
     */
    private Uri contactData;
    /**
     * operatorNames holds the spinner labels with a leading placeholder, while operatorList holds
     * the matching models, so label index equals model index plus one.
     */
    public ArrayList<String> operatorNames = new ArrayList<>();
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    private FancyButton btn_promoApply;
    private static final int PERMISSIONS_REQUEST_READ_CONTACT = 1;
    private SimpleDateFormat dateFormatter;
    public static final String DATEPICKER_TAG = "datepicker";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landline_layout);

        // Must come first: the intent handling below writes into edit texts that only exist after
        // bindViews, and the final operator request needs the credentials it loads.
        bindViews();

        //Getting intent data
        Intent in = getIntent();
        Bundle b = in.getExtras();
        if (b != null) {
            if (b.containsKey("number")) {
                rechargeNumber = b.getString("number");
                editLandlineNo.setText(rechargeNumber);
                // Moves the cursor to the end of the pre-filled text.
                editLandlineNo.setSelection(rechargeNumber.length());
            }
            if (b.containsKey("circle")) {
                // The ID is parsed now but only used when the operator reply arrives, since the
                // circle spinner has no items until then.
                cirId = Integer.parseInt(b.getString("circle"));
            }
            if (b.containsKey("operator")) {
                operId = Integer.parseInt(b.getString("operator"));
            }
            if (b.containsKey("amount")) {
                rechargeAmt = b.getString("amount");
                editBillAmount.setText(rechargeAmt);
                editBillAmount.setSelection(rechargeAmt.length());
            }
        }


        //showing surcharge data
        operator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // The placeholder row is ignored, so picking it leaves the surcharge panel as it
                // was.
                if (position != 0) {
                    String descr = operatorList.get(position - 1).getOperatorDesc();
                    // The description is split on a colon, and the panel is shown only when the
                    // first piece is exactly "Surcharge " with its trailing space; for example
                    // "Surcharge : 5" gives "Surcharge " and shows the full text, while
                    // "Commission : 2" hides the panel.
                    String[] words = descr.split(":");
                    Log.d("Surcharge", words[0]);
                    if (words[0].equals("Surcharge ")) {
                        surchargeLayout.setVisibility(View.VISIBLE);
                        surchargeCommission.setText(descr);
                    } else
                        surchargeLayout.setVisibility(View.GONE);
                }
            }
        });

        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code sent here is read at click time; the promo field used by the recharge
                // request is set only when the reply reports success.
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
                // checkConnection shows an offline snackbar and returns false, in which case
                // nothing is sent and the HUD is never shown.
                if (checkConnection()) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });


        //Click to get Landline no. from Mobile Contact
        editLandlineNo.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                // Only the right-hand drawable opens the contact picker; taps on any other
                // drawable position are ignored.
                switch (target) {
                    case RIGHT:
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);
                        break;
                }
            }
        });

        //Click to show more options
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the extra-details panel and swaps the arrow icon to match.
                if (infoLayout.getVisibility() == View.GONE) {
                    img.setImageResource(R.drawable.ic_up_arrow);
                    infoLayout.setVisibility(View.VISIBLE);
                } else {
                    img.setImageResource(R.drawable.ic_down_arrow);
                    infoLayout.setVisibility(View.GONE);
                }
            }
        });

        //Click for recharge
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap takes a fresh copy of all fields, so edits made since the last tap are
                // used.
                landlineNo = editLandlineNo.getText().toString().trim();
                billAmount = editBillAmount.getText().toString().trim();
                accountNo = editCusAccountNo.getText().toString().trim();
                cusName = editConsumerName.getText().toString().trim();
                cusMobile = editConsumerMobile.getText().toString().trim();
                int opeSel = operator.getSelectedIndex();
                int circSel = circle.getSelectedIndex();

                // Checks run in a fixed order: operator, number length, account number, circle,
                // then amount, and only the first failure is shown.
                if (opeSel != 0) {
                    // The number must be between 1 and 20 characters after trimming; its content
                    // is not checked.
                    if (landlineNo.length() > 0 && landlineNo.length() <= 20) {
                        if (accountNo.length() > 0) {
                            if (circSel != 0) {
                                // validateAmount reads the billAmount field, so it depends on the
                                // assignment just above.
                                if (validateAmount()) {
                                    // The selected indexes include the placeholder row, so one is
                                    // subtracted; selecting index 3 reads model 2.
                                    operatorId = operatorList.get(opeSel - 1).getOperatorID();
                                    circleId = AppController.circleListClass.get(circSel - 1).getCircleID();
                                    operatorName = operatorList.get(opeSel - 1).getOperatorName();
                                    circleName = AppController.circleListClass.get(circSel - 1).getCircleName();

                                    //generating unique id
                                    uniqueID = UUID.randomUUID().toString();

                                    //creating dialog box for payment option
                                    AlertDialog.Builder builder = new AlertDialog.Builder(LandlineActivity.this);
                                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_box_layout, null);
                                    builder.setView(dialogView);

                                    TextView dialogWalletBalance = dialogView.findViewById(R.id.walletAmount);
                                    // Shows the cached AppController.walletAmount; it is not
                                    // refreshed before the dialog opens.
                                    dialogWalletBalance.setText("(" + "Your balance Rs. " + AppController.walletAmount + ")");

                                    RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);

                                    builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // getCheckedRadioButtonId returns -1 when no option is
                                            // checked, so neither case matches and the dialog
                                            // closes without sending anything.
                                            int selectedId = radioGroup.getCheckedRadioButtonId();
                                            switch (selectedId) {
                                                case R.id.radioCreditBalance:
                                                    // A bill above the cached balance is refused on the
                                                    // device: for example a bill of 500 against a
                                                    // balance of 300 only shows a toast, and no request
                                                    // is sent.
                                                    if (Double.parseDouble(billAmount) > AppController.walletAmount) {
                                                        Toast.makeText(LandlineActivity.this, "Recharge Amount "
                                                                + billAmount + " is greater than account balance amount "
                                                                + String.valueOf(AppController.walletAmount), Toast.LENGTH_LONG).show();
                                                    } else {
                                                        try {
                                                            landlineParams = new JSONObject();
                                                            landlineParams.put("MethodName", "RechargeRequest");
                                                            landlineParams.put("UserID", UserID);
                                                            landlineParams.put("Password", Password);
                                                            landlineParams.put("Number", landlineNo);
                                                            landlineParams.put("Amount", billAmount);
                                                            landlineParams.put("Operator", operatorId);
                                                            landlineParams.put("Circle", circleId);
                                                            // Landline requests send these bill fields blank and
                                                            // the coupon amount as "0".
                                                            landlineParams.put("CANumber", "");
                                                            landlineParams.put("Cycle", "");
                                                            landlineParams.put("DueDate", "");
                                                            landlineParams.put("Account", accountNo);
                                                            landlineParams.put("IPAddress", ipAddress);
                                                            landlineParams.put("IMEINumber", imeiNo);
                                                            landlineParams.put("CustomerName", cusName);
                                                            landlineParams.put("CustomerMobile", cusMobile);
                                                            landlineParams.put("CoupanCodeStr", "");
                                                            landlineParams.put("CoupanAmount", "0");
                                                            landlineParams.put("PromoCode", promo + "");
                                                            landlineParams.put("GUID", uniqueID);

                                                            params = new HashMap<>();
                                                            params.put("Request", landlineParams.toString());
                                                        } catch (JSONException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        if (checkConnection()) {
                                                            hud.show();
                                                            // The reply is tagged rechargeReq, and
                                                            // onResponseHandler closes the screen when it
                                                            // succeeds.
                                                            execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                                        }
                                                    }
                                                    break;
                                                case R.id.radioMakePayment:
                                                    //Atom Payment
                                                    try {
                                                        landlineParams = new JSONObject();
                                                        // The gateway request uses a different method name,
                                                        // adds PGName and carries no GUID; the reply then
                                                        // starts the gateway payment in onResponseHandler.
                                                        landlineParams.put("MethodName", "RechargeRequestViaPG");
                                                        landlineParams.put("UserID", UserID);
                                                        landlineParams.put("Password", Password);
                                                        landlineParams.put("Number", landlineNo);
                                                        landlineParams.put("Amount", billAmount);
                                                        landlineParams.put("Operator", operatorId);
                                                        landlineParams.put("Circle", circleId);
                                                        landlineParams.put("CANumber", "");
                                                        landlineParams.put("Cycle", "");
                                                        landlineParams.put("DueDate", "");
                                                        landlineParams.put("Account", accountNo);
                                                        landlineParams.put("IPAddress", ipAddress);
                                                        landlineParams.put("IMEINumber", imeiNo);
                                                        landlineParams.put("CustomerName", cusName);
                                                        landlineParams.put("CustomerMobile", cusMobile);
                                                        landlineParams.put("CoupanCodeStr", "");
                                                        landlineParams.put("CoupanAmount", "0");
                                                        landlineParams.put("PromoCode", promo + "");
                                                        landlineParams.put("PGName", "Atom");

                                                        params = new HashMap<>();
                                                        params.put("Request", landlineParams.toString());
                                                        if (checkConnection()) {
                                                            hud.show();
                                                            execute(Request.Method.POST, requestURL, params, "rechargeReqPG");
                                                        }
                                                    } catch (JSONException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    break;
                                            }
                                        }
                                    });
                                    // A new dialog is built on each valid tap, with its radio
                                    // group captured by the Done listener above.
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            } else
                                Snackbar.make(findViewById(R.id.input_landline_number), "Select Circle Name", Snackbar.LENGTH_LONG).show();
                        } else {
                            editCusAccountNo.setError("Enter Valid Account number");
                        }
                    } else {
                        editLandlineNo.setError("Enter Valid Landline number with code");
                    }
                } else
                    Snackbar.make(findViewById(R.id.input_landline_number), "Select Operator Name", Snackbar.LENGTH_LONG).show();

            }
        });

        //getting operators of recharge
        try {
            // Operators are requested last in onCreate, after the intent IDs are stored, so the
            // reply can preselect the spinners; this call uses the inline indicator instead of the
            // HUD.
            operatorParameter = new JSONObject();
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", 6);
            operatorParameter.put("MethodName", "GetOperators");

            params = new HashMap<>();
            params.put("Request", operatorParameter.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (checkConnection()) {
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperator");
        }
    }

    /**
     * Checks that the amount is a number, so that the wallet-balance comparison can parse it.
     */
    private boolean validateAmount() {
        if (!billAmount.matches(Constants.AMOUNT_PATTERN)) {
            editBillAmount.setError("Amount can't be blank");
            return false;
        }
        return true;
    }

    private void bindViews() {
        //setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before the getSupportActionBar calls below, which depend on this toolbar being
        // set as the action bar.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow closes this screen.
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Initialize loader
        pdialog = findViewById(R.id.pbMainProgresss);
        // A spinning HUD with a fixed label, shown while promo and recharge requests are in
        // flight.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        //initialize view
        operator = (MaterialSpinner) findViewById(R.id.landline_operator);
        circle = (MaterialSpinner) findViewById(R.id.circule_name);
        editLandlineNo = (CustomEditText) findViewById(R.id.input_landline_number);
        editCusAccountNo = (CustomeTextInputEditText) findViewById(R.id.input_customer_number);
        editBillAmount = (CustomeTextInputEditText) findViewById(R.id.input_bill_amount);
        editPromo = (CustomeTextInputEditText) findViewById(R.id.promo_code);
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);

        editConsumerName = (CustomeTextInputEditText) findViewById(R.id.input_cus_name);
        editConsumerMobile = (CustomeTextInputEditText) findViewById(R.id.input_cus_mobile);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        btn_recharge = (FancyButton) findViewById(R.id.landline_recharge);
        img = (ImageView) findViewById(R.id.arrow_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        moreLayout = (LinearLayout) findViewById(R.id.mor_option);

        prefManager = new PrefManager(getApplicationContext());
        // Every request in this screen is posted to this one address, with the request tag telling
        // the replies apart.
        requestURL = AppController.domainName;

        // Credentials and device fields are read once here and reused in every request body.
        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");
        customerName = user.get("firstName");
        mobile = user.get("mobile");
        ipAddress = user.get("ipAddress");
        imeiNo = user.get("imeiNo");
    }

    public void openDialog() {
        // Shows the payment-option layout as a cancelable dialog with no title and no Done button.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_layout);
        dialog.setCancelable(true);
        dialog.show();
    }


    // Method to manually check connection status
    private boolean checkConnection() {
        // Reads the status on demand; showSnack reports only the offline case.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            // The snackbar is anchored on the landline number field, as are all other snackbars in
            // this screen.
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.input_landline_number), "Device Nowt! Connected to Internet", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
            // RETRY only checks the connection again, showing a new snackbar if still offline; it
            // does not resend the request.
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
        // Registering on every resume keeps this activity as the one AppController notifies while
        // it is in front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    @Override
    public void onResponseHandler(String response, String method) {
        Log.d("Response String", response);
        // Both loaders are hidden whichever one was shown, so one path serves every tag.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        // The tag passed to execute picks the branch; any tag not listed here is ignored.
        switch (method) {
            case "getOperator":
                try {
                    // Every reply is a JSON array of objects, where Status "0" means success and
                    // other values carry an "Error Description".
                    arr = new JSONArray(response);
                    // The placeholder goes in first, which keeps the spinner index one ahead of
                    // operatorList.
                    operatorNames.add("Select Operator");
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        // Failed entries are added to neither list, so the labels and models stay
                        // aligned.
                        if (obj.getString("Status").equals("0")) {
                            OperatorList operatorModel = new OperatorList();
                            operatorModel.setOperatorID(obj.getInt("OperatorID"));
                            operatorModel.setOperatorCode(obj.getString("OperatorCode"));
                            operatorModel.setOperatorName(obj.getString("OperatorName"));
                            operatorModel.setOperatorDesc(obj.getString("Description"));
                            operatorList.add(operatorModel);
                            operatorNames.add(obj.getString("OperatorName"));
                        } else {
                            Snackbar.make(findViewById(R.id.input_landline_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Items are set even when parsing failed part way, so the spinner then shows
                // whatever was parsed, at least the placeholder.
                operator.setItems(operatorNames);
                circle.setItems(AppController.circleList);
                // Preselection adds one for the placeholder row, matching the minus-one lookup on
                // recharge; with no intent extra cirId stays 0, so nothing is selected unless some
                // circle has ID 0.
                for (int i = 0; i < AppController.circleListClass.size(); i++) {
                    if (cirId == AppController.circleListClass.get(i).getCircleID()) {
                        circle.setSelectedIndex(i + 1);
                        circleName = AppController.circleListClass.get(i).getCircleName();
                        break;
                    }
                }
                // Same matching for operators; the name is stored too, because the gateway path
                // needs it even if the user never touches the spinner.
                for (int i = 0; i < operatorList.size(); i++) {
                    if (operId == operatorList.get(i).getOperatorID()) {
                        operator.setSelectedIndex(i + 1);
                        operatorName = operatorList.get(i).getOperatorName();
                        break;
                    }
                }
                break;
            case "getPromoCode":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // The accepted code is read again from the field when the reply
                            // arrives and kept for the next recharge request.
                            promo = editPromo.getText().toString().trim();
                            Snackbar.make(findViewById(R.id.input_landline_number), obj.getString("Description"), Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(findViewById(R.id.input_landline_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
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
                        // A successful wallet recharge shows the server's message and closes the
                        // screen.
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Snackbar.make(findViewById(R.id.input_landline_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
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
                            // The gateway is charged the server's NetAmount, not the amount typed
                            // into the form.
                            String amount = obj.getString("NetAmount");
                            String id = obj.getString("TransactionID");
                            Toast.makeText(this, amount, Toast.LENGTH_SHORT).show();
                            // operatorName and circleName come from the last recharge click or
                            // from preselection, and are passed on to the gateway.
                            PaymentGateway pg = new PaymentGateway(LandlineActivity.this, amount, id, operatorName, circleName);
                            pg.sendAtom();
                        } else {
                            Snackbar.make(findViewById(R.id.input_landline_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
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
        // Both loaders are hidden and the error text from the request layer is shown as a
        // snackbar.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar.make(findViewById(R.id.input_landline_number), message, Snackbar.LENGTH_LONG).show();
        Log.e("Volley Error", message);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // A cancelled pick or any other request code is ignored.
        if ((reqCode == PICK_CONTACT) && (resultCode == RESULT_OK)) {
            contactData = data.getData();
            // Without READ_CONTACTS the URI is kept in contactData and the read continues in
            // onRequestPermissionsResult after the user answers.
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACT);
            } else {
                getContact(contactData);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String Permissions[], int[] grantResults) {
        // Starts as denied, so an empty result array, which happens when the request is
        // interrupted, never reads the contact.
        int permissionCheck = PackageManager.PERMISSION_DENIED;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACT:
                // the result arrays are empty when the request was interrupted
                if (grantResults.length > 0) {
                    permissionCheck = grantResults[0];
                }
                break;
        }
        // On a grant the contact saved earlier is read; a denial leaves the number field
        // unchanged.
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACT) {
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                getContact(contactData);
            }
        }
    }

    private void getContact(Uri contactData) {
        // Queries the picked contact's row to get its ID and whether it has a phone number.
        Cursor c = getContentResolver().query(contactData, null, null, null, null);
        if (c.moveToFirst()) {
            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            // HAS_PHONE_NUMBER is "1" when the contact has at least one number; otherwise the
            // field is left as it was.
            if (hasPhone.equalsIgnoreCase("1")) {
                // Phone rows are matched by contact ID, and only the first returned row is used.
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                phones.moveToFirst();
                // "data1" is the number column of phone rows; the +91 prefix, dashes and spaces
                // are removed, so "+91 22-2345 6789" becomes "2223456789".
                String cnumber = phones.getString(phones.getColumnIndex("data1")).replace("+91", "").replace("-", "").replace(" ", "");
                phones.close();
                editLandlineNo.setText(cnumber.trim());
            }
        }
        c.close();
    }
}
