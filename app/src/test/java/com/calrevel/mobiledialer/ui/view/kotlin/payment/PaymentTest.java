/*
 * setUp logs in and builds MainActivity, then waits until the drawer balance has text. Tests open
 * payment screens from the tab's rows with open, which checks the started activity's class and
 * builds that activity. Balances are read either from the drawer header, refreshed by reopening
 * the drawer, or straight from the server's store. The logged-in account starts at 12.50 and the
 * receiving account at 5.00. Pages the app loads in a WebView are fetched with a plain GET to
 * check that they name the account. Tests that need a fixed reply start a server that answers
 * every request with it, and stop it at the end.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.helper.PrefManager;
import com.calrevel.mobiledialer.standin.Store;
import com.calrevel.mobiledialer.ui.view.java.PaymentHistoryJava_new;
import com.calrevel.mobiledialer.ui.view.java.RechargeWeb;
import com.calrevel.mobiledialer.ui.view.java.adapter.PaymentHistoryAdapter;
import com.calrevel.mobiledialer.ui.view.kotlin.model.PaymentHistoryGetSet;
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The payment jobs against the in-process stand-in, from the home screen's payment tab and drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private Backend backend;
    /**
     * The server's store, used to read balances and to add transfers outside the app.
     */
    private Store store;
    private MainActivity main;

    @Before
    public void setUp() {
        backend = new Backend();
        store = backend.server.store();
        Backend.logIn("15550001", "demo1234");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView balance = main.findViewById(R.id.balance);
        // The balance text is filled once the home screen's balance load returns; every test
        // starts from that point.
        Backend.idleUntil(() -> balance.getText().length() > 0);
    }

    @After
    public void tearDown() {
        backend.server.stop();
    }

    /** Waits until the PayPal settings and amounts that MainActivity loads at start are stored. */
    private void settingsLoaded() {
        Backend.idleUntil(() -> new PrefManager(main).getKeyPaypalStatus() != null);
    }

    /** The balance in the drawer header, as it shows once the drawer has been opened. */
    private String drawerBalance() {
        TextView balance = main.findViewById(R.id.balance);
        // Cleared first, so the wait below ends only on a value written after this opening, not
        // the one left from setUp.
        balance.setText("");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened and closed without animation, so no animation frames have to run.
        drawer.openDrawer(GravityCompat.START, false);
        Backend.idleUntil(() -> balance.getText().length() > 0);
        drawer.closeDrawer(GravityCompat.START, false);
        // Removing the balance_header text leaves just the amount, such as 12.50.
        return balance.getText().toString().replace(main.getString(R.string.balance_header), "").trim();
    }

    /** Taps a row of the payment tab and builds the screen it starts. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        main.findViewById(row).performClick();
        // The started intent is taken so the screen is built with the extras the tab gave it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String balance(Store store, String number) {
        // Formats the stored balance with Store.money, as in 5.00, so it compares with the drawer
        // text.
        return Store.money(store.findByNumber(number).balance);
    }

    private String token() {
        // The token saved in the sign-up credential map at login; the web pages take it as a query
        // parameter.
        return new PrefManager(main).getSignUpCredential().get("token");
    }

    /** GETs a page the app opens in a WebView. */
    private static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // Reads the whole body as UTF-8; try-with-resources closes the stream.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void thePaymentTabOpensEachScreenAndShowsPayPalWhenItsLoadedStatusIsOn() {
        settingsLoaded();
        View paypal = main.findViewById(R.id.paypalrel);
        assertEquals(View.VISIBLE, paypal.getVisibility());
        // Turns the PayPal status off locally and sends the broadcast the home screen listens for;
        // idling then lets the row be hidden.
        new PrefManager(main).setKeyPaypalStatus("0");
        main.sendBroadcast(new Intent("com.calrevel.mobiledialer.paypal_status"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, paypal.getVisibility());

        // Rows and expected screens pair by index: the first two rows lead to RefillRecharge, and
        // three rows lead to RechargeWeb.
        int[] rows = {R.id.btnRefillRecharge, R.id.btn_voucher_recharge, R.id.btnPaypalRecharge, R.id.btn_balance_transfer,
                R.id.btn_recharge, R.id.btn_bill_pay, R.id.btn_add_money, R.id.btnFundHistory, R.id.btnmPesa};
        Class<?>[] screens = {RefillRecharge.class, RefillRecharge.class, PayPalRecharge_frag.class,
                BalanceTransfer_fragment.class, RechargeWeb.class, RechargeWeb.class, RechargeWeb.class,
                PaymentHistoryJava_new.class, MPesa_Activity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes each start it returns, so every round sees only its
            // own row's start.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aVoucherCreditsTheBalanceOnceAndAUsedOrUnknownOneShowsTheServersError() {
        RefillRecharge refill = open(R.id.btn_voucher_recharge, RefillRecharge.class);
        EditText voucher = refill.findViewById(R.id.voucher_no);
        // Answers pair with vouchers by index: the first redeems 10.00, the same code again is
        // refused as used, and an unknown code is refused.
        String[] answers = {"Your account has been recharged with 10.00 USD", "Voucher already used", "Voucher not found"};
        String[] vouchers = {"1000200030", "1000200030", "1000299999"};
        for (int i = 0; i < vouchers.length; i++) {
            voucher.setText(vouchers[i]);
            refill.findViewById(R.id.btnRecharge).performClick();
            String answer = answers[i];
            Backend.idleUntil(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        }
        // Only the first voucher counted: 12.50 + 10.00 = 22.50.
        assertEquals("22.50", drawerBalance());
    }

    @Test
    public void aVoucherReplyWithACodeButNoMessageIsHandledByItsCode() throws Exception {
        RefillRecharge refill = open(R.id.btn_voucher_recharge, RefillRecharge.class);
        // A reply with a code but no message, so the screen has only the code to decide on; here
        // that code should bring up the account-inactive alert.
        HttpServer server = Backend.answerEveryRequestWith("{\"response_code\":\"401\"}");
        ((EditText) refill.findViewById(R.id.voucher_no)).setText("1000200030");
        refill.findViewById(R.id.btnRecharge).performClick();
        String inactive = refill.getString(R.string.account_inactive);
        // The wait checks that a dialog exists before reading its title, since
        // getLatestAlertDialog is null until one is shown.
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && inactive.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        server.stop(0);
    }

    @Test
    public void theVoucherTwinRechargesFromPaymentMain_new() {
        // A bare AppCompatActivity hosts PaymentMain_new on its own; the balance is still read
        // through the main screen from setUp.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PaymentMain_new()).commitNow();
        // Runs the work posted during the fragment's setup before its field is used.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) host.findViewById(R.id.voucher_no)).setText("1000200031");
        host.findViewById(R.id.btnRecharge).performClick();
        Backend.idleUntil(() -> "Your account has been recharged with 5.00 USD".equals(ShadowToast.getTextOfLatestToast()));
        // 12.50 + 5.00 = 17.50, shown in the home screen's drawer once it is reopened.
        assertEquals("17.50", drawerBalance());
    }

    @Test
    public void payPalStartsThePaymentForTheTappedAmountAnUnpaidAnswerSendsNothingAndAPaidOneCredits() throws Exception {
        settingsLoaded();
        PayPalRecharge_frag paypal = open(R.id.btnPaypalRecharge, PayPalRecharge_frag.class);
        ListView list = paypal.findViewById(R.id.listpaypal);
        // Three amounts are listed; the tap picks row 1.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);

        Intent service = null;
        // Takes every started service in turn and keeps the last one, which must be PayPalService.
        for (Intent started; (started = shadowOf(paypal).getNextStartedService()) != null; ) {
            service = started;
        }
        assertEquals(PayPalService.class.getName(), service.getComponent().getClassName());
        Intent payment = shadowOf(paypal).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        PayPalPayment thing = payment.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // The payment for row 1 carries 20.3 as its amount.
        assertEquals("20.3", thing.toJSONObject().getString("amount"));

        // A cancelled result leaves the balance at its starting 12.50, so nothing was credited.
        shadowOf(paypal).receiveResult(payment, Activity.RESULT_CANCELED, null);
        assertEquals("12.50", drawerBalance());

        // ProofOfPayment and PaymentConfirmation are built through their declared constructors,
        // with access forced.
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class,
                String.class, String.class, String.class);
        proof.setAccessible(true);
        Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(String.class,
                PayPalPayment.class, ProofOfPayment.class);
        confirmation.setAccessible(true);
        Intent paid = new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation.newInstance("sandbox",
                thing, proof.newInstance("approved", "PAY-TEST-0001", "2025-01-01T10:00:00Z", "sale", "TX-1")));
        // An OK result whose confirmation is approved and carries the same PayPalPayment.
        shadowOf(paypal).receiveResult(payment, Activity.RESULT_OK, paid);
        Backend.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Payment received"));
        // 12.50 + 20 = 32.50: the credit is 20, while the PayPal amount was 20.3.
        assertEquals("32.50", drawerBalance());
    }

    @Test
    public void theDrawersRechargeListsTheSameAmountsAndATapGoesOnToPayPal() throws Exception {
        settingsLoaded();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_recharge, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's view is itself the list of amounts.
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        // Row 2 is labelled 50 USD, the amount the tap below should pay.
        assertEquals("50 USD", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.rupee)).getText().toString());

        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        PayPalRecharge_frag paypal = Robolectric.buildActivity(PayPalRecharge_frag.class, intent).setup().get();
        // PayPalRecharge_frag starts the PayPal payment itself from the intent it was given: 50
        // USD becomes 50.3, as 20 became 20.3 in the tab test.
        PayPalPayment thing = shadowOf(paypal).getNextStartedActivity().getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        assertEquals("50.3", thing.toJSONObject().getString("amount"));
    }

    private void transfer(BalanceTransfer_fragment screen, String account, String amount) {
        ((EditText) screen.findViewById(R.id.usernamebal)).setText(account);
        ((EditText) screen.findViewById(R.id.conf_amountbal)).setText(account);
        ((EditText) screen.findViewById(R.id.amountbal)).setText(amount);
        screen.findViewById(R.id.submitbal).performClick();
    }

    @Test
    public void aTransferIsQuotedConfirmedAndMovesMoneyBetweenTheAccounts() {
        BalanceTransfer_fragment screen = open(R.id.btn_balance_transfer, BalanceTransfer_fragment.class);
        transfer(screen, "447700900123", "2");
        // Waiting for the CustomDialogClass type skips any other dialog shown while the quote is
        // being fetched.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BalanceTransfer_fragment.CustomDialogClass);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The quote shows the 2 USD sent and the 1.58 GBP it converts to.
        assertTrue(((TextView) dialog.findViewById(R.id.txt_account_number)).getText().toString().contains("2 USD(1.58 GBP)"));

        dialog.findViewById(R.id.btn_yes).performClick();
        Backend.idleUntil(() -> "2 USD has been transferred to account 447700900123".equals(ShadowToast.getTextOfLatestToast()));
        // The sender goes from 12.50 - 2 = 10.50, and the receiver from 5.00 + 1.58 = 6.58.
        assertEquals("10.50", drawerBalance());
        assertEquals("6.58", balance(store, "447700900123"));
    }

    @Test
    public void aTransferAnsweredAfterVolleysDefaultTimeoutIsWaitedForAndMovesTheMoneyOnce() throws Exception {
        BalanceTransfer_fragment screen = open(R.id.btn_balance_transfer, BalanceTransfer_fragment.class);
        transfer(screen, "447700900123", "2");
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BalanceTransfer_fragment.CustomDialogClass);
        // Holding the store's lock keeps the confirm request unanswered for 3 s, longer than the
        // 2500 ms wait.
        synchronized (store) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
            // the stand-in answers once the store is free again, after Volley's default 2500 ms
            Thread.sleep(3000);
        }
        // The toast still comes, and a sender balance of 10.50 means a single 2 USD debit, not
        // two.
        Backend.idleUntil(() -> "2 USD has been transferred to account 447700900123".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10.50", balance(store, "15550001"));
    }

    @Test
    public void aTransferToAnUnknownAccountOrAboveTheBalanceIsRefused() {
        BalanceTransfer_fragment screen = open(R.id.btn_balance_transfer, BalanceTransfer_fragment.class);
        // An unknown account is refused with the server's message.
        transfer(screen, "19999999", "2");
        Backend.idleUntil(() -> "No account found with number 19999999".equals(ShadowToast.getTextOfLatestToast()));
        // 20 is above the 12.50 balance.
        transfer(screen, "447700900123", "20");
        Backend.idleUntil(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));
        // No confirmation dialog was shown, and both balances are unchanged.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BalanceTransfer_fragment.CustomDialogClass);
        assertEquals("12.50", balance(store, "15550001"));
        assertEquals("5.00", balance(store, "447700900123"));
    }

    @Test
    public void theMPesaPageOpensForTheUsersToken() throws Exception {
        MPesa_Activity mpesa = open(R.id.btnmPesa, MPesa_Activity.class);
        // The URL the WebView last loaded, as its shadow records it.
        String url = shadowOf((WebView) mpesa.findViewById(R.id.fcLink)).getLastLoadedUrl();
        assertEquals(URLCollection.obj.getBASE_URL() + "mpesa/?token=" + token(), url);
        // The page served for that token names the logged-in account.
        assertTrue(page(url).contains("Account 15550001"));
    }

    @Test
    public void aWebPaymentPageOpensWithTheTokenAndTheTitleItIsGiven() throws Exception {
        RechargeWeb web = open(R.id.btn_bill_pay, RechargeWeb.class);
        // The title comes from what the payment tab passed for the bill-pay row.
        assertEquals("Bill Pay", ((TextView) web.findViewById(R.id.toolbar_text)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.fcLink)).getLastLoadedUrl();
        assertEquals(URLCollection.obj.getBASE_URL_FOR_BILL_WEB_PAYMENT() + "?token=" + token(), url);
        assertTrue(page(url).contains("Account 15550001"));
    }

    @Test
    public void tappingAPaymentRowTellsTheItemClickListener() {
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        PaymentHistoryAdapter adapter = new PaymentHistoryAdapter(list, Collections.singletonList(
                new PaymentHistoryGetSet("Voucher recharge", "2026-01-05 12:05:09", "10", "Voucher")), main);
        // An array, so the lambda can write the tapped position.
        int[] tapped = {-1};
        adapter.SetOnItemClickListener((view, position) -> tapped[0] = position);
        // Creates and binds one holder directly, without laying out the RecyclerView, so the row
        // gets its click listener.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        row.itemView.performClick();
        assertEquals(0, tapped[0]);
    }

    @Test
    public void thePaymentHistoryListsThePaymentsPageByPageAndSaysNoRecordOnlyWithoutRows() {
        // Logs in first as the receiving account, which has no payments, so its history shows the
        // no-record text.
        Backend.logIn("447700900123", "demo1234");
        TextView none = open(R.id.btnFundHistory, PaymentHistoryJava_new.class).findViewById(R.id.empty);
        Backend.idleUntil(() -> none.getVisibility() == View.VISIBLE && "No record found".contentEquals(none.getText()));

        Backend.logIn("15550001", "demo1234");
        // Eight transfers of 1 are added in the store; with the two records the account already
        // has, the history holds ten rows.
        for (int i = 0; i < 8; i++) {
            store.transfer(store.findByNumber("15550001"), "447700900123", "1");
        }
        PaymentHistoryJava_new history = open(R.id.btnFundHistory, PaymentHistoryJava_new.class);
        RecyclerView list = history.findViewById(R.id.listpayment);
        TextView empty = history.findViewById(R.id.empty);
        // The first page holds five rows.
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 5);
        // After 5 s the second page of five arrives, making ten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        // the next page is asked for 5 s after the layout that follows the scroll
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The third page has no rows, so the screen sets the no-record text; the checks below show
        // it stays hidden because rows are listed.
        Backend.idleUntil(() -> "No record found".contentEquals(empty.getText()));

        assertEquals(10, list.getAdapter().getItemCount());
        assertNotEquals(View.VISIBLE, empty.getVisibility());
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 9 is a voucher recharge, one of the two earlier records; row 0 is one of the eight
        // transfers.
        TextView last = list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.paymentdesc);
        assertEquals("Voucher recharge", last.getText().toString());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.paymentdesc);
        assertEquals("Balance transfer to 447700900123", first.getText().toString());
    }
}
