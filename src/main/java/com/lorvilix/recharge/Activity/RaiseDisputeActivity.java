/*
 * Lets the signed-in user file a dispute against one transaction. onCreate binds the views and
 * reads the stored user id and password. The button handler checks the two fields, wraps a
 * RaiseDispute JSON request in a single "Request" form parameter and posts it to
 * AppController.domainName through execute. The progress HUD shown before posting stays up until
 * onResponseHandler or onErrorHandler dismisses it, and both report back in a Snackbar anchored on
 * the counter view. A TextWatcher counts down the characters left in the comment, and onResume
 * registers the activity for connectivity changes, which use the same offline Snackbar.
 */
package com.lorvilix.recharge.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.CustomTextviewRegular;
import com.lorvilix.recharge.Utils.CustomeTextInputEditText;
import com.lorvilix.recharge.Utils.PrefManager;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Dispute Launch Activity
 */

public class RaiseDisputeActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * declare private variables
     */
    private String requestUrl, UserID, Password, transID, comment;
    /**
     * Form parameters for the POST, rebuilt on every valid click with one entry, "Request",
     * holding the JSON text.
     */
    private HashMap<String, String> params;

    /**
     * declare JsonObject send to api as String
     */
    private JSONObject raiseDisputeParam;

    /**
     * declare private widgets
     */
    private CustomeTextInputEditText editComment, editTransId;
    private ImageView logoImg;
    private CustomTextviewRegular txtCounter;
    private FancyButton btnRaiseDispute;
    private PrefManager prefManager;
    private KProgressHUD hud;
    private JSONArray arr;
    private JSONObject obj;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raise_dispute);
        // bindViews must run first because it creates prefManager, used on the next line, and sets
        // the UserID, Password and requestUrl values that the click handler sends.
        bindViews();
        Glide.with(this).load(prefManager.getKeyComLogo()).into(logoImg);

        btnRaiseDispute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty and puts
                // an error on its field instead of sending a request.
                transID = editTransId.getText().toString().trim();
                comment = editComment.getText().toString().trim();
                if (transID != null && transID.length() > 0) {
                    if (comment != null && comment.length() > 0) {
                        // A new JSONObject on each click means a retry carries only the current
                        // field values.
                        raiseDisputeParam = new JSONObject();
                        try {
                            raiseDisputeParam.put("MethodName", "RaiseDispute");
                            raiseDisputeParam.put("UserID", UserID);
                            raiseDisputeParam.put("Password", Password);
                            raiseDisputeParam.put("TransactionID", transID);
                            raiseDisputeParam.put("Comment", comment);
                            params = new HashMap<>();
                            params.put("Request", raiseDisputeParam.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // When checkConnection returns false it has already shown the offline
                        // Snackbar, so no request is sent and the HUD is not shown.
                        if (checkConnection()) {
                            hud.show();
                            // The tag "RaiseDispute" arrives as methodName in onResponseHandler,
                            // which does not branch on it because this screen sends only one kind
                            // of request.
                            execute(Request.Method.POST, requestUrl, params, "RaiseDispute");
                        }
                    } else {
                        editComment.setError("Comment Box not be blank");
                    }
                } else {
                    editTransId.setError("Enter Transaction Id");
                }
            }
        });

        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts down from 200 on each edit. For example, a 150-character comment shows
                // "50/200".
                int current = 200 - s.length();
                String text = current + "/200";
                txtCounter.setText(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Built once here and reused for every request; it is shown just before execute and
        // dismissed in both callbacks.
        hud = KProgressHUD.create(RaiseDisputeActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        editTransId = (CustomeTextInputEditText) findViewById(R.id.input_transId);
        editComment = (CustomeTextInputEditText) findViewById(R.id.input_comment);
        txtCounter = (CustomTextviewRegular) findViewById(R.id.char_counter);
        logoImg = (ImageView) findViewById(R.id.company_icon);
        btnRaiseDispute = (FancyButton) findViewById(R.id.btn_comment);
        prefManager = new PrefManager(getApplicationContext());
        // The credentials come from the stored user details under the keys userId and password.
        // They are read once here, so a value stored later is not seen until the activity is
        // created again.
        requestUrl = AppController.domainName;
        HashMap<String, String> details = prefManager.getUserDetails();
        UserID = details.get("userId");
        Password = details.get("password");
    }

    /*Checking Internet Connection*/
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    /*Display SnackBar When Connection not Established*/
    private void showSnack(boolean isConnected) {
        // Only the offline case shows anything, and a true value returns silently. RETRY runs the
        // check again, which shows this Snackbar again while the device is still offline.
        if (!isConnected) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.char_counter), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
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

    /**
     * Callback from ConnectivityReceiver when the connection state changes
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    @Override
    public void onResume() {
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onResponseHandler(String response, String methodName) {
        Log.d("response", response);
        // Dismissed before parsing, so the HUD closes even when the reply is not valid JSON.
        hud.dismiss();
        try {
            // The reply is read as a JSON array and only its first object is used. Status 0 clears
            // both fields and shows Description, and any other value shows "Error Description". A
            // parse failure, including an empty array, goes to the catch and shows reply_error.
            arr = new JSONArray(response);
            obj = arr.getJSONObject(0);
            if (obj.getInt("Status") == 0) {
                editTransId.setText("");
                editComment.setText("");
                Snackbar.make(findViewById(R.id.char_counter), obj.getString("Description"), Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(findViewById(R.id.char_counter), obj.getString("Error Description"),
                        Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Snackbar.make(findViewById(R.id.char_counter), R.string.reply_error, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onErrorHandler(VolleyError error, String message) {
        hud.dismiss();
        Snackbar.make(findViewById(R.id.char_counter), message, Snackbar.LENGTH_LONG).show();
    }
}
