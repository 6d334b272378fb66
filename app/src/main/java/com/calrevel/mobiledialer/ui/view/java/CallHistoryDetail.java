package com.calrevel.mobiledialer.ui.view.java;

import android.support.v7.app.AppCompatActivity;

/**
 * One call record of the call history.
 */
public class CallHistoryDetail extends AppCompatActivity {
}
