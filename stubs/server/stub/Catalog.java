// Stand-in for the remote services' reference data: replaces the recharge server's master tables
// (operators, circles, promo codes, banks, states, cities, member types, packages), the operator
// lookup API (number series -> operator and circle) and the plan API (plans per operator, circle,
// category and page). Test-only code; nothing here talks to a real service.
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Catalog {
    public static final int PLANS_PER_PAGE = 10;
    /** Promo code: PROMO_PERCENT off the amount, at most PROMO_MAX rupees. */
    public static final String PROMO_CODE = "SAVE10";
    public static final double PROMO_PERCENT = 10, PROMO_MAX = 50;
    /** Plan categories (the rctype strings the Tabview screens send) and how many plans each has. */
    static final String[][] MOBILE_CATEGORIES = {{"Full Talktime", "14"}, {"top", "6"}, {"Roaming", "0"},
            {"Validity", "4"}, {"SMS", "3"}, {"Others", "2"}, {"2G", "5"}, {"3G", "5"}, {"4G", "12"}};
    static final String[][] DTH_CATEGORIES = {{"Monthly Pack", "12"}, {"3 Month Packs", "5"},
            {"6 Month Packs", "3"}, {"Annual Packs", "2"}};
    static final String[][] DATACARD_CATEGORIES = {{"2G", "4"}, {"3G", "11"}};

    public static final class Operator {
        public final int id, serviceType;
        public final String code, name, description;

        Operator(int id, int serviceType, String code, String name, String description) {
            this.id = id;
            this.serviceType = serviceType;
            this.code = code;
            this.name = name;
            this.description = description;
        }
    }

    public static final class Circle {
        public final int id;
        public final String name, code;

        Circle(int id, String name, String code) {
            this.id = id;
            this.name = name;
            this.code = code;
        }
    }

    static final class Plan {
        final int id, amount;
        final Operator op;
        final Circle circle;
        final String type, talktime, validity, shortDesc, longDesc;

        Plan(int id, Operator op, Circle circle, String type, int amount, String talktime, String validity,
             String shortDesc, String longDesc) {
            this.id = id;
            this.op = op;
            this.circle = circle;
            this.type = type;
            this.amount = amount;
            this.talktime = talktime;
            this.validity = validity;
            this.shortDesc = shortDesc;
            this.longDesc = longDesc;
        }
    }

    final List<Operator> operators = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    /** First four digits of a mobile number -> {operator code, circle code}. */
    final Map<String, String[]> series = new LinkedHashMap<>();
    final Map<String, List<Plan>> plans = new HashMap<>();
    final Map<String, String> banks = new LinkedHashMap<>(), states = new LinkedHashMap<>();
    final Map<String, Map<String, String>> cities = new HashMap<>();
    /** Member types in rank order (id -> name); a member may create the types ranked below its own. */
    final Map<String, String> memberTypes = new LinkedHashMap<>(), packages = new LinkedHashMap<>();

    Catalog() {
        Object[][] ops = {
                {1, 1, "AT", "Airtel", "Surcharge : 1%"}, {2, 1, "VF", "Vodafone", "Commission : 2%"},
                {3, 1, "RJ", "Reliance Jio", "Commission : 1.5%"}, {4, 1, "BS", "BSNL", "Commission : 3%"},
                {11, 2, "PAT", "Airtel Postpaid", "Bill payment"}, {12, 2, "PVF", "Vodafone Postpaid", "Bill payment"},
                {13, 2, "PBS", "BSNL Postpaid", "Bill payment"},
                {21, 3, "DAT", "Airtel Datacard", "Commission : 2%"}, {22, 3, "DVF", "Vodafone Datacard", "Commission : 2%"},
                {23, 3, "DBS", "BSNL Datacard", "Commission : 2.5%"},
                {31, 4, "PDAT", "Airtel Datacard Postpaid", "Bill payment"}, {32, 4, "PDVF", "Vodafone Datacard Postpaid", "Bill payment"},
                {41, 5, "TS", "Tata Sky", "Commission : 3%"}, {42, 5, "DT", "Dish TV", "Commission : 3.5%"},
                {43, 5, "AD", "Airtel Digital TV", "Commission : 3%"}, {44, 5, "SD", "Sun Direct", "Commission : 4%"},
                {51, 6, "BL", "BSNL Landline", "Bill payment"}, {52, 6, "AL", "Airtel Landline", "Bill payment"},
                {53, 6, "MD", "MTNL Delhi", "Bill payment"},
                {61, 7, "BR", "BSES Rajdhani", "Electricity bill"}, {62, 7, "TPD", "Tata Power Delhi", "Electricity bill"},
                {63, 7, "MSE", "MSEDCL", "Electricity bill"},
                {71, 8, "MGL", "Mahanagar Gas", "Gas bill"}, {72, 8, "IGL", "Indraprastha Gas", "Gas bill"},
                {73, 8, "AGL", "Adani Gas", "Gas bill"},
                {81, 9, "LIC", "LIC", "Premium payment"}, {82, 9, "IPL", "ICICI Prudential Life", "Premium payment"},
                {83, 9, "HDL", "HDFC Life", "Premium payment"}};
        for (Object[] o : ops) {
            operators.add(new Operator((Integer) o[0], (Integer) o[1], (String) o[2], (String) o[3], (String) o[4]));
        }
        String[] circleNames = {"Delhi", "Mumbai", "Maharashtra", "Karnataka", "Tamil Nadu", "Kolkata",
                "Uttar Pradesh (East)", "Gujarat"};
        for (int i = 0; i < circleNames.length; i++) {
            // Each circle's code is its id as numeric text: MobileActivity takes the lookup's
            // CircleCode as the circle id, so the lookup, the circle list and the plans agree.
            circles.add(new Circle(i + 1, circleNames[i], String.valueOf(i + 1)));
        }
        series.put("9876", new String[]{"AT", "1"});
        series.put("9822", new String[]{"VF", "2"});
        series.put("7000", new String[]{"RJ", "4"});
        series.put("9444", new String[]{"BS", "5"});

        String[][] b = {{"1", "State Bank of India"}, {"2", "HDFC Bank"}, {"3", "ICICI Bank"}, {"4", "Axis Bank"},
                {"5", "Punjab National Bank"}};
        for (String[] x : b) banks.put(x[0], x[1]);
        states.put("1", "Delhi");
        states.put("2", "Maharashtra");
        states.put("3", "Karnataka");
        states.put("4", "Lakshadweep");   // a state without cities
        addCities("1", "101", "New Delhi", "102", "Dwarka", "103", "Rohini");
        addCities("2", "201", "Mumbai", "202", "Pune", "203", "Nagpur");
        addCities("3", "301", "Bengaluru", "302", "Mysuru");
        memberTypes.put("1", "Master Distributor");
        memberTypes.put("2", "Distributor");
        memberTypes.put("3", "Retailer");
        memberTypes.put("4", "Customer");
        packages.put("1", "Basic");
        packages.put("2", "Silver");
        packages.put("3", "Gold");
        seedPlans();
    }

    private void addCities(String state, String... idName) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < idName.length; i += 2) m.put(idName[i], idName[i + 1]);
        cities.put(state, m);
    }

    private void seedPlans() {
        int nextId = 1;
        for (Operator op : operators) {
            String[][] cats = op.serviceType == 1 ? MOBILE_CATEGORIES : op.serviceType == 3 ? DATACARD_CATEGORIES
                    : op.serviceType == 5 ? DTH_CATEGORIES : null;
            if (cats == null) continue;
            for (Circle c : circles) {
                for (int k = 0; k < cats.length; k++) {
                    String type = cats[k][0];
                    int count = Integer.parseInt(cats[k][1]);
                    List<Plan> list = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        int amount = (op.serviceType == 5 ? 150 * (k + 1) : 10 + 20 * k) + 25 * i + (op.id % 10) * 2;
                        String validity = op.serviceType == 5 ? new String[]{"1 Month", "3 Months", "6 Months", "12 Months"}[k]
                                : type.equals("Full Talktime") || type.equals("top") ? "Unlimited" : (14 * (1 + i % 6)) + " Days";
                        String talktime = type.equals("Full Talktime") ? String.valueOf(amount)
                                : type.equals("top") ? String.format(Locale.US, "%.2f", amount * 0.8) : "0";
                        String shortDesc = type + " Rs. " + amount;
                        String longDesc = op.name + " " + type + " plan of Rs. " + amount + " in " + c.name
                                + ", talktime " + talktime + ", validity " + validity;
                        list.add(new Plan(nextId++, op, c, type, amount, talktime, validity, shortDesc, longDesc));
                    }
                    plans.put(op.code + "|" + c.code + "|" + type, list);
                }
            }
        }
    }

    public Operator operator(int id) {
        for (Operator o : operators) if (o.id == id) return o;
        return null;
    }

    public Operator operatorByCode(String code) {
        for (Operator o : operators) if (o.code.equals(code)) return o;
        return null;
    }

    public Circle circle(int id) {
        for (Circle c : circles) if (c.id == id) return c;
        return null;
    }

    public Circle circleByCode(String code) {
        for (Circle c : circles) if (c.code.equals(code)) return c;
        return null;
    }

    public List<Operator> operators() {
        return Collections.unmodifiableList(operators);
    }

    public List<Circle> circles() {
        return Collections.unmodifiableList(circles);
    }

    /** Discount the promo code gives on the amount, or -1 when the code is unknown. */
    public double promoDiscount(String code, double amount) {
        if (!PROMO_CODE.equalsIgnoreCase(code.trim())) return -1;
        return Math.min(Math.round(amount * PROMO_PERCENT) / 100.0, PROMO_MAX);
    }

    private static String error(String message) throws JSONException {
        return new JSONObject().put("Status", "1").put("ErrorDescription", message).toString();
    }

    /** Operator lookup: GET ?MOBILENUMBER=n&FORMAT=JSON. */
    String lookup(Map<String, String> q) throws JSONException {
        String n = get(q, "MOBILENUMBER");
        if (!n.matches("\\d{10}")) return error("Invalid mobile number " + n);
        // Only the four seeded prefixes resolve, so any other ten-digit number gets the not-found
        // error, whereas a real operator lookup covers the operators' whole number series.
        String[] s = series.get(n.substring(0, 4));
        if (s == null) return error("Operator and circle not found for " + n);
        Operator op = operatorByCode(s[0]);
        Circle c = circleByCode(s[1]);
        return new JSONObject().put("Status", "0").put("MobileNumber", n).put("OperatorCode", op.code)
                .put("OperatorName", op.name).put("CircleCode", Integer.parseInt(c.code)).put("CircleName", c.name)
                .toString();
    }

    /**
     * Plan API: GET ?Operator_Code&Circle_Code&[MobileNumber]&rctype&PageID&FORMAT. The mobile
     * endpoint serves prepaid/postpaid operators, the other DTH and datacard operators.
     */
    String plans(Map<String, String> q, boolean mobileEndpoint) throws JSONException {
        Operator op = operatorByCode(get(q, "Operator_Code"));
        int page;
        try {
            page = Integer.parseInt(get(q, "PageID"));
        } catch (NumberFormatException e) {
            return error("Invalid PageID " + get(q, "PageID"));
        }
        if (op == null) return error("Unknown operator " + get(q, "Operator_Code"));
        boolean mobileOp = op.serviceType == 1 || op.serviceType == 2;
        if (mobileOp != mobileEndpoint) return error("No plan found");
        if (mobileEndpoint && !get(q, "MobileNumber").isEmpty() && !get(q, "MobileNumber").matches("\\d{10}")) {
            return error("Invalid mobile number " + get(q, "MobileNumber"));
        }
        List<Plan> list = plans.get(op.code + "|" + get(q, "Circle_Code") + "|" + get(q, "rctype"));
        int from = page * PLANS_PER_PAGE;
        if (list == null || page < 0 || from >= list.size()) return error("No plan found");
        JSONArray arr = new JSONArray();
        for (Plan p : list.subList(from, Math.min(from + PLANS_PER_PAGE, list.size()))) {
            arr.put(new JSONObject().put("id", p.id).put("operator_id", p.op.code).put("circle_id", p.circle.code)
                    .put("recharge_amount", String.valueOf(p.amount)).put("recharge_talktime", p.talktime)
                    .put("recharge_validity", p.validity).put("recharge_short_desc", p.shortDesc)
                    .put("recharge_long_desc", p.longDesc).put("recharge_type", p.type));
        }
        return new JSONObject().put("Status", "0").put("PageID", page).put("PlanDescription", arr).toString();
    }

    static String get(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }
}
