/*
 * Sends a payment-gateway request built from the logged-in user's saved profile, parses the XML
 * reply and opens WalletWebview on the redirect URL assembled from it. The constructor loads the
 * profile, the timestamp and the return URL once, and sendAtom then uses them to build and queue a
 * Volley GET while a progress HUD spins. Both listeners dismiss the HUD. On success the parsed url
 * and params are stored in the xml fields, the redirect is passed with the amount and transaction
 * id to WalletWebview, and the calling activity is finished, so the context given must be an
 * Activity.
 */
package com.lorvilix.recharge.PaymentGateway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Utils.PrefManager;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WalletPaymentGateway {

    /**
     * Used for preferences, toasts and starting WalletWebview, and cast to Activity on success.
     */
    Context context;
    PrefManager prefManager;
    private String UserID, Email, mobile, customerName;
    String netAmount, transId;
    private String VenderURL, returnUrl, date;

    /**
     * The xml fields keep their values between RESPONSE elements and between calls, so a param
     * missing from a reply leaves the earlier value, or null, which the string concatenation
     * writes as "null".
     */
    private String xmlURL;
    private String xmlttype;
    private String xmltempTxnId;
    private String xmltoken;
    private String xmltxnStage;

    private KProgressHUD hud;

    /**
     * The amount and transaction id go into both query strings without URL encoding.
     */
    public WalletPaymentGateway(Context context, String netAmount, String transId) {
        this.netAmount = netAmount;
        this.transId = transId;
        this.context = context;
        bindViews();
    }

    private void bindViews() {

        prefManager = new PrefManager(context);
        // Created here but shown only in sendAtom, and dismissed by whichever listener Volley
        // calls.
        hud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Please wait").setMaxProgress(100);
        hud.setProgress(90);

        // A key absent from the stored details gives null; customerName and Email are later
        // URL-encoded, but mobile is appended as is.
        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Email = user.get("email");
        customerName = user.get("firstName");
        mobile = user.get("mobile");

        // Computed once, so the request carries the time of construction, not the time sendAtom
        // runs.
        date = getDate();
        returnUrl = getReturnUrl();

    }

    public void sendAtom() {

        // Only udf1 and udf2 are encoded, which turns their spaces into '+'; the other values,
        // including returnUrl with its trailing '?', are appended raw.
        VenderURL = AppController.paymentGatewayURL + "?login=YOUR_LOGIN_ID&pass=YOUR_PASSWORD&ttype=NBFundTransfer&prodid=YOUR_PRODUCT_ID&amt=" + netAmount + "&txncurr=INR&txnscamt=0&clientcode=007&txnid=" + transId + "&date=" + date + "&custacc=1234567890&udf1=" + URLEncoder.encode(customerName) + "&udf2=" + URLEncoder.encode(Email) + "&udf3=" + mobile + "&udf4=India&ru=" + returnUrl;
        // This mainly affects the date, whose "dd/MM/yyyy HH:mm:ss" value has a space between date
        // and time that becomes %20; slashes and colons are left unchanged.
        VenderURL = VenderURL.replace(" ", "%20");

        StringRequest strReq = new StringRequest(
                Request.Method.GET,
                VenderURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response String ", response);
                        // Dismissed before parsing, so the HUD closes whether or not the reply is
                        // valid XML.
                        hud.dismiss();
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = null;
                        Document doc = null;
                        // Any parser failure is only printed and leaves doc null, which the check
                        // below handles.
                        try {
                            db = dbf.newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(response));
                            doc = db.parse(is);
                            doc.getDocumentElement().normalize();
                        } catch (ParserConfigurationException | IOException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        }
                        // An unparseable reply shows reply_error and returns, leaving the calling
                        // screen open.
                        if (doc == null) {
                            Toast.makeText(context, R.string.reply_error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A reply with no RESPONSE element skips the loop, so nothing opens and
                        // only the count of 0 is logged.
                        NodeList resultList = doc.getElementsByTagName("RESPONSE");

                        for (int i = 0; i < resultList.getLength(); i++) {

                            Node node = resultList.item(i);

                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element element = (Element) node;

                                // Expects each RESPONSE to contain a url element whose first child
                                // is its text.
                                xmlURL = element.getElementsByTagName("url").item(0).getChildNodes().item(0).getNodeValue();

                                NodeList paramList = element.getElementsByTagName("param");

                                for (int j = 0; j < paramList.getLength(); j++) {
                                    // The name attribute picks the field to fill; unknown names
                                    // are ignored and a repeated name keeps its last value.
                                    String paramName = paramList.item(j).getAttributes().getNamedItem("name").getNodeValue();

                                    switch (paramName) {
                                        case "ttype":
                                            xmlttype = paramList.item(j).getChildNodes().item(0).getNodeValue();
                                            break;
                                        case "txnStage":
                                            xmltxnStage = paramList.item(j).getChildNodes().item(0).getNodeValue();
                                            break;
                                        case "tempTxnId":
                                            xmltempTxnId = paramList.item(j).getChildNodes().item(0).getNodeValue();
                                            break;
                                        case "token":
                                            xmltoken = paramList.item(j).getChildNodes().item(0).getNodeValue();
                                            break;

                                    }

                                }

                            }


                            // For url U and params ttype A, tempTxnId B, token C and txnStage 1,
                            // this gives U?ttype=A&tempTxnId=B&token=C&txnStage=1; the values are
                            // not encoded beyond the space replacement.
                            String result = xmlURL + "?ttype=" + xmlttype + "&tempTxnId=" + xmltempTxnId + "&token=" + xmltoken + "&txnStage=" + xmltxnStage;
                            result = result.replace(" ", "%20");


                            // Runs once for each RESPONSE element, since the launch sits inside
                            // the loop.
                            Intent intent = new Intent(context, WalletWebview.class);

                            // These keys match the extras WalletWebview reads in onCreate.
                            intent.putExtra("amount", netAmount);
                            intent.putExtra("tranid", transId);
                            intent.putExtra("url", result);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }

                        Log.d("Node List Length", String.valueOf((resultList.getLength())));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Every Volley failure gets the same gateway_error toast; the type checks below
                // take no further action.
                hud.dismiss();
                Toast.makeText(context, R.string.gateway_error, Toast.LENGTH_LONG).show();

                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof TimeoutError) {
                }

            }
        });

        // Shown before queueing so it is visible until either listener dismisses it.
        hud.show();
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "Json_object_request");

    }

    /**
     * Formats the current time with a 24-hour clock in the default locale and time zone.
     */
    private String getDate() {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return (simpleDateFormat.format(calendar.getTime()));
    }

    /**
     * The return URL is the domainName resource plus the return path, ending in '?' so the gateway
     * can append its own query.
     */
    private String getReturnUrl() {

        return (context.getString(R.string.domainName) + "/api/pg_return.aspx?");
    }


}
