/*
 * Hosts PaymentHistory_frag in R.id.frame under a toolbar titled with the fund history text, whose
 * back arrow behaves like the back key.
 */
package com.calrevel.mobiledialer.ui.view.java;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.ui.view.kotlin.payment.PaymentHistory_frag;

/**
 * The user's payments: PaymentHistory_frag under a toolbar.
 */
public class PaymentHistoryJava_new extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_history_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.toolbar_text)).setText(R.string.hint_fund_history);
        setSupportActionBar(toolbar);
        // The own navigation icon and click listener below replace the default up handling, so the
        // arrow calls onBackPressed and this screen closes rather than going to a parent activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.backarrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // After recreation the fragment manager restores the fragment itself; adding it only on a
        // fresh start keeps a single copy in the frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new PaymentHistory_frag()).commit();
        }
    }
}
