/*
 * Shows the gateway page named by the "url" entry of a serialized map from the starting Intent,
 * then polls every 500 ms for a page whose host matches the domainName resource. The polling runs
 * on a Timer thread and posts to a main-thread Handler. On a match it stops the timer and passes
 * the map, user id, amount and transaction id to RechargeStatus before finishing. Back press
 * returns to MainActivity and cancels the timer, as onDestroy also does.
 */
package com.lorvilix.recharge.PaymentGateway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorvilix.recharge.Activity.MainActivity;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Utils.BaseActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Webview extends BaseActivity {
    String Amount, url, transId, userId;
    Toolbar toolbar;
    Timer timer;
    /**
     * Bound to the main thread when the activity is constructed, so the posted check can read the
     * WebView.
     */
    final Handler handler = new Handler();
    WebView webView;
    ProgressDialog progressDialog;
    Activity activity = this;
    /**
     * Kept so the whole map from the starting Intent can be forwarded to RechargeStatus unchanged.
     */
    HashMap<String, String> hashMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Respond to the action bar's Up/Home button

                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Non-cancelable, so only the progress callback and jumpApplication close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading..........");

        Intent intent = getIntent();

        Amount = intent.getStringExtra("amount");
        transId = intent.getStringExtra("tranid");
        userId = intent.getStringExtra("userid");
        // The starting Intent must carry a "map" extra holding a "url" entry; otherwise this
        // lookup fails before anything loads.
        hashMap = (HashMap<String, String>) intent.getSerializableExtra("map");
        url = hashMap.get("url");


        webView = (WebView) findViewById(R.id.webView);
        timer = new Timer();
        // Clients are set and loading starts before the first poll, which runs with no delay.
        gotoPage();
        TimerTask dotask = new TimerTask() {
            @Override


            public void run() {

                // TimerTask runs on the Timer's thread, so the WebView check is posted to the main
                // thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // A null URL before the first page loads makes isReturnPage return
                            // false.
                            if (isReturnPage(webView.getUrl())) {
                                // time to kill timer
                                timer.cancel();
                                System.out.println("Hello application");
                                jumpApplication();
                            }
                        } catch (Exception e) {
                            // An exception shows the toast but does not stop the timer, so the
                            // next tick tries again.
                            Toast.makeText(Webview.this, "Please wait.., slow network", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };
        timer.schedule(dotask, 0, 500);

    }


    /**
     * Any page on the domainName host matches, compared without case; a resource with no parseable
     * host is compared as a whole string.
     */
    private boolean isReturnPage(String pageUrl) {
        String domain = getString(R.string.domainName);
        String domainHost = Uri.parse(domain).getHost();
        if (domainHost == null) {
            domainHost = domain;
        }
        if (pageUrl == null) {
            return false;
        }
        String pageHost = Uri.parse(pageUrl).getHost();
        return pageHost != null && pageHost.equalsIgnoreCase(domainHost);
    }

    /**
     * The dialog is closed first so it does not outlive this activity.
     */
    private void jumpApplication() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        // The id read from "tranid" is forwarded under the key "transid".
        Intent intent = new Intent(Webview.this, RechargeStatus.class);
        intent.putExtra("map", hashMap);
        intent.putExtra("userid", userId);
        intent.putExtra("amount", Amount);
        intent.putExtra("transid", transId);
        startActivity(intent);
        finish();
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void gotoPage() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {


            // Progress runs from 0 to 100 and is scaled by 100 for the window; at 90 or more the
            // dialog closes and the title clears, and a new navigation shows it again.
            @Override
            public void onProgressChanged(WebView view, int progress) {
                try {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    activity.setTitle("Wait...");
                    activity.setProgress(progress * 100);
                    if (progress >= 90) {
                        // page has mostly loaded
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        activity.setTitle("");
                    }
                } catch (Exception e) {
                }
            }
        });
        webView.setWebViewClient(new Callback());
        webView.loadUrl(url);

    }

    /**
     * Returning false keeps every link and redirect inside this WebView so the poll can see the
     * return host.
     */
    private class Callback extends WebViewClient {


        @Override

        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return (false);

        }

    }


    @Override
    public void onBackPressed() {
        // The timer stops before MainActivity starts so a late tick cannot open RechargeStatus.
        timer.cancel();
        Toast.makeText(Webview.this, "Request Failed..", Toast.LENGTH_LONG).show();
        startActivity(new Intent(Webview.this, MainActivity.class));
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Also covers the toolbar Up button, which finishes without going through onBackPressed.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Both BaseActivity callbacks are left empty here.
     */
    @Override
    public void onResponseHandler(String response, String requestTag) {

    }

    @Override
    public void onErrorHandler(VolleyError error, String message) {

    }
}
