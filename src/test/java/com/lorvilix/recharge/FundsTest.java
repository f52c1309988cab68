/*
 * Exercises the fund screens under Robolectric: fund requests and their history, wallet transfers
 * to a downline, retailer creation, and the error shown when the server cannot be reached. Every
 * test starts logged in through the @Before method. Forms are filled by waiting for the
 * MaterialSpinner lists to load, picking items through each spinner's own drop-down list, typing
 * into fields and tapping submit. The outcome is read from the latest toast, from whether the
 * activity is finishing and from the state kept by server.recharge. After a submit, awaitToast is
 * the sync point, because these screens report both refusals and accepted actions with a toast.
 */
package com.lorvilix.recharge;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.lorvilix.recharge.Activity.CreateRetailerActivity;
import com.lorvilix.recharge.Activity.FundRequestActivity;
import com.lorvilix.recharge.Activity.FundRequestHistoryActivity;
import com.lorvilix.recharge.Activity.FundTransferActivity;
import com.lorvilix.recharge.Activity.MainActivity;
import com.lorvilix.recharge.Activity.SocialLoginActivity;
import com.lorvilix.recharge.Controller.AppController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.RechargeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FundsTest extends AppCase {

    @Before
    public void logInTheMember() {
        logIn(RechargeServer.MEMBER_BALANCE);
    }

    private static MaterialSpinner spinner(Activity activity, int id) {
        return (MaterialSpinner) activity.findViewById(id);
    }

    /** Chooses the spinner's item at index as a tap on its drop-down list does (the list hides the selected item). */
    private static void pick(MaterialSpinner spinner, int index) {
        // The drop-down leaves out the selected item, so positions after it move up by one. For
        // example, with index 0 selected, choosing index 3 clicks list position 2, while choosing
        // 0 when 2 is selected clicks position 0 unchanged.
        spinner.getListView().performItemClick(null, index > spinner.getSelectedIndex() ? index - 1 : index, 0);
    }

    private static void awaitItems(final MaterialSpinner... spinners) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (MaterialSpinner s : spinners) {
                    // A null list, or one with fewer than two items, counts as not loaded yet, and
                    // every spinner passed in must pass before the wait ends.
                    if (s.getItems() == null || s.getItems().size() < 2) return false;
                }
                return true;
            }
        });
    }

    private static void awaitToast() {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Any toast ends the wait, including one left from earlier, which is why the
                // unreachable-server test resets ShadowToast for each screen.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardMenuRowsOpenTheFourScreens() {
        String[] rows = {"Fund Request", "Fund Request History", "Fund Transfer", "Create Retailer"};
        // Rows and screens are paired by index, so both arrays must keep the same order and
        // length.
        Class<?>[] screens = {FundRequestActivity.class, FundRequestHistoryActivity.class, FundTransferActivity.class,
                CreateRetailerActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tapOnDashboard(rows[i], screens[i]);
        }
    }

    @Test
    public void chequeRequestIsAcceptedThenListedInTodaysHistory() {
        FundRequestActivity request = Robolectric.setupActivity(FundRequestActivity.class);
        MaterialSpinner from = spinner(request, R.id.from_bank), to = spinner(request, R.id.to_bank);
        awaitItems(from, to);
        setText(request, R.id.tie_input_amount, "500");
        pickDate(request, R.id.tie_date, new GregorianCalendar(2024, Calendar.MARCH, 5));
        setText(request, R.id.tie_transaction_no, "CHQ778899");
        setText(request, R.id.tie_remark, "Deposit");
        // Index 2 of payment_mode is the mode that the history later shows as Cheque; from and to
        // take items 3 and 2, whose texts are compared with the history row.
        pick(spinner(request, R.id.payment_mode), 2);
        pick(from, 3);
        pick(to, 2);
        request.findViewById(R.id.fund_request).performClick();
        awaitToast();
        // The toast text is the failure message, so a refused request shows what was said.
        assertTrue(ShadowToast.getTextOfLatestToast(), request.isFinishing());

        FundRequestHistoryActivity history = Robolectric.setupActivity(FundRequestHistoryActivity.class);
        final RecyclerView list = (RecyclerView) history.findViewById(R.id.recharge_history_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Rows exist only once the history request has returned and the list has laid out.
                return list.getChildCount() > 0;
            }
        });
        View row = list.getChildAt(0);
        // The amount is shown with two decimals, so 500 appears as 500.00, and a new request shows
        // as Pending.
        assertEquals("500.00", text(row, R.id.amount));
        assertEquals("Cheque", text(row, R.id.tv_payment_mode));
        assertEquals("CHQ778899", text(row, R.id.tv_transaction_no));
        assertEquals(from.getItems().get(3), text(row, R.id.tv_from_bank));
        assertEquals(to.getItems().get(2), text(row, R.id.tv_to_bank));
        assertEquals("Pending", text(row, R.id.tv_status));
    }

    @Test
    public void cashHidesTheBankAndReferenceFields() {
        FundRequestActivity request = Robolectric.setupActivity(FundRequestActivity.class);
        awaitItems(spinner(request, R.id.from_bank), spinner(request, R.id.to_bank));
        // Index 1 of payment_mode is the cash mode; all three bank and reference fields must then
        // be GONE, not just invisible.
        pick(spinner(request, R.id.payment_mode), 1);
        for (int id : new int[]{R.id.ll_from_bank, R.id.ll_to_bank, R.id.tie_transaction_no}) {
            assertEquals(View.GONE, request.findViewById(id).getVisibility());
        }
    }

    @Test
    public void unreachableServerClosesTheHudAndSaysSo() {
        // Nothing listens on port 1 of the loopback address, so every request fails to connect;
        // because domainName is static, the change reaches both screens.
        AppController.domainName = "http://127.0.0.1:1/";
        for (Class<? extends Activity> screen : new Class[]{FundRequestActivity.class, CreateRetailerActivity.class}) {
            // Clearing toasts for each screen keeps the first screen's message from ending the
            // second screen's wait.
            ShadowToast.reset();
            Robolectric.setupActivity(screen);
            awaitToast();
            assertEquals("Connection Timeout Error", ShadowToast.getTextOfLatestToast());
            // The progress dialog opened for the request must be closed after the failure, not
            // left showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * Fills in and submits a transfer of 100 to the retailer at spinner index 1 with the given
     * transaction password, and returns once a toast has appeared.
     */
    private FundTransferActivity transfer(String transactionPassword) {
        FundTransferActivity activity = Robolectric.setupActivity(FundTransferActivity.class);
        MaterialSpinner retailers = spinner(activity, R.id.retailers);
        awaitItems(retailers);
        pick(retailers, 1);
        setText(activity, R.id.input_amount, "100");
        setText(activity, R.id.input_transPass, transactionPassword);
        setText(activity, R.id.input_narration, "Stock");
        activity.findViewById(R.id.btn_fund_trans).performClick();
        awaitToast();
        return activity;
    }

    @Test
    public void transferToTheDownlineMovesTheAmountBetweenTheWallets() {
        double member = server.recharge.balance(RechargeServer.MEMBER_MOBILE);
        double downline = server.recharge.balance(RechargeServer.DOWNLINE_MOBILE);
        FundTransferActivity activity = transfer(RechargeServer.MEMBER_PIN);
        assertTrue(ShadowToast.getTextOfLatestToast(), activity.isFinishing());
        assertEquals(member - 100, server.recharge.balance(RechargeServer.MEMBER_MOBILE), 0.001);
        // Both wallets move by the same 100, with 0.001 allowing for double rounding.
        assertEquals(downline + 100, server.recharge.balance(RechargeServer.DOWNLINE_MOBILE), 0.001);
    }

    @Test
    public void wrongTransactionPasswordFailsWithTheServersMessage() {
        double member = server.recharge.balance(RechargeServer.MEMBER_MOBILE);
        FundTransferActivity activity = transfer("0000");
        assertEquals("Invalid transaction password", ShadowToast.getTextOfLatestToast());
        // A refused transfer keeps the screen open and leaves the member's balance as it was.
        assertFalse(activity.isFinishing());
        assertEquals(member, server.recharge.balance(RechargeServer.MEMBER_MOBILE), 0.001);
    }

    /** Opens the screen, waits for its lists, chooses the first of each and fills the form. */
    private CreateRetailerActivity retailerForm(String email, String mobile) {
        CreateRetailerActivity activity = Robolectric.setupActivity(CreateRetailerActivity.class);
        MaterialSpinner state = spinner(activity, R.id.state), city = spinner(activity, R.id.city);
        // The member type, package and state lists load with the screen, so they are awaited
        // together.
        awaitItems(spinner(activity, R.id.member_type), spinner(activity, R.id.packages), state);
        pick(spinner(activity, R.id.member_type), 1);
        pick(spinner(activity, R.id.packages), 1);
        pick(state, 1);
        // The city list is awaited only after a state is chosen, because its items are expected to
        // follow that choice.
        awaitItems(city);
        pick(city, 1);
        setText(activity, R.id.input_first_name, "Kiran");
        setText(activity, R.id.input_last_name, "Das");
        setText(activity, R.id.input_address, "4 Park Street");
        setText(activity, R.id.input_pincode, "110001");
        setText(activity, R.id.input_email, email);
        setText(activity, R.id.input_mobile, mobile);
        setText(activity, R.id.input_password, "kiran123");
        setText(activity, R.id.input_confirm_password, "kiran123");
        return activity;
    }

    @Test
    public void createdRetailerCanLogIn() {
        CreateRetailerActivity activity = retailerForm("kiran@example.com", "9700000001");
        activity.findViewById(R.id.submit).performClick();
        awaitToast();
        assertTrue(ShadowToast.getTextOfLatestToast(), activity.isFinishing());

        SocialLoginActivity login = Robolectric.setupActivity(SocialLoginActivity.class);
        setText(login, R.id.login_mobile, "9700000001");
        setText(login, R.id.login_password, "kiran123");
        login.findViewById(R.id.login).performClick();
        // Reaching MainActivity with the new mobile and password shows that the server stored the
        // retailer's login details.
        awaitStarted(login, MainActivity.class);
    }

    @Test
    public void createdRetailerKeepsItsCompanyAadharAndGst() {
        CreateRetailerActivity activity = retailerForm("kiran@example.com", "9700000003");
        setText(activity, R.id.input_company_address, "Das Traders, 4 Park Street");
        setText(activity, R.id.input_aadhar, "123456789012");
        setText(activity, R.id.input_gst, "07ABCDE1234F1Z5");
        activity.findViewById(R.id.submit).performClick();
        awaitToast();
        // The stored record is looked up by the mobile entered in the form, and the three optional
        // fields must reach it under these keys.
        Map<String, String> retailer = server.recharge.member("9700000003");
        assertEquals("Das Traders, 4 Park Street", retailer.get("CompanyName"));
        assertEquals("123456789012", retailer.get("AadharNO"));
        assertEquals("07ABCDE1234F1Z5", retailer.get("GstNO"));
    }

    @Test
    public void invalidEmailShowsItsMessageAndSendsNothing() {
        CreateRetailerActivity activity = retailerForm("kiran@", "9700000002");
        int sent = server.recharge.methods().size();
        activity.findViewById(R.id.submit).performClick();
        // The toast is compared with the string resource itself rather than a copy of its wording,
        // and the unchanged call count shows the form stopped before sending.
        assertEquals(activity.getString(R.string.email_vaild_id_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.recharge.methods().size());
    }
}
