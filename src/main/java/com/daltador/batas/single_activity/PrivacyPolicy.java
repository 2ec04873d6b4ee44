/*
 * Passes the privacy policy title and text resources to TextScreenActivity, which builds the
 * screen.
 */
package com.daltador.batas.single_activity;

import com.daltador.batas.R;

/**
 * The drawer's Privacy Policy screen.
 */
public class PrivacyPolicy extends TextScreenActivity {
    public PrivacyPolicy() {
        super(R.string.privacy_policy, R.string.privacy_policy_text);
    }
}
