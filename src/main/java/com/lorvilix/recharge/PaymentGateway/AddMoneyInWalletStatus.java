/*
 * Shows the result of adding money to the wallet. onCreate takes the stored user credentials and
 * the amount and transaction id given by the caller, posts one "AddMoneyINWalletStatus" query to
 * the server, and the reply fills four text views. bindViews must run first because it sets every
 * field the request reads, including the progress HUD and a fresh GUID. The query is sent only
 * when the connectivity check passes; otherwise only a snackbar appears and the views keep their
 * layout text. The close button and the toolbar's back arrow both finish the activity.
 */
package com.lorvilix.recharge.PaymentGateway;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.PrefManager;

import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyInWalletStatus extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener{
    private Toolbar toolbar;
    private JSONObject paramsValue;
    private PrefManager prefManager;
    private FancyButton btnStatus;
    private KProgressHUD hud;
    private String requestURL;
    /**
     * status holds the text taken from the last array element of a reply; the other strings are
     * set once in bindViews and reused by the request and the display.
     */
    private String userId,Password,transId,GUID,status,netAmount;
    private TextView mobileNoText,netAmountText,transType,transStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_status);
        bindViews();

        // The whole JSON object travels as one form field named "Request". A key whose value is
        // null is dropped, because JSONObject.put removes a key when given a null value. If
        // building the object throws, the catch only prints the trace and no request is sent.
        try {
            paramsValue = new JSONObject();
            paramsValue.put("MethodName", "AddMoneyINWalletStatus");
            paramsValue.put("UserID", userId);
            paramsValue.put("Password", Password);
            paramsValue.put("TransactionID", transId);
            paramsValue.put("GUID", GUID);

            HashMap<String, String> params = new HashMap<>();
            params.put("Request", paramsValue.toString());
            // The request carries the password, so only the transaction id is logged
            Log.d("AddMoneyINWalletStatus", "TransactionID: " + transId);

            // When offline, checkConnection shows its own snackbar and returns false, so nothing
            // is sent and the HUD never opens. When online, the HUD is shown before execute so the
            // reply handlers have something to dismiss.
            if (checkConnection()) {
             hud.show();
             execute(Request.Method.POST, requestURL, params, "AddMoneyINWalletStatus");
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
        getSupportActionBar().setTitle("Recharge Status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileNoText = (TextView) findViewById(R.id.mobile_number);
        netAmountText = (TextView) findViewById(R.id.trans_amount);
        transType = (TextView) findViewById(R.id.trans_type);
        transStatus = (TextView) findViewById(R.id.trans_status);
        btnStatus = (FancyButton) findViewById(R.id.walletStatus);
        prefManager = new PrefManager(getApplicationContext());
        requestURL = AppController.domainName;
        hud = KProgressHUD.create(AddMoneyInWalletStatus.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        // The caller must pass extras, or this line throws. A missing "amount" or "transid" only
        // leaves that field null, and it then drops out of the request and shows as empty.
        Bundle extras = getIntent().getExtras();
        netAmount = extras.getString("amount");
        transId = extras.getString("transid");

        HashMap<String, String> user = prefManager.getUserDetails();
        userId = user.get("userId");
        Password = user.get("password");

        // Each creation makes a new random GUID, so a recreated activity, for example after
        // rotation, sends a fresh query with a different GUID.
        GUID = UUID.randomUUID().toString();
    }

    /**
     * The reply must be a JSON array of objects with a "Status" string. Status "0" takes
     * "Description"; any other status takes "Error Description" and also shows it in a snackbar.
     * Each element overwrites status, so the last one decides the screen. For
     * [{"Status":"1","Error Description":"E"},{"Status":"0","Description":"D"}], a snackbar shows
     * E and the status line shows D.
     */
    @Override
    public void onResponseHandler(String response, String MethodName) {
        hud.dismiss();
        Log.d("Recharge status", response);
        try {
            JSONArray jArray = new JSONArray(response);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                if (jsonObject.getString("Status").equals("0")){
                    status = jsonObject.getString("Description");
                }else{
                    status = jsonObject.getString("Error Description");
                    Snackbar snackBar = Snackbar.make(findViewById(R.id.trans_type), status, Snackbar.LENGTH_LONG);
                    snackBar.show();
                }
            }
            // The mobile-number view shows the user id here, and the type is fixed to "Wallet".
            // With an empty array, status keeps its earlier value, which is null on the first
            // reply.
            mobileNoText.setText(userId);
            netAmountText.setText(netAmount);
            transType.setText("Wallet");
            transStatus.setText(status);
        } catch (JSONException e) {
            // A reply that is not such an array, or an element missing an expected key, ends here
            // with the generic reply error. Views filled before the failure keep what they got.
            e.printStackTrace();
            Snackbar.make(findViewById(R.id.trans_type), R.string.reply_error, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * On a network or server failure the HUD closes and the given message is shown and logged. The
     * four views keep their layout text.
     */
    @Override
    public void onErrorHandler(VolleyError error, String message) {
        hud.dismiss();
        Snackbar snackBar = Snackbar.make(findViewById(R.id.trans_type), message, Snackbar.LENGTH_LONG);
        snackBar.show();
        Log.e("Volley Error", message);
    }

    /**
     * Reads the receiver's current state once. The snackbar appears only when that state reports
     * no connection.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    /**
     * Also called from onNetworkConnectionChanged, so losing the network on this screen shows the
     * same white-text snackbar; regaining it shows nothing.
     */
    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            String message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.trans_type), message, Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            snackbar
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
        }
    }

    /**
     * Registers this activity with the application singleton on every resume, so connectivity
     * changes are delivered to onNetworkConnectionChanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }
}
