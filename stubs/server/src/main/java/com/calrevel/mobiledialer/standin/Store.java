// The stand-in for the app's backend (stubs/server): all of its state, in memory, and the rules that change it.
// Seeded from one plain data file (src/main/resources/seed.json). The HTTP side (Api) and the SIP side (SipServer)
// both work through these methods; every public method is synchronized, so the two sides may share one Store.
package com.calrevel.mobiledialer.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Store {
    public static final String INACTIVE = "Your account is inactive. Please contact support.";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final long OTP_VALID_MILLIS = 5 * 60 * 1000;
    private static final Set<String> PROFILE_UPDATABLE =
            Set.of("first_name", "last_name", "number", "email", "city", "postal_code", "country_id");

    private final SecureRandom random = new SecureRandom();
    private Clock clock = Clock.systemDefaultZone();
    /** Where the "SMS" and "mail" messages go (the phone and the mailbox are devices), and the SIP calls' offers. */
    PrintStream messages = System.out;

    private final Map<String, String> settings = new LinkedHashMap<>();
    private JsonObject paypal = new JsonObject();
    private final List<Country> countries = new ArrayList<>();
    private final List<Currency> currencies = new ArrayList<>();
    private final List<Rate> rates = new ArrayList<>();
    private final Map<String, Voucher> vouchers = new LinkedHashMap<>();
    private final List<Did> dids = new ArrayList<>();
    private final List<Map<String, String>> plans = new ArrayList<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final List<Payment> payments = new ArrayList<>();
    private final List<Cdr> cdrs = new ArrayList<>();
    private final Set<String> paypalTxnIds = new HashSet<>();
    private final Map<Integer, String> referralCodes = new LinkedHashMap<>();
    private int nextAccountId = 1, nextPaymentId = 1, nextCdrId = 1;

    // ---------------------------------------------------------------- loading

    /** The store seeded from the data file that ships with this module. */
    public static Store fromDefaultSeed() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return fromSeed(r);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    public static Store fromSeed(Reader seedJson) {
        JsonObject seed = JsonParser.parseReader(seedJson).getAsJsonObject();
        Store s = new Store();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("settings").entrySet()) {
            s.settings.put(e.getKey(), e.getValue().getAsString());
        }
        s.paypal = seed.getAsJsonObject("paypal");
        for (JsonObject o : objects(seed, "countries")) {
            s.countries.add(new Country(o.get("id").getAsInt(), str(o, "name"), str(o, "dial_code")));
        }
        for (JsonObject o : objects(seed, "currencies")) {
            s.currencies.add(new Currency(o.get("id").getAsInt(), str(o, "name"), str(o, "code"),
                    o.get("per_base").getAsDouble()));
        }
        for (JsonObject o : objects(seed, "rates")) {
            s.rates.add(new Rate(str(o, "prefix"), str(o, "country_code"), str(o, "comment"),
                    o.get("connectcost").getAsDouble(), o.get("cost").getAsDouble(), str(o, "currency")));
        }
        for (JsonObject o : objects(seed, "vouchers")) {
            s.vouchers.put(str(o, "number"), new Voucher(str(o, "number"), o.get("amount").getAsDouble(),
                    str(o, "currency"), o.get("used").getAsBoolean()));
        }
        for (JsonObject o : objects(seed, "dids")) {
            s.dids.add(new Did(o.get("id").getAsInt(), str(o, "number"), o.get("country_id").getAsInt(),
                    o.get("connectcost").getAsDouble(), o.get("monthlycost").getAsDouble(), o.get("cost").getAsDouble(),
                    o.get("setup").getAsDouble(), str(o, "call_type"), str(o, "extensions"),
                    o.get("accountid").getAsInt()));
        }
        for (JsonObject o : objects(seed, "plans")) {
            Map<String, String> plan = new LinkedHashMap<>();
            o.entrySet().forEach(e -> plan.put(e.getKey(), e.getValue().getAsString()));
            s.plans.add(plan);
        }
        for (JsonObject o : objects(seed, "accounts")) {
            Account a = new Account(o.get("id").getAsInt());
            a.number = str(o, "number");
            a.password = str(o, "password");
            a.firstName = str(o, "first_name");
            a.lastName = str(o, "last_name");
            a.companyName = str(o, "company_name");
            a.email = str(o, "email");
            a.postalCode = str(o, "postal_code");
            a.city = str(o, "city");
            a.countryId = o.get("country_id").getAsInt();
            a.currencyId = o.get("currency_id").getAsInt();
            a.balance = o.get("balance").getAsDouble();
            a.active = "active".equals(str(o, "status"));
            s.accounts.put(a.id, a);
            s.nextAccountId = Math.max(s.nextAccountId, a.id + 1);
        }
        for (JsonObject o : objects(seed, "payments")) {
            Payment p = new Payment(o.get("id").getAsInt(), o.get("accountid").getAsInt(), str(o, "type"),
                    str(o, "reference"), str(o, "payment_date"), str(o, "notes"), str(o, "payment_by"),
                    o.get("credit").getAsDouble());
            s.payments.add(p);
            s.nextPaymentId = Math.max(s.nextPaymentId, p.id() + 1);
        }
        for (JsonObject o : objects(seed, "cdrs")) {
            Cdr c = new Cdr(o.get("id").getAsInt(), o.get("accountid").getAsInt(), str(o, "callstart"),
                    str(o, "callednum"), str(o, "callerid"), o.get("billseconds").getAsInt(),
                    o.get("debit").getAsDouble(), str(o, "disposition"), str(o, "calltype"), str(o, "notes"));
            s.cdrs.add(c);
            s.nextCdrId = Math.max(s.nextCdrId, c.id() + 1);
        }
        return s;
    }

    private static List<JsonObject> objects(JsonObject seed, String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray array = seed.getAsJsonArray(key);
        if (array != null) {
            array.forEach(e -> list.add(e.getAsJsonObject()));
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** For tests: a fixed or moving clock (OTP expiry, record dates). */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    public synchronized void setMessages(PrintStream messages) {
        this.messages = messages;
    }

    // ---------------------------------------------------------------- settings and lists

    /** A value of the seed's "settings" block (app_token, latest_version, contact_us, about_us, base_currency). */
    public synchronized String setting(String key) {
        return settings.getOrDefault(key, "");
    }

    public synchronized JsonObject paypalSettings() {
        return paypal.deepCopy();
    }

    public synchronized List<Country> countries() {
        return new ArrayList<>(countries);
    }

    public synchronized List<Currency> currencies() {
        return new ArrayList<>(currencies);
    }

    public synchronized List<Map<String, String>> plans() {
        return new ArrayList<>(plans);
    }

    public synchronized Country country(int id) {
        return countries.stream().filter(c -> c.id() == id).findFirst().orElse(null);
    }

    public synchronized Currency currency(String code) {
        return currencies.stream().filter(c -> c.code().equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    public synchronized String currencyCode(Account a) {
        return currencies.stream().filter(c -> c.id() == a.currencyId).map(Currency::code).findFirst().orElse("");
    }

    /** amount in currency from, expressed in currency to (both codes), rounded to 4 decimals. */
    public synchronized double convert(double amount, String from, String to) {
        Currency f = currency(from), t = currency(to);
        if (f == null || t == null) {
            throw new ApiError(400, "Unknown currency " + (f == null ? from : to));
        }
        return round4(amount / f.perBase() * t.perBase());
    }

    // ---------------------------------------------------------------- accounts

    public synchronized Account findByNumber(String number) {
        String digits = digits(number);
        return accounts.values().stream().filter(a -> a.number.equals(digits)).findFirst().orElse(null);
    }

    /** The account that holds this per-user token, or null. */
    public synchronized Account findByToken(String token) {
        return accounts.values().stream().filter(a -> a.tokens.contains(token)).findFirst().orElse(null);
    }

    public synchronized Account findById(String id) {
        try {
            return accounts.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** By e-mail, by account number, or by dial code + account number ("+1" + "5550001"). */
    public synchronized Account findByLogin(String username) {
        String u = username == null ? "" : username.trim();
        if (u.contains("@")) {
            return accounts.values().stream().filter(a -> a.email.equalsIgnoreCase(u)).findFirst().orElse(null);
        }
        String digits = digits(u);
        for (Account a : accounts.values()) {
            Country c = country(a.countryId);
            if (!digits.isEmpty() && (a.number.equals(digits) || (c != null && (c.dialCode() + a.number).equals(digits)))) {
                return a;
            }
        }
        return null;
    }

    private Account requireByNumber(String number) {
        Account a = findByNumber(number);
        if (a == null) {
            throw new ApiError(404, "No account found with number " + number);
        }
        return a;
    }

    public static void checkActive(Account a) {
        if (!a.active) {
            throw new ApiError(401, INACTIVE);
        }
    }

    /** The per-user check: the id must name an account holding this token (403), and the account must be active (401). */
    public synchronized Account authenticate(String id, String token) {
        Account a = id == null ? null : findById(id);
        if (a == null || token == null || !a.tokens.contains(token)) {
            throw new ApiError(403, "Invalid or expired token. Please log in again.");
        }
        checkActive(a);
        return a;
    }

    /** A new, active account whose number still has to be verified; its first OTP is sent. */
    public synchronized Account signUp(String firstName, String lastName, String email, String number, String password,
                                       String countryId, String currencyId, String mobileType, String deviceId) {
        String digits = digits(number);
        if (blank(firstName) || blank(email) || digits.isEmpty() || blank(password)) {
            throw new ApiError(400, "First name, e-mail, number and password are required");
        }
        if (!email.contains("@")) {
            throw new ApiError(400, "Invalid e-mail address");
        }
        if (findByNumber(digits) != null) {
            throw new ApiError(400, "This number is already registered");
        }
        if (accounts.values().stream().anyMatch(a -> a.email.equalsIgnoreCase(email.trim()))) {
            throw new ApiError(400, "This e-mail is already registered");
        }
        Country country = country(parseInt(countryId));
        Currency currency = currencies.stream().filter(c -> c.id() == parseInt(currencyId)).findFirst().orElse(null);
        if (country == null || currency == null) {
            throw new ApiError(400, "Please choose a country and a currency");
        }
        Account a = new Account(nextAccountId++);
        a.number = digits;
        a.password = password;
        a.firstName = firstName.trim();
        a.lastName = lastName == null ? "" : lastName.trim();
        a.email = email.trim();
        a.countryId = country.id();
        a.currencyId = currency.id();
        a.mobileType = mobileType == null ? "" : mobileType;
        a.deviceId = deviceId == null ? "" : deviceId;
        a.otpPending = true;
        accounts.put(a.id, a);
        issueOtp(a);
        return a;
    }

    /** A fresh 5-digit OTP, valid 5 minutes, "sent" by SMS (printed). */
    public synchronized String issueOtp(Account a) {
        a.otp = String.valueOf(10000 + random.nextInt(90000));
        a.otpExpiresAt = clock.millis() + OTP_VALID_MILLIS;
        messages.println("SMS to " + a.number + ": your OTP is " + a.otp);
        return a.otp;
    }

    public synchronized String resendOtp(String number) {
        Account a = requireByNumber(number);
        checkActive(a);
        return issueOtp(a);
    }

    public synchronized void verifyOtp(String number, String otp) {
        Account a = requireByNumber(number);
        checkActive(a);
        if (a.otp == null) {
            throw new ApiError(400, "No OTP was sent to this number. Please resend the OTP.");
        }
        if (clock.millis() > a.otpExpiresAt) {
            throw new ApiError(400, "OTP expired");
        }
        if (!a.otp.equals(otp == null ? "" : otp.trim())) {
            throw new ApiError(400, "Invalid OTP");
        }
        a.otp = null;
        a.otpPending = false;
    }

    /** Checks a log-in: unknown number 404, wrong password 400, inactive 401. */
    public synchronized Account checkLogin(String number, String password) {
        Account a = requireByNumber(number);
        if (!a.password.equals(password)) {
            throw new ApiError(400, "Invalid username or password");
        }
        checkActive(a);
        return a;
    }

    /** A new per-user token for this log-in. */
    public synchronized String openSession(Account a, String mobileType, String deviceId) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        a.tokens.add(token);
        a.mobileType = mobileType == null ? a.mobileType : mobileType;
        a.deviceId = deviceId == null ? a.deviceId : deviceId;
        return token;
    }

    public synchronized void closeSession(Account a, String token) {
        a.tokens.remove(token);
    }

    /** Sets a new random password and "mails" (or texts) it. */
    public synchronized Account forgotPassword(String username) {
        Account a = findByLogin(username);
        if (a == null) {
            throw new ApiError(404, "No account found for " + username);
        }
        checkActive(a);
        a.password = randomPassword();
        String to = username.contains("@") ? "Mail to " + a.email : "SMS to " + a.number;
        messages.println(to + ": your new password is " + a.password);
        return a;
    }

    /** The readable fields of an account, by the names the app asks for. */
    public synchronized Map<String, String> profile(Account a) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("id", String.valueOf(a.id));
        p.put("number", a.number);
        p.put("first_name", a.firstName);
        p.put("last_name", a.lastName);
        p.put("company_name", a.companyName);
        p.put("email", a.email);
        p.put("postal_code", a.postalCode);
        p.put("city", a.city);
        p.put("country_id", String.valueOf(a.countryId));
        p.put("currency_id", String.valueOf(a.currencyId));
        p.put("currency_code", currencyCode(a));
        p.put("balance", rate4(a.balance));
        p.put("display_balance", money(a.balance));
        p.put("status", a.active ? "active" : "inactive");
        return p;
    }

    /** Changes any of first_name, last_name, number, email, city, postal_code, country_id; all checked first. */
    public synchronized void updateProfile(Account a, Map<String, String> changes) {
        for (Map.Entry<String, String> e : changes.entrySet()) {
            String value = e.getValue() == null ? "" : e.getValue().trim();
            switch (e.getKey()) {
                case "first_name" -> require(!value.isEmpty(), "First name is required");
                case "number" -> {
                    Account other = findByNumber(value);
                    require(!digits(value).isEmpty(), "Number is required");
                    require(other == null || other == a, "This number is already registered");
                }
                case "email" -> {
                    require(value.contains("@"), "Invalid e-mail address");
                    require(accounts.values().stream().noneMatch(o -> o != a && o.email.equalsIgnoreCase(value)),
                            "This e-mail is already registered");
                }
                case "country_id" -> require(country(parseInt(value)) != null, "Unknown country");
                default -> require(PROFILE_UPDATABLE.contains(e.getKey()), "Field cannot be changed: " + e.getKey());
            }
        }
        changes.forEach((key, v) -> {
            String value = v == null ? "" : v.trim();
            switch (key) {
                case "first_name" -> a.firstName = value;
                case "last_name" -> a.lastName = value;
                case "number" -> a.number = digits(value);
                case "email" -> a.email = value;
                case "city" -> a.city = value;
                case "postal_code" -> a.postalCode = value;
                case "country_id" -> a.countryId = parseInt(value);
                default -> { }
            }
        });
    }

    /** The new password is also the SIP password. */
    public synchronized void changePassword(Account a, String oldPassword, String newPassword) {
        require(a.password.equals(oldPassword), "Old password is incorrect");
        require(!blank(newPassword), "New password is required");
        a.password = newPassword;
    }

    public synchronized void addReferralCode(Account a, String code) {
        require(!blank(code), "Referral code is required");
        require(!referralCodes.containsKey(a.id), "A referral code was already added to this account");
        referralCodes.put(a.id, code.trim());
    }

    public synchronized String referralCode(Account a) {
        return referralCodes.get(a.id);
    }

    // ---------------------------------------------------------------- money

    /** Adds amount (negative takes money away) to the balance and records it in the payment history. */
    private Payment book(Account a, double amount, String type, String reference, String notes, String paymentBy) {
        a.balance = round4(a.balance + amount);
        Payment p = new Payment(nextPaymentId++, a.id, type, reference, now(), notes, paymentBy, amount);
        payments.add(p);
        return p;
    }

    /** Credits a seeded voucher once: unknown 404, used 400. */
    public synchronized Payment redeemVoucher(Account a, String voucherNumber) {
        String number = voucherNumber == null ? "" : voucherNumber.trim();
        Voucher v = vouchers.get(number);
        if (v == null) {
            throw new ApiError(404, "Voucher not found");
        }
        require(!v.used, "Voucher already used");
        double amount = convert(v.amount, v.currency, currencyCode(a));
        v.used = true;
        return book(a, amount, "voucher", number, "Voucher recharge", a.number);
    }

    /**
     * Credits a PayPal payment once per txn_id. The amount is in the PayPal base currency; custom_txn_id must be
     * md5(number + txn_id + token), as the app computes it.
     */
    public synchronized Payment paypalCredit(Account a, String token, String txnId, String customTxnId,
                                             String amountText, String paymentStatus) {
        require(!blank(txnId), "Transaction id is required");
        require("approved".equalsIgnoreCase(paymentStatus), "Payment not approved");
        require(md5(a.number + txnId + token).equalsIgnoreCase(customTxnId), "Transaction check failed");
        require(!paypalTxnIds.contains(txnId), "Transaction already processed");
        double amount = convert(positiveAmount(amountText), paypal.get("base_currency").getAsString(), currencyCode(a));
        paypalTxnIds.add(txnId);
        return book(a, amount, "paypal", txnId, "PayPal recharge", a.number);
    }

    private Account transferTarget(Account from, String targetNumber, double amount) {
        Account to = findByNumber(targetNumber);
        if (to == null) {
            throw new ApiError(404, "No account found with number " + targetNumber);
        }
        require(to != from, "You cannot transfer to your own account");
        require(amount <= from.balance, "Insufficient balance");
        return to;
    }

    /** What amount (in the sender's currency) becomes in the target account's currency. */
    public synchronized double transferQuote(Account from, String targetNumber, String amountText) {
        double amount = positiveAmount(amountText);
        Account to = transferTarget(from, targetNumber, amount);
        return convert(amount, currencyCode(from), currencyCode(to));
    }

    /** Moves amount from one balance to another (converted), with a payment line on each side. */
    public synchronized double transfer(Account from, String targetNumber, String amountText) {
        double amount = positiveAmount(amountText);
        Account to = transferTarget(from, targetNumber, amount);
        double converted = convert(amount, currencyCode(from), currencyCode(to));
        book(from, -amount, "transfer", to.number, "Balance transfer to " + to.number, from.number);
        book(to, converted, "transfer", from.number, "Balance transfer from " + from.number, from.number);
        return converted;
    }

    /** Assigns an available DID; setup + monthly cost (base currency) comes off the balance. */
    public synchronized Did purchaseDid(Account a, String didId) {
        Did did = dids.stream().filter(d -> String.valueOf(d.id).equals(didId == null ? "" : didId.trim()))
                .findFirst().orElse(null);
        if (did == null || did.accountId != 0) {
            throw new ApiError(404, "This DID is not available");
        }
        double price = convert(did.setup + did.monthlyCost, setting("base_currency"), currencyCode(a));
        require(price <= a.balance, "Insufficient balance");
        did.accountId = a.id;
        did.extensions = a.number;
        book(a, -price, "did", did.number, "DID purchase " + did.number, a.number);
        return did;
    }

    // ---------------------------------------------------------------- rates and calls

    /** The rate lines of one country (by dial code); "-1" or empty = all. */
    public synchronized List<Rate> rates(String countryCode) {
        String code = countryCode == null ? "" : countryCode.trim();
        if (code.isEmpty() || code.equals("-1")) {
            return new ArrayList<>(rates);
        }
        return rates.stream().filter(r -> r.countryCode().equals(digits(code))).toList();
    }

    /** The rate line with the longest prefix of the called number, or null. */
    public synchronized Rate rateMatching(String calledNumber) {
        String n = dialable(calledNumber);
        Rate best = null;
        for (Rate r : rates) {
            if (n.startsWith(r.prefix()) && (best == null || r.prefix().length() > best.prefix().length())) {
                best = r;
            }
        }
        return best;
    }

    /** Cost per minute (in the rate's currency) of calling this number; -1 when no rate line matches. */
    public synchronized double rateFor(String calledNumber) {
        Rate r = rateMatching(calledNumber);
        return r == null ? -1 : r.cost();
    }

    /**
     * Records a call that just ended: debit = connect cost + cost per minute, billed per second, in the rate's
     * currency, converted to the account's and rounded to 4 decimals. An unanswered call (0 s) or a number with
     * no rate costs nothing. The debit comes off the balance, which may go below zero.
     */
    public synchronized Cdr addCall(String accountNumber, String calledNumber, int seconds, String disposition) {
        Account a = requireByNumber(accountNumber);
        Rate r = rateMatching(calledNumber);
        double debit = 0;
        if (r != null && seconds > 0) {
            debit = convert(r.connectCost() + r.cost() * seconds / 60.0, r.currency(), currencyCode(a));
        }
        a.balance = round4(a.balance - debit);
        String start = LocalDateTime.now(clock).minusSeconds(seconds).format(DATE);
        String callerId = (a.firstName + " " + a.lastName).trim() + "<" + a.number + ">";
        Cdr cdr = new Cdr(nextCdrId++, a.id, start, dialable(calledNumber), callerId, seconds, debit, disposition,
                "STANDARD", r == null ? "No rate" : r.comment());
        cdrs.add(cdr);
        return cdr;
    }

    // ---------------------------------------------------------------- the generic object reader

    /**
     * The rows of an object that the caller may see: their own payments and call records, the DIDs that are
     * available or theirs, all country codes. Unknown object: 400.
     */
    public synchronized List<Map<String, String>> rows(String object, Account caller) {
        List<Map<String, String>> rows = new ArrayList<>();
        switch (object == null ? "" : object) {
            case "payments" -> payments.stream().filter(p -> p.accountId() == caller.id).forEach(p -> rows.add(p.row()));
            case "cdrs" -> cdrs.stream().filter(c -> c.accountId() == caller.id).forEach(c -> rows.add(c.row()));
            case "dids" -> dids.stream().filter(d -> d.accountId == 0 || d.accountId == caller.id)
                    .forEach(d -> rows.add(d.row()));
            case "countrycode" -> countries.forEach(c -> {
                Map<String, String> r = new LinkedHashMap<>();
                r.put("id", String.valueOf(c.id()));
                r.put("country", c.name());
                r.put("countrycode", c.dialCode());
                rows.add(r);
            });
            default -> throw new ApiError(400, "Unknown object: " + object);
        }
        return rows;
    }

    // ---------------------------------------------------------------- small helpers

    public synchronized String now() {
        return LocalDateTime.now(clock).format(DATE);
    }

    public static double round4(double x) {
        return Math.round(x * 10000) / 10000.0;
    }

    /** Two decimals, as balances and payments are shown. */
    public static String money(double x) {
        return String.format(Locale.ROOT, "%.2f", x);
    }

    /** Four decimals, as rates and call costs are shown. */
    public static String rate4(double x) {
        return String.format(Locale.ROOT, "%.4f", x);
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** A called number as the rate table sees it: digits only, without a leading international "00". */
    static String dialable(String number) {
        String d = digits(number);
        return d.startsWith("00") ? d.substring(2) : d;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void require(boolean ok, String message) {
        if (!ok) {
            throw new ApiError(400, message);
        }
    }

    private static double positiveAmount(String text) {
        try {
            double amount = Double.parseDouble(text == null ? "" : text.trim());
            if (amount > 0 && !Double.isInfinite(amount)) {
                return round4(amount);
            }
        } catch (NumberFormatException e) {
            // falls through to the error below
        }
        throw new ApiError(400, "Please enter a valid amount");
    }

    private String randomPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
