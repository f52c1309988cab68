/*
 * Single-button fragment that opens an SMS app prefilled with AppController.longcode followed by "
 * LAST", addressed to AppController.smsNumber; the user still has to send it there.
 */
package com.lorvilix.recharge.OfflineRecharge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class OfflineTransactions extends Fragment {

    private FancyButton btn_trans;

    public OfflineTransactions() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.offline_last_trans, container, false);

        btn_trans = (FancyButton) rootView.findViewById(R.id.transactions);

        btn_trans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The command is the prefix and the word LAST joined by one space, with no other
                // fields.
                String msg = AppController.longcode + " LAST";
                sendMessage(AppController.smsNumber, msg);
            }
        });

        return rootView;
    }

    public void sendMessage(String mobileNo, String msg) {
        Uri uri = Uri.parse("smsto:"+mobileNo);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", msg);
        startActivity(intent);
    }
}
