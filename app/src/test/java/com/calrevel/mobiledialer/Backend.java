package com.calrevel.mobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.calrevel.mobiledialer.service.SipService;
import com.calrevel.mobiledialer.standin.StandInServer;
import com.calrevel.mobiledialer.standin.Store;
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The stand-in backend, in-process on free ports (HTTP and SIP), with the app pointed at it; and a wait that
 * runs the main looper until the app's requests have been answered.
 */
public final class Backend {

    public final StandInServer server;
    private final ByteArrayOutputStream messages = new ByteArrayOutputStream();

    public Backend() {
        server = StandInServer.start(0);
        server.store().setMessages(new PrintStream(messages, true));
        System.setProperty("dialer.base_url", "http://127.0.0.1:" + server.port() + "/");
        System.setProperty("dialer.sip_server", "127.0.0.1:" + server.sip().port());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The last OTP the stand-in "sent" to the number.
     */
    public String lastOtp(String number) {
        Matcher m = Pattern.compile("SMS to " + number + ": your OTP is (\\d+)").matcher(messages.toString());
        String otp = null;
        while (m.find()) {
            otp = m.group(1);
        }
        return otp;
    }

    public String messages() {
        return messages.toString();
    }

    /**
     * Logs in through the log-in screen and waits for it to finish.
     */
    public static Login logIn(String number, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.eNumber)).setText(number);
        ((EditText) login.findViewById(R.id.ePassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> login.isFinishing());
        return login;
    }

    /**
     * Clicks the button with that text inside a view tree (dialogs built in code have no ids).
     */
    public static void clickButton(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickButton(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /**
     * Taps an item of the home screen's drawer and returns the fragment that then fills the screen.
     */
    public static Fragment openFromDrawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Opens the home screen's drawer, which asks the stand-in again for the header's name and balance.
     */
    public static void openDrawer(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
    }

    /**
     * Starts the SIP service as the home screen asks for it, and lets bindService reach it.
     */
    public static ServiceController<SipService> startSipService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.calrevel.mobiledialer.service.SipService").setPackage(app.getPackageName());
        ServiceController<SipService> service = Robolectric.buildService(SipService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class), service.get().onBind(intent));
        return service.startCommand(0, 0);
    }

    /**
     * Waits until the stand-in has a call record of the account to that number.
     */
    public void awaitCallTo(String account, String number) {
        Store store = server.store();
        idleUntil(() -> store.rows("cdrs", store.findByNumber(account)).stream().anyMatch(r -> number.equals(r.get("callednum"))));
    }

    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Points the app at a server of the test's own that answers every request with this JSON (HTTP 200), for a reply
     * the stand-in never gives. Stop it when done.
     */
    public static com.sun.net.httpserver.HttpServer answerEveryRequestWith(String json) throws java.io.IOException {
        com.sun.net.httpserver.HttpServer s = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            byte[] body = json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        System.setProperty("dialer.base_url", "http://127.0.0.1:" + s.getAddress().getPort() + "/");
        return s;
    }
}
