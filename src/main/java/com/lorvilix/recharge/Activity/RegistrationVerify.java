/*
 * Confirms a new account with a one-time code and then signs the user in automatically. The
 * registration details arrive as intent extras and are copied into fields. They are reused in
 * three request bodies: verify, resend and login, each posted to AppController.domainName with a
 * different MethodName. onResponseHandler switches on the same tag strings passed to execute. A
 * successful verify immediately starts the login request, and a successful login saves the profile
 * through PrefManager and opens MainActivity in a fresh task. The params field and the shared
 * progress HUD are reused by every request, so params is rebuilt just before each execute.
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
 * Implements the connectivity listener so onNetworkConnectionChanged can react once onResume
 * registers this screen with AppController.
 */
public class RegistrationVerify extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private Toolbar toolbar;
    /**
     * Request code for the phone-state prompt; onRequestPermissionsResult compares against it to
     * know the grant belongs to this request.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    /**
     * Holds a single "Request" entry whose value is the JSON body as a string; replaced with a new
     * map before every call.
     */
    private HashMap<String, String> params;
    private TelephonyManager telephonyManager;
    /**
     * The user* values come only from the intent extras and stay null without them; imei_number
     * stays null until READ_PHONE_STATE is granted, and ipAddress is null when no IPv4 address is
     * found.
     */
    private String requestURL,otpValue,ipAddress,imei_number,userName,userMobile,userPass,userEmail,userReferral;
    private TextInputEditText editMobile, editOTP;
    private FancyButton verify_btn;
    /**
     * Created once in bindViews and reused; put overwrites existing keys, so repeated taps replace
     * values rather than piling them up.
     */
    private JSONObject otpVerify, jObjectLoginData,jObjectResendOtp;
    private PrefManager prefManager;
    private TextView resendOTP;
    private KProgressHUD hud;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_verify);

        // Must run before the listeners below, because it creates verify_btn, resendOTP, the HUD
        // and the JSON objects they use.
        bindViews();

        // Without the permission the IMEI is read later in the grant callback; if the user
        // refuses, imei_number is stored as null at login.
        if (ContextCompat.checkSelfPermission(RegistrationVerify.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(RegistrationVerify.this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);

        } else {
            // Android version is lesser than 6.0 or the permission is already granted.
            setDeviceImei(); //set device IMEI
        }

        verify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on every tap so validateOTP checks the current field text, not a previous
                // value.
                otpValue = editOTP.getText().toString().trim();
                try {
                    // The body is built before validation; an empty code is put here, but the
                    // request is only sent once validateOTP passes.
                    otpVerify.put("MethodName", "GetRegistrationVerify");
                    otpVerify.put("MemberName", userName);
                    otpVerify.put("Mobile", userMobile);
                    otpVerify.put("Email", userEmail);
                    otpVerify.put("Password", userPass);
                    otpVerify.put("ReferralID", userReferral);
                    otpVerify.put("SixDigitOTP", otpValue);
                    otpVerify.put("FacebookID", "");
                    params = new HashMap<String, String>();
                    params.put("Request", otpVerify.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both checks must pass; checkConnection also shows the offline snackbar when it
                // returns false.
                if (validateOTP()){
                    if(checkConnection()) {
                        // The HUD is dismissed in onResponseHandler or onErrorHandler, whichever
                        // the request ends in.
                        hud.show();
                        execute(Request.Method.POST, requestURL, params, "getRegistrationVerify");
                    }
                }
            }
        });

        resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same registration fields as the verify body but without the code, under the
                    // resend method name.
                    jObjectResendOtp.put("MethodName", "GetRegistrationReSendOTP");
                    jObjectResendOtp.put("MemberName", userName);
                    jObjectResendOtp.put("Mobile", userMobile);
                    jObjectResendOtp.put("Email", userEmail);
                    jObjectResendOtp.put("Password", userPass);
                    jObjectResendOtp.put("ReferralID", userReferral);
                    params = new HashMap<String, String>();
                    params.put("Request", jObjectResendOtp.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(checkConnection()) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getReSendOtp");
                }
            }
        });

    }

    /**
     * TextUtils.isEmpty treats null and "" alike; only emptiness is checked, so a short code such
     * as "12" passes and is left for the server to reject.
     */
    private boolean validateOTP() {
        if(TextUtils.isEmpty(otpValue)){
            editOTP.setError("Six Digit OTP can't be blank");
            return false;
        }
        return true;
    }

    private void bindViews() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        // One HUD instance is shared by all three requests on this screen.
        hud = KProgressHUD.create(RegistrationVerify.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        prefManager = new PrefManager(getApplicationContext());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Every call goes to the same endpoint; the MethodName inside the JSON body selects the
        // server operation.
        requestURL = AppController.domainName;
        // Taken once at creation; a later network switch does not refresh the address sent with
        // the login.
        ipAddress = getMobileIPAddress();
        otpVerify = new JSONObject();
        jObjectLoginData = new JSONObject();
        jObjectResendOtp = new JSONObject();
        resendOTP = (TextView)findViewById(R.id.resendOtp);
        editMobile = (TextInputEditText)findViewById(R.id.user_mobile);
        editOTP = (TextInputEditText)findViewById(R.id.input_otp);
        verify_btn = (FancyButton)findViewById(R.id.signup);

        // With no extras every user* field stays null, and org.json's put with a null value
        // removes the key, so those keys are left out of the bodies.
        Bundle b = getIntent().getExtras();
        if(b != null){
            userName = b.getString("userName");
            userMobile= b.getString("userMobile");
            userPass = b.getString("userPass");
            userEmail = b.getString("userEmail");
            userReferral = b.getString("userReferral");
        }
        // Display only; the requests use userMobile from the extras, never the text in this field.
        editMobile.setText(userMobile);
    }

    public String getMobileIPAddress() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        String ip = inetAddress.getHostAddress();
                        Log.i("IP Address :", "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("IP Address", "Exception in Get IP Address: " + ex.toString());

        }
        return null;
    }


    /**
     * getDeviceId needs READ_PHONE_STATE, so this is only called after the permission check passes
     * or the grant arrives.
     */
    private void setDeviceImei() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei_number = telephonyManager.getDeviceId();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Read the IMEI once the permission is granted
        if (requestCode == PERMISSIONS_REQUEST_READ_PHONE_STATE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setDeviceImei();
        }
    }

    @Override
    public void onResponseHandler(String response, String tag) {
        // Dismissed first for every tag; the auto-login branch shows it again before its own
        // request.
        hud.dismiss();
        Log.d("Response String ", response);
        JSONObject jsonObject, jObjectLogin;
        switch (tag) {

            case "getRegistrationVerify":
                try {
                    // The reply is a JSON array and only its first element is read; a non-array
                    // reply throws JSONException, which is only logged, so the user sees no
                    // message.
                    JSONArray jsonArray = new JSONArray(response);
                    jsonObject = jsonArray.getJSONObject(0);
                    // A Status of "0" means success; any other value shows the "Error Description"
                    // text instead.
                    if (jsonObject.getString("Status").equals("0")) {
                        Toast.makeText(RegistrationVerify.this, jsonObject.getString("Description"), Toast.LENGTH_SHORT).show();

                        //auto login call LoginDetails API
                        jObjectLoginData.put("MethodName", "GetLoginDetails");
                        // Logs in with the registration mobile as UserID and the same password, so
                        // the user never retypes credentials.
                        jObjectLoginData.put("UserID", userMobile);
                        jObjectLoginData.put("Password", userPass);
                        jObjectLoginData.put("IPAddress", ipAddress);
                        jObjectLoginData.put("AppType", "B2C");

                        params = new HashMap<String, String>();
                        params.put("Request", jObjectLoginData.toString());
                        if (checkConnection()) {
                            hud.show();
                            // The reply comes back under the "getLogin" tag, handled by the next
                            // case.
                            execute(Request.Method.POST, requestURL, params, "getLogin");
                        }
                    }else{
                        Toast.makeText(RegistrationVerify.this, jsonObject.getString("Error Description"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "getLogin":
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    jObjectLogin = jsonArray.getJSONObject(0);
                    if (jObjectLogin.getString("Status").equals("0")){
                        // Mixes server fields with the locally held mobile, password, IP and IMEI;
                        // a missing server key throws JSONException before anything is saved or
                        // any navigation happens.
                        prefManager.createUserDetail(
                                jObjectLogin.getString("FirstName"),
                                jObjectLogin.getString("Mobile"),
                                jObjectLogin.getString("PackageID"),
                                jObjectLogin.getString("MemberID"),
                                jObjectLogin.getString("Email"),
                                jObjectLogin.getString("LastName"),
                                jObjectLogin.getString("Address"),
                                userMobile,
                                userPass,
                                jObjectLogin.getString("DateOfBirth"),
                                ipAddress,
                                imei_number);

                        Toast.makeText(RegistrationVerify.this, "Login Successfully", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(RegistrationVerify.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from
                        // MainActivity cannot return to this or the earlier registration screens.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    }else{
                        Snackbar.make(findViewById(R.id.input_otp), jObjectLogin.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "getReSendOtp":
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.getString("Status").equals("0")) {
                        // Success only shows the server's message; the typed code is left in
                        // place.
                        Toast.makeText(RegistrationVerify.this, jsonObject.getString("Description"), Toast.LENGTH_SHORT).show();
                    }else{
                        Snackbar.make(findViewById(R.id.input_otp), jsonObject.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onErrorHandler(VolleyError error, String message) {
        // Also dismisses the HUD on failure so the spinner never stays up after an error.
        hud.dismiss();
        Snackbar.make(findViewById(R.id.input_otp), message, Snackbar.LENGTH_LONG).show();
        Log.e("Volley Error", message);
    }

    /**
     * Reads the static connectivity state; the snackbar appears only when offline.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        String message;

        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.input_otp), message, Snackbar.LENGTH_LONG);
            // Changing message text color
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

            // Defining click listener for the action button in snack bar
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Code to retry the failed request
                    checkConnection();
                }
            });
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Shows the offline snackbar when the connection drops; nothing is shown when it comes
        // back.
        showSnack(isConnected);
    }

    @Override
    public void onResume() {
        // Registered in onResume so this screen becomes the active listener each time it returns
        // to the foreground.
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
    }
}
