/*
 * The entry screen checks PrefManager's first-launch flag. On a later launch it forwards to Login
 * before any layout is set. Otherwise it shows the welcome layout and waits for the get-started
 * button.
 */
package com.calrevel.mobiledialer.ui.view.java.slider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.helper.PrefManager;
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login;

/**
 * The welcome screen, shown on the first launch only; every later launch goes straight on to the
 * log-in.
 */
public class WelcomeClass extends AppCompatActivity {

    private PrefManager pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new PrefManager(this);
        if (!pref.isFirstTimeLaunch()) {
            launchLogin();
            return;
        }
        setContentView(R.layout.welcome);
        findViewById(R.id.btnGetStarted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared only by the button, so leaving this screen any other way
                // shows it again on the next launch.
                pref.setFirstTimeLaunch(false);
                launchLogin();
            }
        });
    }

    private void launchLogin() {
        startActivity(new Intent(this, Login.class));
        // finish removes this screen, so Back from the log-in does not return here.
        finish();
    }
}
