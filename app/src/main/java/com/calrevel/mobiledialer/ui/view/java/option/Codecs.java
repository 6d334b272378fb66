package com.calrevel.mobiledialer.ui.view.java.option;

import android.support.v7.app.AppCompatActivity;

/**
 * The audio codec settings.
 */
public class Codecs extends AppCompatActivity {
}
