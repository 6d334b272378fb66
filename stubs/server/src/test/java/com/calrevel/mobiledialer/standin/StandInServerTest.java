// Tests of the stand-in for the app's backend (stubs/server): the rules, over real HTTP on a free port.
package com.calrevel.mobiledialer.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StandInServerTest {
    private StandInServer server;
    private final HttpClient client = HttpClient.newHttpClient();
    private int status;

    @Before
    public void start() {
        server = StandInServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** POSTs body (JSON, single quotes allowed) to BASE_URL + path as the app does; sets status. */
    private JsonObject post(String path, String body) throws Exception {
        HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + "/" + path))
                .header("Content-Type", "application/json").header("x-auth-token", "calrevel-app-token")
                .POST(HttpRequest.BodyPublishers.ofString(body.replace('\'', '"'))).build();
        HttpResponse<String> res = client.send(req, HttpResponse.BodyHandlers.ofString());
        status = res.statusCode();
        return JsonParser.parseString(res.body()).getAsJsonObject();
    }

    private JsonObject logIn(String number) throws Exception {
        JsonObject r = post("login", "{'username':'" + number + "','password':'demo1234','mobile_type':'Android','device_id':'d1'}");
        assertEquals(200, status);
        return r;
    }

    private String auth(JsonObject login) {
        return "'id':'" + login.get("id").getAsString() + "','token':'" + login.get("token").getAsString() + "'";
    }

    @Test
    public void signUpThenOtpThenLogInThenLogOut() throws Exception {
        JsonObject r = post("signup", "{'first_name':'Ann','last_name':'Lee','email':'ann@example.com','number':'15557777',"
                + "'password':'pw1234','country_id':'8','currency_id':'1','mobile_type':'Android','device_id':'d1'}");
        assertEquals(200, status);
        assertEquals(5, r.get("otp_number").getAsString().length());

        String login = "{'username':'15557777','password':'pw1234','mobile_type':'Android','device_id':'d1'}";
        r = post("login", login);
        assertEquals("202", r.get("response_code").getAsString());

        String otp = post("/otpsend", "{'number':'15557777','action':'resend_otp'}").get("otp_number").getAsString();
        assertEquals(200, status);
        String wrong = otp.equals("11111") ? "22222" : "11111";
        assertEquals("Invalid OTP", post("otpsend/", "{'number':'15557777','otp_number':'" + wrong + "','action':'send_otp'}")
                .get("error").getAsString());
        assertEquals(400, status);
        post("otpsend/", "{'number':'15557777','otp_number':'" + otp + "','action':'send_otp'}");
        assertEquals(200, status);

        r = post("login", login);
        assertEquals("200", r.get("response_code").getAsString());
        assertEquals("pw1234", r.getAsJsonObject("dir_params").get("password").getAsString());
        assertEquals("0.00", r.get("display_balance").getAsString());
        for (String key : new String[] {"id", "number", "balance", "first_name", "last_name", "company_name", "email",
                "currency_code", "token", "postal_code", "city", "country_id"}) {
            assertTrue(key, r.has(key));
        }
        String auth = auth(r);
        post("/login/logout", "{" + auth + ",'username':'15557777','mobile_type':'Android','device_id':'d1'}");
        assertEquals(200, status);
        post("account/balance", "{" + auth + "}");
        assertEquals(403, status);
    }

    @Test
    public void refusedLogIns() throws Exception {
        assertEquals("Invalid username or password",
                post("login", "{'username':'15550001','password':'nope'}").get("error").getAsString());
        assertEquals(400, status);
        post("login", "{'username':'19999999','password':'demo1234'}");
        assertEquals(404, status);
        post("login", "{'username':'15550002','password':'demo1234'}");
        assertEquals(401, status);
        post("signup", "{'first_name':'X','email':'demo@example.com','number':'1234','password':'p','country_id':'8','currency_id':'1'}");
        assertEquals(400, status);
    }

    @Test
    public void voucherCreditsOnceAndShowsInPaymentHistory() throws Exception {
        String auth = auth(logIn("15550001"));
        post("refill", "{" + auth + ",'action':'coupon','coupon_number':'1000200030'}");
        assertEquals(200, status);
        assertEquals("22.50", post("account/balance", "{" + auth + "}").get("display_balance").getAsString());
        assertEquals("Voucher already used",
                post("refill", "{" + auth + ",'action':'coupon','coupon_number':'1000200030'}").get("error").getAsString());
        assertEquals(400, status);

        // Asking for another account's rows still gives the caller's own, newest first.
        JsonObject rows = post("object", "{" + auth + ",'object':'payments','object_params':'type,credit,payment_date',"
                + "'object_limit_params':'0,5','object_orderby_params':'payment_date DESC',"
                + "'object_where_params':'{\\'accountid\\':[\\'=\\',\\'3\\']}'}");
        assertEquals("voucher", rows.getAsJsonObject("0").get("type").getAsString());
        assertEquals("10.00", rows.getAsJsonObject("0").get("credit").getAsString());
        assertEquals(3, rows.keySet().size() - 1);
    }

    @Test
    public void transferChecksBalanceAndConverts() throws Exception {
        String auth = auth(logIn("15550001"));
        post("refill", "{" + auth + ",'action':'transfer_currency','transfer_number':'447700900123','amount':'100'}");
        assertEquals(400, status);
        JsonObject quote = post("refill", "{" + auth + ",'action':'transfer_currency','transfer_number':'447700900123','amount':'10'}");
        assertEquals("7.90 GBP", quote.get("converted_amount").getAsString());
        post("refill", "{" + auth + ",'action':'transfer','account_number':'447700900123','amount':'10'}");
        assertEquals(200, status);
        assertEquals(2.5, server.store().findByNumber("15550001").balance, 1e-9);
        assertEquals(12.9, server.store().findByNumber("447700900123").balance, 1e-9);
    }

    @Test
    public void didPurchaseDebitsSetupAndMonthlyCost() throws Exception {
        String auth = auth(logIn("15550001"));
        String buy = "{" + auth + ",'object':'dids','action':'purchase','object_where_params':'{\\'id\\':[\\'=\\',\\'1\\']}'}";
        post("object", buy);
        assertEquals(200, status);
        assertEquals(9.5, server.store().findByNumber("15550001").balance, 1e-9);
        post("object", buy);
        assertEquals(404, status);
    }

    @Test
    public void addCallPricesFromLongestPrefix() {
        Store store = server.store();
        // 447... is "United Kingdom Mobile": 0.01 connect + 0.05/min for 90 s = 0.085
        Cdr cdr = store.addCall("15550001", "+44 7700 900123", 90, "ANSWERED");
        assertEquals(0.085, cdr.debit(), 1e-9);
        assertEquals(12.415, store.findByNumber("15550001").balance, 1e-9);
        assertEquals("Demo User<15550001>", cdr.callerId());
        // Unanswered: no charge. GBP account: the USD price is converted.
        assertEquals(0, store.addCall("15550001", "4915112345", 0, "NO ANSWER").debit(), 1e-9);
        assertEquals(0.0079, store.addCall("447700900123", "15551234", 60, "ANSWERED").debit(), 1e-9);
        assertFalse(store.rows("cdrs", store.findByNumber("15550001")).isEmpty());
    }

    @Test
    public void otpExpiresAfterFiveMinutes() throws Exception {
        Store store = server.store();
        Account a = store.signUp("Bo", "", "bo@example.com", "15558888", "pw", "8", "1", "Android", "d");
        store.setClock(java.time.Clock.offset(java.time.Clock.systemDefaultZone(), java.time.Duration.ofMinutes(6)));
        assertEquals("OTP expired", post("otpsend", "{'number':'15558888','otp_number':'" + a.otp + "','action':'send_otp'}")
                .get("error").getAsString());
        assertEquals(400, status);
    }
}
