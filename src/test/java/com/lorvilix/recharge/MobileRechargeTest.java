/*
 * Drives the mobile recharge screen end to end under Robolectric. Each test logs in through the
 * shared AppCase helpers, opens MobileActivity from a dashboard tile and acts on its views, while
 * the server object's records of balances, recharges and calls show what reached it. Results are
 * checked on screen (operator label, snackbar, toast, visibility) and in those records. The app
 * answers asynchronously, so each later state is waited for with await rather than asserted at
 * once. The nested Contacts provider answers contact queries, so the contact-picking path can run
 * without a contacts app.
 */
package com.lorvilix.recharge;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilix.recharge.Activity.MainActivity;
import com.lorvilix.recharge.Activity.MobileActivity;
import com.lorvilix.recharge.Activity.SelectCityLocation;
import com.lorvilix.recharge.Controller.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stub.RechargeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MobileRechargeTest extends AppCase {

    /** Logs in, opens the dashboard, waits for its circles and taps the tile (0 prepaid, 1 postpaid). */
    private MobileActivity open(int tile, String plan) {
        logIn(0);
        // Clearing the shared circle list first makes the await below meaningful. It passes only
        // once MainActivity has loaded circles afresh, not on circles left by an earlier test.
        AppController.circleListClass.clear();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        await(() -> !AppController.circleListClass.isEmpty());
        ((RecyclerView) main.findViewById(R.id.recycler_services)).getChildAt(tile).performClick();
        // The tile's click must start MobileActivity, and its plan extra tells prepaid ("pre")
        // from postpaid ("post"). That same intent then builds the screen, so its extras reach it.
        Intent intent = nextStarted(main, MobileActivity.class);
        assertEquals(plan, intent.getStringExtra("plan"));
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
        // Operators load asynchronously, so callers start from a screen whose operator list has
        // already arrived.
        await(() -> !activity.operatorList.isEmpty());
        return activity;
    }

    /**
     * The cast fails if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitText(Activity activity, int id, String text) {
        await(() -> text(activity, id).equals(text));
    }

    private static void awaitSnackbar(Activity activity, String text) {
        await(() -> text.equals(snackbarText(activity)));
    }

    /**
     * Taps recharge and confirms the dialog with its positive button. No payment option is changed
     * in the dialog, and the tests using this expect the wallet to be charged.
     */
    private static void payFromWallet(MobileActivity activity) {
        activity.findViewById(R.id.mobilerecharge).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void prepaidRechargeFromTheWalletIsDebitedRecordedAndClosesTheScreen() {
        MobileActivity activity = open(0, "pre");
        // A ten-digit number is enough for the screen to find the operator and circle by itself.
        setText(activity, R.id.input_mobile_number, "9822012345");
        // Waiting for the label makes sure the lookup finished before the amount is typed.
        awaitText(activity, R.id.operator_name, "Vodafone / Mumbai");
        setText(activity, R.id.input_amount, "100");
        // The balance is read before paying, so the check below holds whatever the account started
        // with.
        double before = server.recharge.balance(RechargeServer.MEMBER_MOBILE);
        payFromWallet(activity);
        // The screen finishing marks the server's answer. Checking the server earlier could see
        // the old state.
        await(activity::isFinishing);

        // For example, a balance of 500 before must be 400 after. The 0.001 tolerance absorbs
        // double rounding.
        assertEquals(before - 100, server.recharge.balance(RechargeServer.MEMBER_MOBILE), 0.001);
        List<Map<String, String>> recharges = server.recharge.recharges();
        // The newest record is the last one in the list.
        Map<String, String> rec = recharges.get(recharges.size() - 1);
        // Joining the fields into one string puts every mismatch into a single failure message.
        // Service type 1 goes with this prepaid recharge, and the amount is expected with two
        // decimals.
        assertEquals("1 Vodafone Mumbai 9822012345 100.00 Success", rec.get("ServiceTypeID") + " " + rec.get("OperatorName")
                + " " + rec.get("CircleName") + " " + rec.get("Number") + " " + rec.get("Amount") + " " + rec.get("RechargeStatus"));
        assertTrue(rec.get("DateTime") != null);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast must name the amount and the number and carry the TransID the server stored
        // for this recharge.
        assertTrue(toast, toast.startsWith("Recharge of Rs. 100.00 for 9822012345") && toast.contains(rec.get("TransID")));
    }

    @Test
    public void postpaidWithoutOperatorAsksForTheOperatorAndSendsNothing() {
        MobileActivity activity = open(1, "post");
        // The test relies on typing a number on the postpaid screen leaving the operator unset, so
        // the tap must fail validation.
        setText(activity, R.id.input_mobile_number, "9822012345");
        setText(activity, R.id.input_amount, "100");
        // Counting server calls before the tap proves validation stopped the request: the count
        // must be unchanged after the snackbar shows.
        int sent = server.recharge.methods().size();
        activity.findViewById(R.id.mobilerecharge).performClick();
        awaitSnackbar(activity, "Select Operator Name");
        assertEquals(sent, server.recharge.methods().size());
    }

    @Test
    public void amountOverTheBalanceShowsTheToastAndSendsNothing() {
        MobileActivity activity = open(0, "pre");
        setText(activity, R.id.input_mobile_number, "9876543210");
        awaitText(activity, R.id.operator_name, "Airtel / Delhi");
        // 5000 is meant to exceed the wallet balance. The expected text is built from
        // AppController.walletAmount, so it matches whatever balance the app holds.
        setText(activity, R.id.input_amount, "5000");
        int sent = server.recharge.methods().size();
        payFromWallet(activity);
        // The toast is shown asynchronously, so its text is null until it appears.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Recharge Amount 5000 is greater than account balance amount " + AppController.walletAmount,
                ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.recharge.methods().size());
    }

    @Test
    public void knownPromoCodeIsAppliedAndUnknownIsRefused() {
        MobileActivity activity = open(0, "pre");
        // The code is typed in lower case, yet the snackbar below is expected to show it as
        // SAVE10.
        setText(activity, R.id.promo_code, "save10");
        activity.findViewById(R.id.promo_check).performClick();
        awaitSnackbar(activity, "Promo code SAVE10 applied: 10% off, up to Rs. 50.00");
        // The second code replaces the first in the same field, so one screen covers both answers.
        setText(activity, R.id.promo_code, "FREE99");
        activity.findViewById(R.id.promo_check).performClick();
        awaitSnackbar(activity, "Invalid promo code FREE99");
    }

    @Test
    public void pickerReturnsOperatorAndCircle() {
        MobileActivity activity = open(0, "pre");
        activity.findViewById(R.id.operator_name).performClick();
        // Tapping the operator label opens the picker. ServiceTypeID 1 is what the prepaid screen
        // is expected to send it.
        Intent pick = nextStarted(activity, SelectCityLocation.class);
        assertEquals(1, pick.getIntExtra("ServiceTypeID", 0));
        SelectCityLocation picker = Robolectric.buildActivity(SelectCityLocation.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.city_list);
        // Waits for more than one row, so the search below has something to narrow.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        setText(picker, R.id.search, "AIR");
        // The search text "AIR" must leave exactly one row, so index 0 below is that operator.
        await(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);   // Airtel, whose description is a surcharge
        // The same list is reused: after the operator click it lists circles, and row 0 is
        // expected to be that circle.
        shadowOf(list).performItemClick(0);   // Delhi
        // Picking the circle finishes the picker, which makes its result available.
        assertTrue(picker.isFinishing());

        ShadowActivity picked = shadowOf(picker);
        // The two activities were built separately, so the picker's result code and intent are
        // handed to the recharge screen by hand.
        shadowOf(activity).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
        assertEquals("Airtel / Delhi", text(activity, R.id.operator_name));
        // The surcharge row appears because the picked operator's description is a surcharge,
        // shown here as 1%.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surcharge_layout).getVisibility());
        assertEquals("Surcharge : 1%", text(activity, R.id.surcharge_commision));
    }

    @Test
    public void tenDigitsOfAKnownSeriesFillOperatorAndCircleAndAnUnknownOneShowsTheError() {
        MobileActivity activity = open(0, "pre");
        setText(activity, R.id.input_mobile_number, "9876543210");
        awaitText(activity, R.id.operator_name, "Airtel / Delhi");
        // The tariff-plan button is expected once operator and circle are known on the prepaid
        // screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tariffplan).getVisibility());
        // Replacing the number with one of an unknown series starts a new lookup, whose failure is
        // reported in a snackbar.
        setText(activity, R.id.input_mobile_number, "1234567890");
        awaitSnackbar(activity, "Operator and circle not found for 1234567890");
    }

    @Test
    public void prepaidChosenOnThePostpaidScreenShowsTheTariffPlansAfterTheLookup() {
        MobileActivity activity = open(1, "post");
        // Switching to prepaid reloads the operators. 4 is the prepaid count expected from the
        // server, and waiting for it keeps the lookup from running on the postpaid list.
        activity.findViewById(R.id.radioPre).performClick();
        await(() -> activity.operatorList.size() == 4);
        setText(activity, R.id.input_mobile_number, "9876543210");
        awaitText(activity, R.id.operator_name, "Airtel / Delhi");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tariffplan).getVisibility());
    }

    @Test
    public void pickingAContactFillsTheNumber() {
        // Registers the provider under the contacts authority, so the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Granting READ_CONTACTS up front lets the contact be read directly, without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MobileActivity activity = open(0, "pre");
        TextView number = (TextView) activity.findViewById(R.id.input_mobile_number);
        // A touch released one pixel inside the field's right edge must make the screen start a
        // contact pick for a result.
        number.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, number.getWidth() - 1, 1, 0));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result points at contact 7, the id the provider reports.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The provider's "+91 98220-12345" must arrive as the ten digits 9822012345, after which
        // the usual operator lookup runs.
        assertEquals("9822012345", number.getText().toString());
        awaitText(activity, R.id.operator_name, "Vodafone / Mumbai");
    }

    /** The contacts app's provider: contact 7 has the phone number +91 98220-12345. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One provider serves both queries, whatever projection, selection or sort was asked.
            // A path ending in "phones" gets the phone-number column; any other path gets one
            // contact row with id 7 and HAS_PHONE_NUMBER 1.
            boolean phones = uri.getPath().endsWith("phones");
            MatrixCursor cursor = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            cursor.addRow(phones ? new Object[]{"+91 98220-12345"} : new Object[]{"7", "1"});
            return cursor;
        }

        /**
         * No types, inserts or changes are served here: these methods return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
