/*
 * Reuses TermsofUseActivity unchanged and overrides only the address it loads.
 */
package com.dalvetra.utility;

/**
 * Web view showing the privacy policy, with the same layout and behaviour as TermsofUseActivity.
 */
public class PrivacyPolicyActivity extends TermsofUseActivity {

    @Override
    protected String pageUrl() {
        return ServiceURL.privacyPolicy_url;
    }
}
