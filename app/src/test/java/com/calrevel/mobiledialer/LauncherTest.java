/*
 * Robolectric tests of how the app starts up. They check where the launcher activity sends a user
 * after the splash, how the welcome screen acts on first and later launches, that back on the
 * splash cancels the hand-off, and that the application tracks foreground and background as an
 * activity pauses and resumes. The two launch tests share afterSplash. It resolves the launcher
 * activity from the package manager instead of naming a class, so the tests follow whatever the
 * manifest declares.
 */
package com.calrevel.mobiledialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calrevel.mobiledialer.helper.PrefManager;
import com.calrevel.mobiledialer.ui.view.java.slider.WelcomeClass;
import com.calrevel.mobiledialer.ui.view.kotlin.login.AnimatedSplashScreen;
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** Starts the launcher from the manifest's MAIN/LAUNCHER entry and waits out the splash. */
    private String afterSplash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // If the manifest declares no launcher activity, this intent is null and the next line
        // throws, which fails the test.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // idleFor advances virtual main-looper time without real waiting, so a hand-off the splash
        // posts with a delay of up to six seconds fires here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // getNextStartedActivity gives null when nothing was started, so a splash that has not
        // moved on fails here with an exception, not an assertion mismatch.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherSendsAUserWhoIsNotLoggedInToTheWelcomeScreen() throws Exception {
        assertEquals(WelcomeClass.class.getName(), afterSplash());
    }

    @Test
    public void launcherSendsALoggedInUserToTheHomeScreen() throws Exception {
        // The flag is written before the launcher is built so the splash reads a logged-in user;
        // Robolectric resets shared preferences between tests, so it does not leak into the other
        // tests.
        new PrefManager(RuntimeEnvironment.getApplication()).setLoggedIn(true);
        assertEquals(MainActivity.class.getName(), afterSplash());
    }

    @Test
    public void theWelcomeScreenShowsOnTheFirstLaunchOnlyThenLogin() {
        WelcomeClass first = Robolectric.buildActivity(WelcomeClass.class).setup().get();
        first.findViewById(R.id.btnGetStarted).performClick();
        assertEquals(Login.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A second WelcomeClass in the same test sees the first launch already recorded, so its
        // button must be absent and it must start Login on its own.
        WelcomeClass next = Robolectric.buildActivity(WelcomeClass.class).setup().get();
        assertEquals(null, next.findViewById(R.id.btnGetStarted));
        assertEquals(Login.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashOpensNoScreenAfterIt() {
        ActivityController<AnimatedSplashScreen> splash = Robolectric.buildActivity(AnimatedSplashScreen.class).setup();
        splash.get().onBackPressed();
        // Back is pressed first and the lifecycle is run down to destroy before the looper
        // advances, so any delayed hand-off still queued would fire and be caught by the null
        // check.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void theAppIsInTheBackgroundOnceItsScreenPausesAndInTheForegroundWhenItResumes() {
        CrashApplicationClass app = (CrashApplicationClass) RuntimeEnvironment.getApplication();
        ActivityController<WelcomeClass> welcome = Robolectric.buildActivity(WelcomeClass.class).setup();
        assertTrue(app.isForeground());
        welcome.pause();
        // One second of looper time passes before the background check, which lets the application
        // record the pause through posted work; the foreground check after resume has no such
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(app.isBackground());
        welcome.resume();
        assertTrue(app.isForeground());
    }
}
