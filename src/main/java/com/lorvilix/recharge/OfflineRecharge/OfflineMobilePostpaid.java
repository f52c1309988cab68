/*
 * Collects a postpaid mobile number, an operator, an amount and a four-digit transaction password,
 * checks them, and builds a space-separated recharge command that is handed to the device's SMS
 * app, addressed to a fixed number. The recharge button's listener copies the inputs into shared
 * fields, and validateMobile and validateAmount then read those fields, so the fields must be set
 * before the checks run. A tap on the number field's right-hand icon opens the contacts picker.
 * onActivityResult keeps the picked URI, asks for READ_CONTACTS when needed, and it or
 * onRequestPermissionsResult calls getContact to fill in the number. getSIMInfo separately reads
 * rows from a telephony content provider into SimInfo objects.
 */
package com.lorvilix.recharge.OfflineRecharge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Utils.CustomEditText;
import com.lorvilix.recharge.Utils.CustomeTextInputEditText;
import com.lorvilix.recharge.Utils.DrawableClickListener;
import com.lorvilix.recharge.Utils.SimInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class OfflineMobilePostpaid extends Fragment {

    private static final int PERMISSIONS_REQUEST_READ_CONTACT = 1;
    public static final int PICK_CONTACT = 1;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;
    private CustomEditText mobileNumber;
    private CustomeTextInputEditText editAmt, editTPass;
    private MaterialSpinner operator;
    private TextView countryCode;
    private FancyButton btn_recharge;
    /**
     * Holds the picked contact's URI between onActivityResult and the later permission callback,
     * which receives no URI of its own.
     */
    private Uri contactData;
    /**
     * Set by the recharge button's listener on each tap and read afterwards by validateMobile and
     * validateAmount; msg keeps the last command text that was composed.
     */
    private String mobile, amount, tpass, msg;

    /**
     * Spinner labels, where index 0 is a placeholder, so label i pairs with postpaidOperCode[i -
     * 1]. Both arrays must keep the same order, and the code array must stay exactly one entry
     * shorter, or the wrong code is sent or the lookup runs out of bounds.
     */
    String[] postpaidOperatorName = {"Select Operator", "Aircel POSTPAID", "Aircel PostPaid", "Airtel", "BSNL Mobile", "Idea", "LOOP Mobile", "Reliance CDMA",
            "Reliance GSM", "Tata Docomo GSM", "Tata Indicom", "Vodafone bill"};

    String[] postpaidOperCode = {"ACPP", "ACLP", "ATP", "BSP", "IDP", "LMP", "RCP", "RGP", "TDP", "TIP", "VFP"};

    private ArrayList<String> operatorlist = new ArrayList<>();
    String SENT = "SMS_SENT";
    String DELIVERED = "SMS_DELIVERED";

    public OfflineMobilePostpaid() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.offline_mobile_layout, container, false);

        editAmt = (CustomeTextInputEditText) rootView.findViewById(R.id.input_amount);
        editTPass = (CustomeTextInputEditText) rootView.findViewById(R.id.input_tpass);
        operator = (MaterialSpinner) rootView.findViewById(R.id.operator_name);
        countryCode = (TextView) rootView.findViewById(R.id.country_code);
        mobileNumber = (CustomEditText) rootView.findViewById(R.id.input_mobile_number);
        btn_recharge = (FancyButton) rootView.findViewById(R.id.mobilerecharge);

        // The spinner shows the whole label array, placeholder included, so getSelectedIndex lines
        // up with postpaidOperatorName positions.
        operatorlist.clear();
        Collections.addAll(operatorlist, postpaidOperatorName);
        operator.setItems(operatorlist);

        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mobile = mobileNumber.getText().toString().trim();
                amount = editAmt.getText().toString().trim();
                tpass = editTPass.getText().toString().trim();
                int operatorIndex = operator.getSelectedIndex();

                // Checks run in a fixed order and stop at the first failure: number, then
                // operator, then password length, then amount. The number and amount report
                // through the field's error, and the other two report through a Toast.
                if (validateMobile()) {
                    if (operatorIndex != 0) {
                        // Only the trimmed length is tested, so any four characters pass.
                        if (tpass.length() == 4) {
                            if (validateAmount()) {
                                // Shifts past the placeholder: choosing "Airtel" gives index 3,
                                // and postpaidOperCode[2] is "ATP".
                                String selectOper = postpaidOperCode[operatorIndex - 1];
                                // With number 1234567890, amount 500 and password 1234, the text
                                // becomes "DI ATP 1234567890 500 1234", with single spaces between
                                // the fields.
                                msg = "DI " + selectOper + " " + mobile + " " + amount + " " + tpass;
                                sendMessage("9000000000", msg);
                            }
                        } else {
                            Toast.makeText(getActivity(), "Enter 4 digit Transaction Password", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Select Operator", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Only a tap on the right-hand drawable opens the contacts picker; its result comes back
        // to onActivityResult under PICK_CONTACT.
        mobileNumber.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);
                        break;
                    default:
                        break;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {

                    // Stored before any permission request, so the permission callback can still
                    // find the chosen contact.
                    contactData = data.getData();

                    // If READ_CONTACTS is already granted, the number is read at once; otherwise
                    // reading waits for onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {

                        // No explanation needed, we can request the permission.

                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                PERMISSIONS_REQUEST_READ_CONTACT);
                    } else {
                        getContact(contactData);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACT:
                // If request is cancelled, the result arrays are empty.
                if (requestCode == PERMISSIONS_REQUEST_READ_CONTACT) {

                    // Reads the contact only when the single requested permission was granted; a
                    // denial leaves the number field unchanged.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getContact(contactData);
                    }

                }
                break;
        }
    }

    /**
     * Queries the picked contact and, when its HAS_PHONE_NUMBER value is "1", queries the phone
     * table for rows with that contact's _ID. Only the first row is used, so the contact's other
     * numbers are ignored.
     */
    private void getContact(Uri contactUri) {

        String number = null;

        // Getting Cursor object from query
        Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);

        if (cursor.moveToFirst()) {
            String contactId =
                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasPhone =
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            if (hasPhone.equalsIgnoreCase("1")) {

                Cursor phones = getActivity().getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{contactId}, null);
                phones.moveToFirst();

                // "data1" holds the phone number. "+91", dashes and spaces are removed, so "+91
                // 12345-67890" becomes "1234567890".
                number =
                        phones.getString(phones.getColumnIndex("data1")).replace("+91", "").replace("-", "").replace(" ", "");
                mobileNumber.setText(number.trim());
                phones.close();
            }
        }
        cursor.close();
    }

    /**
     * Opens an SMS app with the recipient and body already filled in, through an smsto: URI and
     * the sms_body extra; the message goes out only if the user sends it there.
     */
    public void sendMessage(String mobileNo, String msg) {
        Uri uri = Uri.parse("smsto:"+mobileNo);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", msg);
        startActivity(intent);
    }

    protected void sendSMSMessage() {
    }

    /**
     * Rejects an empty string or one that PhoneNumberUtils.isGlobalPhoneNumber refuses; it makes
     * no length or country check, and it shows the error on the number field.
     */
    private boolean validateMobile() {
        if (!TextUtils.isEmpty(mobile)) {
            if (PhoneNumberUtils.isGlobalPhoneNumber(mobile)) {
                return true;
            }
        }
        mobileNumber.setError("Not a Valid Mobile Number");
        return false;
    }

    /**
     * Tests only for emptiness; any non-blank text, numeric or not, is accepted.
     */
    private boolean validateAmount() {
        if (!TextUtils.isEmpty(amount)) {
            return true;
        }
        editAmt.setError("Amount can't be blank");
        return false;
    }

    /**
     * Reads every row of the telephony siminfo provider into a SimInfo built from the _id,
     * display_name, icc_id and slot columns, and logs each one. No rows give an empty list, and
     * the cursor is closed before returning.
     */
    public static List<SimInfo> getSIMInfo(Context context) {
        List<SimInfo> simInfoList = new ArrayList<SimInfo>();
        final Uri SIMINFO_URI = Uri.parse("content://telephony/siminfo/");

        // ID
        final String ID = "_id"; // pk id
        // ICC_ID
        final String ICC_ID = "icc_id";
        // DISPLAY_NAME
        final String DISPLAY_NAME = "display_name";
        // SLOT
        final String SLOT = "slot"; // 0,1

        String iccId = "";
        Cursor simCursor = context.getContentResolver().query(SIMINFO_URI, null, null, null, null);
        if (simCursor.moveToFirst()) {
            do {
                int sim_id = simCursor.getInt(simCursor.getColumnIndex(ID));
                int slot = simCursor.getInt(simCursor.getColumnIndex(SLOT));
                String display_name = simCursor.getString(simCursor.getColumnIndex(DISPLAY_NAME));
                iccId = simCursor.getString(simCursor.getColumnIndex(ICC_ID));

                // The constructor takes id, display name, ICC id and slot in that order, which
                // differs from the order in which the column names are declared above.
                SimInfo simInfo = new SimInfo(sim_id, display_name, iccId, slot);
                android.util.Log.d("api_pas_sim_info", simInfo.toString());

                simInfoList.add(simInfo);
            } while (simCursor.moveToNext());
        }
        simCursor.close();
        return simInfoList;
    }// End getSIMInfo

    public void sendSMS(String phoneNumber, String message) {
    }


}
