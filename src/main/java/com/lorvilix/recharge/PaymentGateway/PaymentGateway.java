/*
 * Starts an online payment for a recharge. The constructor keeps the amount, transaction id,
 * operator and circle, and bindViews loads the user's id, name, email and mobile from preferences
 * and stamps the current date and return address. sendAtom builds a GET URL from these values,
 * queues it through the application's Volley queue and parses the XML reply. From each RESPONSE
 * element it takes a redirect URL and four named params, joins them into one URL, opens the
 * Webview activity with it and finishes the calling activity. Network or XML failures end in a
 * toast with no navigation.
 */
package com.lorvilix.recharge.PaymentGateway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Activity.MobileActivity;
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

public class PaymentGateway {
    /**
     * Socket timeout in milliseconds that sendAtom gives to the retry policy for each attempt.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 15000;
    private KProgressHUD hud;
    PrefManager prefManager;
    /**
     * The xml fields are filled during parsing and are never reset, so a value read from one
     * RESPONSE element stays for the next one unless that element overrides it.
     */
    private String VenderURL,UserID,mobile,xmlURL,xmltempTxnId,xmltoken,xmltxnStage,xmlttype,customerName,
            date,returnUrl,Email,operatorName,circleName;
    String netAmount,transId;
    Context context;

    public PaymentGateway(MobileActivity mobileActivity, String netAmount, String transId) {
    }

    /**
     * The context creates the HUD, preferences, toasts and the return-address string, and sendAtom
     * casts it to Activity to finish it after navigating.
     */
    public PaymentGateway(Context mContext, String netAmount, String transId, String operatorName, String circleName) {
        this.netAmount = netAmount;
        this.transId = transId;
        this.context = mContext;
        this.operatorName = operatorName;
        this.circleName = circleName;
        bindViews();
    }

    private void bindViews() {

        prefManager = new PrefManager(context);
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        HashMap<String, String> user = prefManager.getUserDetails();
        UserID = user.get("userId");
        Email = user.get("email");
        customerName= user.get("firstName");
        mobile =user.get("mobile");
        // The date and return address are computed once here, so a later sendAtom call still
        // carries the construction time.
        date = getDate();
        returnUrl=getReturnUrl();

    }

    /**
     * Builds the request URL from fields set at construction. customerName and Email go through
     * URLEncoder, which turns a space into "+" and throws on null. The other values are appended
     * exactly as they are.
     */
    public void sendAtom() {
        VenderURL = AppController.paymentGatewayURL + "?login=YOUR_ATOM_LOGIN&pass=YOUR_ATOM_PASSWORD&ttype=NBFundTransfer&prodid=YOUR_ATOM_PRODUCT_ID&amt="+netAmount+"&txncurr=INR&txnscamt=0" +
                "&clientcode=007&txnid="+transId+"&date="+date+"&custacc=1234567890&udf1="+URLEncoder.encode(customerName)+"&udf2="+URLEncoder.encode(Email)+"&udf3="+mobile+"&udf4=India&ru="+returnUrl;

        // Escapes only literal spaces left after concatenation, mainly the gap inside "dd/MM/yyyy
        // HH:mm:ss", which becomes %20. Slashes and colons stay unchanged.
        VenderURL =  VenderURL.replace(" ","%20");

        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.GET,
                VenderURL, new Response.Listener<String>() {

             @Override
                public void onResponse(String response) {
                 Log.d("response", "response String " + response);
                 // The HUD is dismissed before parsing so it closes on every path, including the
                 // early return below.
                 hud.dismiss();

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Keeps entity references as nodes instead of inlining their replacement text
                // while the gateway reply is parsed.
                dbf.setExpandEntityReferences(false);
                    Document doc = null;
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();

                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response));
                    // Any parse or IO failure leaves doc null, and the check just below handles
                    // that case.
                    doc = db.parse(is);

                    doc.getDocumentElement().normalize();
                } catch (ParserConfigurationException | IOException e) {
                    e.printStackTrace();
                } catch (SAXException e) {


                    e.printStackTrace();
                }
                // With no document there is no redirect: the user sees the reply error toast and
                // stays on the current screen.
                if (doc == null) {
                    Toast.makeText(context, R.string.reply_error, Toast.LENGTH_LONG).show();
                    return;
                }

                // Each RESPONSE element must contain a url element with a text child; if one is
                // missing, this listener throws.
                NodeList nodeList = doc.getElementsByTagName("RESPONSE");
                for (int sno=0;sno<nodeList.getLength();sno++) {
                    Node node = nodeList.item(sno);
                    if(node.getNodeType() == Node.ELEMENT_NODE) {
                        Element elem = (Element) node;

                       Node valueNode = elem.getElementsByTagName("url").item(0).getChildNodes().item(0);
                        xmlURL = valueNode.getNodeValue();

                        // Each param element's name attribute chooses which field receives its
                        // first child's text. Unknown names are ignored, and a repeated name keeps
                        // the last value.
                        NodeList innerNodeList = elem.getElementsByTagName("param");
                        for (int sno1=0;sno1<innerNodeList.getLength();sno1++) {
                            Node name = innerNodeList.item(sno1).getAttributes().getNamedItem("name");
                            String paramName = name.getNodeValue();
                            switch (paramName) {
                                case "ttype":
                                    valueNode = innerNodeList.item(sno1).getChildNodes().item(0);
                                    xmlttype = valueNode.getNodeValue();
                                    break;
                                case "tempTxnId":

                                    valueNode = innerNodeList.item(sno1).getChildNodes().item(0);
                                    xmltempTxnId = valueNode.getNodeValue();
                                    break;
                                case "token":
                                    valueNode = innerNodeList.item(sno1).getChildNodes().item(0);
                                    xmltoken = valueNode.getNodeValue();
                                    break;
                                case "txnStage":
                                    valueNode = innerNodeList.item(sno1).getChildNodes().item(0);
                                    xmltxnStage = valueNode.getNodeValue();
                                    break;
                            }
                        }

                    }

                    // Runs for every node in the list, after its fields are read. The four params
                    // are appended in a fixed order, and one that was never set is concatenated as
                    // the text "null". For url U with ttype T, tempTxnId I, token K and txnStage
                    // S, the result is U?ttype=T&tempTxnId=I&token=K&txnStage=S.
                    String url =xmlURL +"?"+"ttype="+xmlttype+"&tempTxnId="+xmltempTxnId+"&token="+xmltoken+"&txnStage="+xmltxnStage;
                    url =  url.replace(" ","%20");
                    // The map uses the keys mobile, optr, circle and type, the same keys
                    // RechargeStatus reads from its "map" extra. userid, amount, tranid and url
                    // are also sent as separate extras.
                    HashMap<String, String> dataList = new HashMap<>();
                    dataList.put("userid",UserID);
                    dataList.put("mobile",mobile);
                    dataList.put("optr",operatorName);
                    dataList.put("circle",circleName);
                    dataList.put("type", "Recharge");
                    dataList.put("amount",netAmount);
                    dataList.put("tranid",transId);
                    dataList.put("url",url);

                    Intent intent = new Intent(context, Webview.class);
                    intent.putExtra("map", dataList);
                    intent.putExtra("userid",UserID);
                    intent.putExtra("amount",netAmount);
                    intent.putExtra("tranid",transId);
                    intent.putExtra("url",url);
                    // The calling activity is finished right after the Webview starts, so going
                    // back does not return to it.
                    context.startActivity(intent);
                    ((Activity) context).finish();


                }
                // If the reply has no RESPONSE element, the loop does nothing and the user stays
                // on the current screen with the HUD closed.
                Log.d("Node List Length",String.valueOf(nodeList.getLength()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(context, R.string.gateway_error, Toast.LENGTH_LONG).show();
            }
        }) {

         // Only the declared content type changes. Because this is a GET request, all parameters
         // travel in the URL.
         @Override
         public String getBodyContentType() {
             return "application/x-www-form-urlencoded; charset=UTF-8";
         }
     };
        // Each attempt waits up to 15 s, and Volley's default retry count and backoff multiplier
        // apply.
        strReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        hud.show();
        // The HUD is shown before queuing so it stays visible for the whole request; both
        // listeners dismiss it.
        AppController.getInstance().addToRequestQueue(strReq, "Json_object_request");
    }

    /**
     * Formats day/month/year with 24-hour time, using the device's default time zone and locale.
     */
    private String getDate() {
        Calendar c = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return df.format(c.getTime());
    }

    /**
     * Ends with "?" and is appended to the gateway URL as the ru value without encoding.
     */
    private String getReturnUrl() {
        return this.context.getString(R.string.domainName)+"/api/pg_return.aspx?";
    }
}
