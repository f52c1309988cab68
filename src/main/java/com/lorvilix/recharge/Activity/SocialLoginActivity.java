/*
 * Two forms share one screen and one set of fields. Each button's handler trims and checks its
 * inputs in order, stops at the first bad one with a field error, and otherwise builds a JSON
 * request sent with the tag getLogin or getRegistration. send shows the progress HUD only when
 * online, and both reply handlers dismiss it. A successful login is saved to PrefManager with the
 * typed mobile and password, the local IPv4 address and the IMEI, and the dashboard then replaces
 * this screen; a successful sign-up carries its typed details on to RegistrationVerify.
 */
package com.lorvilix.recharge.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.PrefManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first screen: a member logs in with mobile and password, or signs up; sign-up asks the
 * server to send an OTP and hands the details on to RegistrationVerify.
 */
public class SocialLoginActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Request code for the phone-state permission prompt; onRequestPermissionsResult checks it
     * before reading the IMEI.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    private HashMap<String, String> params;
    /**
     * The user* fields are written by the button handlers and read back when the reply arrives.
     * Both handlers write userMobile and userPass, so a reply uses whatever the last tap stored.
     */
    private String requestURL, ipAddress, imei_number, userMobile, userPass, userName, userEmail, userReferral;
    private TextInputEditText editMobile, editPassword, editName, editSignupMobile, editEmail, editSignupPass, editReferral;
    private FancyButton login_btn, signup_btn;
    private PrefManager prefManager;
    private KProgressHUD hud;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_login);

        // Must run before the listeners below and before any send, since it creates the HUD and
        // fills requestURL and ipAddress.
        bindViews();

        // Without the permission, the prompt is shown and imei_number stays null until it is
        // granted, so a login that completes before then saves a null IMEI.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            imei_number = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userMobile = editMobile.getText().toString().trim();
                userPass = editPassword.getText().toString().trim();
                // Checks run in order and only the first failing field gets an error; no request
                // is sent until both fields are non-empty after trimming.
                if (TextUtils.isEmpty(userMobile)) {
                    editMobile.setError("Enter Mobile Number");
                } else if (TextUtils.isEmpty(userPass)) {
                    editPassword.setError("Enter Password");
                } else {
                    JSONObject jObjectLoginData = new JSONObject();
                    try {
                        jObjectLoginData.put("MethodName", "GetLoginDetails");
                        jObjectLoginData.put("UserID", userMobile);
                        jObjectLoginData.put("Password", userPass);
                        // ipAddress is null when no suitable address was found, and org.json's put
                        // drops the key for a null value, so the request then has no IPAddress.
                        jObjectLoginData.put("IPAddress", ipAddress);
                        jObjectLoginData.put("AppType", "B2C");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    send(jObjectLoginData, "getLogin");
                }
            }
        });

        signup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName = editName.getText().toString().trim();
                userMobile = editSignupMobile.getText().toString().trim();
                userEmail = editEmail.getText().toString().trim();
                userPass = editSignupPass.getText().toString().trim();
                userReferral = editReferral.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    editName.setError("Enter Name");
                } else if (userMobile.length() != 10) {
                    editSignupMobile.setError("Enter 10 digit Mobile Number");
                } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
                    editEmail.setError("Enter Valid Email ID");
                } else if (TextUtils.isEmpty(userPass)) {
                    editSignupPass.setError("Enter Password");
                } else {
                    JSONObject jObjectRegistration = new JSONObject();
                    try {
                        jObjectRegistration.put("MethodName", "GetRegistration");
                        jObjectRegistration.put("MemberName", userName);
                        jObjectRegistration.put("Mobile", userMobile);
                        jObjectRegistration.put("Email", userEmail);
                        jObjectRegistration.put("Password", userPass);
                        // The referral is optional and is sent as an empty string when left blank.
                        jObjectRegistration.put("ReferralID", userReferral);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    send(jObjectRegistration, "getRegistration");
                }
            }
        });
    }

    /**
     * The params field is replaced on every call. When offline, checkConnection shows the snackbar
     * and nothing is sent; the HUD is not shown either, so neither reply handler needs to dismiss
     * it.
     */
    private void send(JSONObject request, String tag) {
        params = new HashMap<String, String>();
        params.put("Request", request.toString());
        if (checkConnection()) {
            hud.show();
            execute(Request.Method.POST, requestURL, params, tag);
        }
    }

    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // One HUD is built here and reused: send shows it and both reply handlers dismiss it.
        hud = KProgressHUD.create(SocialLoginActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        prefManager = new PrefManager(getApplicationContext());
        requestURL = AppController.domainName;
        // Read once at creation, so a later change of network is not reflected in the IPAddress
        // that is sent or stored.
        ipAddress = getMobileIPAddress();

        editMobile = (TextInputEditText) findViewById(R.id.login_mobile);
        editPassword = (TextInputEditText) findViewById(R.id.login_password);
        login_btn = (FancyButton) findViewById(R.id.login);
        editName = (TextInputEditText) findViewById(R.id.signup_name);
        editSignupMobile = (TextInputEditText) findViewById(R.id.signup_mobile);
        editEmail = (TextInputEditText) findViewById(R.id.signup_email);
        editSignupPass = (TextInputEditText) findViewById(R.id.signup_password);
        editReferral = (TextInputEditText) findViewById(R.id.signup_referral);
        signup_btn = (FancyButton) findViewById(R.id.signup);
    }

    /**
     * Only one permission is requested, so its result is at index 0. An empty result array means
     * the prompt was cancelled, and nothing is read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Read the IMEI once the permission is granted
        if (requestCode == PERMISSIONS_REQUEST_READ_PHONE_STATE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imei_number = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
    }

    public String getMobileIPAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                for (Enumeration<InetAddress> addresses = en.nextElement().getInetAddresses(); addresses.hasMoreElements(); ) {
                    InetAddress inetAddress = addresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("IP Address", "Exception in Get IP Address: " + ex.toString());
        }
        return null;
    }

    @Override
    public void onResponseHandler(String response, String tag) {
        // Dismissed first so the HUD goes away on every outcome, including a failed status or a
        // parse error.
        hud.dismiss();
        Log.d("Response String ", response);
        try {
            // Only the first element of the reply array is read.
            JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
            if (!jsonObject.getString("Status").equals("0")) {
                Toast.makeText(SocialLoginActivity.this, jsonObject.getString("Error Description"), Toast.LENGTH_SHORT).show();
                return;
            }
            switch (tag) {
                case "getLogin":
                    // The mobile and password stored are the ones typed into the login form, not
                    // values from the reply; the IP address and IMEI are the ones read on this
                    // device.
                    prefManager.createUserDetail(
                            jsonObject.getString("FirstName"),
                            jsonObject.getString("Mobile"),
                            jsonObject.getString("PackageID"),
                            jsonObject.getString("MemberID"),
                            jsonObject.getString("Email"),
                            jsonObject.getString("LastName"),
                            jsonObject.getString("Address"),
                            userMobile,
                            userPass,
                            jsonObject.getString("DateOfBirth"),
                            ipAddress,
                            imei_number);

                    Toast.makeText(SocialLoginActivity.this, "Login Successfully", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(SocialLoginActivity.this, MainActivity.class));
                    // Finishing removes the login screen, so Back from the dashboard does not
                    // return here.
                    finish();
                    break;

                case "getRegistration":
                    Toast.makeText(SocialLoginActivity.this, jsonObject.getString("Description"), Toast.LENGTH_SHORT).show();
                    // This screen stays open beneath RegistrationVerify, and the extra keys set
                    // here are the ones that screen has to read.
                    Intent i = new Intent(SocialLoginActivity.this, RegistrationVerify.class);
                    i.putExtra("userName", userName);
                    i.putExtra("userMobile", userMobile);
                    i.putExtra("userPass", userPass);
                    i.putExtra("userEmail", userEmail);
                    i.putExtra("userReferral", userReferral);
                    startActivity(i);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorHandler(VolleyError error, String message) {
        hud.dismiss();
        // Anchored to the login mobile field, which exists whichever form was used.
        Snackbar.make(findViewById(R.id.login_mobile), message, Snackbar.LENGTH_LONG).show();
        Log.e("Volley Error", message);
    }

    private boolean checkConnection() {
        // Shows the offline snackbar as a side effect before returning the state to send.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.login_mobile), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
            // Looks up the snackbar's own text view by its support-library ID to colour the
            // message white.
            TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Nothing is shown when the connection returns.
        showSnack(isConnected);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registered on every resume because the receiver holds a single listener that another
        // screen may have taken.
        AppController.getInstance().setConnectivityListener(this);
    }
}
