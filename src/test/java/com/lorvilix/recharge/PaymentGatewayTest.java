/*
 * Follows payments that leave the app for the gateway's web page. A recharge or a wallet top-up is
 * started from its screen, and the WebView activity's loaded address is checked. The server's
 * gateway object is told whether the payment was made, and the return address taken from the
 * gateway request is loaded to come back. The status screen this starts is then checked against
 * the server's recharge and balance records. Other tests point AppController.paymentGatewayURL at
 * failing or unreadable addresses, and check that leaving the payment page stops it from reacting
 * to a later return.
 */
package com.lorvilix.recharge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvilix.recharge.Activity.AddMoneyInWallet;
import com.lorvilix.recharge.Activity.MobileActivity;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.PaymentGateway.AddMoneyInWalletStatus;
import com.lorvilix.recharge.PaymentGateway.PaymentGateway;
import com.lorvilix.recharge.PaymentGateway.RechargeStatus;
import com.lorvilix.recharge.PaymentGateway.WalletPaymentGateway;
import com.lorvilix.recharge.PaymentGateway.WalletWebview;
import com.lorvilix.recharge.PaymentGateway.Webview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.RechargeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentGatewayTest extends AppCase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Checks the WebView was sent to the gateway's page, marks the payment paid if asked, returns as the page would. */
    private static void payOnGatewayPage(Activity webview, String transId, boolean paid) {
        WebView webView = (WebView) webview.findViewById(R.id.webView);
        // The page must open the gateway's NBFundTransfer pay address, carrying a temporary
        // transaction id.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(server.url("/gateway/pay?ttype=NBFundTransfer&tempTxnId=")));
        List<Map<String, String>> asked = server.gateway.requests();
        // The newest gateway request belongs to this payment. Its txnid must equal the transaction
        // id the app put in its intent.
        Map<String, String> start = asked.get(asked.size() - 1);
        assertEquals(transId, start.get("txnid"));
        if (paid) {
            // Adding the id to the gateway's paid set is what makes the payment count as received
            // in these tests.
            server.gateway.paid.add(transId);
        }
        // Loading the address the app sent as ru brings the flow back, as a browser would after
        // payment.
        webView.loadUrl(start.get("ru"));
    }

    /** Recharges 9822012345 with Rs. 100 through the gateway and returns the status screen once it has the server's answer. */
    private RechargeStatus rechargeThroughGateway(boolean paid) {
        logIn(0);
        // Clearing the circles makes the await below wait for a fresh load.
        AppController.circleListClass.clear();
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class,
                tapOnDashboard("Mobile\nPrepaid", MobileActivity.class)).setup().get();
        await(() -> !mobile.operatorList.isEmpty() && !AppController.circleListClass.isEmpty());
        setText(mobile, R.id.input_mobile_number, "9822012345");
        await(() -> text(mobile, R.id.operator_name).equals("Vodafone / Mumbai"));
        setText(mobile, R.id.input_amount, "100");
        mobile.findViewById(R.id.mobilerecharge).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radioMakePayment)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent pay = awaitStarted(mobile, Webview.class);
        // The recharge screen closes once it hands over to the payment page.
        assertTrue(mobile.isFinishing());
        Webview webview = Robolectric.buildActivity(Webview.class, pay).setup().get();
        payOnGatewayPage(webview, pay.getStringExtra("tranid"), paid);
        // The web page activity starts the status screen after the return address loads.
        RechargeStatus status = Robolectric.buildActivity(RechargeStatus.class, awaitStarted(webview, RechargeStatus.class))
                .setup().get();
        // The status label stays empty until the server's answer arrives.
        await(() -> !text(status, R.id.trans_status).isEmpty());
        assertEquals("100.00", text(status, R.id.trans_amount));
        assertEquals("Recharge", text(status, R.id.trans_type));
        return status;
    }

    @Test
    public void unpaidRechargeShowsTheErrorAndRechargesNothing() {
        RechargeStatus status = rechargeThroughGateway(false);
        // The message must quote the transaction id that the status screen received in its intent.
        String transId = status.getIntent().getStringExtra("transid");
        assertEquals("Payment not received for transaction " + transId, text(status, R.id.trans_status));
        assertEquals(text(status, R.id.trans_status), snackbarText(status));
        // No recharge record may exist when the payment was not made.
        assertTrue(server.recharge.recharges().isEmpty());
    }

    @Test
    public void paidRechargeIsRecordedAndShownAsSuccess() {
        // Reading the balance first shows that a gateway-paid recharge leaves the wallet
        // untouched.
        double before = server.recharge.balance(RechargeServer.MEMBER_MOBILE);
        RechargeStatus status = rechargeThroughGateway(true);
        Map<String, String> rec = server.recharge.recharges().get(0);
        // PaidVia and PGTransactionID tie the record to the gateway: the gateway transaction id
        // must equal the status screen's transid extra.
        assertEquals("9822012345 100.00 Vodafone PG Atom " + status.getIntent().getStringExtra("transid"),
                rec.get("Number") + " " + rec.get("Amount") + " " + rec.get("OperatorName") + " " + rec.get("PaidVia")
                        + " " + rec.get("PGTransactionID"));
        assertTrue(text(status, R.id.trans_status).endsWith("successful. Transaction ID " + rec.get("TransID")));
        assertEquals(before, server.recharge.balance(RechargeServer.MEMBER_MOBILE), 0.001);
    }

    @Test
    public void moneyPaidThroughTheGatewayRaisesTheBalance() {
        logIn(0);
        double before = server.recharge.balance(RechargeServer.MEMBER_MOBILE);
        AddMoneyInWallet add = Robolectric.buildActivity(AddMoneyInWallet.class,
                tapOnDashboard("Add Money", AddMoneyInWallet.class)).setup().get();
        setText(add, R.id.input_amount, "250");
        add.findViewById(R.id.addMoneyInWallet).performClick();

        Intent pay = awaitStarted(add, WalletWebview.class);
        assertTrue(add.isFinishing());
        // The 250 typed in must reach the page with two decimals.
        assertEquals("250.00", pay.getStringExtra("amount"));
        WalletWebview webview = Robolectric.buildActivity(WalletWebview.class, pay).setup().get();
        payOnGatewayPage(webview, pay.getStringExtra("tranid"), true);
        AddMoneyInWalletStatus status = Robolectric.buildActivity(AddMoneyInWalletStatus.class,
                awaitStarted(webview, AddMoneyInWalletStatus.class)).setup().get();
        await(() -> !text(status, R.id.trans_status).isEmpty());
        // Unlike a gateway recharge, a top-up raises the balance by the amount paid: 250 more than
        // before.
        assertEquals(before + 250, server.recharge.balance(RechargeServer.MEMBER_MOBILE), 0.001);
        assertTrue(text(status, R.id.trans_status).startsWith("Rs. 250.00 added to your wallet."));
    }

    @Test
    public void emptyAmountAsksForTheAmountAndSendsNothing() {
        logIn(0);
        AddMoneyInWallet add = Robolectric.setupActivity(AddMoneyInWallet.class);
        int sent = server.recharge.methods().size();
        add.findViewById(R.id.addMoneyInWallet).performClick();
        // The empty amount is refused with an error on the field itself, and no server call is
        // made.
        assertEquals("Enter Amount", ((TextView) add.findViewById(R.id.input_amount)).getError().toString());
        assertEquals(sent, server.recharge.methods().size());
    }

    /** Starts a payment through PaymentGateway, then WalletPaymentGateway, at the given address; each must toast the message. */
    private static void startPaymentsAt(String gatewayUrl, int message) {
        logIn(0);
        // Both payment classes in the loop use this address.
        AppController.paymentGatewayURL = gatewayUrl;
        final Activity screen = Robolectric.setupActivity(AddMoneyInWallet.class);
        for (Runnable start : new Runnable[]{
                () -> new PaymentGateway(screen, "100.00", "1001", "Vodafone", "Mumbai").sendAtom(),
                () -> new WalletPaymentGateway(screen, "250.00", "1002").sendAtom()}) {
            // Counting toasts before each start tells this attempt's toast apart from the previous
            // one.
            int shown = ShadowToast.shownToastCount();
            start.run();
            await(() -> ShadowToast.shownToastCount() > shown);
            // The expected text comes from the app's resources, so rewording the string does not
            // break the test.
            assertEquals(context().getString(message), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void unreachableGatewayIsReported() {
        // The /nowhere address is expected to fail, and each class must report that with
        // gateway_error.
        startPaymentsAt(server.url("/nowhere"), R.string.gateway_error);
    }

    @Test
    public void unreadableGatewayReplyIsReported() {
        // The /plans address answers with something that is not a gateway reply, which each class
        // must report with reply_error.
        startPaymentsAt(server.url("/plans"), R.string.reply_error);
    }

    @Test
    public void upOnThePaymentPageStopsWatchingForTheReturn() throws InterruptedException {
        // Both pages get the same map and url extras, pointing at the gateway pay address.
        HashMap<String, String> map = new HashMap<>();
        map.put("url", server.url("/gateway/pay"));
        for (Class<? extends Activity> page : Arrays.asList(Webview.class, WalletWebview.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(page,
                    new Intent(context(), page).putExtra("map", map).putExtra("url", map.get("url"))).setup();
            Toolbar toolbar = (Toolbar) screen.get().findViewById(R.id.toolbar);
            // The Up button is an ImageButton child of the toolbar. Clicking every ImageButton
            // avoids relying on its index.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
            assertTrue(screen.get().isFinishing());
            // The screen is destroyed before the return address loads, so any activity started
            // afterwards would come from work the screen left running.
            screen.pause().stop().destroy();
            ((WebView) screen.get().findViewById(R.id.webView)).loadUrl(context().getString(R.string.domainName) + "/api/pg_return.aspx?");
            // The 1200 ms wait lets any timed check come due, and idling the main looper then runs
            // whatever it posted.
            Thread.sleep(1200);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(screen.get()).getNextStartedActivity());
        }
    }
}
