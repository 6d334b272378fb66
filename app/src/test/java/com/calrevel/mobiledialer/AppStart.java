/*
 * Walks the app the way a user would. Each screen is built from the intent the previous one
 * started, the main looper runs until its work is done, and show prints the screen's visible texts
 * and saves a PNG. The Backend is created first so that the base URL points at it before any
 * request, and the contacts and permission are set before launch. shown numbers the screens in the
 * order they are visited.
 */
package com.calrevel.mobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, run in its host (Robolectric) against the stand-in backend and the stand-in phone
 * book: opens the launcher and walks splash, welcome, log-in and the home screen, printing each
 * screen's visible texts and saving a screenshot of each under target/screens/. Not part of the
 * test run; see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Counts from 1 at the first show; it prefixes the file names so they sort in visit order.
     */
    private int shown;

    @Test
    public void start() throws Exception {
        Backend backend = new Backend();
        new PhoneBook().add("Ann Lee", "4915112345678").add("Bob Stone", "447700900999").save();
        // The user allows the contacts at the permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = open(launch);
        // Moves the clock six seconds forward so the splash's delayed start of the next screen
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        Activity welcome = open(shadowOf(splash).getNextStartedActivity());
        welcome.findViewById(R.id.btnGetStarted).performClick();

        Activity login = open(shadowOf(welcome).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.eNumber)).setText("15550001");
        ((EditText) login.findViewById(R.id.ePassword)).setText("demo1234");
        login.findViewById(R.id.btnLogin).performClick();
        // idleUntil runs the looper until the log-in reply has finished the screen, or fails after
        // ten seconds.
        Backend.idleUntil(login::isFinishing);

        // Shown only once the balance text is filled, so the screenshot includes the loaded
        // balance.
        Activity home = build(shadowOf(login).getNextStartedActivity());
        TextView balance = home.findViewById(R.id.balance);
        Backend.idleUntil(() -> balance.getText().length() > 0);
        show(home);
        backend.server.stop();
    }

    private Activity open(Intent intent) throws Exception {
        Activity activity = build(intent);
        show(activity);
        return activity;
    }

    /** Builds the activity that the intent starts. */
    private static Activity build(Intent intent) throws Exception {
        // Needs an explicit intent, because the class comes from its component name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A third screen of class Login becomes "3-Login".
        String name = (++shown) + "-" + activity.getClass().getSimpleName();
        System.out.println("== " + name);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // isShown also checks the ancestors, so hidden subtrees are skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit texts are TextViews too, so they print here and are not searched
        // further.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead.
            CharSequence value = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (value != null && value.length() > 0) {
                System.out.println("  " + value);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
