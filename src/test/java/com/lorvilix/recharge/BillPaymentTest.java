/*
 * Pays landline, electricity, gas and insurance bills from the wallet through their screens and
 * checks the fields the stub server recorded. Validation tests confirm that a missing number or a
 * non-numeric amount stops the request. Two more tests check the electricity info popup and the
 * insurance date picker. Every test goes through open, which logs in with a zero wallet and
 * empties the circle list. It then waits until a positive balance, the circles and more than one
 * operator entry have loaded, so picks never race those loads. pay taps the button, accepts the
 * dialog, waits for the screen to finish and checks that the balance fell by exactly the amount.
 */
package com.lorvilix.recharge;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.lorvilix.recharge.Activity.ElectricityActivity;
import com.lorvilix.recharge.Activity.GASActivity;
import com.lorvilix.recharge.Activity.InsuranceActivity;
import com.lorvilix.recharge.Activity.LandlineActivity;
import com.lorvilix.recharge.Controller.AppController;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import stub.RechargeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillPaymentTest extends AppCase {

    /** Logs in, taps the dashboard tile, waits for the dashboard's balance and circles and the screen's operators. */
    private static <T extends Activity> T open(String tile, Class<T> screen, int operatorSpinner) {
        // A zero wallet lets the wait below detect when the dashboard's balance reply has arrived.
        logIn(0);
        // Cleared so that a list left in the static field by an earlier test cannot satisfy the
        // wait.
        AppController.circleListClass.clear();
        T activity = Robolectric.buildActivity(screen, tapOnDashboard(tile, screen)).setup().get();
        MaterialSpinner operators = (MaterialSpinner) activity.findViewById(operatorSpinner);
        // The size must be above one, so the wait ends only once operators have loaded beyond the
        // first entry.
        await(() -> AppController.walletAmount > 0 && !AppController.circleListClass.isEmpty()
                && operators.getItems() != null && operators.getItems().size() > 1);
        return activity;
    }

    /** Chooses the spinner's item at index as a tap on its drop-down list does (the list hides the selected item). */
    private static void pick(Activity activity, int spinner, int index) {
        MaterialSpinner s = (MaterialSpinner) activity.findViewById(spinner);
        // The drop-down leaves out the selected item, so any index above the selection sits one
        // row higher: with index 0 selected, index 2 is row 1.
        s.getListView().performItemClick(null, index > s.getSelectedIndex() ? index - 1 : index, 0);
    }

    /** Pays from the wallet, waits for the screen to close and returns the server's record of the payment. */
    private static Map<String, String> pay(Activity activity, int button, double amount) {
        // The server's balance is read before the tap, so the drop can be checked exactly.
        double before = server.recharge.balance(RechargeServer.MEMBER_MOBILE);
        activity.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A finishing screen is taken as the sign that the payment completed.
        await(activity::isFinishing);
        // The tolerance of 0.001 absorbs double rounding on amounts such as 310.5.
        assertEquals(before - amount, server.recharge.balance(RechargeServer.MEMBER_MOBILE), 0.001);
        List<Map<String, String>> recharges = server.recharge.recharges();
        // The newest recharge record is this payment.
        return recharges.get(recharges.size() - 1);
    }

    /**
     * Joins key=value pairs with single spaces, writing "null" for an absent key, and trims the
     * trailing space. One string compare then checks many fields and shows them all on failure.
     */
    private static String fields(Map<String, String> rec, String... keys) {
        StringBuilder s = new StringBuilder();
        for (String key : keys) s.append(key).append('=').append(rec.get(key)).append(' ');
        return s.toString().trim();
    }

    private static void fill(Activity activity, Object... idsAndTexts) {
        // Arguments alternate between view id and text, and the Integer cast fails if they fall
        // out of step.
        for (int i = 0; i < idsAndTexts.length; i += 2) setText(activity, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
    }

    @Test
    public void landlineBillIsPaidFromTheWalletForThePickedCircle() {
        LandlineActivity activity = open("Landline", LandlineActivity.class, R.id.landline_operator);
        // The first circle item is a prompt, which shifts circle indexes below.
        assertEquals("Select Circle", ((MaterialSpinner) activity.findViewById(R.id.circule_name)).getItems().get(0));
        pick(activity, R.id.landline_operator, 2);
        pick(activity, R.id.circule_name, 3);
        fill(activity, R.id.input_landline_number, "01123456789", R.id.input_customer_number, "AC778",
                R.id.input_bill_amount, "240", R.id.input_cus_name, "Ravi", R.id.input_cus_mobile, "9822012345");
        Map<String, String> rec = pay(activity, R.id.landline_recharge, 240);
        // Spinner index 3 is circleList entry 3, prompt included, but circleListClass entry 2
        // because that list has no prompt, hence the two offsets. ServiceTypeID 6 is the landline
        // type.
        assertEquals("ServiceTypeID=6 OperatorName=Airtel Landline CircleID=" + AppController.circleListClass.get(2).getCircleID()
                        + " CircleName=" + AppController.circleList.get(3) + " Number=01123456789 Account=AC778"
                        + " CustomerName=Ravi CustomerMobile=9822012345",
                fields(rec, "ServiceTypeID", "OperatorName", "CircleID", "CircleName", "Number", "Account", "CustomerName", "CustomerMobile"));
    }

    @Test
    public void electricityBillIsPaidFromTheWallet() {
        ElectricityActivity activity = open("Electricity", ElectricityActivity.class, R.id.electricity_provider);
        pick(activity, R.id.electricity_provider, 3);
        fill(activity, R.id.input_consumer_number, "170012345", R.id.input_bill_amount, "310.50",
                R.id.input_unitno, "4617", R.id.input_processing_cycle, "07");
        Map<String, String> rec = pay(activity, R.id.electricityrecharge, 310.5);
        // The unit number field is expected as Cycle and the processing cycle field as DueDate.
        // The typed 310.50 is paid as 310.5.
        assertEquals("ServiceTypeID=7 OperatorName=MSEDCL Number=170012345 Cycle=4617 DueDate=07",
                fields(rec, "ServiceTypeID", "OperatorName", "Number", "Cycle", "DueDate"));
    }

    @Test
    public void gasBillIsPaidFromTheWallet() {
        GASActivity activity = open("Gas", GASActivity.class, R.id.gas_provider);
        pick(activity, R.id.gas_provider, 1);
        fill(activity, R.id.input_consumer_number, "210098765", R.id.input_bill_no, "BG12", R.id.input_bill_amount, "455");
        Map<String, String> rec = pay(activity, R.id.btn_gas, 455);
        // The consumer number is expected both as Number and as CANumber, and the bill number as
        // Account.
        assertEquals("ServiceTypeID=8 OperatorName=Mahanagar Gas Number=210098765 CANumber=210098765 Account=BG12",
                fields(rec, "ServiceTypeID", "OperatorName", "Number", "CANumber", "Account"));
    }

    @Test
    public void insurancePremiumIsPaidFromTheWallet() {
        InsuranceActivity activity = open("Insurance", InsuranceActivity.class, R.id.insurance_provider);
        pick(activity, R.id.insurance_provider, 1);
        fill(activity, R.id.input_consumer_number, "LIC5566", R.id.input_policy_amount, "800");
        pickDate(activity, R.id.input_dob, new GregorianCalendar(1990, Calendar.MARCH, 5));
        Map<String, String> rec = pay(activity, R.id.btn_insurance, 800);
        // The picked date is expected as Account in day-month-year order without zero padding,
        // with the month one-based although Calendar months start at zero.
        assertEquals("ServiceTypeID=9 OperatorName=LIC Number=LIC5566 Account=5-3-1990",
                fields(rec, "ServiceTypeID", "OperatorName", "Number", "Account"));
    }

    @Test
    public void eachScreenWithAnOperatorAndNoNumberAsksForTheNumberAndSendsNothing() {
        // Each row holds the dashboard title, screen class, operator spinner, pay button, number
        // field and expected error. Each screen gets a fresh open, which logs in again and waits
        // for its loads.
        Object[][] screens = {
                {"Landline", LandlineActivity.class, R.id.landline_operator, R.id.landline_recharge, R.id.input_landline_number,
                        "Enter Valid Landline number with code"},
                {"Electricity", ElectricityActivity.class, R.id.electricity_provider, R.id.electricityrecharge,
                        R.id.input_consumer_number, "Enter Consumer Account (CA) Number"},
                {"Gas", GASActivity.class, R.id.gas_provider, R.id.btn_gas, R.id.input_consumer_number,
                        "Enter Consumer Account (CA) Number"},
                {"Insurance", InsuranceActivity.class, R.id.insurance_provider, R.id.btn_insurance, R.id.input_consumer_number,
                        "Enter Valid Policy Number"}};
        for (Object[] s : screens) {
            Activity activity = open((String) s[0], (Class<? extends Activity>) s[1], (Integer) s[2]);
            // An operator is picked and the number is left empty, so the expected error is the
            // number field's.
            pick(activity, (Integer) s[2], 1);
            int sent = server.recharge.methods().size();
            activity.findViewById((Integer) s[3]).performClick();
            // String.valueOf turns a missing error into "null", so a failure is a readable
            // mismatch instead of a NullPointerException.
            assertEquals(s[5], String.valueOf(((TextView) activity.findViewById((Integer) s[4])).getError()));
            // An unchanged method count shows that the tap sent no request.
            assertEquals(sent, server.recharge.methods().size());
        }
    }

    @Test
    public void electricityProcessingCycleInfoIconOpensThePopup() {
        Activity activity = open("Electricity", ElectricityActivity.class, R.id.electricity_provider);
        TextView cycle = (TextView) activity.findViewById(R.id.input_processing_cycle);
        // A finger lift one pixel inside the field's right edge lands where a right-hand drawable
        // sits, so its click handler runs instead of the normal touch handling.
        cycle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cycle.getWidth() - 1, 1, 0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        // The popup's first child holds its title.
        assertEquals("Processing Cycle", ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(0)).getText().toString());
    }

    @Test
    public void anAmountThatIsNotANumberIsRefusedBeforeThePaymentChoice() {
        InsuranceActivity insurance = open("Insurance", InsuranceActivity.class, R.id.insurance_provider);
        pick(insurance, R.id.insurance_provider, 1);
        // A lone "." is not a number, and each screen is expected to flag its amount field with
        // its own message.
        fill(insurance, R.id.input_consumer_number, "LIC5566", R.id.input_policy_amount, ".");
        pickDate(insurance, R.id.input_dob, new GregorianCalendar(1990, Calendar.MARCH, 5));
        insurance.findViewById(R.id.btn_insurance).performClick();
        assertEquals("Enter Policy Amount", String.valueOf(((TextView) insurance.findViewById(R.id.input_policy_amount)).getError()));

        ElectricityActivity electricity = open("Electricity", ElectricityActivity.class, R.id.electricity_provider);
        pick(electricity, R.id.electricity_provider, 3);
        fill(electricity, R.id.input_consumer_number, "170012345", R.id.input_bill_amount, ".");
        electricity.findViewById(R.id.electricityrecharge).performClick();
        assertEquals("Amount can't be blank", String.valueOf(((TextView) electricity.findViewById(R.id.input_bill_amount)).getError()));
    }

    @Test
    public void insuranceDateOfBirthOffersYearsBefore1985() {
        InsuranceActivity activity = open("Insurance", InsuranceActivity.class, R.id.insurance_provider);
        activity.findViewById(R.id.input_dob).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("datepicker");
        // Child 1 of the picker's animator view is read as the year list, whose first adapter item
        // is the earliest year offered.
        ListView years = (ListView) ((ViewGroup) picker.getDialog().findViewById(
                com.wdullaer.materialdatetimepicker.R.id.mdtp_animator)).getChildAt(1);
        assertTrue((Integer) years.getAdapter().getItem(0) <= 1960);
    }
}
