package com.calrevel.mobiledialer.ui.view.java;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.calrevel.mobiledialer.R;

/**
 * One call record of the call history, as a history row hands it on: name, number, call type,
 * date and time, duration in seconds and disposition.
 */
public class CallHistoryDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_history_detail);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.detail_name)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.detail_number)).setText(intent.getStringExtra("number"));
        ((TextView) findViewById(R.id.detail_calltype)).setText(intent.getStringExtra("calltype"));
        ((TextView) findViewById(R.id.detail_call_date)).setText(intent.getStringExtra("call_date"));
        ((TextView) findViewById(R.id.detail_call_duration)).setText(getString(R.string.call_duration_seconds, intent.getStringExtra("call_duration")));
        ((TextView) findViewById(R.id.detail_disposition)).setText(intent.getStringExtra("disposition"));
    }
}
