/*
 * Builds a balance-transfer SMS from a mobile number, an amount and a 4-character transaction
 * password, then opens a messaging app addressed to AppController.smsNumber. The click handler
 * copies the trimmed inputs into fields, and validateMobile and validateAmount read those fields,
 * so the fields must be assigned first. The number can also come from the contacts picker. The
 * right-hand drawable starts the picker and onActivityResult keeps the chosen URI in contactData.
 * getContact then reads it at once, or later if onRequestPermissionsResult reports that
 * READ_CONTACTS was granted.
 */
package com.lorvilix.recharge.OfflineRecharge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Utils.CustomEditText;
import com.lorvilix.recharge.Utils.DrawableClickListener;

import mehdi.sakout.fancybuttons.FancyButton;

public class OfflineBalanceTransfer extends Fragment {

    /**
     * Both request codes are 1. They do not clash because the pick result comes back through
     * onActivityResult and the permission result through onRequestPermissionsResult.
     */
    public static final int PICK_CONTACT = 1;
    private static final int PERMISSIONS_REQUEST_READ_CONTACT = 1;
    private FancyButton btnBalTransfer;
    private TextInputEditText editAmt, editTPass;
    private CustomEditText mobileNumber;
    /**
     * Inputs are captured fresh on each click. The validators read these fields, not the views.
     */
    private String mobile, amount, tpass;
    /**
     * Keeps the picked contact's URI across the permission request, so getContact can still use it
     * once the grant arrives.
     */
    private Uri contactData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.offline_bal_transfer,container,false);

        btnBalTransfer=(FancyButton)view.findViewById(R.id.balanceTransfer);
        editAmt=(TextInputEditText)view.findViewById(R.id.input_amount);
        editTPass=(TextInputEditText)view.findViewById(R.id.input_tpass);
         mobileNumber = (CustomEditText) view.findViewById(R.id.input_mobile_number);

        btnBalTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mobile=mobileNumber.getText().toString().trim();
                amount=editAmt.getText().toString().trim();
                tpass=editTPass.getText().toString().trim();

                // The checks run in the order mobile, password length, amount, and stop at the
                // first failure. Only the password check shows a toast; the other two set an error
                // on their own field.
                if (validateMobile()) {
                    // Only the length is tested, so any four characters pass.
                    if (tpass.length()==4){
                        if(validateAmount()){
                            // With mobile 9000000000, amount 100 and password 1234, the body is
                            // the long code followed by " TF 9000000000 100 1234".
                            String msg=AppController.longcode+" TF "+mobile+" "+amount+" "+tpass;
                            sendMessage(AppController.smsNumber,msg);
                        }
                    }
                    else {
                        Toast.makeText(getActivity(),"Enter 4 digit Transaction Password",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        mobileNumber.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    // Only a tap on the right drawable opens the picker. Taps on any other
                    // drawable position do nothing.
                    case RIGHT:
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);
                        break;
                    default:
                        break;
                }
            }

        });

        return view;
    }

    private boolean validateAmount() {
        // Only emptiness is checked. The amount's format and value are passed on exactly as typed.
        if (!TextUtils.isEmpty(amount)) {
            return true;
        } else {
            editAmt.setError("Amount can't be blank");
        }
        return false;
    }

    private boolean validateMobile() {
        // An empty string fails, and so does any text that PhoneNumberUtils.isGlobalPhoneNumber
        // rejects. Both cases set the field's error.
        if (!TextUtils.isEmpty(mobile) && PhoneNumberUtils.isGlobalPhoneNumber(mobile)) {
            return true;
        } else {
            mobileNumber.setError("Not a Valid Mobile Number");
        }
        return false;
    }

    public void sendMessage(String number, String msg){
        Uri uri = Uri.parse("smsto:" + number);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", msg);
        startActivity(it);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case (PICK_CONTACT):
                // A cancelled pick leaves the number field and contactData untouched.
                if (resultCode == Activity.RESULT_OK) {
                    contactData = data.getData();
                    int hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
                    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[] {Manifest.permission.READ_CONTACTS},PERMISSIONS_REQUEST_READ_CONTACT);
                    } else {
                        getContact(contactData);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACT:
                if(requestCode ==  PERMISSIONS_REQUEST_READ_CONTACT){
                    // If the grant is denied or the result array is empty, the picked contact is
                    // simply not read.
                    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        getContact(contactData);
                    }
                }
                break;
        }
    }

    //    Method to get contact from contact picker
    private void getContact(Uri contactData) {

        // The first query reads the contact row for its _ID and HAS_PHONE_NUMBER. A second query
        // on the phone table, filtered by that ID, supplies the number, and only its first row is
        // used.
        Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
        if (c.moveToFirst()) {
            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            if (hasPhone.equalsIgnoreCase("1")) {
                Cursor phones = getActivity().getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                phones.moveToFirst();
               String cNumber = phones.getString(phones.getColumnIndex("data1"));

                // Removes every "+91", dash and space before filling the field. For example, "+91
                // 98-765" becomes "98765".
                mobileNumber.setText(cNumber.replace("+91","").replace("-","")
                        .replace(" ","").trim());
                phones.close();
            }

        }
        c.close();
    }
}
