package com.lorvilix.recharge.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Utils.Config;

/**
 * Told of each incoming SMS by the system; keeps the text of one from the service's sender
 * (Config.SMS_ORIGIN) in AppController.msg, which the offline Balance Check tab shows.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || bundle.get("pdus") == null) {
            return;
        }
        // A long reply comes in several parts, one PDU each.
        StringBuilder body = new StringBuilder();
        for (Object pdu : (Object[]) bundle.get("pdus")) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
            if (Config.SMS_ORIGIN.equals(sms.getDisplayOriginatingAddress())) {
                body.append(sms.getMessageBody());
            }
        }
        if (body.length() > 0) {
            AppController.msg = body.toString();
        }
    }
}
