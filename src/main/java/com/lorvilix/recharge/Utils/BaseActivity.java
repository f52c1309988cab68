/*
 * Base for screens that send HTTP requests through Volley. execute builds a string request that
 * posts the given map as a URL-encoded form. It sets a 15-second timeout and queues the request on
 * the app-wide queue. Replies and failures come back to the subclass's two abstract handlers: a
 * reply with the requestType that lets one screen tell its requests apart, a failure with a fixed
 * message. showSnackBar shows a long white-text message.
 */
package com.lorvilix.recharge.Utils;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.R;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {

    public abstract void onResponseHandler(String response, String requestType);

    public abstract void onErrorHandler(VolleyError error, String message);

    /**
     * The param map is returned as the form body. Volley reads it only for methods that carry a
     * body, such as POST.
     */
    public void execute(int requestMethod, String url,final HashMap<String, String> param, final String requestType) {
        StringRequest request = new StringRequest(requestMethod, url, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                // Volley delivers this on the main thread, so handlers may update views directly.
                onResponseHandler(response, requestType);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure arrives with this fixed label in place of the caller's
                // requestType.
                onErrorHandler(error, "Connection Timeout Error");

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return param;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Uses Volley's default retry count and backoff multiplier. The backoff enlarges the
        // timeout on each retry.
        request.setRetryPolicy(
                new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        final String TAG = "Json_object_request";
        // The shared queue comes from AppController. The tag groups these requests so they can be
        // cancelled together.
        AppController.getInstance().addToRequestQueue(request, TAG);
    }


    public void showSnackBar(String message) {
        // The current layout must contain a view with id from_date to anchor the Snackbar.
        Snackbar snackbar = Snackbar.make((findViewById(R.id.from_date)), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.show();
    }

    /**
     * The timeout for the first attempt, in milliseconds.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 15000;
}
