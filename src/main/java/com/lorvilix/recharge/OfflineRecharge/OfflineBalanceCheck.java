/*
 * Shows the balance text held in AppController.msg and, when the button is pressed, opens a
 * messaging app with a balance-check request addressed to AppController.smsNumber. The text is set
 * when the view is built and set again in onResume.
 */
package com.lorvilix.recharge.OfflineRecharge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class OfflineBalanceCheck extends Fragment {

    private FancyButton btnBalCheck;
    private TextView balanceAmt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.balance_check_layout,container,false);

        btnBalCheck=(FancyButton)view.findViewById(R.id.checkBalance);
        balanceAmt =(TextView) view.findViewById(R.id.balanceAmount);
        balanceAmt.setText(AppController.msg);

        btnBalCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The body is the shared long code followed by " CB". The user types nothing here,
                // so no input is checked.
                String msg=AppController.longcode+" CB";
                sendMessage(AppController.smsNumber,msg);
            }
        });

        return view;
    }

    public void sendMessage(String number, String msg){
        // ACTION_SENDTO with an smsto: URI opens a messaging app with the recipient and the
        // "sms_body" text filled in. The message goes out only if the user sends it from there.
        Uri uri = Uri.parse("smsto:" + number);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", msg);
        startActivity(it);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the shared static text again so that a change made elsewhere while this fragment
        // was off screen shows when it returns.
        balanceAmt.setText(AppController.msg);
    }
}
