// Stand-in for the Atom payment gateway (payment.atomtech.in/paynetz/epi/fts) that PaymentGateway
// and WalletPaymentGateway call: answers the XML the app parses and serves a tiny payment page.
// It never takes money: a transaction id counts as paid only once test code adds it to `paid`.
package stub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Gateway {
    /** Transaction ids (the app's txnid) that count as paid; nothing in the stub adds to it. */
    public final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<>();
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final AtomicLong nextTemp = new AtomicLong(700001);
    private final SecureRandom random = new SecureRandom();
    private final StubServer server;

    Gateway(StubServer server) {
        this.server = server;
    }

    /** Every query the gateway received, oldest first (copies). */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** GET /gateway?login&pass&ttype&prodid&amt&txnid&date&udf1..4&ru: starts a payment. */
    String start(Map<String, String> q) {
        requests.add(Collections.unmodifiableMap(new LinkedHashMap<>(q)));
        String txnid = Catalog.get(q, "txnid"), ru = Catalog.get(q, "ru"), amt = Catalog.get(q, "amt");
        String problem = null;
        double amount = Double.NaN;
        try {
            amount = Double.parseDouble(amt);
        } catch (NumberFormatException ignored) {
        }
        if (Catalog.get(q, "login").isEmpty() || Catalog.get(q, "pass").isEmpty()) problem = "Merchant login missing";
        else if (!(amount > 0)) problem = "Invalid amount " + amt;
        else if (txnid.isEmpty()) problem = "Transaction id missing";
        else if (ru.isEmpty()) problem = "Return url missing";
        if (problem != null) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MMP><MERCHANT><ERROR><message>" + esc(problem)
                    + "</message></ERROR></MERCHANT></MMP>";
        }
        String temp = String.valueOf(nextTemp.getAndIncrement());
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String ttype = Catalog.get(q, "ttype").isEmpty() ? "NBFundTransfer" : Catalog.get(q, "ttype");
        Map<String, String> s = new LinkedHashMap<>(q);
        s.put("tempTxnId", temp);
        s.put("token", token);
        s.put("ttype", ttype);
        sessions.put(temp, s);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MMP><MERCHANT><RESPONSE><url>"
                + esc(server.url("/gateway/pay")) + "</url><param name=\"ttype\">" + esc(ttype)
                + "</param><param name=\"tempTxnId\">" + temp + "</param><param name=\"token\">" + token
                + "</param><param name=\"txnStage\">1</param></RESPONSE></MERCHANT></MMP>";
    }

    /** GET /gateway/pay?ttype&tempTxnId&token&txnStage: the page the app's WebView opens, or null. */
    String payPage(Map<String, String> q) {
        Map<String, String> s = sessions.get(Catalog.get(q, "tempTxnId"));
        if (s == null || !s.get("token").equals(Catalog.get(q, "token"))) return null;
        String txnid = s.get("txnid");
        boolean isPaid = paid.contains(txnid);
        String ru = s.get("ru");
        // The return link carries f_code Ok only for ids that test code put in paid, and F
        // otherwise, whatever is done on this page; a real gateway sets it from the outcome of the
        // payment the user makes there.
        String back = ru + (ru.endsWith("?") || ru.endsWith("&") ? "" : ru.contains("?") ? "&" : "?")
                + "mmp_txn=" + s.get("tempTxnId") + "&mer_txn=" + txnid + "&amt=" + s.get("amt")
                + "&f_code=" + (isPaid ? "Ok" : "F");
        return "<html><head><title>Payment</title></head><body><h3>Stand-in payment gateway</h3>"
                + "<p>Transaction " + esc(txnid) + ", amount Rs. " + esc(s.get("amt")) + "</p>"
                + "<p id=\"state\">" + (isPaid ? "Paid" : "Not paid") + "</p>"
                + "<a id=\"return\" href=\"" + esc(back) + "\">Return to merchant</a></body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
