package com.calrevel.mobiledialer.ui.view.java;

import android.support.v7.app.AppCompatActivity;

/**
 * A payment web page (mobile top-up, bill pay, add money) opened with the user's token.
 */
public class RechargeWeb extends AppCompatActivity {
}
