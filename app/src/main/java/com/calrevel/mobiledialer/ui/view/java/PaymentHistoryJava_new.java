package com.calrevel.mobiledialer.ui.view.java;

import android.support.v7.app.AppCompatActivity;

/**
 * The user's payments.
 */
public class PaymentHistoryJava_new extends AppCompatActivity {
}
