package com.norrenia.fs.ui.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Input checks.
 */
public class Validator {

    /**
     * @return true when the text is a well-formed email address
     */
    public static boolean isValidEmail(String aEmail) {
        return !TextUtils.isEmpty(aEmail) && Patterns.EMAIL_ADDRESS.matcher(aEmail).matches();
    }
}
