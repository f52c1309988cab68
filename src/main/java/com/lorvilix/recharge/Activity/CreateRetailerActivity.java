/*
 * Collects the details of a new retailer on a form and sends them to the server, after filling its
 * four dropdowns from server lookups. Opening the screen starts a chain of POST requests: member
 * types, then packages once those succeed, then states. Choosing a state fetches its cities. Every
 * request goes to AppController.domainName with one form field, "Request", holding a JSON object
 * whose MethodName names the operation, and the same name is the tag onResponseHandler switches
 * on. Each dropdown keeps a label list and a parallel MemberTypePojo list whose index 0 is a
 * placeholder with id "0", so a spinner position maps straight to an id.
 */
package com.lorvilix.recharge.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Models.MemberTypePojo;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.CustomeTextInputEditText;
import com.lorvilix.recharge.Utils.PrefManager;

import java.util.ArrayList;
import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides BaseActivity's onResponseHandler and onErrorHandler, which handle the replies to
 * requests made with execute, and listens for connectivity changes so going offline shows a
 * snackbar.
 */
public class CreateRetailerActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * requestObj and params are rebuilt for every request and overwritten by the next one, so they
     * only ever hold the most recent request; paramObj only holds the create-retailer body.
     */
    private JSONObject obj, requestObj, paramObj;
    private Toolbar toolbar;
    private MaterialSpinner member_type, packages, state, city;
    /**
     * Each label list feeds a spinner and runs parallel to the pojo list of the same kind: both
     * get the placeholder first and then one entry per server row, so label i and pojo i describe
     * the same choice.
     */
    private ArrayList<String> memberTypeStringList, packageStringList, stateStringList, cityStringList;
    private ArrayList<MemberTypePojo> memberTypeList, packageList, stateList, cityList;
    /**
     * UserID and Password are the logged-in user's stored credentials, read in bindViews and sent
     * with each lookup request.
     */
    private String requestURL, UserID, Password;
    private HashMap<String, String> params;
    private TextView titleView;
    private FancyButton done;
    private KProgressHUD hud;
    private CustomeTextInputEditText input_first_name, input_last_name, input_address, input_company_address,
            input_pincode, input_email, input_mobile, input_password, input_confirm_password, input_trans_password,
            input_gst, input_aadhar;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_retailer);
        // bindViews must run first, because it sets UserID, Password, requestURL, hud and the
        // lists that this request and its reply use.
        bindViews();
        try {
            // The first lookup asks for member types; its success handler starts the package
            // request, which in turn starts the state request.
            requestObj = new JSONObject();
            requestObj.put("UserID", UserID);
            requestObj.put("Password", Password);
            requestObj.put("MethodName", "getmembertype");
            params = new HashMap<String, String>();
            params.put("Request", requestObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When offline nothing is sent and the chain never starts; only the snackbar is shown.
        if (checkConnection()) {
            hud.show();
            execute(Request.Method.POST, requestURL, params, "getmembertype");
        }
    }

    /**
     * Reads every field, trimmed, and each spinner's id, then applies the checks in a fixed order
     * and shows only the first failing message as a toast; createRetailer runs only when all of
     * them pass. Company name, aadhar and GST are read but not checked, so they may be empty.
     */
    private void validate() {
        String first_name = input_first_name.getText().toString().trim();
        String last_name = input_last_name.getText().toString().trim();
        String memberType = "", packageType = "", company_address = input_company_address.getText().toString().trim();
        int member_type_index = member_type.getSelectedIndex();
        // Index 0 is the placeholder, so an untouched spinner leaves the id empty and fails its
        // check below; any other index reads the pojo at the same position, e.g. the second server
        // row sits at index 2.
        if (member_type_index != 0)
            memberType = memberTypeList.get(member_type_index).getMembertypeid();
        int package_index = packages.getSelectedIndex();
        if (package_index != 0)
            packageType = packageList.get(package_index).getMembertypeid();
        String address = input_address.getText().toString().trim();
        int state_index = state.getSelectedIndex();
        String stateid = "";
        if (state_index != 0)
            stateid = stateList.get(state_index).getMembertypeid();

        int city_index = city.getSelectedIndex();
        String cityId = "";
        if (city_index != 0)
            cityId = cityList.get(city_index).getMembertypeid();

        String pincode = input_pincode.getText().toString().trim();

        String email = input_email.getText().toString().trim();
        String mobile = input_mobile.getText().toString().trim();
        String aadhar = input_aadhar.getText().toString().trim();
        String gst = input_gst.getText().toString().trim();
        String password = input_password.getText().toString().trim();
        String confirm_password = input_confirm_password.getText().toString().trim();
        // Order of checks: first name, last name, member type, package, address, state, city,
        // pincode, email present, email format, mobile present, digits only, length, password
        // present, password length, confirmation present, confirmation match.
        if (first_name.length() == 0) {
            displayToast(getResources().getString(R.string.first_name_msg));

        } else if (last_name.length() == 0) {
            displayToast(getResources().getString(R.string.last_name_msg));
        } else if (last_name.length() == 0) {
            displayToast(getResources().getString(R.string.last_name_msg));
        } else if (memberType.length() == 0) {
            displayToast(getResources().getString(R.string.memeber_type_msg));
        } else if (packageType.length() == 0) {
            displayToast(getResources().getString(R.string.package_type_msg));
        } else if (address.length() == 0) {
            displayToast(getResources().getString(R.string.address_msg));
        } else if (stateid.length() == 0) {
            displayToast(getResources().getString(R.string.state_msg));
        } else if (cityId.length() == 0) {
            displayToast(getResources().getString(R.string.city_msg));
        } else if (pincode.length() == 0) {
            displayToast(getResources().getString(R.string.pincode_msg));
        } else if (email.length() == 0) {
            displayToast(getResources().getString(R.string.email_id_msg));
        } else {
            // Email must be present and match the pattern checked by isValidEmail.
            if (!email.equals("") && !isValidEmail(email)) {
                displayToast(getResources().getString(R.string.email_vaild_id_msg));
            } else {
                if (!email.equals("") && !isValidEmail(email)) {
                    displayToast(getResources().getString(R.string.email_vaild_id_msg));
                } else if (mobile.equals("")) {
                    displayToast(getResources().getString(R.string.mobile_no_msg));

                } else {
                    // Mobile must be digits only and at least 10 long, with no upper limit: "98765
                    // 43210" fails the digit rule because of the inner space, while "123456789" (9
                    // digits) gets the length message.
                    if (!mobile.equals("") && !mobile.matches("[0-9]+")) {
                        displayToast(getResources().getString(R.string.valid_mobile_no_msg));

                    } else {
                        if (!mobile.equals("") && mobile.length() < 10) {
                            displayToast(getResources().getString(R.string.no_between_msg));

                        } else {
                            if (password.equals("")) {
                                displayToast(getResources().getString(R.string.pass_msg));

                            } else {
                                // The password needs at least 6 characters after trimming, and the
                                // confirmation must equal it exactly, case included.
                                if (password.length() < 6) {
                                    displayToast(getResources().getString(R.string.min_pass_msg));

                                } else {
                                    if (confirm_password.equals("")) {
                                        displayToast(getResources().getString(R.string.confirm_pass_msg));
                                    } else {
                                        if (!password.equals(confirm_password)) {
                                            displayToast(getResources().getString(R.string.confirm_pass_not_msg));

                                        } else {
                                            // Reached only when every check above has passed.
                                            createRetailer(first_name, last_name, memberType, packageType, company_address, address, stateid, cityId,
                                                    pincode, email, mobile, aadhar, gst, password);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Looks up the views, reads the stored credentials and the endpoint, prepares the progress HUD
     * and empty lists, and wires the submit button and the state listener.
     */
    private void bindViews() {
        prefManager = new PrefManager(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's back arrow closes the screen without sending anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("Create Retailer");
        done = (FancyButton) findViewById(R.id.submit);
        input_first_name = (CustomeTextInputEditText) findViewById(R.id.input_first_name);
        input_last_name = (CustomeTextInputEditText) findViewById(R.id.input_last_name);
        input_address = (CustomeTextInputEditText) findViewById(R.id.input_address);
        input_company_address = (CustomeTextInputEditText) findViewById(R.id.input_company_address);
        input_pincode = (CustomeTextInputEditText) findViewById(R.id.input_pincode);
        input_email = (CustomeTextInputEditText) findViewById(R.id.input_email);
        input_mobile = (CustomeTextInputEditText) findViewById(R.id.input_mobile);
        input_password = (CustomeTextInputEditText) findViewById(R.id.input_password);
        input_confirm_password = (CustomeTextInputEditText) findViewById(R.id.input_confirm_password);
        input_trans_password = (CustomeTextInputEditText) findViewById(R.id.input_trans_password);
        input_gst = (CustomeTextInputEditText) findViewById(R.id.input_gst);
        input_aadhar = (CustomeTextInputEditText) findViewById(R.id.input_aadhar);

        member_type = (MaterialSpinner) findViewById(R.id.member_type);
        packages = (MaterialSpinner) findViewById(R.id.packages);
        state = (MaterialSpinner) findViewById(R.id.state);

        city = (MaterialSpinner) findViewById(R.id.city);
        requestURL = AppController.domainName;

        // The HUD is shown before each request and dismissed in onResponseHandler or
        // onErrorHandler.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        // Read from PrefManager under "userId" and "password"; a missing key leaves the field
        // null.
        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Password = user.get("password");


        // Submitting only validates; the request itself is sent from validate through
        // createRetailer.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });


        // The lists start empty and are filled by the response handlers; the member type, package
        // and state lists are only appended to, while the city lists are cleared on each city
        // reply.
        memberTypeList = new ArrayList<>();
        memberTypeStringList = new ArrayList<>();
        packageList = new ArrayList<>();
        packageStringList = new ArrayList<>();
        stateList = new ArrayList<>();
        stateStringList = new ArrayList<>();
        cityList = new ArrayList<>();
        cityStringList = new ArrayList<>();

        // Loading the cities of the chosen state
        state.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                switch (view.getId()) {
                    case R.id.state:
                        // Position 0 is the "Select State" placeholder and sends nothing; any
                        // other position sends the StateID of the pojo at that position, so
                        // picking the first real state sends the id from stateList.get(1).
                        if (position != 0) {
                            try {
                                requestObj = new JSONObject();
                                requestObj.put("MethodName", "getmembercity");
                                requestObj.put("UserID", UserID);
                                requestObj.put("Password", Password);
                                requestObj.put("StateID", stateList.get(position).getMembertypeid());
                                params = new HashMap<String, String>();
                                params.put("Request", requestObj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (checkConnection()) {
                                hud.show();
                                // The reply arrives in onResponseHandler under the "getmembercity"
                                // tag and replaces the city items.
                                execute(Request.Method.POST, requestURL, params, "getmembercity");
                            }
                            break;
                        }
                }
            }
        });

    }

    /**
     * Sends nothing itself: it reports ConnectivityReceiver.isConnected() and shows the offline
     * snackbar when false, so callers skip their request rather than queue it.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    /**
     * Shows a long snackbar with white text when offline and does nothing when connected. RETRY
     * only reruns the check; it does not resend the request that was skipped.
     */
    private void showSnack(boolean isConnected) {
        String message;
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.from_date), message, Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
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
        // Shows the same offline snackbar when the connection changes while this screen is the
        // listener.
        showSnack(isConnected);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands this activity to AppController as its connectivity listener on each resume, so it
        // is set again whenever the screen comes back to the front.
        AppController.getInstance().setConnectivityListener(this);
    }


    /**
     * Packs the validated values into one JSON body with MethodName "getretailer" and sends it as
     * the "Request" field. The "Password" key here carries the new retailer's password, and
     * company_address goes under "companyName".
     */
    private void createRetailer(String first_name, String last_name, String memberType, String packageType, String company_address, String address, String stateid, String cityId,
                                String pincode, String email, String mobile, String aadhar, String gst, String password) {
        try {
            paramObj = new JSONObject();
            paramObj.put("MethodName", "getretailer");
            paramObj.put("FirstName", first_name);
            paramObj.put("LastName", last_name);
            paramObj.put("Address", address);
            paramObj.put("PinCode", pincode);
            paramObj.put("EmailID", email);
            paramObj.put("Mobile", mobile);
            paramObj.put("Password", password);
            paramObj.put("StateID", stateid);
            paramObj.put("CityID", cityId);
            paramObj.put("PackageID", packageType);
            paramObj.put("MemberTypeID", memberType);
            paramObj.put("companyName", company_address);
            paramObj.put("AadharNO", aadhar);
            paramObj.put("GstNO", gst);
            params = new HashMap<String, String>();
            params.put("Request", paramObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Offline, the form stays filled and nothing is sent; tapping submit again reruns
        // validation and the send.
        if (checkConnection()) {
            hud.show();
            execute(Request.Method.POST, requestURL, params, "getretailer");
        }
    }

    @Override
    public void onResponseHandler(String response, String tag) {
        Log.d("Response", response);
        switch (tag) {
            case "getmembertype": {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("Status");
                    // Any other status leaves the member types unfilled and does not start the
                    // package request, so the later dropdowns stay empty too.
                    if (status.equals("0")) {
                        JSONArray jsonArray = obj.getJSONArray("data");
                        // The placeholder goes in first so spinner positions line up with
                        // memberTypeList: with two server rows the list holds three entries and
                        // position 1 is the first row.
                        memberTypeStringList.add("Select Member Type");
                        MemberTypePojo pojo = new MemberTypePojo();
                        pojo.setMembertype("Select Member Type");
                        pojo.setMembertypeid("0");
                        memberTypeList.add(pojo);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MemberTypePojo memberTypePojo = new MemberTypePojo();
                            memberTypePojo.setMembertype(jsonObject.getString("membertype"));
                            memberTypePojo.setMembertypeid(jsonObject.getString("membertypeid"));
                            memberTypeStringList.add(jsonObject.getString("membertype"));
                            memberTypeList.add(memberTypePojo);
                        }
                        member_type.setItems(memberTypeStringList);
                        // Member types loaded, so the chain moves on to the packages request.
                        try {
                            requestObj = new JSONObject();
                            requestObj.put("UserID", UserID);
                            requestObj.put("Password", Password);
                            requestObj.put("MethodName", "getmemberpackage");
                            params = new HashMap<String, String>();
                            params.put("Request", requestObj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (checkConnection()) {
                            hud.show();
                            execute(Request.Method.POST, requestURL, params, "getmemberpackage");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "getmemberpackage": {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("Status");
                    if (status.equals("0")) {
                        JSONArray jsonArray = obj.getJSONArray("data");
                        packageStringList.add("Select Package");
                        MemberTypePojo pojo = new MemberTypePojo();
                        pojo.setMembertype("Select Package Type");
                        pojo.setMembertypeid("0");
                        packageList.add(pojo);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MemberTypePojo memberTypePojo = new MemberTypePojo();
                            memberTypePojo.setMembertype(jsonObject.getString("PackageName"));
                            memberTypePojo.setMembertypeid(jsonObject.getString("PackageID"));
                            packageStringList.add(jsonObject.getString("PackageName"));
                            packageList.add(memberTypePojo);
                        }
                        packages.setItems(packageStringList);
                        // Packages loaded, so the chain moves on to the state request, the last
                        // one sent without user action.
                        try {
                            requestObj = new JSONObject();
                            requestObj.put("UserID", UserID);
                            requestObj.put("Password", Password);
                            requestObj.put("MethodName", "getmemberstate");
                            params = new HashMap<String, String>();
                            params.put("Request", requestObj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (checkConnection()) {
                            hud.show();
                            execute(Request.Method.POST, requestURL, params, "getmemberstate");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "getmemberstate": {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("Status");
                    if (status.equals("0")) {
                        // State and city replies read their rows from "Data", while member types
                        // and packages read "data"; org.json keys are case-sensitive.
                        JSONArray jsonArray = obj.getJSONArray("Data");
                        stateStringList.add("Select State");
                        MemberTypePojo pojo = new MemberTypePojo();
                        pojo.setMembertype("Select State");
                        pojo.setMembertypeid("0");
                        stateList.add(pojo);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MemberTypePojo memberTypePojo = new MemberTypePojo();
                            memberTypePojo.setMembertype(jsonObject.getString("StateName"));
                            memberTypePojo.setMembertypeid(jsonObject.getString("StateID"));
                            stateStringList.add(jsonObject.getString("StateName"));
                            stateList.add(memberTypePojo);
                        }
                        // No request follows here; cities load only when a state is picked.
                        state.setItems(stateStringList);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "getmembercity": {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("Status");
                    if (status.equals("0")) {
                        JSONArray jsonArray = obj.getJSONArray("Data");
                        // Drop the cities of a previously chosen state
                        cityStringList.clear();
                        cityList.clear();
                        // The placeholder is added back after the clear, so index 0 is again
                        // "Select City" with id "0" for validate.
                        cityStringList.add("Select City");
                        MemberTypePojo pojo = new MemberTypePojo();
                        pojo.setMembertype("Select City");
                        pojo.setMembertypeid("0");
                        cityList.add(pojo);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MemberTypePojo memberTypePojo = new MemberTypePojo();
                            memberTypePojo.setMembertype(jsonObject.getString("CityName"));
                            memberTypePojo.setMembertypeid(jsonObject.getString("CityID"));
                            cityStringList.add(jsonObject.getString("CityName"));
                            cityList.add(memberTypePojo);
                        }
                        city.setItems(cityStringList);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "getretailer": {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("Status");
                    // Success shows the server's "Description" and closes the form; any other
                    // status shows "Error Description" and keeps the form filled for another try.
                    // optString gives an empty string when the key is absent.
                    if (status.equals("0")) {
                        displayToast(obj.optString("Description"));
                        finish();
                    } else {
                        displayToast(obj.optString("Error Description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // Runs after every tag, including the JSON error paths.
        hud.dismiss();
    }

    /**
     * A network error hides the HUD and shows the label it is given. Nothing is retried.
     */
    @Override
    public void onErrorHandler(VolleyError error, String message) {
        hud.dismiss();
        displayToast(message);
    }

    public boolean isValidEmail(CharSequence target) {
        // False for null or empty text via TextUtils.isEmpty; otherwise the whole string must
        // match Patterns.EMAIL_ADDRESS, not just part of it.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void displayToast(String msg) {
        // Every validation message and server message on this screen goes through this short
        // toast.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
