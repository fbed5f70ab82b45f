package com.norrenia.fs.ui.register;

import android.app.FragmentManager;

/**
 * Tells that an MFL league was imported, as LeagueConfirmDialog does for Yahoo: OK and Close both
 * dismiss it and report their id to the callback, which the password dialog uses to mark the
 * league done.
 */
public class MflConfirmDialog extends LeagueConfirmDialog {

    public static void show(FragmentManager aManager, String aMessage, IDialogCallback aCallback) {
        show(aManager, new MflConfirmDialog(), aMessage, aCallback);
    }
}
