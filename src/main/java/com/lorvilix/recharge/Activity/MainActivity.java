/*
 * Builds a three-column service grid and a one-column menu from static arrays whose index order is
 * also the click order. A tap yields an adapter position that indexes back into the same array,
 * and openService or openMenu turns that entry into a screen to start. On each resume the screen
 * registers itself as the connectivity listener and posts two requests whose method names double
 * as tags, so onResponseHandler can route the replies. Replies land in AppController's static
 * fields, and every failure ends in a snackbar anchored to the balance text.
 */
package com.lorvilix.recharge.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorvilix.recharge.Adapter.RechargeListAdapter;
import com.lorvilix.recharge.Adapter.WalletItemAdapter;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Models.CircleList;
import com.lorvilix.recharge.OfflineRecharge.OfflineModeActivity;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The dashboard: the wallet balance, a tile per recharge or bill service and a menu of the other
 * screens. Each time it comes to the front it asks the server again for the balance and the
 * circles, which the recharge screens read from AppController.
 */
public class MainActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    // The service codes of AppController.serviceName that have a recharge or bill screen.
    private static final String[] serviceCodes = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * Labels and icons are paired by index, so both arrays must keep the same length (twelve) and
     * order. openMenu matches on the label text itself, so a label renamed here without the
     * matching case there leaves that row doing nothing.
     */
    private static final String[] menuItems = {"Change Password", "Change PIN", "Refer a Friend", "Raise Dispute",
            "Fund Request", "Fund Request History", "Fund Transfer", "Create Retailer", "Offline Recharge", "Add Money",
            "Recharge History", "Dispute Summary"};
    private static final int[] menuIcons = {R.drawable.ic_change_password, R.drawable.ic_change_pin, R.drawable.ic_refer,
            R.drawable.ic_dispute, R.drawable.ic_fund_request, R.drawable.ic_fund_history,
            R.drawable.ic_fund_transfer, R.drawable.ic_create_retailer, R.drawable.ic_offline, R.drawable.ic_money,
            R.drawable.ic_fund_history, R.drawable.ic_dispute};

    /**
     * Also the anchor view for every snackbar, so it is bound in onCreate before any request can
     * report back.
     */
    private TextView walletBalance;
    /**
     * Stored user details, read once at creation; send takes the user ID and password from this
     * map for every request.
     */
    private HashMap<String, String> user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        user = new PrefManager(getApplicationContext()).getUserDetails();
        getSupportActionBar().setTitle("Welcome " + user.get("firstName"));
        walletBalance = (TextView) findViewById(R.id.wallet_balance);

        // Names and icons are looked up per code in serviceCodes order, so grid position i shows,
        // and on tap opens, serviceCodes[i]; for example position 2 is code "3".
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> icons = new ArrayList<>();
        for (String code : serviceCodes) {
            names.add(AppController.serviceName.get(code));
            icons.add(AppController.serviceIcon.get(code));
        }
        final RecyclerView services = (RecyclerView) findViewById(R.id.recycler_services);
        services.setLayoutManager(new GridLayoutManager(this, 3));
        services.setAdapter(new RechargeListAdapter(this, names, icons));
        // The tap handler is attached per row as rows appear, and the position it reports indexes
        // serviceCodes, the array the grid was built from.
        services.addOnChildAttachStateChangeListener(new ClickOnAttach(services) {
            @Override
            void onItemClick(int position) {
                openService(serviceCodes[position]);
            }
        });

        final RecyclerView menu = (RecyclerView) findViewById(R.id.recycler_menu);
        menu.setLayoutManager(new LinearLayoutManager(this));
        menu.setAdapter(new WalletItemAdapter(menuItems, menuIcons));
        // The menu handler reports positions that index menuItems, the same array the adapter was
        // given, and openMenu then works from the label text.
        menu.addOnChildAttachStateChangeListener(new ClickOnAttach(menu) {
            @Override
            void onItemClick(int position) {
                openMenu(menuItems[position]);
            }
        });
    }

    /**
     * Maps a service code to its screen. Codes 1 and 2 both open MobileActivity and are told apart
     * by the plan extra "pre" or "post"; codes 3 and 4 both open DatacardActivity. An unknown code
     * leaves the intent null and nothing starts.
     */
    private void openService(String code) {
        Intent intent = null;
        switch (code) {
            case "1":
                intent = new Intent(this, MobileActivity.class);
                intent.putExtra("plan", "pre");
                break;
            case "2":
                intent = new Intent(this, MobileActivity.class);
                intent.putExtra("plan", "post");
                break;
            case "3":
            case "4":
                intent = new Intent(this, DatacardActivity.class);
                break;
            case "5":
                intent = new Intent(this, DTHActivity.class);
                break;
            case "6":
                intent = new Intent(this, LandlineActivity.class);
                break;
            case "7":
                intent = new Intent(this, ElectricityActivity.class);
                break;
            case "8":
                intent = new Intent(this, GASActivity.class);
                break;
            case "9":
                intent = new Intent(this, InsuranceActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Opens the screen for a menu label. The cases must match the strings in menuItems exactly,
     * because a label with no case leaves the intent null and the tap does nothing.
     */
    private void openMenu(String item) {
        Intent intent = null;
        switch (item) {
            case "Change Password":
                intent = new Intent(this, ChangePassword.class);
                break;
            case "Change PIN":
                intent = new Intent(this, ChangePin.class);
                break;
            case "Refer a Friend":
                intent = new Intent(this, RefferalRequest.class);
                break;
            case "Raise Dispute":
                intent = new Intent(this, RaiseDisputeActivity.class);
                break;
            case "Fund Request":
                intent = new Intent(this, FundRequestActivity.class);
                break;
            case "Fund Request History":
                intent = new Intent(this, FundRequestHistoryActivity.class);
                break;
            case "Fund Transfer":
                intent = new Intent(this, FundTransferActivity.class);
                break;
            case "Create Retailer":
                intent = new Intent(this, CreateRetailerActivity.class);
                break;
            case "Offline Recharge":
                intent = new Intent(this, OfflineModeActivity.class);
                break;
            case "Add Money":
                intent = new Intent(this, AddMoneyInWallet.class);
                break;
            case "Recharge History":
                intent = new Intent(this, RechargeHistory.class);
                break;
            case "Dispute Summary":
                intent = new Intent(this, RaiseDisputeSummary.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver keeps only one listener, so the screen re-registers itself each time it
        // comes to the front, taking over from whichever screen held it before.
        AppController.getInstance().setConnectivityListener(this);
        // Both requests are sent only when a network is active or connecting. Offline, nothing is
        // fetched until the next resume, even if the connection comes back meanwhile.
        if (ConnectivityReceiver.isConnected()) {
            send("GetBalance");
            send("GetCircles");
        } else {
            snack("Device Not ! Connected to Internet");
        }
    }

    /**
     * Wraps the method name and the stored credentials as one JSON string in the single form field
     * "Request" and posts it. The method name is passed as the tag that onResponseHandler switches
     * on.
     */
    private void send(String methodName) {
        JSONObject request = new JSONObject();
        try {
            request.put("MethodName", methodName);
            request.put("UserID", user.get("userId"));
            request.put("Password", user.get("password"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("Request", request.toString());
        execute(Request.Method.POST, AppController.domainName, params, methodName);
    }

    @Override
    public void onResponseHandler(String response, String requestType) {
        Log.d("Response String ", response);
        try {
            JSONArray jsonArray = new JSONArray(response);
            if (!jsonArray.getJSONObject(0).getString("Status").equals("0")) {
                snack(jsonArray.getJSONObject(0).getString("Error Description"));
                return;
            }
            switch (requestType) {
                case "GetBalance":
                    // Balance arrives as a string and is kept as a double, so "150" is shown as
                    // "Rs. 150.0" and "99.5" as "Rs. 99.5".
                    AppController.walletAmount = Double.parseDouble(jsonArray.getJSONObject(0).getString("Balance"));
                    walletBalance.setText("Rs. " + AppController.walletAmount);
                    break;

                case "GetCircles":
                    // Both lists are cleared first so that a repeat fetch on the next resume
                    // replaces rather than appends. circleList gets a "Select Circle" placeholder
                    // at index 0, so its entries sit one ahead of circleListClass. With two
                    // circles returned, circleList has three entries and circleListClass two, and
                    // circleList.get(1) names circleListClass.get(0).
                    AppController.circleListClass.clear();
                    AppController.circleList.clear();
                    AppController.circleList.add("Select Circle");
                    // The loop starts at element 0, so the element that carried Status is also
                    // read as the first circle.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        CircleList circle = new CircleList();
                        circle.setCircleID(obj.getInt("CircleID"));
                        circle.setCircleName(obj.getString("CircleName"));
                        circle.setCircleCode(obj.getString("CircleCode"));
                        AppController.circleListClass.add(circle);
                        AppController.circleList.add(obj.getString("CircleName"));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorHandler(VolleyError error, String message) {
        // Shows only the message; the error object itself is not inspected.
        snack(message);
    }

    private void snack(String message) {
        Snackbar.make(walletBalance, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is reported; regaining it refetches nothing until the next
        // onResume.
        if (!isConnected) {
            snack("Device Not ! Connected to Internet");
        }
    }

    /**
     * The adapters set no click listeners of their own, so each row gets one as it is attached.
     */
    private abstract static class ClickOnAttach implements RecyclerView.OnChildAttachStateChangeListener {
        /**
         * Needed to turn the clicked row view back into its adapter position.
         */
        private final RecyclerView recyclerView;

        ClickOnAttach(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        abstract void onItemClick(int position);

        /**
         * The position is looked up at click time, not captured here, so a recycled row reports
         * the item it currently shows.
         */
        @Override
        public void onChildViewAttachedToWindow(final View view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(recyclerView.getChildAdapterPosition(v));
                }
            });
        }

        /**
         * Nothing to undo, since the click listener is replaced on the next attach anyway.
         */
        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    }
}
