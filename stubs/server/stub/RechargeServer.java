// Stand-in for the recharge server behind AppController.domainName (api/AndroidServices.aspx):
// keeps members, wallets, sign-ups/OTPs, recharges, payments, disputes, referrals, fund requests
// and transfers in memory and answers every MethodName the app sends, computed from that state.
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class RechargeServer {
    public static final String MEMBER_MOBILE = "9876543210", MEMBER_PASSWORD = "pass1234", MEMBER_PIN = "4321";
    public static final double MEMBER_BALANCE = 1000.0;
    public static final String PARENT_MOBILE = "9811122233", PARENT_PASSWORD = "parent123", PARENT_PIN = "1357";
    public static final String DOWNLINE_MOBILE = "9822233344", DOWNLINE_PASSWORD = "down1234", DOWNLINE_PIN = "2468";
    public static final String PROMO_CODE = Catalog.PROMO_CODE;
    public static final int PAGE_SIZE = 10;
    static final String BAD_LOGIN = "Invalid User ID or Password";

    private static final class Member {
        String memberId, mobile, password, pin, firstName, lastName = "", email = "", address = "", dob = "",
                packageId = "1", typeId, parent = "", stateId = "", cityId = "", pinCode = "", company = "",
                aadhar = "", gst = "", referral = "";
        double balance;
        final List<String[]> banks = new ArrayList<>();   // {bank name, account number, IFSC}
    }

    private final Catalog catalog;
    private final Gateway gateway;
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, JSONObject> signups = new LinkedHashMap<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    /** Last OTP sent to each mobile (read-only view). */
    public final Map<String, String> lastOtp = Collections.unmodifiableMap(otps);
    private final List<Map<String, String>> recharges = new ArrayList<>(), disputes = new ArrayList<>(),
            fundRequests = new ArrayList<>(), transfers = new ArrayList<>(), referrals = new ArrayList<>();
    private final Map<String, Map<String, String>> payments = new LinkedHashMap<>();
    private final Set<String> guids = new HashSet<>();
    private final List<String> methods = new ArrayList<>();
    private final List<JSONObject> requests = new ArrayList<>();
    private final Random random = new Random();
    private int seq = 1000;

    RechargeServer(Catalog catalog, Gateway gateway) {
        this.catalog = catalog;
        this.gateway = gateway;
        Member p = seed(PARENT_MOBILE, PARENT_PASSWORD, PARENT_PIN, "Rajesh", "Kumar", "1", "", 50000);
        p.banks.add(new String[]{"State Bank of India", "30012345678", "SBIN0001234"});
        p.banks.add(new String[]{"HDFC Bank", "50100123456789", "HDFC0000123"});
        seed(MEMBER_MOBILE, MEMBER_PASSWORD, MEMBER_PIN, "Amit", "Sharma", "2", PARENT_MOBILE, MEMBER_BALANCE);
        seed(DOWNLINE_MOBILE, DOWNLINE_PASSWORD, DOWNLINE_PIN, "Sunil", "Verma", "3", MEMBER_MOBILE, 250);
    }

    private Member seed(String mobile, String password, String pin, String first, String last, String type,
                        String parent, double balance) {
        Member m = newMember(mobile, password, first, last, type);
        m.pin = pin;
        m.parent = parent;
        m.balance = balance;
        m.email = first.toLowerCase(Locale.US) + "@example.com";
        m.address = "12 Main Road, New Delhi";
        m.dob = "15/08/1985";
        m.stateId = "1";
        m.cityId = "101";
        return m;
    }

    private Member newMember(String mobile, String password, String first, String last, String type) {
        Member m = new Member();
        m.memberId = "M" + (1001 + members.size());
        m.mobile = mobile;
        m.password = password;
        m.firstName = first;
        m.lastName = last;
        m.typeId = type;
        m.pin = String.format(Locale.US, "%04d", random.nextInt(10000));
        members.put(mobile, m);
        return m;
    }

    // ---------------------------------------------------------------- read access for tests

    public synchronized Double balance(String mobile) {
        Member m = members.get(mobile);
        return m == null ? null : m.balance;
    }

    /** A snapshot of the member's fields, or null. */
    public synchronized Map<String, String> member(String mobile) {
        Member m = members.get(mobile);
        if (m == null) return null;
        Map<String, String> r = new LinkedHashMap<>();
        String[] kv = {"MemberID", m.memberId, "Mobile", m.mobile, "Password", m.password, "PIN", m.pin,
                "FirstName", m.firstName, "LastName", m.lastName, "Email", m.email, "Address", m.address,
                "DateOfBirth", m.dob, "PackageID", m.packageId, "MemberTypeID", m.typeId,
                "MemberType", catalog.memberTypes.get(m.typeId), "Parent", m.parent, "StateID", m.stateId,
                "CityID", m.cityId, "PinCode", m.pinCode, "CompanyName", m.company, "AadharNO", m.aadhar,
                "GstNO", m.gst, "ReferralID", m.referral, "Balance", money(m.balance)};
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return Collections.unmodifiableMap(r);
    }

    /** The MethodName of every request received, in order. */
    public synchronized List<String> methods() { return new ArrayList<>(methods); }

    /** Every request received, as sent, in order. */
    public synchronized List<JSONObject> requests() { return new ArrayList<>(requests); }

    public synchronized List<Map<String, String>> recharges() { return copy(recharges); }

    public synchronized List<Map<String, String>> disputes() { return copy(disputes); }

    public synchronized List<Map<String, String>> fundRequests() { return copy(fundRequests); }

    public synchronized List<Map<String, String>> transfers() { return copy(transfers); }

    public synchronized List<Map<String, String>> referrals() { return copy(referrals); }

    /** Gateway payments (RechargeRequestViaPG, AddMoneyINWallet), keyed by TransactionID order. */
    public synchronized List<Map<String, String>> payments() { return copy(new ArrayList<>(payments.values())); }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> m : list) r.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
        return Collections.unmodifiableList(r);
    }

    // ---------------------------------------------------------------- dispatch

    /** Answers one Request JSON (the form field's value). */
    public synchronized String handle(String request) {
        try {
            JSONObject r;
            try {
                r = new JSONObject(request);
            } catch (JSONException | NullPointerException e) {
                return fail("Invalid request");
            }
            String method = r.optString("MethodName");
            methods.add(method);
            requests.add(r);
            switch (method) {
                case "GetLoginDetails": return login(r);
                case "GetRegistration": return register(r, false);
                case "GetRegistrationReSendOTP": return register(r, true);
                case "GetRegistrationVerify": return verify(r);
                case "getretailer": return createRetailer(r);
            }
            boolean object = method.equals("memberdownline") || method.startsWith("getmember");
            Member m = members.get(str(r, "UserID"));
            if (m == null || !m.password.equals(r.optString("Password"))) {
                return object ? failObject(BAD_LOGIN) : fail(BAD_LOGIN);
            }
            switch (method) {
                case "GetBalance":
                    return array(ok("Balance " + money(m.balance)).put("Balance", money(m.balance)));
                case "GetCircles": return circles();
                case "GetOperators": return operators(r);
                case "GetPromoCode": return promo(r);
                case "RechargeRequest": return recharge(m, r);
                case "RechargeRequestViaPG": return startPayment(m, r, "Recharge");
                case "AddMoneyINWallet": return startPayment(m, r, "Wallet");
                case "RechargeRequestViaPGStatus": return paymentStatus(m, r, "Recharge");
                case "AddMoneyINWalletStatus": return paymentStatus(m, r, "Wallet");
                case "GetRechargeSummarry": return history(m, r, recharges, "RechargeStatus");
                case "RaiseDispute": return raiseDispute(m, r);
                case "MyDisputeSummarry": return history(m, r, disputes, "DisputeStatus");
                case "ChangeMyPassword": return changePassword(m, r);
                case "ChangeMyPIN": return changePin(m, r);
                case "RefferalRequest": return referral(m, r);
                case "getbanknames": return bankNames();
                case "getparentbankdetails": return parentBanks(m);
                case "addfundrequest": return fundRequest(m, r);
                case "getfundrequesthistory": return history(m, r, fundRequests, "RequestStatus");
                case "memberdownline": return downline(m);
                case "transferfunddownline": return transfer(m, r);
                case "getmembertype": return memberTypes(m);
                case "getmemberpackage": return listObject("data", catalog.packages, "PackageID", "PackageName", "No package found");
                case "getmemberstate": return listObject("Data", catalog.states, "StateID", "StateName", "No state found");
                case "getmembercity": {
                    Map<String, String> c = catalog.cities.get(str(r, "StateID"));
                    return listObject("Data", c == null ? new LinkedHashMap<String, String>() : c, "CityID", "CityName",
                            "No city found for state " + str(r, "StateID"));
                }
                default: return fail("Unknown MethodName " + method);
            }
        } catch (JSONException e) {
            return "[{\"Status\":\"1\",\"Error Description\":\"Server error\"}]";
        }
    }

    // ---------------------------------------------------------------- sign-up and login

    private String login(JSONObject r) throws JSONException {
        Member m = members.get(str(r, "UserID"));
        if (m == null || !m.password.equals(r.optString("Password"))) return fail(BAD_LOGIN);
        return array(ok("Welcome " + m.firstName).put("MemberID", m.memberId).put("FirstName", m.firstName)
                .put("LastName", m.lastName).put("Mobile", m.mobile).put("Email", m.email).put("Address", m.address)
                .put("DateOfBirth", m.dob).put("PackageID", m.packageId).put("MemberTypeID", m.typeId)
                .put("Balance", money(m.balance)));
    }

    private String register(JSONObject r, boolean resend) throws JSONException {
        String mobile = str(r, "Mobile");
        if (!mobile.matches("\\d{10}")) return fail("Invalid mobile number " + mobile);
        if (members.containsKey(mobile)) return fail("Mobile number " + mobile + " is already registered");
        if (resend && !signups.containsKey(mobile)) return fail("No pending registration for " + mobile);
        if (str(r, "MemberName").isEmpty()) return fail("Name is required");
        if (r.optString("Password").isEmpty()) return fail("Password is required");
        String referral = str(r, "ReferralID");
        if (!referral.isEmpty() && referrer(referral) == null) return fail("Invalid Referral ID " + referral);
        signups.put(mobile, r);
        sendOtp(mobile);
        return ok1((resend ? "A new OTP has been sent to " : "OTP sent to ") + mobile);
    }

    private void sendOtp(String mobile) {
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(mobile, otp);
        // The OTP is printed to standard output and kept in otps instead of being sent as an SMS,
        // so no message reaches the device; tests read it through lastOtp.
        System.out.println("SMS to " + mobile + ": Your OTP is " + otp);
    }

    private Member referrer(String id) {
        if (members.containsKey(id)) return members.get(id);
        for (Member m : members.values()) if (m.memberId.equalsIgnoreCase(id)) return m;
        return null;
    }

    private String verify(JSONObject r) throws JSONException {
        String mobile = str(r, "Mobile");
        JSONObject s = signups.get(mobile);
        if (members.containsKey(mobile)) return fail("Mobile number " + mobile + " is already registered");
        if (s == null) return fail("No pending registration for " + mobile);
        if (!str(r, "SixDigitOTP").equals(otps.get(mobile))) return fail("Invalid OTP");
        signups.remove(mobile);
        String name = str(s, "MemberName");
        int space = name.indexOf(' ');
        Member m = newMember(mobile, s.optString("Password"), space < 0 ? name : name.substring(0, space),
                space < 0 ? "" : name.substring(space + 1).trim(), "4");
        m.email = str(s, "Email");
        m.referral = str(s, "ReferralID");   // who referred them; it does not make a downline
        // The PIN is printed rather than texted, so tests read it through member(mobile) instead
        // of from an SMS.
        System.out.println("SMS to " + mobile + ": Your transaction PIN is " + m.pin);
        return ok1("Registration successful. Welcome " + name + ", your Member ID is " + m.memberId);
    }

    private String createRetailer(JSONObject r) throws JSONException {
        String mobile = str(r, "Mobile");
        String problem = null;
        Map<String, String> cities = catalog.cities.get(str(r, "StateID"));
        if (str(r, "FirstName").isEmpty()) problem = "First name is required";
        else if (!mobile.matches("\\d{10}")) problem = "Invalid mobile number " + mobile;
        else if (members.containsKey(mobile)) problem = "Mobile number " + mobile + " is already registered";
        else if (r.optString("Password").length() < 4) problem = "Password must have at least 4 characters";
        else if (!catalog.memberTypes.containsKey(str(r, "MemberTypeID"))) problem = "Invalid member type";
        else if (!catalog.packages.containsKey(str(r, "PackageID"))) problem = "Invalid package";
        else if (cities == null || !cities.containsKey(str(r, "CityID"))) problem = "Invalid state or city";
        if (problem != null) return failObject(problem);
        Member m = newMember(mobile, r.optString("Password"), str(r, "FirstName"), str(r, "LastName"),
                str(r, "MemberTypeID"));
        m.address = str(r, "Address");
        m.pinCode = str(r, "PinCode");
        m.email = str(r, "EmailID");
        m.stateId = str(r, "StateID");
        m.cityId = str(r, "CityID");
        m.packageId = str(r, "PackageID");
        m.company = str(r, "companyName");
        m.aadhar = str(r, "AadharNO");
        m.gst = str(r, "GstNO");
        System.out.println("SMS to " + mobile + ": Your transaction PIN is " + m.pin);
        return ok("Retailer " + m.firstName + " created with Member ID " + m.memberId + " and login " + mobile)
                .put("MemberID", m.memberId).toString();
    }

    // ---------------------------------------------------------------- lists

    private String circles() throws JSONException {
        JSONArray a = new JSONArray();
        for (Catalog.Circle c : catalog.circles) {
            a.put(new JSONObject().put("Status", "0").put("CircleID", c.id).put("CircleName", c.name).put("CircleCode", c.code));
        }
        return a.toString();
    }

    private String operators(JSONObject r) throws JSONException {
        int type = integer(r, "ServiceTypeID", -1);
        JSONArray a = new JSONArray();
        for (Catalog.Operator o : catalog.operators) {
            if (o.serviceType != type) continue;
            a.put(new JSONObject().put("Status", "0").put("OperatorID", o.id).put("OperatorCode", o.code)
                    .put("OperatorName", o.name).put("Description", o.description).put("ServiceTypeID", String.valueOf(type)));
        }
        return a.length() == 0 ? fail("No operator found for service type " + r.opt("ServiceTypeID")) : a.toString();
    }

    private String promo(JSONObject r) throws JSONException {
        String code = str(r, "PromoCode");
        if (catalog.promoDiscount(code, 0) < 0) return fail("Invalid promo code " + code);
        return ok1("Promo code " + code.toUpperCase(Locale.US) + " applied: " + (int) Catalog.PROMO_PERCENT
                + "% off, up to Rs. " + money(Catalog.PROMO_MAX));
    }

    private String bankNames() throws JSONException {
        JSONArray a = new JSONArray();
        for (Map.Entry<String, String> e : catalog.banks.entrySet()) {
            a.put(new JSONObject().put("Status", "0").put("BankerMasterID", e.getKey()).put("BankerMasterName", e.getValue()));
        }
        return a.toString();
    }

    private String parentBanks(Member m) throws JSONException {
        Member p = members.get(m.parent);
        if (p == null || p.banks.isEmpty()) return fail("No bank details found for your parent; pay in cash");
        JSONArray a = new JSONArray();
        for (String[] b : p.banks) {
            a.put(new JSONObject().put("Status", "0").put("BankName", b[0]).put("AccountNumber", b[1])
                    .put("IFSCCode", b[2]).put("AccountHolderName", p.firstName + " " + p.lastName));
        }
        return a.toString();
    }

    private String downline(Member m) throws JSONException {
        JSONArray a = new JSONArray();
        for (Member d : members.values()) {
            if (d.parent.equals(m.mobile)) {
                a.put(new JSONObject().put("Mobile", d.mobile).put("Name", (d.firstName + " " + d.lastName).trim())
                        .put("MemberID", d.memberId));
            }
        }
        if (a.length() == 0) return failObject("No downline member found");
        return new JSONObject().put("Status", "0").put("data", a).toString();
    }

    private String memberTypes(Member m) throws JSONException {
        JSONArray a = new JSONArray();
        for (Map.Entry<String, String> e : catalog.memberTypes.entrySet()) {
            // Types ranked below the caller's; customers sign themselves up.
            if (Integer.parseInt(e.getKey()) > Integer.parseInt(m.typeId) && !e.getKey().equals("4")) {
                a.put(new JSONObject().put("membertypeid", e.getKey()).put("membertype", e.getValue()));
            }
        }
        if (a.length() == 0) return failObject("You cannot create members");
        return new JSONObject().put("Status", "0").put("data", a).toString();
    }

    private String listObject(String key, Map<String, String> rows, String idKey, String nameKey, String empty)
            throws JSONException {
        if (rows.isEmpty()) return failObject(empty);
        JSONArray a = new JSONArray();
        for (Map.Entry<String, String> e : rows.entrySet()) a.put(new JSONObject().put(idKey, e.getKey()).put(nameKey, e.getValue()));
        return new JSONObject().put("Status", "0").put(key, a).toString();
    }

    // ---------------------------------------------------------------- recharges and payments

    /** Validates the recharge fields into a record; returns an error message or null. */
    private String rechargeDetails(Member m, JSONObject r, Map<String, String> rec) {
        Catalog.Operator op = catalog.operator(integer(r, "Operator", -1));
        String number = str(r, "Number");
        double amount = amount(r, "Amount");
        String promo = str(r, "PromoCode");
        if (promo.equals("null")) promo = "";
        double discount = promo.isEmpty() ? 0 : catalog.promoDiscount(promo, amount);
        if (op == null) return "Invalid operator " + r.opt("Operator");
        if (number.isEmpty()) return "Number is required";
        if (op.serviceType <= 2 && !number.matches("\\d{10}")) return "Invalid mobile number " + number;
        if (!(amount > 0)) return "Invalid amount " + r.opt("Amount");
        if (discount < 0) return "Invalid promo code " + promo;
        int circleId = integer(r, "Circle", 0);
        Catalog.Circle c = catalog.circle(circleId);
        String ca = str(r, "CANumber").isEmpty() ? str(r, "caNumber") : str(r, "CANumber");
        String[] kv = {"Member", m.mobile, "ServiceTypeID", String.valueOf(op.serviceType), "OperatorID", String.valueOf(op.id),
                "OperatorCode", op.code, "OperatorName", op.name, "CircleID", String.valueOf(circleId),
                "CircleName", c == null ? "" : c.name, "Number", number, "Amount", money(amount), "PromoCode", promo,
                "Discount", money(discount), "NetAmount", money(amount - discount), "CANumber", ca,
                "Cycle", str(r, "Cycle"), "DueDate", str(r, "DueDate"), "Account", str(r, "Account"),
                "CustomerName", str(r, "CustomerName"), "CustomerMobile", str(r, "CustomerMobile"),
                "IPAddress", str(r, "IPAddress"), "IMEINumber", str(r, "IMEINumber")};
        for (int i = 0; i < kv.length; i += 2) rec.put(kv[i], kv[i + 1]);
        return null;
    }

    /** Completes a recharge: ids, status and time; the record goes into the history. */
    private String completeRecharge(Map<String, String> rec, String paidVia) {
        int n = ++seq;
        rec.put("TransID", "RC" + n);
        rec.put("APITransID", "API" + n);
        rec.put("OperatorReference", rec.get("OperatorCode") + String.format(Locale.US, "%08d", (n * 7919L) % 100000000L));
        rec.put("RechargeStatus", "Success");
        rec.put("PaidVia", paidVia);
        stamp(rec);
        recharges.add(rec);
        return "Recharge of Rs. " + rec.get("Amount") + " for " + rec.get("Number") + " (" + rec.get("OperatorName")
                + ") successful. Transaction ID " + rec.get("TransID");
    }

    /** The operator's later report on a recharge (Success, Pending or Failed); a failed one is refunded. */
    public synchronized void operatorReport(String transId, String status) {
        for (Map<String, String> x : recharges) {
            if (!x.get("TransID").equals(transId)) continue;
            if (status.equals("Failed") && !x.get("RechargeStatus").equals("Failed")) {
                members.get(x.get("Member")).balance += Double.parseDouble(x.get("NetAmount"));
            }
            x.put("RechargeStatus", status);
        }
    }

    private String recharge(Member m, JSONObject r) throws JSONException {
        Map<String, String> rec = new LinkedHashMap<>();
        String problem = rechargeDetails(m, r, rec);
        if (problem != null) return fail(problem);
        String guid = str(r, "GUID");
        if (!guid.isEmpty() && guids.contains(guid)) return fail("Duplicate request");
        double debit = Double.parseDouble(rec.get("NetAmount"));
        if (debit > m.balance + 1e-9) return fail("Insufficient balance: Rs. " + money(m.balance));
        if (!guid.isEmpty()) guids.add(guid);
        m.balance -= debit;
        rec.put("GUID", guid);
        String done = completeRecharge(rec, "Wallet");
        return ok1(done + ". Balance Rs. " + money(m.balance));
    }

    private String startPayment(Member m, JSONObject r, String kind) throws JSONException {
        Map<String, String> p = new LinkedHashMap<>();
        if (kind.equals("Recharge")) {
            String problem = rechargeDetails(m, r, p);
            if (problem != null) return fail(problem);
        } else {
            double amount = amount(r, "Amount");
            if (!(amount > 0)) return fail("Invalid amount " + r.opt("Amount"));
            p.put("Member", m.mobile);
            p.put("Amount", money(amount));
            p.put("NetAmount", money(amount));
            p.put("IPAddress", str(r, "IPAddress"));
        }
        String id = "PG" + (++seq);
        p.put("TransactionID", id);
        p.put("Kind", kind);
        p.put("PGName", str(r, "PGName"));
        p.put("State", "Pending");
        stamp(p);
        payments.put(id, p);
        return array(ok("Proceed to payment").put("TransactionID", id).put("NetAmount", p.get("NetAmount")));
    }

    private String paymentStatus(Member m, JSONObject r, String kind) throws JSONException {
        String id = str(r, "TransactionID");
        Map<String, String> p = payments.get(id);
        if (p == null || !p.get("Member").equals(m.mobile) || !p.get("Kind").equals(kind)) {
            return fail("Unknown transaction " + id);
        }
        if (!p.get("State").equals("Pending")) return fail("Transaction " + id + " is already completed");
        if (!gateway.paid.contains(id)) return fail("Payment not received for transaction " + id);
        String guid = str(r, "GUID");
        if (!guid.isEmpty() && guids.contains(guid)) return fail("Duplicate request");
        if (!guid.isEmpty()) guids.add(guid);
        p.put("State", "Completed");
        if (kind.equals("Wallet")) {
            double amount = Double.parseDouble(p.get("Amount"));
            m.balance += amount;
            return ok1("Rs. " + money(amount) + " added to your wallet. Balance Rs. " + money(m.balance));
        }
        Map<String, String> rec = new LinkedHashMap<>(p);
        rec.remove("State");
        rec.remove("Kind");
        rec.remove("TransactionID");
        rec.put("PGTransactionID", id);
        rec.put("GUID", guid);
        return ok1(completeRecharge(rec, "PG " + p.get("PGName")));
    }

    // ---------------------------------------------------------------- history, disputes, profile

    private String history(Member m, JSONObject r, List<Map<String, String>> rows, String statusKey) throws JSONException {
        Date from = date(str(r, "DateFrom")), to = date(str(r, "DateTo"));
        if (from == null || to == null) return fail("Invalid date; use dd/MM/yyyy");
        long start = from.getTime(), end = to.getTime() + 24L * 3600 * 1000;
        boolean paged = rows != fundRequests;
        int page = paged ? integer(r, "NoOfRecord", 0) : 0;
        List<Map<String, String>> hits = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {   // newest first
            Map<String, String> x = rows.get(i);
            long t = Long.parseLong(x.get("Time"));
            if (x.get("Member").equals(m.mobile) && t >= start && t < end) hits.add(x);
        }
        int first = page * PAGE_SIZE, last = paged ? Math.min(first + PAGE_SIZE, hits.size()) : hits.size();
        if (page < 0 || first >= hits.size()) return fail("No record found");
        String[] keys = rows == recharges
                ? new String[]{"TransID", "APITransID", "OperatorReference", "Number", "Amount", "OperatorName",
                "CircleName", "RechargeStatus", "DateTime", "OperatorID", "CircleID", "ServiceTypeID"}
                : rows == disputes ? new String[]{"DisputeID", "TransactionID", "Message", "Remark", "DisputeStatus", "DateTime"}
                : new String[]{"RequestID", "PaymentMode", "Amount", "ChequeOrDDNumber", "ChequeDate", "Remark",
                "RequestStatus", "FromBankName", "ToBankName", "DateTime"};
        JSONArray a = new JSONArray();
        for (Map<String, String> x : hits.subList(first, last)) {
            JSONObject o = new JSONObject().put("Status", "0");
            for (String k : keys) o.put(k, x.get(k));
            a.put(o);
        }
        return a.toString();
    }

    private String raiseDispute(Member m, JSONObject r) throws JSONException {
        String id = str(r, "TransactionID");
        Map<String, String> rec = null;
        for (Map<String, String> x : recharges) if (x.get("TransID").equals(id) && x.get("Member").equals(m.mobile)) rec = x;
        String problem = rec == null ? "Invalid transaction ID " + id
                : str(r, "Comment").isEmpty() ? "Comment is required" : null;
        for (Map<String, String> d : disputes) {
            if (problem == null && d.get("TransactionID").equals(id) && d.get("DisputeStatus").equals("Pending")) {
                problem = "A dispute is already open for " + id;
            }
        }
        if (problem != null) return new JSONArray().put(new JSONObject().put("Status", 1).put("Error Description", problem)).toString();
        Map<String, String> d = new LinkedHashMap<>();
        d.put("DisputeID", "D" + (++seq));
        d.put("Member", m.mobile);
        d.put("TransactionID", id);
        d.put("Message", str(r, "Comment"));
        d.put("Remark", "Under review");
        d.put("DisputeStatus", "Pending");
        stamp(d);
        disputes.add(d);
        return new JSONArray().put(new JSONObject().put("Status", 0).put("Description",
                "Dispute " + d.get("DisputeID") + " raised for transaction " + id)).toString();
    }

    private String changePassword(Member m, JSONObject r) throws JSONException {
        String neu = r.optString("NewPassword");
        if (!m.password.equals(r.optString("OldPassword"))) return fail("Old password is incorrect");
        if (neu.trim().isEmpty()) return fail("New password is required");
        m.password = neu;
        return ok1("Password changed successfully");
    }

    private String changePin(Member m, JSONObject r) throws JSONException {
        String neu = str(r, "NewPIN");
        if (!m.pin.equals(str(r, "OldPIN"))) return fail("Old PIN is incorrect");
        if (!neu.matches("\\d{4,6}")) return fail("PIN must have 4 to 6 digits");
        m.pin = neu;
        return ok1("PIN changed successfully");
    }

    private String referral(Member m, JSONObject r) throws JSONException {
        String number = str(r, "FriendNumber");
        if (!number.matches("\\d{10}")) return fail("Invalid mobile number " + number);
        if (members.containsKey(number)) return fail(number + " is already a member");
        for (Map<String, String> x : referrals) if (x.get("FriendNumber").equals(number)) return fail(number + " has already been referred");
        Map<String, String> x = new LinkedHashMap<>();
        x.put("Member", m.mobile);
        x.put("FriendName", str(r, "FriendName"));
        x.put("FriendNumber", number);
        x.put("FriendEmail", str(r, "FriendEmail"));
        stamp(x);
        referrals.add(x);
        return ok1("Referral sent to " + x.get("FriendName") + " (" + number + ")");
    }

    // ---------------------------------------------------------------- funds

    private String fundRequest(Member m, JSONObject r) throws JSONException {
        Member p = members.get(m.parent);
        double amount = amount(r, "Amount");
        String mode = str(r, "PaymentMode");
        if (p == null) return fail("You have no parent to request funds from");
        if (!(amount > 0)) return fail("Invalid amount " + r.opt("Amount"));
        if (mode.isEmpty()) return fail("Payment mode is required");
        if (!mode.equalsIgnoreCase("Cash")) {
            boolean known = false;
            for (String[] b : p.banks) known |= b[0].equals(str(r, "ToBankName"));
            if (!known) return fail("Unknown company bank " + str(r, "ToBankName"));
            if (str(r, "FromBankName").isEmpty()) return fail("Your bank name is required");
        }
        Map<String, String> f = new LinkedHashMap<>();
        f.put("RequestID", "FR" + (++seq));
        f.put("Member", m.mobile);
        f.put("Parent", p.mobile);
        f.put("Amount", money(amount));
        for (String k : new String[]{"PaymentMode", "FromBankName", "ToBankName", "ChequeOrDDNumber", "ChequeDate",
                "Remark", "PaymentProof", "Rcode"}) {
            f.put(k, str(r, k));
        }
        f.put("RequestStatus", "Pending");
        stamp(f);
        fundRequests.add(f);
        return ok1("Fund request " + f.get("RequestID") + " of Rs. " + f.get("Amount") + " sent to "
                + p.firstName + " " + p.lastName);
    }

    private String transfer(Member m, JSONObject r) throws JSONException {
        String to = str(r, "ToMobileNumber"), guid = str(r, "GUID");
        Member d = members.get(to);
        double amount = amount(r, "Amount");
        if (!m.pin.equals(str(r, "TransactionPassword"))) return fail("Invalid transaction password");
        if (!guid.isEmpty() && guids.contains(guid)) return fail("Duplicate request");
        if (d == null || !d.parent.equals(m.mobile)) return fail(to + " is not in your downline");
        if (!(amount > 0)) return fail("Invalid amount " + r.opt("Amount"));
        if (amount > m.balance + 1e-9) return fail("Insufficient balance: Rs. " + money(m.balance));
        if (!guid.isEmpty()) guids.add(guid);
        m.balance -= amount;
        d.balance += amount;
        Map<String, String> t = new LinkedHashMap<>();
        t.put("TransferID", "FT" + (++seq));
        t.put("Member", m.mobile);
        t.put("ToMobileNumber", to);
        t.put("Amount", money(amount));
        t.put("Narration", str(r, "Narration"));
        t.put("GUID", guid);
        stamp(t);
        transfers.add(t);
        return ok1("Rs. " + money(amount) + " transferred to " + d.firstName + " " + d.lastName + " (" + to
                + "). Balance Rs. " + money(m.balance));
    }

    // ---------------------------------------------------------------- helpers

    private static void stamp(Map<String, String> rec) {
        Date now = new Date();
        rec.put("DateTime", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(now));
        rec.put("Time", String.valueOf(now.getTime()));
    }

    private static Date date(String s) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        f.setLenient(false);
        try {
            return f.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String str(JSONObject r, String key) {
        Object v = r.opt(key);
        return v == null || v == JSONObject.NULL ? "" : v.toString().trim();
    }

    private static int integer(JSONObject r, String key, int otherwise) {
        try {
            return (int) Double.parseDouble(str(r, key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static double amount(JSONObject r, String key) {
        try {
            double d = Double.parseDouble(str(r, key));
            return Double.isInfinite(d) ? Double.NaN : Math.round(d * 100) / 100.0;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static JSONObject ok(String description) throws JSONException {
        return new JSONObject().put("Status", "0").put("Description", description);
    }

    private static String ok1(String description) throws JSONException {
        return array(ok(description));
    }

    private static String array(JSONObject o) {
        return new JSONArray().put(o).toString();
    }

    private static String fail(String message) throws JSONException {
        return array(new JSONObject().put("Status", "1").put("Error Description", message));
    }

    private static String failObject(String message) throws JSONException {
        return new JSONObject().put("Status", "1").put("Error Description", message).toString();
    }
}
