/*
 * Tests login, sign-up and OTP verification on SocialLoginActivity and RegistrationVerify against
 * server.recharge. A successful flow is recognised by MainActivity being started, and its effect
 * is read back from the user details that PrefManager saved. Failures are recognised by a toast or
 * a field error, together with no new server call. Sign-up passes the intent it started into a
 * built RegistrationVerify, which then takes the OTP that server.recharge recorded for that mobile
 * in lastOtp.
 */
package com.lorvilix.recharge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lorvilix.recharge.Activity.MainActivity;
import com.lorvilix.recharge.Activity.RegistrationVerify;
import com.lorvilix.recharge.Activity.SocialLoginActivity;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Utils.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.RechargeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppCase {

    private SocialLoginActivity login(String mobile, String password) {
        SocialLoginActivity activity = Robolectric.setupActivity(SocialLoginActivity.class);
        setText(activity, R.id.login_mobile, mobile);
        setText(activity, R.id.login_password, password);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void loginOpensTheDashboardWithTheSessionAndBalance() {
        final SocialLoginActivity activity = login(RechargeServer.MEMBER_MOBILE, RechargeServer.MEMBER_PASSWORD);
        Intent next = awaitStarted(activity, MainActivity.class);
        // The password must already be saved in PrefManager by the time the dashboard is started.
        assertEquals(RechargeServer.MEMBER_PASSWORD, new PrefManager(context()).getUserDetails().get("password"));

        // The dashboard is built from the intent that login started, so it gets that intent's
        // extras.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final TextView balance = (TextView) main.findViewById(R.id.wallet_balance);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The wallet text takes the form Rs. followed by the balance; the wait also needs
                // the circle list loaded past its first entry.
                return balance.getText().toString().equals("Rs. " + RechargeServer.MEMBER_BALANCE)
                        && AppController.circleList.size() > 1;
            }
        });
        assertEquals("Select Circle", AppController.circleList.get(0));
        // circleList starts with the Select Circle prompt, so each entry sits one place after the
        // matching circleListClass entry: index 1 names circleListClass item 0.
        assertEquals(AppController.circleListClass.get(0).getCircleName(), AppController.circleList.get(1));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        final SocialLoginActivity activity = login(RechargeServer.MEMBER_MOBILE, "wrong");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Invalid User ID or Password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(nextStarted(activity, MainActivity.class));
        // A refused login saves no userId.
        assertNull(new PrefManager(context()).getUserDetails().get("userId"));
    }

    /** Signs up through the login screen and returns the verify screen's intent it starts. */
    private static Intent signUp(String mobile) {
        final SocialLoginActivity activity = Robolectric.setupActivity(SocialLoginActivity.class);
        setText(activity, R.id.signup_name, "Ravi");
        setText(activity, R.id.signup_mobile, mobile);
        setText(activity, R.id.signup_email, "ravi@example.com");
        setText(activity, R.id.signup_password, "ravi5678");
        activity.findViewById(R.id.signup).performClick();
        return awaitStarted(activity, RegistrationVerify.class);
    }

    private static void verify(RegistrationVerify verify, String mobile) {
        // The OTP is the one server.recharge last issued for this mobile, so sign-up must already
        // have run.
        setText(verify, R.id.input_otp, server.recharge.lastOtp.get(mobile));
        verify.findViewById(R.id.signup).performClick();
        awaitStarted(verify, MainActivity.class);
    }

    @Test
    public void signUpThenVerifyWithTheOtpEndsOnTheDashboard() {
        Intent verifyIntent = signUp("9123456780");
        // The password typed at sign-up reaches the verify screen as the userPass extra.
        assertEquals("ravi5678", verifyIntent.getStringExtra("userPass"));

        verify(Robolectric.buildActivity(RegistrationVerify.class, verifyIntent).setup().get(), "9123456780");
        assertEquals("9123456780", new PrefManager(context()).getUserDetails().get("userId"));
    }

    @Test
    public void verifiedSignUpSavesTheDevicesIpv4AddressAndTheImeiGrantedOnRequest() throws Exception {
        RegistrationVerify verify = Robolectric.buildActivity(RegistrationVerify.class, signUp("9123456780")).setup().get();
        shadowOf(context().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission result is delivered straight to the activity with request code 1, after
        // the device id and the permission are set, so that verification can save the IMEI.
        verify.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        verify(verify, "9123456780");

        Map<String, String> user = new PrefManager(context()).getUserDetails();
        assertEquals("356938035643809", user.get("imeiNo"));
        List<String> addresses = new ArrayList<>();
        // Collects the non-loopback IPv4 addresses of the machine running the test; if there are
        // none, no address should be saved, and otherwise the saved one must be among them.
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(n.getInetAddresses())) {
                if (a instanceof Inet4Address && !a.isLoopbackAddress()) addresses.add(a.getHostAddress());
            }
        }
        assertTrue(user.get("ipAddress") + " not in " + addresses,
                addresses.isEmpty() ? user.get("ipAddress") == null : addresses.contains(user.get("ipAddress")));
    }

    @Test
    public void emptyOtpIsRefusedAndNothingIsSent() {
        // Only the mobile extra is supplied, so the verify screen opens without going through
        // sign-up.
        Intent intent = new Intent(context(), RegistrationVerify.class).putExtra("userMobile", "9123456781");
        RegistrationVerify verify = Robolectric.buildActivity(RegistrationVerify.class, intent).setup().get();
        int sent = server.recharge.methods().size();
        verify.findViewById(R.id.signup).performClick();
        assertEquals("Six Digit OTP can't be blank", ((TextView) verify.findViewById(R.id.input_otp)).getError().toString());
        assertEquals(sent, server.recharge.methods().size());
    }
}
