/*
 * Shows a web page in a WebView with JavaScript on, built from the "rechargeUrl" extra and the
 * saved token, under a toolbar titled by the "title" extra whose back arrow behaves like the back
 * key.
 */
package com.calrevel.mobiledialer.ui.view.java;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.helper.PrefManager;

/**
 * A payment web page (mobile top-up, bill pay, add money) opened with the user's token: the
 * "rechargeUrl" extra ends with "?token=", and "title" names the page in the toolbar.
 */
public class RechargeWeb extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_pesa_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.toolbar_text)).setText(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.backarrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The progress bar is hidden before loading starts and is not shown again here.
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        WebView web = (WebView) findViewById(R.id.fcLink);
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links that the page follows inside this WebView instead of
        // handing them to a browser app.
        web.setWebViewClient(new WebViewClient());
        // The URL is plain string joining: the token is added right after the extra's text, and a
        // missing extra or token becomes the text "null".
        web.loadUrl(getIntent().getStringExtra("rechargeUrl") + new PrefManager(this).getSignUpCredential().get("token"));
    }
}
