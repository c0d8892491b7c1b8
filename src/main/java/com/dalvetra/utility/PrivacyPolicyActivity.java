package com.dalvetra.utility;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dalvetra.iktus.R;

/**
 * Web view showing the privacy policy, with the same layout and behaviour as TermsofUseActivity.
 */
public class PrivacyPolicyActivity extends Activity {

    private WebView webView;
    private RelativeLayout rlWebTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termsofuse_webview);

        webView = (WebView) findViewById(R.id.webView);
        // Tapping the title bar closes the screen the same way the back button does.
        rlWebTitle = (RelativeLayout) findViewById(R.id.rlWebTitle);
        rlWebTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });

        // Links inside the page reload the policy instead of leaving it.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(ServiceURL.privacyPolicy_url);
                return true;
            }
        });
        webView.loadUrl(ServiceURL.privacyPolicy_url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
