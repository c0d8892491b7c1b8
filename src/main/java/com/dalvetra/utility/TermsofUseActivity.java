/*
 * Shows the page from pageUrl in a WebView and closes with the same custom transition whether the
 * title bar is tapped or back is pressed. Its WebViewClient answers every link tap by reloading
 * that same page, so the view never leaves it.
 */
package com.dalvetra.utility;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dalvetra.iktus.R;

/**
 *
 * This is web view class which is used to show the T&C.
 */

public class TermsofUseActivity extends Activity {

    private WebView webView;
    private RelativeLayout rlWebTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termsofuse_webview);

        // init view
        webView = (WebView) findViewById(R.id.webView);
        rlWebTitle = (RelativeLayout) findViewById(R.id.rlWebTitle);

        //Title bar
        rlWebTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The clicked url is ignored and true is returned, so each link tap reloads
                // pageUrl(); a subclass overriding pageUrl changes both loads.
                view.loadUrl(pageUrl());
                return true;
            }
        });
        webView.loadUrl(pageUrl());
    }

    /** The page this screen shows, from the backend's address. */
    protected String pageUrl() {
        return ServiceURL.termsOfUse_url;
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the lines after it set the exit
        // animation also used by the title bar.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
