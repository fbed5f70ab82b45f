package com.norrenia.fs.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keyboard helpers for text fields.
 */
public class EditTextUtils {

    /**
     * Hides the soft keyboard of the activity's focused view (or of its window when nothing has
     * focus).
     */
    public static void hideKeyboard(Activity aActivity) {
        View view = aActivity.getCurrentFocus();
        if (view == null) {
            view = aActivity.getWindow().getDecorView();
        }
        hideKeyboard(aActivity, view);
    }

    /**
     * Hides the soft keyboard shown for the given field.
     */
    public static void hideKeyboard(Activity aActivity, EditText aEditText) {
        hideKeyboard(aActivity, (View) aEditText);
    }

    private static void hideKeyboard(Activity aActivity, View aView) {
        InputMethodManager imm = (InputMethodManager) aActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && aView != null) {
            imm.hideSoftInputFromWindow(aView.getWindowToken(), 0);
        }
    }
}
