/*
 * Builds a DTH recharge SMS from a card number, a chosen operator, an amount and a 4-character
 * transaction password, and opens a messaging app addressed to the fixed number in the click
 * handler. The spinner shows operatorName, whose first entry is a prompt, and the selected index
 * is mapped to a short code in operCode. The checks run in a fixed order inside the click handler,
 * and the message is built only when all of them pass.
 */
package com.lorvilix.recharge.OfflineRecharge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class OfflineDTH extends Fragment {

    private MaterialSpinner operator;
    private CustomeTextInputEditText editDthNo, editTPass;
    private CustomeTextInputEditText editRechargeAmt;
    private FancyButton btn_recharge;

    private String dthNo, amount, tpass, msg;
    /**
     * Entry 0 is the prompt, so this array is one longer than operCode, and entry n pairs with
     * operCode[n - 1].
     */
    String[] operatorName = {"Select Operator", "Airtel", "Dish TV", "reliance Digital","Sun",
            "Tata Sky","Videocon DTH"};
    /**
     * Each code becomes the second word of the message body.
     */
    String[] operCode = {"ATD", "DTD", "BTD", "SD", "TSD", "VDD"};
    private ArrayList<String> operatorlist=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.offline_dth_layout,container,false);

        operator = (MaterialSpinner) view.findViewById(R.id.operator_name);
        editDthNo = (CustomeTextInputEditText) view.findViewById(R.id.input_dth_number);
        editTPass = (CustomeTextInputEditText) view.findViewById(R.id.input_tpass);
        editRechargeAmt = (CustomeTextInputEditText) view.findViewById(R.id.input_amount);
        btn_recharge = (FancyButton) view.findViewById(R.id.dthrecharge);

        Collections.addAll(operatorlist, operatorName);
        operator.setItems(operatorlist);

        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dthNo = editDthNo.getText().toString().trim();
                amount = editRechargeAmt.getText().toString().trim();
                tpass = editTPass.getText().toString().trim();

                // The spinner index is read on each click, so the message always uses the current
                // selection.
                int i = operator.getSelectedIndex();

                // The checks run in the order card number, operator, password length, amount, and
                // the first failure stops the chain. The number and amount failures set a field
                // error, while the other two show a toast.
                if (validateDthNumber()) {
                    // Index 0 is the prompt. Rejecting it keeps i - 1 from going negative below.
                    if (i != 0) {
                        if (tpass.length()==4){

                            if (validateAmount()){
                                // For example, index 5 gives operCode[4], "TSD", and the body "DI
                                // TSD <card> <amount> <password>".
                                String code = operCode[i - 1];
                                msg = "DI "+code+" "+dthNo+" "+amount+" "+tpass;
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
        // Only emptiness is checked; the amount is passed on as typed.
        if (!TextUtils.isEmpty(amount)) {
            return true;
        } else {
            editRechargeAmt.setError("Amount can't be blank");
        }
        return false;
    }

    private boolean validateDthNumber() {
        // The card number is checked with the phone-number rule, so it must be non-empty and
        // accepted by isGlobalPhoneNumber.
        if (!TextUtils.isEmpty(dthNo) && PhoneNumberUtils.isGlobalPhoneNumber(dthNo)) {
            return true;
        } else {
            editDthNo.setError("Enter Valid DTH Card number");
        }
        return false;
    }

    public void sendMessage(String number, String msg){
        // Opens a messaging app with the recipient and body filled in. The user still sends the
        // message.
        Uri uri = Uri.parse("smsto:" + number);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", msg);
        startActivity(it);
    }
}
