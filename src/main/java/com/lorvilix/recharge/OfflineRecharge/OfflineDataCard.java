/*
 * Builds a data-card recharge SMS from a card number, a chosen operator, an amount and a
 * 4-character transaction password, and opens a messaging app addressed to the fixed number in the
 * click handler. The spinner lists operatorName, whose first entry is a prompt, and the selected
 * index picks a short code from operCode. The click handler copies the trimmed inputs into fields
 * before the validators read them. It builds the message only after the number, operator,
 * password-length and amount checks all pass, in that order.
 */
package com.lorvilix.recharge.OfflineRecharge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Utils.CustomeTextInputEditText;

import java.util.ArrayList;
import java.util.Collections;

import mehdi.sakout.fancybuttons.FancyButton;

public class OfflineDataCard extends Fragment {
    private MaterialSpinner operator;
    private CustomeTextInputEditText editDataCardNo, editTPass;
    private CustomeTextInputEditText editRechargeAmt;
    private FancyButton btn_recharge;

    private String dataCardNo, amount, tpass, msg;
    /**
     * Eight names pair with seven codes: name n maps to operCode[n - 1], and name 0 is only a
     * prompt.
     */
    String[] operatorName = {"Select Operator", "MTS Mblaze", "MTS Mbrowse", "Reliance NetConnect 1X",
            "Reliance NetConnect 3G","Reliance NetConnect+","Tata Photon Whiz","Tata Photon+"};
    String[] operCode = {"MTM", "MTW", "RN", "RNG", "RNC","TPW","TPP"};
    private ArrayList<String> operatorlist=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.offline_datacard_layout,container,false);

        operator = (MaterialSpinner) view.findViewById(R.id.operator_name);
        editDataCardNo = (CustomeTextInputEditText) view.findViewById(R.id.input_datacard_number);
        editRechargeAmt = (CustomeTextInputEditText) view.findViewById(R.id.input_amount);
        editTPass = (CustomeTextInputEditText) view.findViewById(R.id.input_tpass);
        btn_recharge = (FancyButton) view.findViewById(R.id.datacardrecharge);

        Collections.addAll(operatorlist, operatorName);
        operator.setItems(operatorlist);

        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCardNo = editDataCardNo.getText().toString().trim();
                amount = editRechargeAmt.getText().toString().trim();
                tpass = editTPass.getText().toString().trim();

                // The selection is read on each click. Index 0 means no operator has been chosen.
                int i = operator.getSelectedIndex();

                // Despite its name, validateMobile checks the data-card number here. A failure
                // sets that field's error and no toast appears.
                if (validateMobile()) {
                    // Rejecting index 0 keeps i - 1 within operCode below.
                    if (i != 0) {
                        // Only the length is tested, so any four characters pass.
                        if (tpass.length()==4){
                            if (validateAmount()){
                                // For example, index 3 gives operCode[2], "RN", and the body "DI
                                // RN <card> <amount> <password>", with the same "DI" prefix as the
                                // DTH screen.
                                String code = operCode[i - 1];
                                msg = "DI "+code+" "+dataCardNo+" "+amount+" "+tpass;
                                sendMessage("5550000000",msg);
                            }
                        }
                        else {
                            Toast.makeText(getActivity(),"Enter 4 digit Transaction Password",Toast.LENGTH_SHORT).show();
                        }

                    }
                    else {
                        Toast.makeText(getActivity(),"Select Operator",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        return view;
    }

    private boolean validateAmount() {
        // An empty amount sets an error on its field. Any non-empty text passes.
        if (!TextUtils.isEmpty(amount)) {
            return true;
        } else {
            editRechargeAmt.setError("Amount can't be blank");
        }
        return false;
    }

    private boolean validateMobile() {
        // The number must be non-empty and accepted by PhoneNumberUtils.isGlobalPhoneNumber.
        if (!TextUtils.isEmpty(dataCardNo) && PhoneNumberUtils.isGlobalPhoneNumber(dataCardNo)) {
            return true;
        } else {
            editDataCardNo.setError("Not a Valid Mobile Number");
        }
        return false;
    }

    public void sendMessage(String number, String msg){
        // ACTION_SENDTO with an smsto: URI opens a messaging app with the body prefilled, and the
        // user sends the message from there.
        Uri uri = Uri.parse("smsto:" + number);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", msg);
        startActivity(it);
    }
}
