/*
 * Application subclass that holds the app's shared state and is its network entry point. onCreate
 * stores the instance in a static field and fills two static maps keyed by the service code
 * strings "1" to "11": one maps codes to display names and the other to drawable icons. It then
 * overrides the app's serif font. Screens reach it through getInstance to queue Volley requests on
 * one lazily created RequestQueue, tagged so they can be cancelled together. They also use it to
 * register the single connectivity listener held statically in ConnectivityReceiver. Its other
 * static fields, such as the wallet amount and the circle lists, last for the whole process.
 */
package com.lorvilix.recharge.Controller;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvilix.recharge.Models.CircleList;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.TypefaceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AppController extends Application {
    public static String domainName = "https://recharge-api.example/api/AndroidServices.aspx?";
    // The outside services the screens reach; each address ends where the screen appends its query.
    public static String operatorFetchURL = "https://Pixyrsapi.com/APIServices/PixyrsOperatorFatchAPI.aspx";
    public static String planFetchURL = "https://cyrusrecharge.in/API/CyrusPlanFatchAPI.aspx";
    public static String dthPlanFetchURL = "https://recharge-api.example/API/PlanFetchAPI.aspx";
    public static String paymentGatewayURL = "https://payment.atomtech.in/paynetz/epi/fts";
    /**
     * Keyed by service code. Codes 1 and 2 share one icon, as do 3 and 4, and 10 and 11.
     */
    public static HashMap<String, Integer> serviceIcon = new HashMap<>();
    public static HashMap<String, String> serviceName = new HashMap<>();
    public static double walletAmount;
    public static ArrayList<String> circleList = new ArrayList<>();
    public static ArrayList<CircleList> circleListClass = new ArrayList<>();
    public static String earningPoints, minRedeemPoints, pointsInRupees, msg, redeemPoints;
    public static String longcode = "MN", smsNumber = "9000000001";
    public static final String TAG = AppController.class.getSimpleName();
    /**
     * Set in onCreate, so getInstance returns null if it is called before the Application has been
     * created.
     */
    public static AppController mInstance;
    private RequestQueue mRequestQueue;


    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Several names contain a newline, which splits them over two lines in a TextView, for
        // example Mobile above Prepaid.
        serviceName.put("1", "Mobile\nPrepaid");
        serviceName.put("2", "Mobile\nPostpaid");
        serviceName.put("3", "Datacard");
        serviceName.put("4", "Datacard\nPostpaid");
        serviceName.put("5", "DTH");
        serviceName.put("6", "Landline");
        serviceName.put("7", "Electricity");
        serviceName.put("8", "Gas");
        serviceName.put("9", "Insurance");
        serviceName.put("10", "Other");
        serviceName.put("11", "Money\nTransfer");

        serviceIcon.put("1", R.drawable.ic_prepaid);
        serviceIcon.put("2", R.drawable.ic_prepaid);
        serviceIcon.put("3", R.drawable.ic_datacard);
        serviceIcon.put("4", R.drawable.ic_datacard);
        serviceIcon.put("5", R.drawable.ic_monitor);
        serviceIcon.put("6", R.drawable.ic_landlin);
        serviceIcon.put("7", R.drawable.ic_electricity);
        serviceIcon.put("8", R.drawable.ic_gas);
        serviceIcon.put("9", R.drawable.ic_insuarance);
        serviceIcon.put("10", R.drawable.ic_money);
        serviceIcon.put("11", R.drawable.ic_money);

        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "Verdana.ttf");
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // The listener lives in a static field of ConnectivityReceiver, so each call replaces the
        // previous listener. Passing null clears it.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    public RequestQueue getRequestQueue() {
        // The queue is created on first use with the application context, so it is not tied to any
        // one activity. Later calls return the same queue.
        if (this.mRequestQueue == null) {
            this.mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return this.mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // Sets a zero initial timeout with one retry only on a request that still has Volley's
        // default policy; a retry policy the caller set before calling is kept.
        if (req.getTimeoutMs() == DefaultRetryPolicy.DEFAULT_TIMEOUT_MS)
            req.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // A null or empty tag falls back to TAG, the class's simple name, so such requests can
        // still be cancelled by that tag.
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /**
     * Unlike the tagged overload, this also keeps Volley's default retry policy on a request that
     * set none.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request has been queued yet. Otherwise it cancels every queued or running
     * request carrying this tag, such as Json_object_request from the plan screen.
     */
    public void cancelPendingRequests(Object tag) {
        if (this.mRequestQueue != null) {
            this.mRequestQueue.cancelAll(tag);
        }
    }
}
