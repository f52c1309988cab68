/*
 * Moves funds to one member of the user's downline. On opening, the screen fetches the downline
 * list with the stored credentials and fills a spinner whose first entry is a prompt. The transfer
 * button validates the form and posts a transfer request. Both requests go through the base
 * class's execute to the same domain URL and return to onResponseHandler, which branches on the
 * tags "getRetailers" and "fundTran". downlineList and retailerName are filled in step, so the
 * spinner index picks the DownlinePojo whose mobile number becomes the recipient. A separate path
 * handles a picked-contact result and reads that contact's phone number, asking for the contacts
 * permission first when it is not yet granted.
 */
package com.lorvilix.recharge.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Models.DownlinePojo;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.CustomeTextInputEditText;
import com.lorvilix.recharge.Utils.PrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundTransferActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Both request codes are 1; they do not clash, because one arrives in onActivityResult and the
     * other in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACT = 1;
    public static final int PICK_CONTACT = 1;
    private CustomeTextInputEditText editAmount;
    private MaterialSpinner retailers;
    private CustomeTextInputEditText editTransPass;
    private CustomeTextInputEditText editNarration;
    private FancyButton btn_fundTrans;
    private PrefManager prefManager;
    private String Password;
    /**
     * Index 0 holds the prompt entry, then members in server order, kept parallel with
     * retailerName so spinner positions line up.
     */
    private ArrayList<DownlinePojo> downlineList;
    private String amount,mobileNo,transPass,narration;
    private KProgressHUD hud;
    private Toolbar toolbar;
    private String requestUrl;
    private HashMap<String, String> params;

    private JSONObject fundTransfer;
    public ArrayList<String> retailerName= new ArrayList<>();
    private JSONObject downlineParameter;
    private String UserID;
    /**
     * Generated once per screen and sent as GUID with every transfer attempt made from it;
     * clearing the form after a failure does not renew it.
     */
    private String uniqueID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fund_transfer);
        bindViews();


        btn_fundTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amount = editAmount.getText().toString().trim();
                // With the list loaded, index 0 yields the prompt text as mobileNo, but
                // validateMobile rejects that index before it is used.
                int selectedMember = retailers.getSelectedIndex();
                // Before the downline reply arrives the list is empty, so no lookup is made and
                // mobileNo keeps its previous value.
                if (downlineList.size() != 0){
                    mobileNo = downlineList.get(selectedMember).getMobile();
                }
                transPass = editTransPass.getText().toString().trim();
                narration = editNarration.getText().toString().trim();

                // Checks run in order: recipient, amount, transaction password, narration. The
                // first failure stops the chain and marks only that field.
                if(validateMobile() && validateAmount()){

                    if (transPass.length() > 0){

                        if (narration.length() > 0){
                            try {
                                fundTransfer = new JSONObject();
                                fundTransfer.put("MethodName","transferfunddownline");
                                fundTransfer.put("UserID", UserID);
                                fundTransfer.put("Password",Password);
                                fundTransfer.put("ToMobileNumber",mobileNo);
                                fundTransfer.put("Amount",amount);
                                fundTransfer.put("Narration",narration);
                                // The same GUID is sent on every attempt from this screen
                                // instance.
                                fundTransfer.put("GUID",uniqueID);
                                fundTransfer.put("TransactionPassword",transPass);

                                params = new HashMap<>();
                                params.put("Request",fundTransfer.toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The request is sent only when connected; otherwise showSnack has
                            // already told the user.
                            if (checkConnection()){
                                hud.show();
                                execute(Request.Method.POST,requestUrl,params,"fundTran");
                            }

                        }
                        else {
                            editNarration.setError("Enter Narration");
                        }
                    }
                    else {
                        editTransPass.setError("Enter Transaction Password");
                    }
                }

            }
        });
    }

    /**
     * Only emptiness is checked, so text such as "0" reaches the server unchanged.
     */
    private boolean validateAmount(){
        if (TextUtils.isEmpty(amount)){
            editAmount.setError("Amount can't be blank");
            return false;
        }
        return true;
    }

    /**
     * Position 0 is the prompt entry, so choosing it counts as no recipient.
     */
    private boolean validateMobile(){
        if (retailers.getSelectedIndex() == 0){
            Toast.makeText(this, "Select an item from Downline List", Toast.LENGTH_SHORT).show();
            return false;
        }
        else {
            return true;
        }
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

        requestUrl = AppController.domainName;
        // Made here, so the value lasts as long as this activity instance.
        uniqueID = UUID.randomUUID().toString();

        editAmount = (CustomeTextInputEditText) findViewById(R.id.input_amount);
        retailers = (MaterialSpinner) findViewById(R.id.retailers);
        editTransPass = (CustomeTextInputEditText) findViewById(R.id.input_transPass);
        editNarration = (CustomeTextInputEditText) findViewById(R.id.input_narration);
        btn_fundTrans = (FancyButton) findViewById(R.id.btn_fund_trans);

        downlineList = new ArrayList<>();

        prefManager = new PrefManager(getApplicationContext());

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);

        hud.setProgress(90);


        HashMap<String,String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");

        // The downline request body is built with the credentials read just above; both must be
        // loaded before this point.
        try {

            downlineParameter = new JSONObject();
            downlineParameter.put("UserID", UserID);
            downlineParameter.put("Password",Password);
            downlineParameter.put("MethodName","memberdownline");

            params = new HashMap<>();
            params.put("Request",downlineParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Fetched once while binding; if offline, the spinner stays empty and nothing fetches it
        // again later.
        if (checkConnection()){
            hud.show();

            execute(Request.Method.POST,requestUrl,params,"getRetailers");

        }
    }

    @Override
    public void onResponseHandler(String response, String tag) {
        // Dismissed up front, so both tags share one dismissal.
        hud.dismiss();
        Log.d("Response",response);

        switch (tag){

            case "getRetailers":
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Status").equals("0")){
                        JSONArray downlineArray = jsonObject.getJSONArray("data");

                        // The prompt goes into both lists before the loop, so index 0 means
                        // "nothing chosen" in each.
                        retailerName.add("Select Retailer Id");

                        DownlinePojo placeholder = new DownlinePojo();
                        placeholder.setMobile("Select Retailer Id");
                        placeholder.setName("Select Retailer Id");

                        downlineList.add(placeholder);

                        for (int i = 0; i < downlineArray.length();i ++){
                            JSONObject retailerObject = downlineArray.getJSONObject(i);
                            DownlinePojo downlinePojo = new DownlinePojo();
                            downlinePojo.setMobile(retailerObject.getString("Mobile"));
                            downlinePojo.setName(retailerObject.getString("Name"));

                            downlineList.add(downlinePojo);

                            retailerName.add(retailerObject.getString("Name"));
                        }

                        retailers.setItems(retailerName);
                    }
                    else {
                        // A non-zero Status leaves the spinner without items and shows the
                        // server's error text.
                        Snackbar.make(findViewById(R.id.buttonText),jsonObject.getString("Error Description"),Snackbar.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case "fundTran":

                try {
                    // The transfer reply is an array, and only its first element is read.
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    if (jsonObject.getString("Status").equals("0")){
                        Toast.makeText(this, jsonObject.getString("Description"), Toast.LENGTH_SHORT).show();
                        // On success the server's description is shown and the screen closes.
                        finish();
                    }
                    else {
                        // On failure the form is cleared and the spinner reset to the prompt, so
                        // the user must choose and type everything again.
                        editAmount.setText("");
                        retailers.setSelectedIndex(0);
                        editNarration.setText("");
                        editTransPass.setText("");
                        Toast.makeText(this, jsonObject.getString("Error Description"), Toast.LENGTH_SHORT).show();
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
        // The snackbar is anchored to the input_mobile_number view; findViewById must find it in
        // this layout for the message to appear.
        Snackbar.make(findViewById(R.id.input_mobile_number),message,Snackbar.LENGTH_SHORT).show();
    }

    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        if (!isConnected){
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.input_mobile_number), "Device Not ! Connected to Internet", Snackbar.LENGTH_SHORT);
            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkConnection();
                }
            });
        }
    }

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

    /**
     * Kept as a field so onRequestPermissionsResult can read the same contact after the permission
     * prompt.
     */
    private Uri contactData;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case PICK_CONTACT:
                if (resultCode == RESULT_OK) {
                    contactData = intent.getData();
                    int hasReadContactPermission = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_CONTACTS);
                    if (hasReadContactPermission == PackageManager.PERMISSION_GRANTED) {
                        getContact(contactData);

                    }
                    else {
                        // getContact is deferred until the user answers;
                        // onRequestPermissionsResult then uses the stored contactData.
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_CONTACTS},PERMISSIONS_REQUEST_READ_CONTACT);
                    }

                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACT:
                // Read the picked contact once the permission is granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    getContact(contactData);
                }
        }
    }

    /**
     * Reads the picked contact's row, and if HAS_PHONE_NUMBER is "1", queries the phone table by
     * that contact's id and takes the first phone row.
     */
    private void getContact(Uri contactDetails){
        Cursor cur = getContentResolver().query(contactDetails, null, null, null, null);
        if (cur.moveToFirst()) {
            String id = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            if (cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1")) {
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                phones.moveToFirst();
                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Strips a "+91" prefix, hyphens and spaces, so "+91 12-34 56" becomes "123456".
                number = number.replace("+91", "").replace("-","").replace(" ","");
                phones.close();
            }
        }
        // The contact cursor is closed whether or not a phone number was found.
        cur.close();
    }

}
