/*
 * Passes the contact-us title and text resources to TextScreenActivity, which builds the screen.
 */
package com.daltador.batas.single_activity;

import com.daltador.batas.R;

/**
 * The drawer's Contact Us screen.
 */
public class ContactUsActivity extends TextScreenActivity {
    public ContactUsActivity() {
        super(R.string.contact_us, R.string.contact_us_text);
    }
}
