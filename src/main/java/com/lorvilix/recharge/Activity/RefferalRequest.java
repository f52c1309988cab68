/*
 * Sends a referral for a friend. The button handler checks the name and mobile number, builds a
 * JSON request with method RefferalRequest, the stored credentials and the friend's name, number
 * and email, and POSTs it as the single "Request" parameter. bindViews must run first, because it
 * sets the HUD, the server address and the credentials the handler uses. The reply comes back
 * through onResponseHandler or onErrorHandler; each one dismisses the HUD and shows the outcome in
 * a snackbar.
 */
package com.lorvilix.recharge.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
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

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefferalRequest extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {


    private TextInputEditText edtFriendName;

    private TextInputEditText edtFriendMobile;

    private TextInputEditText edtFriendEmail;

    private Toolbar toolbar;

    private PrefManager prefManager;

    private KProgressHUD hud;

    private JSONArray arr;

    private JSONObject obj, refferalParams;

    private String friendName, friendMobile, friendEmail, requestURL, UserID, Password;

    private FancyButton btnRefer;

    private HashMap<String, String> params;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refferal_req);


        bindViews();

        btnRefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed values are what get checked and sent, so a name made only of spaces
                // counts as empty.
                friendName = edtFriendName.getText().toString().trim();
                friendMobile = edtFriendMobile.getText().toString().trim();
                friendEmail = edtFriendEmail.getText().toString().trim();


                if (friendName.length()>0) {

                    // Only the mobile number is checked here; the email is sent as typed, possibly
                    // empty.
                    Boolean valid = validateMobile();
                    if (valid) {

                        try {


                            // The JSON is rebuilt on every tap, so it always carries the values
                            // just read from the fields.
                            refferalParams = new JSONObject();
                            refferalParams.put("MethodName", "RefferalRequest");
                            refferalParams.put("UserID", UserID);
                            refferalParams.put("Password", Password);
                            refferalParams.put("FriendName", friendName);
                            refferalParams.put("FriendNumber", friendMobile);
                            refferalParams.put("FriendEmail", friendEmail);

                            params = new HashMap<>();
                            params.put("Request", refferalParams.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // When offline, checkConnection shows its snackbar and neither the HUD nor
                        // the request is started.
                        boolean status = checkConnection();

                        if (status) {

                            hud.show();
                            execute(Request.Method.POST,requestURL,params,"RefferalRequest");

                        }
                    }
                }else{

                    edtFriendName.setError("Enter Friend Name");

                }
            }
        });
    }

    /**
     * Checks the friend's mobile number and marks the field when it is not valid
     */

    private boolean validateMobile() {

        // Passes only a non-empty number that PhoneNumberUtils accepts as a global phone number;
        // anything else marks the mobile field with an error and returns false.
        if (!TextUtils.isEmpty(friendMobile) && PhoneNumberUtils.isGlobalPhoneNumber(friendMobile)) {

            return true;
        } else {
            edtFriendMobile.setError("Not a Valid Mobile Number");

        }

        return false;
    }

    private void bindViews() {


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar installed by setSupportActionBar just above, so
        // this order is needed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        requestURL=AppController.domainName;


        edtFriendName = (TextInputEditText) findViewById(R.id.input_friend_name);

        edtFriendMobile = (TextInputEditText) findViewById(R.id.input_friend_number);

        edtFriendEmail = (TextInputEditText) findViewById(R.id.input_email);

        btnRefer = (FancyButton) findViewById(R.id.refferal);

        prefManager = new PrefManager(getApplicationContext());


        // The credentials are read once here and reused by every later tap of the button.
        HashMap<String, String> user = prefManager.getUserDetails();

        //get user id
        UserID = user.get("userId");

        Password = user.get("password");


    }

    @Override
    public void onResponseHandler(String response,String requestTag) {
        // The HUD is dismissed before parsing, so it closes even when the reply cannot be read.
        hud.dismiss();

        try {

            arr = new JSONArray(response);

            // Each array element gets its own snackbar: Description when Status is "0", Error
            // Description otherwise.
            for (int i = 0; i < arr.length(); i++) {

                obj = arr.getJSONObject(i);

                if (obj.getString("Status").equals("0")) {

                    Snackbar.make(findViewById(R.id.input_email), obj.getString("Description"), Snackbar.LENGTH_LONG).show();

                }else {
                    Snackbar.make(findViewById(R.id.input_email), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                }

            }
        }catch(JSONException e) {
            // A reply that is not a JSON array, or lacks the expected keys, shows the generic
            // reply error instead.
            e.printStackTrace();
            Snackbar.make(findViewById(R.id.input_email), R.string.reply_error, Snackbar.LENGTH_LONG).show();
        }


    }

    @Override
    public void onErrorHandler(VolleyError error, String message) {
        hud.dismiss();

        Snackbar.make(findViewById(R.id.input_email), message, Snackbar.LENGTH_LONG).show();

    }

    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);

        return isConnected;
    }

    /**
     * Shows a white-text snackbar only when offline; its RETRY action runs checkConnection again
     * but does not resend the referral.
     */
    private void showSnack(boolean isConnected) {

        if (!isConnected) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.wallet), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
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

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);

    }
}
