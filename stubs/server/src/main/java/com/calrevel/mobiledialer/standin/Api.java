// The stand-in for the app's backend (stubs/server): the app's requests, one method each, turned into Store calls
// and answered in the shapes the app reads. Success: {"response_code":"200","success":...}; a refusal is an
// ApiError, sent as HTTP 4xx {"error":"..."}. Every scalar is sent as a JSON string (the app uses getString).
package com.calrevel.mobiledialer.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Api {
    private final Store store;

    public Api(Store store) {
        this.store = store;
    }

    /** Answers one request. path is without leading, trailing or doubled slashes ("" is BASE_URL itself). */
    public JsonObject handle(String path, JsonObject body) {
        String action = str(body, "action");
        return switch (path) {
            case "signup" -> signUp(body);
            case "otpsend" -> otp(body, action);
            case "login" -> logIn(body);
            case "login/logout" -> logOut(body);
            case "login/check_version" -> checkVersion(body);
            case "signup/forgot_password" -> forgotPassword(body);
            case "signup/get_country_list" -> countryList(body);
            case "signup/get_currency_list" -> currencyList(body);
            case "account/profile" -> profile(user(body), body, action);
            case "account/balance" -> balance(user(body));
            case "bgclass" -> bgclass(user(body), action);
            case "" -> root(user(body), body, action);
            case "plans" -> plans(user(body), action);
            case "rates_list" -> ratesList(body);
            case "refill" -> refill(user(body), body, action);
            case "object" -> object(user(body), body, action);
            default -> throw new ApiError(404, "Unknown request: /" + path);
        };
    }

    /**
     * The payment pages the app opens in a WebView with ?token=<per-user token>: mobile top-up, bill pay, add money
     * and M-Pesa. A plain HTML page naming the account and its balance; unknown page 404, bad token 403.
     */
    public String page(String path, String token) {
        String title = switch (path) {
            case "web/recharge" -> "Mobile top-up";
            case "web/billpay" -> "Bill pay";
            case "web/addmoney" -> "Add money";
            case "mpesa" -> "M-Pesa";
            default -> throw new ApiError(404, "Unknown page: /" + path);
        };
        Account a = store.findByToken(token);
        a = store.authenticate(a == null ? null : String.valueOf(a.id), token);
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>Account " + a.number
                + " (" + a.firstName + " " + a.lastName + "), balance " + Store.money(a.balance) + " "
                + store.currencyCode(a) + "</p></body></html>";
    }

    // ---------------------------------------------------------------- sign-up, OTP, log-in

    private JsonObject signUp(JsonObject b) {
        Account a = store.signUp(str(b, "first_name"), str(b, "last_name"), str(b, "email"), str(b, "number"),
                str(b, "password"), str(b, "country_id"), str(b, "currency_id"), str(b, "mobile_type"),
                str(b, "device_id"));
        JsonObject r = ok("Your account has been created. An OTP has been sent to " + a.number);
        r.addProperty("otp_number", a.otp);
        return r;
    }

    private JsonObject otp(JsonObject b, String action) {
        String number = str(b, "number");
        switch (action) {
            case "resend_otp" -> {
                JsonObject r = ok("An OTP has been sent to " + number);
                r.addProperty("otp_number", store.resendOtp(number));
                return r;
            }
            case "send_otp" -> {
                store.verifyOtp(number, str(b, "otp_number"));
                return ok("Your number has been verified");
            }
            default -> throw unknownAction(action);
        }
    }

    private JsonObject logIn(JsonObject b) {
        Account a = store.checkLogin(str(b, "username"), str(b, "password"));
        if (a.otpPending) {
            JsonObject r = new JsonObject();
            r.addProperty("response_code", "202");
            r.addProperty("success", "Please verify your number");
            r.addProperty("otp_number", store.issueOtp(a));
            return r;
        }
        String token = store.openSession(a, str(b, "mobile_type"), str(b, "device_id"));
        JsonObject r = ok("Logged in successfully");
        Map<String, String> p = store.profile(a);
        for (String key : List.of("id", "number", "balance", "first_name", "last_name", "company_name", "email",
                "currency_code", "display_balance", "postal_code", "city", "country_id")) {
            r.addProperty(key, p.get(key));
        }
        r.addProperty("token", token);
        JsonObject dir = new JsonObject();
        dir.addProperty("password", a.password);
        r.add("dir_params", dir);
        return r;
    }

    /** Ends the session of this token. Never refused: an already-ended session is simply logged out again. */
    private JsonObject logOut(JsonObject b) {
        Account a = store.findById(str(b, "id"));
        if (a != null) {
            store.closeSession(a, str(b, "token"));
        }
        return ok("You have been logged out");
    }

    private JsonObject checkVersion(JsonObject b) {
        String latest = store.setting("latest_version");
        if (compareVersions(str(b, "version"), latest) < 0) {
            throw new ApiError(400, "A new version (" + latest + ") is available. Please update the app.")
                    .with("status", "false");
        }
        return ok("Your app is up to date");
    }

    private JsonObject forgotPassword(JsonObject b) {
        String username = str(b, "username");
        store.forgotPassword(username);
        return ok("A new password has been sent to your " + (username.contains("@") ? "e-mail" : "phone"));
    }

    private JsonObject countryList(JsonObject b) {
        optionalUser(b);
        JsonObject r = code200();
        int i = 0;
        for (Country c : store.countries()) {
            r.add(String.valueOf(i++), object("id", String.valueOf(c.id()), "value", c.name(), "countrycode", c.dialCode()));
        }
        return r;
    }

    private JsonObject currencyList(JsonObject b) {
        optionalUser(b);
        JsonObject r = code200();
        int i = 0;
        for (Currency c : store.currencies()) {
            r.add(String.valueOf(i++), object("id", String.valueOf(c.id()), "currencyName", c.name(), "currency_code", c.code()));
        }
        return r;
    }

    // ---------------------------------------------------------------- account

    private JsonObject profile(Account a, JsonObject b, String action) {
        switch (action) {
            case "" -> {
                Map<String, String> p = store.profile(a);
                JsonObject r = code200();
                for (String field : fieldList(str(b, "object_params"), p.keySet())) {
                    r.addProperty(field, p.get(field));
                }
                return r;
            }
            case "update" -> {
                Map<String, String> changes = new LinkedHashMap<>();
                jsonParam(b, "object_update_params").entrySet()
                        .forEach(e -> changes.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString()));
                store.updateProfile(a, changes);
                return ok("Your profile has been updated");
            }
            case "password_change" -> {
                store.changePassword(a, str(b, "old_password"), str(b, "password"));
                return ok("Your password has been changed");
            }
            default -> throw unknownAction(action);
        }
    }

    private JsonObject balance(Account a) {
        Map<String, String> p = store.profile(a);
        JsonObject r = code200();
        for (String key : List.of("id", "display_balance", "balance", "currency_code")) {
            r.addProperty(key, p.get(key));
        }
        return r;
    }

    private JsonObject bgclass(Account a, String action) {
        JsonObject r = code200();
        switch (action) {
            case "paypal" -> r.add("success", store.paypalSettings());
            case "urls" -> r.add("success", object("contact_us", store.setting("contact_us"),
                    "about_us", store.setting("about_us")));
            default -> throw unknownAction(action);
        }
        return r;
    }

    /** BASE_URL itself. */
    private JsonObject root(Account a, JsonObject b, String action) {
        if (!action.equals("add_referralcode")) {
            throw unknownAction(action);
        }
        store.addReferralCode(a, str(b, "referral_code"));
        return ok("Your referral code has been added");
    }

    private JsonObject plans(Account a, String action) {
        if (!action.equals("topup")) {
            throw unknownAction(action);
        }
        List<Map<String, String>> plans = store.plans();
        return plans.isEmpty() ? ok("No record found") : rowsReply(plans);
    }

    private JsonObject ratesList(JsonObject b) {
        optionalUser(b);
        List<Rate> rates = store.rates(str(b, "country_code"));
        if (rates.isEmpty()) {
            return ok("No record found");
        }
        JsonObject r = code200();
        int i = 0;
        for (Rate rate : rates) {
            JsonObject fixed = object("comment", rate.comment(), "connectcost", Store.rate4(rate.connectCost()),
                    "currency", rate.currency(), "cost", Store.rate4(rate.cost()), "prefix", rate.prefix());
            JsonObject row = new JsonObject();
            row.add("Fixed", fixed);
            r.add(String.valueOf(i++), row);
        }
        return r;
    }

    // ---------------------------------------------------------------- money

    private JsonObject refill(Account a, JsonObject b, String action) {
        String cur = store.currencyCode(a);
        switch (action) {
            case "coupon" -> {
                Payment p = store.redeemVoucher(a, str(b, "coupon_number"));
                return ok("Your account has been recharged with " + Store.money(p.credit()) + " " + cur);
            }
            case "paypal" -> {
                Payment p = store.paypalCredit(a, str(b, "token"), str(b, "txn_id"), str(b, "custom_txn_id"),
                        str(b, "amount"), str(b, "payment_status"));
                return ok("Payment received: " + Store.money(p.credit()) + " " + cur + " added to your balance");
            }
            case "transfer_currency" -> {
                String to = str(b, "transfer_number");
                double converted = store.transferQuote(a, to, str(b, "amount"));
                JsonObject r = ok("Transfer quote");
                r.addProperty("converted_amount", Store.money(converted) + " " + store.currencyCode(store.findByNumber(to)));
                return r;
            }
            case "transfer" -> {
                String to = str(b, "account_number");
                String amount = str(b, "amount");
                store.transfer(a, to, amount);
                return ok(amount.trim() + " " + cur + " has been transferred to account " + to);
            }
            default -> throw unknownAction(action);
        }
    }

    // ---------------------------------------------------------------- the generic object reader

    /**
     * Reads rows of payments, cdrs, dids or countrycode: where (object_where_params, {"field":["op","value"]}),
     * order (object_orderby_params, "field ASC|DESC"), page (object_limit_params, "offset,count") and fields
     * (object_params). A condition on accountid always means the caller (or "0", an available DID).
     * With action "purchase" on dids, buys the DID whose id the where clause names.
     */
    private JsonObject object(Account a, JsonObject b, String action) {
        String object = str(b, "object");
        JsonObject where = jsonParam(b, "object_where_params");
        if (action.equals("purchase")) {
            if (!object.equals("dids")) {
                throw new ApiError(400, "Only dids can be purchased");
            }
            Did did = store.purchaseDid(a, where.has("id") ? condition(where.get("id"))[1] : "");
            return ok("DID " + did.number + " has been purchased");
        } else if (!action.isEmpty()) {
            throw unknownAction(action);
        }
        List<Map<String, String>> rows = new ArrayList<>(store.rows(object, a));
        for (Map.Entry<String, JsonElement> w : where.entrySet()) {
            String field = w.getKey();
            String op = condition(w.getValue())[0];
            String value = condition(w.getValue())[1];
            if (field.equals("accountid") && !(object.equals("dids") && value.equals("0"))) {
                value = String.valueOf(a.id);
            }
            String v = value;
            checkFields(List.of(field), rows);
            rows.removeIf(row -> !matches(compare(row.get(field), v), op));
        }
        String[] order = str(b, "object_orderby_params").trim().split("\\s+");
        if (!order[0].isEmpty()) {
            checkFields(List.of(order[0]), rows);
            // Equal values keep the order of their ids, so DESC lists the later of two same-second rows first.
            Comparator<Map<String, String>> byField = Comparator.<Map<String, String>, String>comparing(
                    row -> row.get(order[0]), Api::compare).thenComparing(row -> row.get("id"), Api::compare);
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byField.reversed() : byField);
        }
        String limit = str(b, "object_limit_params");
        if (!limit.isBlank()) {
            String[] parts = limit.split(",");
            try {
                int offset = Math.min(Integer.parseInt(parts[0].trim()), rows.size());
                int count = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : rows.size();
                rows = rows.subList(offset, Math.min(rows.size(), offset + count));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "object_limit_params must be \"offset,count\"");
            }
        }
        if (rows.isEmpty()) {
            return ok("No record found");
        }
        List<String> fields = fieldList(str(b, "object_params"), rows.get(0).keySet());
        List<Map<String, String>> projected = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Map<String, String> p = new LinkedHashMap<>();
            fields.forEach(f -> p.put(f, row.get(f)));
            projected.add(p);
        }
        return rowsReply(projected);
    }

    /** ["op", "value"] of one where condition. */
    private static String[] condition(JsonElement e) {
        try {
            JsonArray cond = e.getAsJsonArray();
            return new String[] {cond.get(0).getAsString().trim(), cond.get(1).getAsString()};
        } catch (RuntimeException bad) {
            throw new ApiError(400, "A where condition must be [\"operator\", \"value\"]");
        }
    }

    private static void checkFields(List<String> fields, List<Map<String, String>> rows) {
        for (String f : fields) {
            if (!rows.isEmpty() && !rows.get(0).containsKey(f)) {
                throw new ApiError(400, "Unknown field: " + f);
            }
        }
    }

    /** Numbers compare as numbers, anything else (dates "yyyy-MM-dd HH:mm:ss" too) as text. */
    private static int compare(String x, String y) {
        try {
            return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
        } catch (NumberFormatException | NullPointerException e) {
            return String.valueOf(x).compareTo(String.valueOf(y));
        }
    }

    private static boolean matches(int c, String op) {
        return switch (op) {
            case "=" -> c == 0;
            case "!=", "<>" -> c != 0;
            case "<" -> c < 0;
            case "<=" -> c <= 0;
            case ">" -> c > 0;
            case ">=" -> c >= 0;
            default -> throw new ApiError(400, "Unknown operator: " + op);
        };
    }

    // ---------------------------------------------------------------- helpers

    /** The account named by id + token; both required. */
    private Account user(JsonObject b) {
        return store.authenticate(str(b, "id"), str(b, "token"));
    }

    /** Checks id + token only where the request carries a token. */
    private void optionalUser(JsonObject b) {
        if (b.has("token")) {
            user(b);
        }
    }

    /** The requested comma-separated fields ("id, country" works too); none requested = all. */
    private static List<String> fieldList(String params, Collection<String> known) {
        List<String> fields = new ArrayList<>();
        for (String f : params.split(",")) {
            if (!f.isBlank()) {
                fields.add(f.trim());
            }
        }
        if (fields.isEmpty()) {
            return new ArrayList<>(known);
        }
        for (String f : fields) {
            if (!known.contains(f)) {
                throw new ApiError(400, "Unknown field: " + f);
            }
        }
        return fields;
    }

    /** A parameter that is a JSON object sent as a string (as the app does), or as an object. */
    private static JsonObject jsonParam(JsonObject b, String key) {
        JsonElement e = b.get(key);
        if (e == null || e.isJsonNull()) {
            return new JsonObject();
        }
        try {
            return e.isJsonObject() ? e.getAsJsonObject() : JsonParser.parseString(e.getAsString()).getAsJsonObject();
        } catch (RuntimeException bad) {
            throw new ApiError(400, key + " is not a JSON object");
        }
    }

    /** -1, 0 or 1 as dotted version a is below, equal to or above b ("1.10" > "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingNumber(x[i]) : 0, q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String s) {
        String d = s.replaceAll("^(\\d*).*$", "$1");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject code200() {
        JsonObject r = new JsonObject();
        r.addProperty("response_code", "200");
        return r;
    }

    private static JsonObject ok(String message) {
        JsonObject r = code200();
        r.addProperty("success", message);
        return r;
    }

    private static JsonObject object(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    /** {"response_code":"200", "0":{row}, "1":{row}, ...} */
    private static JsonObject rowsReply(List<Map<String, String>> rows) {
        JsonObject r = code200();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = new JsonObject();
            rows.get(i).forEach(row::addProperty);
            r.add(String.valueOf(i), row);
        }
        return r;
    }

    private static ApiError unknownAction(String action) {
        return new ApiError(400, "Unknown action: " + action);
    }
}
