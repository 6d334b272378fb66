package com.calrevel.mobiledialer.ui.view.java.option;

import android.support.v7.app.AppCompatActivity;

/**
 * The call recording settings.
 */
public class Recording extends AppCompatActivity {
}
