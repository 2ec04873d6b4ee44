/*
 * Reads the current text of a TextInputLayout's inner EditText as a plain String.
 */
package com.daltador.batas.utils;

import com.google.android.material.textfield.TextInputLayout;

public class CustomTextUtils {
    public static String getStringValue(TextInputLayout textInputLayout){
        return textInputLayout.getEditText().getText().toString();
    }
}
