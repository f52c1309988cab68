/*
 * Drives the account screens for password, PIN, referral and dispute against the stub server,
 * checking both what the screen shows and what the server stored. Each test writes a session,
 * fills the screen's fields, taps its button and runs the main looper until the reply shows. All
 * but the last test open the screen from the dashboard menu, so the screen gets the intent the app
 * builds. Server lists are measured just before the tap and compared after it, and a changed
 * password is set back at the end.
 */
package com.lorvilix.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorvilix.recharge.Activity.ChangePassword;
import com.lorvilix.recharge.Activity.ChangePin;
import com.lorvilix.recharge.Activity.MainActivity;
import com.lorvilix.recharge.Activity.RaiseDisputeActivity;
import com.lorvilix.recharge.Activity.RefferalRequest;
import com.lorvilix.recharge.Activity.SocialLoginActivity;
import com.lorvilix.recharge.Utils.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stub.RechargeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountScreensTest extends AppCase {

    /** Opens the screen through the dashboard's menu row (on a screen tall enough to show the menu). */
    private static <T extends Activity> T open(String row, Class<T> screen) {
        // tapOnDashboard waits until the dashboard starts this screen and returns that intent, so
        // the activity is built from whatever the dashboard put in it.
        return Robolectric.buildActivity(screen, tapOnDashboard(row, screen)).setup().get();
    }

    private static void fill(Activity activity, int[] ids, String... texts) {
        // ids and texts pair by position, so texts needs at least as many entries as ids.
        for (int i = 0; i < ids.length; i++) {
            setText(activity, ids[i], texts[i]);
        }
    }

    private static void assertSnack(final Activity activity, final String text) {
        // If the wait times out, the finally block's assertEquals throws in place of the timeout
        // error, so the failure shows the snackbar text actually on screen, or null.
        try {
            await(() -> text.equals(snackbarText(activity)));
        } finally {
            assertEquals(text, snackbarText(activity));
        }
    }

    /** Posts a request straight to the stand-in. */
    private static void send(String mobile, String password, String... fields) throws Exception {
        // UserID and Password identify the caller, and the extra fields must come in name, value
        // pairs.
        JSONObject request = new JSONObject().put("UserID", mobile).put("Password", password);
        for (int i = 0; i < fields.length; i += 2) {
            request.put(fields[i], fields[i + 1]);
        }
        // The request goes straight to the handler, with no HTTP and no screen, and its reply is
        // not used.
        server.recharge.handle(request.toString());
    }

    /**
     * Order of old, new and confirm matches the order in which the tests pass the texts to fill.
     */
    private static final int[] PASSWORDS = {R.id.input_oldpassword, R.id.input_newpass, R.id.input_confirmpass};

    @Test
    public void changedPasswordEndsTheSessionAndLogsIn() throws Exception {
        logIn(RechargeServer.MEMBER_BALANCE);
        ChangePassword screen = open("Change Password", ChangePassword.class);
        fill(screen, PASSWORDS, RechargeServer.MEMBER_PASSWORD, "fresh987", "fresh987");
        screen.findViewById(R.id.btn_changePass).performClick();
        try {
            // Once the login screen has started, the reply has been handled, so the toast, the
            // emptied session and the finishing screen can be checked.
            Intent login = awaitStarted(screen, SocialLoginActivity.class);
            assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
            // userId reads null because the session was cleared.
            assertNull(new PrefManager(context()).getUserDetails().get("userId"));
            assertTrue(screen.isFinishing());

            // Logging in with the new password on the screen that was started shows that the
            // server stored the change.
            SocialLoginActivity again = Robolectric.buildActivity(SocialLoginActivity.class, login).setup().get();
            setText(again, R.id.login_mobile, RechargeServer.MEMBER_MOBILE);
            setText(again, R.id.login_password, "fresh987");
            again.findViewById(R.id.login).performClick();
            awaitStarted(again, MainActivity.class);
        } finally {
            // Sets the password back directly on the server even if a check above failed, so it
            // again matches what logIn stores.
            send(RechargeServer.MEMBER_MOBILE, "fresh987", "MethodName", "ChangeMyPassword", "OldPassword", "fresh987",
                    "NewPassword", RechargeServer.MEMBER_PASSWORD);
        }
    }

    @Test
    public void wrongOldPinShowsTheServersError() {
        logIn(RechargeServer.MEMBER_BALANCE);
        ChangePin screen = open("Change PIN", ChangePin.class);
        // The new and confirm values match, so any refusal has to come from the server over the
        // old PIN.
        fill(screen, new int[]{R.id.input_oldpin, R.id.input_newpin, R.id.input_confirmpin}, "0000", "5678", "5678");
        screen.findViewById(R.id.btn_changePin).performClick();
        assertSnack(screen, "Old PIN is incorrect");
        // The server's stored PIN is unchanged after the refusal.
        assertEquals(RechargeServer.MEMBER_PIN, server.recharge.member(RechargeServer.MEMBER_MOBILE).get("PIN"));
    }

    @Test
    public void referralSucceedsOnceForANumber() {
        logIn(RechargeServer.MEMBER_BALANCE);
        RefferalRequest screen = open("Refer a Friend", RefferalRequest.class);
        fill(screen, new int[]{R.id.input_friend_name, R.id.input_friend_number, R.id.input_email},
                "Neha", "9000012345", "neha@example.com");
        // Counted before the first tap, so only the difference matters.
        int referrals = server.recharge.referrals().size();
        screen.findViewById(R.id.refferal).performClick();
        assertSnack(screen, "Referral sent to Neha (9000012345)");

        // Moves the main looper's clock on five seconds before the second tap, letting delayed
        // work from the first reply run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.findViewById(R.id.refferal).performClick();
        assertSnack(screen, "9000012345 has already been referred");
        // Two taps leave one new referral because the second is refused for the same number.
        assertEquals(referrals + 1, server.recharge.referrals().size());
    }

    @Test
    public void disputeOnARechargeIsRecordedAndClearsTheForm() throws Exception {
        // The parent member pays, so the seeded member's balance stays as other tests expect it.
        send(RechargeServer.PARENT_MOBILE, RechargeServer.PARENT_PASSWORD, "MethodName", "RechargeRequest",
                "Number", RechargeServer.PARENT_MOBILE, "Amount", "10",
                "Operator", String.valueOf(server.catalog.operators().get(0).id), "Circle", String.valueOf(server.catalog.circles().get(0).id));
        // The last recharge in the server's list is the one just sent, and its TransID is the one
        // the dispute names.
        List<Map<String, String>> recharges = server.recharge.recharges();
        String transId = recharges.get(recharges.size() - 1).get("TransID");

        final int disputes = server.recharge.disputes().size();
        // Replaces the session with the parent member's, who owns that recharge, passing a null
        // IMEI as logIn does.
        new PrefManager(context()).createUserDetail("Rajesh", RechargeServer.PARENT_MOBILE, "1", "1", "", "", "",
                RechargeServer.PARENT_MOBILE, RechargeServer.PARENT_PASSWORD, "", "", null);
        final RaiseDisputeActivity screen = open("Raise Dispute", RaiseDisputeActivity.class);
        fill(screen, new int[]{R.id.input_transId, R.id.input_comment}, transId, "Balance not credited");
        screen.findViewById(R.id.btn_comment).performClick();
        // Waits for both a new dispute on the server and a snackbar on screen before checking
        // either.
        await(() -> server.recharge.disputes().size() > disputes && snackbarText(screen) != null);
        Map<String, String> dispute = server.recharge.disputes().get(server.recharge.disputes().size() - 1);
        // The expected text embeds the DisputeID the server assigned, so that ID is read from the
        // stored record.
        assertEquals("Dispute " + dispute.get("DisputeID") + " raised for transaction " + transId, snackbarText(screen));
        assertEquals("Balance not credited", dispute.get("Message"));
        assertEquals("", ((TextView) screen.findViewById(R.id.input_transId)).getText().toString());
        assertEquals("", ((TextView) screen.findViewById(R.id.input_comment)).getText().toString());
    }

    @Test
    public void mismatchedNewPasswordsAreRefusedAndNothingIsSent() {
        logIn(RechargeServer.MEMBER_BALANCE);
        // Opened directly, without the dashboard, because the mismatch is refused on the device
        // before any request.
        ChangePassword screen = Robolectric.setupActivity(ChangePassword.class);
        fill(screen, PASSWORDS, RechargeServer.MEMBER_PASSWORD, "fresh987", "fresh986");
        // An unchanged method count after the tap shows that no request was sent.
        int sent = server.recharge.methods().size();
        screen.findViewById(R.id.btn_changePass).performClick();
        assertSnack(screen, "New Password and Confirm Password not match");
        assertEquals(sent, server.recharge.methods().size());
    }
}
