package com.lorvilix.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.lorvilix.recharge.Activity.MainActivity;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Utils.PrefManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.Callable;

import stub.RechargeServer;
import stub.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: starts fresh stand-in services for each test and points the app's
 * addresses at them; helpers to log the seeded member in and to wait for Volley's replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected static StubServer server;

    @Before
    public void pointAtStandIns() {
        server = StubServer.start();
        AppController.domainName = server.url("/api/AndroidServices.aspx?");
        AppController.operatorFetchURL = server.url("/operator");
        AppController.planFetchURL = server.url("/plans");
        AppController.dthPlanFetchURL = server.url("/dthplans");
        AppController.paymentGatewayURL = server.url("/gateway");
    }

    @After
    public void stopStandIns() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the seeded member's session as the login screen does. */
    protected static void logIn(double walletAmount) {
        new PrefManager(context()).createUserDetail("Asha", RechargeServer.MEMBER_MOBILE, "1", "1", "asha@example.com",
                "Rao", "Pune", RechargeServer.MEMBER_MOBILE, RechargeServer.MEMBER_PASSWORD, "01/01/1990", "10.0.0.2", null);
        AppController.walletAmount = walletAmount;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /** The next screen the activity started of the given class, passing over others (such as permission requests). */
    protected static Intent nextStarted(Activity activity, Class<?> screen) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    /** Waits for the activity to start the given screen and returns its intent. */
    protected static Intent awaitStarted(final Activity activity, final Class<?> screen) {
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                return (found[0] = nextStarted(activity, screen)) != null;
            }
        });
        return found[0];
    }

    /** Opens the dashboard, taps the tile or menu row with the given title and returns the screen it starts. */
    protected static Intent tapOnDashboard(String title, Class<?> screen) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        for (int list : new int[]{R.id.recycler_services, R.id.recycler_menu}) {
            RecyclerView rows = (RecyclerView) main.findViewById(list);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((TextView) rows.getChildAt(i).findViewById(R.id.title_name)).getText().toString().equals(title)) {
                    rows.getChildAt(i).performClick();
                }
            }
        }
        return awaitStarted(main, screen);
    }

    /** The text of the Snackbar shown on the activity, or null. */
    protected static String snackbarText(Activity activity) {
        View view = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    protected static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a date field and sets the date through the DatePickerDialog that the tap shows, then its OK button. */
    protected static void pickDate(Activity activity, int field, Calendar date) {
        activity.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("datepicker");
        picker.onDayOfMonthSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
