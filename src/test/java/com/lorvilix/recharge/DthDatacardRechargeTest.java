/*
 * Drives the DTH and datacard recharge screens under Robolectric and checks their effect on the
 * RechargeServer in server.recharge. Most tests run open, then pick, then type the number and
 * amount, then pay, and then compare the wallet balance or the last recorded recharge with what
 * was entered. open empties AppController.circleListClass, a static list shared with the app, so
 * each test waits for it to be filled again. Refusals are checked by counting
 * server.recharge.methods() before and after the tap, so an unchanged count means no request went
 * out.
 */
package com.lorvilix.recharge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvilix.recharge.Activity.DTHActivity;
import com.lorvilix.recharge.Activity.DatacardActivity;
import com.lorvilix.recharge.Activity.SelectCityLocation;
import com.lorvilix.recharge.Controller.AppController;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stub.RechargeServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DthDatacardRechargeTest extends AppCase {

    /** Logs in, taps the dashboard tile and builds the screen it starts, once the circles have come. */
    private static <T extends Activity> T open(String tile, Class<T> screen) {
        logIn(1000);
        // Emptying the list first means the wait below passes only once circles arrive for this
        // run; a list left over from an earlier test would otherwise satisfy it at once.
        AppController.circleListClass.clear();
        Intent intent = tapOnDashboard(tile, screen);
        await(() -> !AppController.circleListClass.isEmpty());
        // The screen is built from the intent that the tile started, so it gets the same extras it
        // would get on a device.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Picks the operator (by position in the picker's list) and the first circle, Delhi. */
    private static void pick(Activity activity, int serviceType, int operator) {
        activity.findViewById(R.id.operator_name).performClick();
        Intent pick = nextStarted(activity, SelectCityLocation.class);
        // The picker must be started with the screen's service type: 5 for DTH and 3 for datacard
        // in the tests below.
        assertEquals(serviceType, pick.getIntExtra("ServiceTypeID", 0));
        SelectCityLocation picker = Robolectric.buildActivity(SelectCityLocation.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.city_list);
        // More than one row is required because the operator position clicked next can be 1.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        shadowOf(list).performItemClick(operator);
        shadowOf(list).performItemClick(0);
        ShadowActivity picked = shadowOf(picker);
        // Passes the picker's result code and intent back to the screen, as a finished child
        // activity would; the DTH test then reads operator_name to confirm the screen used them.
        shadowOf(activity).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
    }

    /** Taps the recharge button and chooses the wallet or the gateway in the payment dialog. */
    private static void pay(Activity activity, int button, int choice) {
        activity.findViewById(button).performClick();
        // The cast holds only if the payment choice opened by the tap is the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(choice);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Map<String, String> lastRecharge() {
        List<Map<String, String>> recharges = server.recharge.recharges();
        // Throws IndexOutOfBoundsException when no recharge has been recorded, so callers wait for
        // the screen to finish before calling it.
        return recharges.get(recharges.size() - 1);
    }

    @Test
    public void dthRechargeFromTheWalletIsDebitedAndClosesTheScreen() {
        DTHActivity activity = open("DTH", DTHActivity.class);
        pick(activity, 5, 1);
        assertEquals("Dish TV / Delhi", ((TextView) activity.findViewById(R.id.operator_name)).getText().toString());
        setText(activity, R.id.input_dth_number, "1234567890");
        setText(activity, R.id.input_amount, "300");
        double before = server.recharge.balance(RechargeServer.MEMBER_MOBILE);
        pay(activity, R.id.dthrecharge, R.id.radioCreditBalance);
        await(activity::isFinishing);
        // The debit is compared only after the screen finishes, and 0.001 allows for rounding in
        // the double balance.
        assertEquals(before - 300, server.recharge.balance(RechargeServer.MEMBER_MOBILE), 0.001);
        Map<String, String> rec = lastRecharge();
        // Joining the four fields gives one comparison, so a failure message shows all of them at
        // once.
        assertEquals("5 Dish TV Delhi 1234567890", rec.get("ServiceTypeID") + " " + rec.get("OperatorName") + " "
                + rec.get("CircleName") + " " + rec.get("Number"));
    }

    @Test
    public void datacardRechargeFromTheWalletIsDebitedAndClosesTheScreen() {
        DatacardActivity activity = open("Datacard", DatacardActivity.class);
        pick(activity, 3, 0);
        setText(activity, R.id.input_datacard_no, "DC998877");
        setText(activity, R.id.input_amount, "250");
        double before = server.recharge.balance(RechargeServer.MEMBER_MOBILE);
        pay(activity, R.id.datacardrecharge, R.id.radioCreditBalance);
        await(activity::isFinishing);
        assertEquals(before - 250, server.recharge.balance(RechargeServer.MEMBER_MOBILE), 0.001);
        Map<String, String> rec = lastRecharge();
        assertEquals("3 Airtel Datacard DC998877", rec.get("ServiceTypeID") + " " + rec.get("OperatorName") + " " + rec.get("Number"));
    }

    @Test
    public void emptyDthNumberIsRefusedAndNothingIsSent() {
        DTHActivity activity = open("DTH", DTHActivity.class);
        setText(activity, R.id.input_amount, "300");
        // Snapshot of the call count; any request sent by the tap would raise it.
        int sent = server.recharge.methods().size();
        activity.findViewById(R.id.dthrecharge).performClick();
        assertEquals("Enter Valid DTH Card number", ((TextView) activity.findViewById(R.id.input_dth_number)).getError().toString());
        // An unchanged count shows that the empty number stopped the recharge before any call.
        assertEquals(sent, server.recharge.methods().size());
    }

    @Test
    public void datacardGatewayRefusalIsShownOnTheScreen() {
        DatacardActivity activity = open("Datacard\nPostpaid", DatacardActivity.class);
        pick(activity, 3, 1);
        setText(activity, R.id.input_datacard_no, "DC998877");
        // An amount of 0 is expected to get past the screen's own checks and be refused on the
        // gateway path chosen below, with the refusal shown in a snackbar.
        setText(activity, R.id.input_amount, "0");
        pay(activity, R.id.datacardrecharge, R.id.radioMakePayment);
        await(() -> "Invalid amount 0".equals(snackbarText(activity)));
    }

    @Test
    public void dthRechargeWithoutAPromoCodeSendsAnEmptyCode() {
        DTHActivity activity = open("DTH", DTHActivity.class);
        pick(activity, 5, 1);
        setText(activity, R.id.input_dth_number, "1234567890");
        setText(activity, R.id.input_amount, "300");
        pay(activity, R.id.dthrecharge, R.id.radioCreditBalance);
        await(activity::isFinishing);
        List<JSONObject> sent = server.recharge.requests();
        // optString also returns an empty string for a missing key, so this holds whether
        // PromoCode is sent empty or left out.
        assertEquals("", sent.get(sent.size() - 1).optString("PromoCode"));
    }

    @Test
    public void dthRepeatRechargeUsesTheOperatorAndCircleItIsOpenedWith() {
        logIn(1000);
        // There is no picker step here, so the operator and circle names that get recorded can
        // only come from the ids 42 and 2 in these extras.
        DTHActivity activity = Robolectric.buildActivity(DTHActivity.class, new Intent(context(), DTHActivity.class)
                .putExtra("number", "1234567890").putExtra("circle", "2").putExtra("operator", "42")
                .putExtra("amount", "300")).setup().get();
        pay(activity, R.id.dthrecharge, R.id.radioCreditBalance);
        await(activity::isFinishing);
        Map<String, String> rec = lastRecharge();
        assertEquals("Dish TV Mumbai 1234567890", rec.get("OperatorName") + " " + rec.get("CircleName") + " " + rec.get("Number"));
    }

    @Test
    public void datacardAmountThatIsNotANumberIsRefusedBeforeThePaymentChoice() {
        DatacardActivity activity = open("Datacard", DatacardActivity.class);
        pick(activity, 3, 0);
        setText(activity, R.id.input_datacard_no, "DC998877");
        // A lone dot is not blank, yet Double.parseDouble rejects it; the screen is expected to
        // refuse it with the blank-amount message before any payment dialog.
        setText(activity, R.id.input_amount, ".");
        activity.findViewById(R.id.datacardrecharge).performClick();
        // String.valueOf turns a missing error into the text null, so the check fails with a
        // message instead of a NullPointerException.
        assertEquals("Amount can't be blank", String.valueOf(((TextView) activity.findViewById(R.id.input_amount)).getError()));
    }
}
