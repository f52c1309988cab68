/*
 * Robolectric tests of the plan screens opened from the mobile and DTH recharge screens. They
 * check that choosing a plan copies its amount back into the recharge form, that the first tab
 * loads a second page when scrolled, that a DTH tab whose view is rebuilt still pages to the right
 * total, and that an empty category shows the server's error. The helpers form a chain: open
 * starts a recharge screen, browse builds the plan screen from the intent that was started, plans
 * finds a tab's RecyclerView through the ViewPager adapter, and pickFirst clicks a row and passes
 * the result back by hand.
 */
package com.lorvilix.recharge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilix.recharge.Activity.DTHActivity;
import com.lorvilix.recharge.Activity.MobileActivity;
import com.lorvilix.recharge.Activity.SelectCityLocation;
import com.lorvilix.recharge.Adapter.ViewPagerAdapter;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Tabview.TariffPlan;
import com.lorvilix.recharge.Tabview.TariffPlanDTH;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TariffPlanTest extends AppCase {

    /** Logs in, taps the dashboard tile and builds the screen it starts, once the circles have come. */
    private static <T extends Activity> T open(String tile, Class<T> screen) {
        logIn(1000);
        // The list is static and shared between tests, so it is cleared first; the wait below then
        // passes only after a fresh load, not on data left from an earlier test.
        AppController.circleListClass.clear();
        Intent intent = tapOnDashboard(tile, screen);
        await(() -> !AppController.circleListClass.isEmpty());
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // when the activity is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The plan list of the plan screen's tab at the given position. */
    private static RecyclerView plans(Activity planScreen, int tab) {
        ViewPager pager = (ViewPager) planScreen.findViewById(R.id.viewpager);
        return (RecyclerView) ((ViewPagerAdapter) pager.getAdapter()).getItem(tab).getView()
                .findViewById(R.id.recharge_history_list);
    }

    private static int rows(RecyclerView list) {
        // Counts 0 while no adapter is set, so the waits can poll before the first response
        // arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps "Browse Plans", opens the plan screen it starts and waits for the first tab's plans. */
    private static Activity browse(Activity activity, Class<? extends Activity> screen) {
        activity.findViewById(R.id.tariffplan).performClick();
        Intent intent = nextStarted(activity, screen);
        Activity planScreen = Robolectric.buildActivity(screen, intent).setup().get();
        // Waits on laid-out children rather than adapter rows, so pickFirst has a row view it can
        // click.
        await(() -> plans(planScreen, 0).getChildCount() > 0);
        return planScreen;
    }

    /** Taps the plan row and hands the plan screen's result back to the recharge screen. */
    private static String pickFirst(Activity activity, Activity planScreen) {
        RecyclerView list = plans(planScreen, 0);
        // The shown amount is read before the click, because the click finishes the plan screen.
        String shown = ((TextView) list.getChildAt(0).findViewById(R.id.plan_amount)).getText().toString();
        list.getChildAt(0).performClick();
        assertTrue(planScreen.isFinishing());
        ShadowActivity result = shadowOf(planScreen);
        // The plan screen's own starting intent is passed as the request, so Robolectric can match
        // it to the request the recharge screen started and call its onActivityResult.
        shadowOf(activity).receiveResult(planScreen.getIntent(), result.getResultCode(), result.getResultIntent());
        return shown;
    }

    /** The mobile plan screen for Airtel in Delhi, opened with the extras MobileActivity gives it. */
    private static TariffPlan airtelDelhiPlans() {
        logIn(1000);
        Intent intent = new Intent(context(), TariffPlan.class).putExtra("operatorCode", "AT").putExtra("circleCode", 1)
                .putExtra("mobile", "9876543210").putExtra("operatorName", "Airtel").putExtra("circleName", "Delhi");
        return Robolectric.buildActivity(TariffPlan.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickingAMobilePlanFillsTheAmount() {
        MobileActivity activity = open("Mobile\nPrepaid", MobileActivity.class);
        await(() -> !activity.operatorList.isEmpty());
        setText(activity, R.id.input_mobile_number, "9876543210");
        // The wait passes only once the number lookup has resolved; in the stub catalog, prefix
        // 9876 maps to operator AT and circle 1, which is Delhi.
        await(() -> text(activity, R.id.operator_name).equals("Airtel / Delhi"));
        Activity planScreen = browse(activity, TariffPlan.class);
        Intent sent = planScreen.getIntent();
        // The circle code is read as an int with a default of 0, so a missing or wrongly typed
        // extra would show up as 0 in the joined string.
        assertEquals("AT 1 9876543210", sent.getStringExtra("operatorCode") + " " + sent.getIntExtra("circleCode", 0)
                + " " + sent.getStringExtra("mobile"));
        String shown = pickFirst(activity, planScreen);
        // The plan row shows "Rs. " before the amount, while the amount field holds only the
        // number.
        assertEquals("Rs. " + text(activity, R.id.input_amount), shown);
    }

    @Test
    public void pickingADthPlanFillsTheAmount() {
        DTHActivity activity = open("DTH", DTHActivity.class);
        activity.findViewById(R.id.operator_name).performClick();
        Intent pick = nextStarted(activity, SelectCityLocation.class);
        SelectCityLocation picker = Robolectric.buildActivity(SelectCityLocation.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.city_list);
        // More than one row is needed, because position 1 is clicked below.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        shadowOf(list).performItemClick(1);   // Dish TV
        shadowOf(list).performItemClick(1);   // Mumbai
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        String shown = pickFirst(activity, browse(activity, TariffPlanDTH.class));
        assertEquals("Rs. " + text(activity, R.id.input_amount), shown);
    }

    @Test
    public void scrollingToTheEndOfTheFirstPageLoadsTheNext() {
        TariffPlan planScreen = airtelDelhiPlans();
        RecyclerView list = plans(planScreen, 0);   // Full Talktime: 14 plans, 10 a page
        await(() -> list.getChildCount() > 0);
        // With 14 plans and 10 a page, the first response gives exactly 10 rows.
        assertEquals(10, rows(list));
        // Scrolls 40 px at a time while the count stays at 10. The loop is capped at 40 steps, so
        // a list that never pages falls through to the final wait instead of looping forever.
        for (int i = 0; i < 40 && rows(list) == 10; i++) {
            list.scrollBy(0, 40);
            await(() -> true);
        }
        // 10 rows from page 0 plus the remaining 4 from page 1.
        await(() -> rows(list) == 14);
    }

    @Test
    public void aDthTabWhoseViewIsMadeAgainListsItsPlansOnce() {
        logIn(1000);
        Intent intent = new Intent(context(), TariffPlanDTH.class).putExtra("operatorCode", "DT").putExtra("circleCode", 2)
                .putExtra("operatorName", "Dish TV").putExtra("circleName", "Mumbai");
        TariffPlanDTH planScreen = Robolectric.buildActivity(TariffPlanDTH.class, intent).setup().get();
        scrollToTheSecondPage(plans(planScreen, 0));   // Monthly Pack: 12 plans, 10 a page
        Fragment tab = ((ViewPagerAdapter) ((ViewPager) planScreen.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
        // Detaching and then attaching destroys and rebuilds the fragment's view, and commitNow
        // applies each step at once; plans() afterwards finds the new RecyclerView.
        planScreen.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        planScreen.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // Requiring exactly 12 again catches a rebuilt tab that appends its plans a second time.
        scrollToTheSecondPage(plans(planScreen, 0));
    }

    /** Waits for the first page of a category with 12 plans, then scrolls until the second has come. */
    private static void scrollToTheSecondPage(RecyclerView list) {
        await(() -> rows(list) >= 10);
        for (int i = 0; i < 40 && rows(list) == 10; i++) {
            list.scrollBy(0, 40);
            await(() -> true);
        }
        // 10 rows from page 0 plus the last 2 from page 1; a total above 12 never matches.
        await(() -> rows(list) == 12);
    }

    @Test
    public void aCategoryWithoutPlansShowsTheErrorDescription() {
        TariffPlan planScreen = airtelDelhiPlans();
        // The stub plan API answers "No plan found" for a category with no plans. Roaming has 0
        // mobile plans, so that tab produces the message.
        await(() -> "No plan found".equals(snackbarText(planScreen)));
        assertEquals(0, rows(plans(planScreen, 2)));   // Roaming
    }
}
