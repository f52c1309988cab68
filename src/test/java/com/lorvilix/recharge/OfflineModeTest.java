/*
 * Exercises the offline mode screen, whose ViewPager tabs compose SMS commands for the user to
 * send. The helpers reach a tab's fragment view through the pager's adapter, fill its fields,
 * click its button and check the ACTION_SENDTO intent for recipient and body. Other tests cover
 * the four-digit transaction password, contact picking when READ_CONTACTS is granted only after
 * the pick, tabs whose views are made again, and an incoming SMS reply reaching the balance tab.
 * receiveSms builds a raw SMS-DELIVER PDU, so the app's receiver gets the same broadcast shape the
 * system sends.
 */
package com.lorvilix.recharge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.lorvilix.recharge.Adapter.ViewPagerAdapter;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.OfflineRecharge.OfflineModeActivity;
import com.lorvilix.recharge.Utils.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OfflineModeTest extends AppCase {

    private static View tab(OfflineModeActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The tests rely on getView being non-null here, so each position they use must already
        // have its view created by the pager.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Fills a tab's number, amount and transaction password, and picks the operator unless it is -1. */
    private static View fill(View tab, int numberId, int operator, String number, String amount, String tpass) {
        // A negative operator skips the spinner, as on the balance-transfer tab, which has none to
        // pick.
        if (operator >= 0) {
            ((MaterialSpinner) tab.findViewById(R.id.operator_name)).setSelectedIndex(operator);
        }
        ((TextView) tab.findViewById(numberId)).setText(number);
        ((TextView) tab.findViewById(R.id.input_amount)).setText(amount);
        ((TextView) tab.findViewById(R.id.input_tpass)).setText(tpass);
        return tab;
    }

    private static void assertSms(OfflineModeActivity activity, View tab, int button, String number, String body) {
        tab.findViewById(button).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // the one its click started.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The recipient travels in the smsto: data URI and the message text in the sms_body extra.
        assertEquals("smsto:" + number, sms.getDataString());
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    // A phone's height: on Robolectric's default small screen the service tiles leave the menu no room.
    @Test
    public void dashboardMenuOpensOfflineRecharge() {
        logIn(100);
        tapOnDashboard("Offline Recharge", OfflineModeActivity.class);
    }

    @Test
    public void eachTabsButtonOpensTheSmsAppWithItsMessage() {
        OfflineModeActivity activity = Robolectric.setupActivity(OfflineModeActivity.class);
        // The prepaid, balance, transfer and history commands go to AppController.smsNumber. The
        // postpaid, data card and DTH commands are expected at the fixed numbers written below.
        String smsNumber = AppController.smsNumber;

        // Prepaid: "Airtel" is item 2 of the spinner, code AT.
        View tab = fill(tab(activity, 0), R.id.input_mobile_number, 2, "9876543210", "500", "1234");
        assertSms(activity, tab, R.id.mobilerecharge, smsNumber, "MN AT 9876543210 500 1234");
        // Postpaid: "Airtel" is item 3, code ATP.
        tab = fill(tab(activity, 1), R.id.input_mobile_number, 3, "9876543210", "499", "1234");
        assertSms(activity, tab, R.id.mobilerecharge, "9000000000", "DI ATP 9876543210 499 1234");
        // The data card tab has its own number field and button. Spinner item 1 is expected to
        // give code MTM.
        tab = fill(tab(activity, 2), R.id.input_datacard_number, 1, "9123456789", "199", "1234");
        assertSms(activity, tab, R.id.datacardrecharge, "5550000000", "DI MTM 9123456789 199 1234");
        // DTH: spinner item 5 is expected to give code TSD.
        tab = fill(tab(activity, 3), R.id.input_dth_number, 5, "1234567890", "300", "1234");
        assertSms(activity, tab, R.id.dthrecharge, "5550000000", "DI TSD 1234567890 300 1234");
        // The balance-check tab takes no input, so its command is just "MN CB".
        assertSms(activity, tab(activity, 4), R.id.checkBalance, smsNumber, "MN CB");
        // Balance transfer has no operator, so its command carries only the number, amount and
        // password.
        tab = fill(tab(activity, 5), R.id.input_mobile_number, -1, "9123456780", "100", "1234");
        assertSms(activity, tab, R.id.balanceTransfer, smsNumber, "MN TF 9123456780 100 1234");
        // The history tab also needs no input.
        assertSms(activity, tab(activity, 6), R.id.transactions, smsNumber, "MN LAST");
    }

    @Test
    public void transactionPasswordNotFourLongIsRefused() {
        OfflineModeActivity activity = Robolectric.setupActivity(OfflineModeActivity.class);
        // A three-digit password, one short of the four required.
        View tab = fill(tab(activity, 0), R.id.input_mobile_number, 2, "9876543210", "500", "123");
        tab.findViewById(R.id.mobilerecharge).performClick();
        assertEquals("Enter 4 digit Transaction Password", ShadowToast.getTextOfLatestToast());
        // No SMS intent may start once the password is refused.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void grantingContactsAfterAPickFillsTheNumber() {
        // Reuses the provider from MobileRechargeTest, where contact 7 has the number +91
        // 98220-12345.
        Robolectric.setupContentProvider(MobileRechargeTest.Contacts.class, ContactsContract.AUTHORITY);
        for (int position : new int[]{0, 1, 5}) {   // prepaid, postpaid, balance transfer
            // Permission is denied again at the start of each round, because the previous round
            // granted it.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
            OfflineModeActivity activity = Robolectric.setupActivity(OfflineModeActivity.class);
            TextView number = (TextView) tab(activity, position).findViewById(R.id.input_mobile_number);
            number.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, number.getWidth() - 1, 1, 0));
            // The pick result arrives while READ_CONTACTS is still denied, so the screen must ask
            // for the permission instead of reading the contact.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
            // The last request carries the request code the screen chose.
            // onRequestPermissionsResult must get that code back to recognise the answer.
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
            // Calling the callback directly plays the user's grant. The number must then be filled
            // from the pick made earlier.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // The provider's number, without the country code and separators.
            assertEquals("9822012345", number.getText().toString());
        }
    }

    @Test
    public void aTabWhoseViewIsMadeAgainListsEachOperatorOnce() {
        OfflineModeActivity activity = Robolectric.setupActivity(OfflineModeActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        for (int position : new int[]{0, 1}) {
            Fragment tab = ((ViewPagerAdapter) pager.getAdapter()).getItem(position);
            // Detaching and re-attaching a fragment destroys and recreates its view, so the code
            // that fills the operator spinner runs a second time.
            activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        }
        // Each operator must appear once, so the lists must still hold exactly 28 entries on the
        // prepaid tab and 12 on the postpaid tab.
        assertEquals(28, ((MaterialSpinner) tab(activity, 0).findViewById(R.id.operator_name)).getItems().size());
        assertEquals(12, ((MaterialSpinner) tab(activity, 1).findViewById(R.id.operator_name)).getItems().size());
    }

    @Test
    public void balanceReplyFromTheServiceShowsOnBalanceCheck() {
        // Resetting the shared message keeps an earlier test's value from passing the check below.
        AppController.msg = null;
        receiveSms(Config.SMS_ORIGIN, "Your balance is Rs 250.50");
        // A message from any other sender must be ignored, so msg keeps the service's reply.
        receiveSms("VM-OTHERS", "Buy one get one free");
        assertEquals("Your balance is Rs 250.50", AppController.msg);

        // The activity is created after the reply arrived, and its balance tab is expected to show
        // the stored reply.
        OfflineModeActivity activity = Robolectric.setupActivity(OfflineModeActivity.class);
        TextView balance = (TextView) tab(activity, 4).findViewById(R.id.balanceAmount);
        assertEquals("Your balance is Rs 250.50", balance.getText().toString());
    }

    /** Broadcasts an SMS as the system does, with one SMS-DELIVER PDU from an alphanumeric sender. */
    private static void receiveSms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);                                  // no service centre address
        pdu.write(0x04);                               // SMS-DELIVER
        // For example, a 9-character sender takes 63 bits: (63 + 3) / 4 = 16 semi-octets, which is
        // the 8 bytes gsm7 returns, (63 + 7) / 8.
        pdu.write((sender.length() * 7 + 3) / 4);      // address length in semi-octets
        pdu.write(0xD0);                               // alphanumeric address
        byte[] address = gsm7(sender);
        pdu.write(address, 0, address.length);
        pdu.write(0);                                  // protocol identifier
        pdu.write(0);                                  // GSM 7-bit text
        pdu.write(new byte[]{0x52, 0x10, 0x10, 0, 0, 0, 0}, 0, 7);
        // For 7-bit text the user-data length counts characters, not bytes.
        pdu.write(body.length());
        byte[] text = gsm7(body);
        pdu.write(text, 0, text.length);
        // The pdus extra holds an array of byte arrays, one per PDU.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()});
        context().sendBroadcast(intent);
        // Idling the main looper delivers the broadcast before the caller checks
        // AppController.msg.
        ShadowLooper.idleMainLooper();
    }

    /** Packs text in the GSM 7-bit alphabet, which matches ASCII for letters, digits, space, '-' and '.'. */
    private static byte[] gsm7(String text) {
        // Rounds up to whole bytes. For example, 4 characters take 28 bits, so (28 + 7) / 8 = 4
        // bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit i * 7. Its low bits go into byte bit / 8, shifted up by
            // bit % 8, and the compound |= narrows to byte, dropping anything past bit 7.
            int bit = i * 7, c = text.charAt(i);
            packed[bit / 8] |= c << (bit % 8);
            // From an offset above 1 the 7 bits spill into the next byte. For example, character 2
            // starts at bit 14, offset 6, so its top 5 bits go into byte 2 as c >> 2.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= c >> (8 - bit % 8);
            }
        }
        return packed;
    }
}
