/*
 * Checks the recharge history and dispute summary screens: their rows, status colours, paging
 * while scrolling, repeat searches, the date-range limit, searching offline and the retry
 * shortcut. Records are created by posting JSON directly to server.recharge.handle, so the screens
 * must find them through their own requests. Rows are read by scrolling a RecyclerView position
 * into view and idling the main looper so that its view holder exists. awaitRows also waits for
 * the paging progress bar to hide, so a page that is still loading never ends a wait. The paging
 * tests depend only on RechargeServer.PAGE_SIZE and create two more records than one page holds.
 */
package com.lorvilix.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvilix.recharge.Activity.MobileActivity;
import com.lorvilix.recharge.Activity.RaiseDisputeSummary;
import com.lorvilix.recharge.Activity.RechargeHistory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stub.RechargeServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HistoriesTest extends AppCase {

    @Before
    public void logInTheMember() {
        logIn(RechargeServer.MEMBER_BALANCE);
    }

    /** Posts a request for the member straight to the stand-in. */
    private static String send(String... fields) throws Exception {
        JSONObject request = new JSONObject().put("UserID", RechargeServer.MEMBER_MOBILE)
                .put("Password", RechargeServer.MEMBER_PASSWORD);
        // Fields alternate between name and value, so an odd count reads past the end of the
        // array; a field named UserID or Password replaces the member's value, because
        // JSONObject.put overwrites.
        for (int i = 0; i < fields.length; i += 2) {
            request.put(fields[i], fields[i + 1]);
        }
        return server.recharge.handle(request.toString());
    }

    /** Records prepaid Airtel recharges of Rs. 10, 11, ... and returns their TransIDs, newest first. */
    private static List<String> recharge(int count) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // %05d pads i to five digits, so i = 0 gives the number 9876500000 and the amount 10,
            // which are the values the retry test expects on the mobile screen.
            send("MethodName", "RechargeRequest", "Number", String.format(Locale.US, "98765%05d", i),
                    "Amount", String.valueOf(10 + i), "Operator", "1", "Circle", "1");
            // Reads entry i of the recorded recharges, so this relies on none having been recorded
            // earlier in the test; inserting at 0 reverses them into newest-first order.
            ids.add(0, server.recharge.recharges().get(i).get("TransID"));
        }
        return ids;
    }

    private static <T extends Activity> T open(String row, Class<T> screen) {
        return Robolectric.buildActivity(screen, tapOnDashboard(row, screen)).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recharge_history_list);
    }

    /** Waits until the list has the given number of rows and nothing is loading. */
    private static void awaitRows(final Activity activity, final int rows) {
        await(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == rows
                && activity.findViewById(R.id.pbPaginationProgress).getVisibility() == View.GONE);
    }

    /** Scrolls the row at position into view and returns it. */
    private static View row(Activity activity, int position) {
        list(activity).scrollToPosition(position);
        // Idling the main looper runs the layout that the scroll queued; without it, the holder
        // below can be null.
        shadowOf(Looper.getMainLooper()).idle();
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    private static void awaitSnack(final Activity activity, final String text) {
        try {
            await(() -> text.equals(snackbarText(activity)));
        } finally {
            // Runs even when the wait fails, so the report shows the snackbar text actually on
            // screen instead of only a timeout.
            assertEquals(text, snackbarText(activity));
        }
    }

    @Test
    public void todaysRechargesAreListedWithStatusColours() throws Exception {
        List<String> ids = recharge(3);
        // ids is newest first, so the middle recharge is marked Pending, the oldest one of 10 is
        // marked Failed, and the newest stays Success.
        server.recharge.operatorReport(ids.get(1), "Pending");
        server.recharge.operatorReport(ids.get(2), "Failed");
        RechargeHistory screen = open("Recharge History", RechargeHistory.class);
        awaitRows(screen, 3);
        String[] statuses = {"Success", "Pending", "Failed"};
        // Colours follow row order: dark green for Success, yellow for Pending and dark red for
        // Failed.
        int[] colours = {Color.parseColor("#1B5E20"), Color.parseColor("#FFD600"), Color.parseColor("#B71C1C")};
        for (int i = 0; i < 3; i++) {
            View row = row(screen, i);
            assertEquals(ids.get(i), text(row, R.id.txn_id).getText().toString());
            assertEquals("Recharge " + statuses[i], text(row, R.id.recharge_status).getText().toString());
            assertEquals(colours[i], text(row, R.id.recharge_status).getCurrentTextColor());
        }
        // Row 2 holds the oldest recharge, the one of 10 on operator 1.
        assertEquals("(Airtel)", text(row(screen, 2), R.id.recharge_operator).getText().toString());
        assertEquals("10.00", text(row(screen, 2), R.id.amount).getText().toString());
    }

    @Test
    public void scrollingLoadsTheNextPageWithoutLosingARow() throws Exception {
        // Two records more than a page holds, so the second page carries just two.
        List<String> ids = recharge(RechargeServer.PAGE_SIZE + 2);
        RechargeHistory screen = open("Recharge History", RechargeHistory.class);
        awaitRows(screen, RechargeServer.PAGE_SIZE);
        // Scrolling to five rows short of the first page's end is expected to load the next page.
        row(screen, RechargeServer.PAGE_SIZE - 5);
        awaitRows(screen, RechargeServer.PAGE_SIZE + 2);
        row(screen, RechargeServer.PAGE_SIZE - 3);   // the page after holds no records
        awaitSnack(screen, "No record found");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < screen.historyList.size(); i++) {
            shown.add(screen.historyList.get(i).getTransID());
        }
        // Equal lists mean each record appears once, in newest-first order, with no row lost or
        // repeated across the page boundary.
        assertEquals(ids, shown);
        assertEquals(ids.size(), list(screen).getAdapter().getItemCount());
    }

    @Test
    public void scrollingStraightToThePagesLastRowLoadsTheNextPage() throws Exception {
        recharge(RechargeServer.PAGE_SIZE + 2);
        RechargeHistory screen = open("Recharge History", RechargeHistory.class);
        awaitRows(screen, RechargeServer.PAGE_SIZE);
        // The last row of the first page must trigger loading as well, not only a row before it.
        row(screen, RechargeServer.PAGE_SIZE - 1);
        awaitRows(screen, RechargeServer.PAGE_SIZE + 2);
    }

    /** Scrolls a little, searches today again, then scrolls to the end: each page must come once. */
    private static void searchAgainAndScrollToTheEnd(Activity screen) {
        awaitRows(screen, RechargeServer.PAGE_SIZE);
        // A short scroll comes first, so the repeat search starts from a list that has already
        // been scrolled.
        row(screen, 2);
        pickDate(screen, R.id.from_date, Calendar.getInstance());
        pickDate(screen, R.id.to_date, Calendar.getInstance());
        // Searching today again is expected to replace the rows with a fresh first page rather
        // than add to them.
        screen.findViewById(R.id.done).performClick();
        awaitRows(screen, RechargeServer.PAGE_SIZE);
        row(screen, RechargeServer.PAGE_SIZE - 1);
        awaitRows(screen, RechargeServer.PAGE_SIZE + 2);
        // The last row of the second page asks for a third page, which holds nothing.
        row(screen, RechargeServer.PAGE_SIZE + 1);
        awaitSnack(screen, "No record found");
    }

    @Test
    public void aNewRechargeSearchLoadsEachPageOnce() throws Exception {
        List<String> ids = recharge(RechargeServer.PAGE_SIZE + 2);
        RechargeHistory screen = open("Recharge History", RechargeHistory.class);
        searchAgainAndScrollToTheEnd(screen);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < screen.historyList.size(); i++) {
            shown.add(screen.historyList.get(i).getTransID());
        }
        assertEquals(ids, shown);
    }

    @Test
    public void aNewDisputeSearchLoadsEachPageOnce() throws Exception {
        List<String> ids = recharge(RechargeServer.PAGE_SIZE + 2);
        // Disputes are raised from the oldest recharge to the newest, the same order in which the
        // recharges were made, and the summary is expected to list them in the newest-first order
        // of ids.
        for (int i = ids.size() - 1; i >= 0; i--) {
            send("MethodName", "RaiseDispute", "TransactionID", ids.get(i), "Comment", "Not credited");
        }
        RaiseDisputeSummary screen = open("Dispute Summary", RaiseDisputeSummary.class);
        searchAgainAndScrollToTheEnd(screen);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < screen.disputeSummaryLists.size(); i++) {
            shown.add(screen.disputeSummaryLists.get(i).getTransID());
        }
        assertEquals(ids, shown);
    }

    @Test
    public void anOfflineDisputeSearchLeavesNoRowsOfTheClearedList() throws Exception {
        send("MethodName", "RaiseDispute", "TransactionID", recharge(1).get(0), "Comment", "Not credited");
        RaiseDisputeSummary screen = open("Dispute Summary", RaiseDisputeSummary.class);
        awaitRows(screen, 1);
        // With no active network info, the screen sees no connection when the repeat search below
        // runs.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(screen).getChildCount());
    }

    @Test
    public void retryOnAPrepaidRowOpensTheMobileScreenFilledIn() throws Exception {
        recharge(1);
        RechargeHistory screen = open("Recharge History", RechargeHistory.class);
        awaitRows(screen, 1);
        // Retry on the only row, the prepaid recharge of 10, must start MobileActivity with the
        // plan extra set to pre.
        row(screen, 0).findViewById(R.id.retry_btn).performClick();
        Intent retry = awaitStarted(screen, MobileActivity.class);
        assertEquals("pre", retry.getStringExtra("plan"));
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class, retry).setup().get();
        assertEquals("9876500000", ((TextView) mobile.findViewById(R.id.input_mobile_number)).getText().toString());
        // The amount comes back with two decimals, so 10 appears as 10.00.
        assertEquals("10.00", ((TextView) mobile.findViewById(R.id.input_amount)).getText().toString());
    }

    @Test
    public void aRangeOverThirtyDaysIsRefused() {
        RechargeHistory screen = open("Recharge History", RechargeHistory.class);
        // With no records yet, the first search ends in this snackbar; waiting for it ensures that
        // search is over before the dates change.
        awaitSnack(screen, "No record found");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Calendar from = Calendar.getInstance();
        // A range from 40 days ago to today is longer than the 30-day limit.
        from.add(Calendar.DAY_OF_MONTH, -40);
        pickDate(screen, R.id.from_date, from);
        pickDate(screen, R.id.to_date, Calendar.getInstance());
        int sent = server.recharge.methods().size();
        screen.findViewById(R.id.done).performClick();
        awaitSnack(screen, "Please Select Date difference 30 days");
        // The unchanged call count shows the range was refused before any request was sent.
        assertEquals(sent, server.recharge.methods().size());
    }

    @Test
    public void disputeSummaryListsADisputeRaisedToday() throws Exception {
        String transId = recharge(1).get(0);
        send("MethodName", "RaiseDispute", "TransactionID", transId, "Comment", "Balance not credited");
        RaiseDisputeSummary screen = open("Dispute Summary", RaiseDisputeSummary.class);
        awaitRows(screen, 1);
        View row = row(screen, 0);
        assertEquals(transId, text(row, R.id.trans_id).getText().toString());
        assertEquals("Balance not credited", text(row, R.id.txtmessage).getText().toString());
        assertEquals("Under review", text(row, R.id.txtremark).getText().toString());
        assertEquals("Pending", text(row, R.id.disput_status).getText().toString());
        // The date is compared with the one server.recharge stored, so the row must show it
        // unchanged.
        assertEquals(server.recharge.disputes().get(0).get("DateTime"), text(row, R.id.date_time).getText().toString());
    }
}
