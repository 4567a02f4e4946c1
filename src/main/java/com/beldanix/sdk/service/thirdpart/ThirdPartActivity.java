/*
 * Inflates the layout, sets the title text from the "title" extra, enables JavaScript in the
 * WebView and loads the "url" extra.
 */
package com.beldanix.sdk.service.thirdpart;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.beldanix.AppResources;

/**
 * Shows a third party's page ("url" extra) under its title ("title" extra); back closes it.
 */
public class ThirdPartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_third_part);
        ((TextView) findViewById(AppResources.Id.tv_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(AppResources.Id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient makes links load inside this WebView instead of going to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
