/*
 * Passes the terms title and text resources to TextScreenActivity, which builds the screen.
 */
package com.daltador.batas.single_activity;

import com.daltador.batas.R;

/**
 * The drawer's Terms screen.
 */
public class TermsActivity extends TextScreenActivity {
    public TermsActivity() {
        super(R.string.terms, R.string.terms_text);
    }
}
