/*
 * Collects a prepaid mobile number, an operator, an amount and a four-digit transaction password,
 * validates them, and opens an SMS app prefilled with a recharge command. Both the command prefix
 * and the recipient come from AppController. The button listener writes the trimmed inputs into
 * fields that validateMobile and validateAmount read afterwards. The contact-pick flow runs from
 * the number field's right icon through onActivityResult, and through onRequestPermissionsResult
 * when READ_CONTACTS must first be granted, ending in getContact, which writes the number back
 * into the field. getSIMInfo lists SIM rows from a telephony content provider as SimInfo objects.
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
import android.support.design.widget.TextInputEditText;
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
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Utils.CustomEditText;
import com.lorvilix.recharge.Utils.DrawableClickListener;
import com.lorvilix.recharge.Utils.SimInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class OfflineMobilePrepaid extends Fragment {

    private static final int PERMISSIONS_REQUEST_READ_CONTACT = 1;
    public static final int PICK_CONTACT = 1;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;
    private CustomEditText mobileNumber;
    private TextInputEditText editAmt, editTPass;
    private MaterialSpinner operator;
    private TextView countryCode;
    private FancyButton btn_recharge;
    /**
     * Carries the picked contact URI across the READ_CONTACTS request, because the permission
     * callback is given no URI.
     */
    private Uri contactData;
    /**
     * Refilled from the views on every button tap before the validators, which read them instead
     * of the views, are called.
     */
    private String mobile, amount, tpass, msg;
    String SENT = "SMS_SENT";
    String DELIVERED = "SMS_DELIVERED";

    /**
     * Index 0 is a placeholder, and the 27 labels after it match the 27 entries of operCode by
     * position. Inserting or reordering in one array without the other sends the wrong operator
     * code.
     */
    String[] operatorName = {"Select Operator", "Aircel", "Airtel", "BSNL 3G", "BSNL Recharge", "BSNL Special (STV)",
            "BSNL TopUp", "Idea", "Loop Mobile", "MTNL DELHI", "MTNL DELHI SPECIAL", "MTNL MUMBAI", "MTNL MUMBAI SPECIAL",
            "MTNL Top Up", "MTS", "Reliance CDMA", "Reliance GSM", "S Tel", "Tata Docomo", "Tata Docomo Special", "Tata Indicom", "Telenor",
            "Telenor Special", "Videocon", "Videocon Special", "Virgin CDMA", "Virgin GSM", "Vodafone"
    };

    String[] operCode = {"AC", "AT", "BSG", "BSV", "BSS", "BSNL", "ID", "LM", "MD", "MDS", "MM", "MMS", "MTT", "MTS",
            "RC", "RG", "ST", "TD", "TDS", "TI", "UN", "UNS", "VD", "VDS", "VC", "VG", "VF"
    };

    private ArrayList<String> operatorlist = new ArrayList<>();


    public OfflineMobilePrepaid() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.offline_mobile_layout, container, false);

        editAmt = (TextInputEditText) rootView.findViewById(R.id.input_amount);
        editTPass = (TextInputEditText) rootView.findViewById(R.id.input_tpass);
        operator = (MaterialSpinner) rootView.findViewById(R.id.operator_name);
        countryCode = (TextView) rootView.findViewById(R.id.country_code);
        mobileNumber = (CustomEditText) rootView.findViewById(R.id.input_mobile_number);
        btn_recharge = (FancyButton) rootView.findViewById(R.id.mobilerecharge);

        // The placeholder is added too, so the spinner's selected index equals the position in
        // operatorName.
        operatorlist.clear();
        Collections.addAll(operatorlist, operatorName);
        operator.setItems(operatorlist);

        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mobile = mobileNumber.getText().toString().trim();
                amount = editAmt.getText().toString().trim();
                tpass = editTPass.getText().toString().trim();
                int operatorIndex = operator.getSelectedIndex();

                // Stops at the first failing check, in this order: number, operator, password
                // length, amount. Errors for the number and the amount appear on their fields, and
                // the others appear as Toasts.
                if (validateMobile()) {
                    if (operatorIndex != 0) {
                        // Any four characters pass; only the trimmed length is compared.
                        if (tpass.length() == 4) {
                            if (validateAmount()) {
                                // Subtracting one skips the placeholder: "Airtel" at index 2 maps
                                // to operCode[1], "AT".
                                String selectOper = operCode[operatorIndex - 1];
                                // Single spaces separate the parts. For example, number
                                // 1234567890, amount 500 and password 1234 give longcode followed
                                // by " AT 1234567890 500 1234".
                                msg = AppController.longcode + " " + selectOper + " " + mobile + " " + amount + " " + tpass;
                                sendMessage(AppController.smsNumber, msg);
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

        // Taps on the other drawables are ignored; the right one starts the contacts picker, whose
        // result returns under PICK_CONTACT.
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

                    // Saved before the permission check so the deferred read in
                    // onRequestPermissionsResult has the same contact.
                    contactData = data.getData();

                    // Reads immediately when READ_CONTACTS is held; otherwise the read happens
                    // only after the user grants it.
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

                    // An empty array or a denial skips the read, and the number field keeps its
                    // current text.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getContact(contactData);
                    }

                }
                break;
        }
    }

    /**
     * Loads the picked contact's _ID and HAS_PHONE_NUMBER value; only when that value is "1" does
     * it look up that contact's phone rows and use the first row's number.
     */
    private void getContact(Uri contactUri) {

        String number = null;

        // Getting Cursor object from query
        Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);

        if (cursor.moveToFirst()) {
            String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            if (hasPhone.equalsIgnoreCase("1")) {

                Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{contactId}, null);
                phones.moveToFirst();

                // Takes the "data1" number column and strips "+91", dashes and spaces, so "+91
                // 12345-67890" is entered as "1234567890".
                number = phones.getString(phones.getColumnIndex("data1")).replace("+91", "").replace("-", "").replace(" ", "");
                mobileNumber.setText(number.trim());
                phones.close();
            }
        }
        cursor.close();
    }

    /**
     * Launches an SMS app through ACTION_SENDTO with an smsto: URI and an sms_body extra, so the
     * user sees the prefilled text and decides whether to send it.
     */
    public void sendMessage(String mobileNo, String msg) {
        Uri uri = Uri.parse("smsto:" + mobileNo);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", msg);
        startActivity(intent);
    }

    protected void sendSMSMessage() {
    }

    /**
     * Accepts only non-empty text that PhoneNumberUtils.isGlobalPhoneNumber allows; on failure it
     * sets the error message on the number field.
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
     * Only a blank amount is refused; the text is not parsed as a number.
     */
    private boolean validateAmount() {
        if (!TextUtils.isEmpty(amount)) {
            return true;
        }
        editAmt.setError("Amount can't be blank");
        return false;
    }

    /**
     * Walks every row of the telephony siminfo provider, turns its _id, slot, display_name and
     * icc_id values into a SimInfo, logs it, and adds it to the list. It returns an empty list
     * when there are no rows, and it closes the cursor first.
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

                // Arguments go in the order id, display name, ICC id, slot.
                SimInfo simInfo = new SimInfo(sim_id, display_name, iccId, slot);
                Log.d("api_pas_sim_info", simInfo.toString());

                simInfoList.add(simInfo);
            } while (simCursor.moveToNext());
        }
        simCursor.close();
        return simInfoList;
    }// End getSIMInfo

    public void sendSMS(String phoneNumber, String message) {
    }

}
