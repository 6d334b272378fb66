package com.calrevel.mobiledialer.ui.view.java.slider;

import android.support.v7.app.AppCompatActivity;

/**
 * The welcome screen shown on the first launch, before the login.
 */
public class WelcomeClass extends AppCompatActivity {
}
