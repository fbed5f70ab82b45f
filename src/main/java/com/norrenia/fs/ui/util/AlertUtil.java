package com.norrenia.fs.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows simple alert dialogs.
 */
public class AlertUtil {

    /**
     * Shows a dialog with a title, a message and a single OK button. The dialog cannot be
     * dismissed with back or an outside tap, so the only way out is the OK button.
     *
     * @param aContext the context the dialog belongs to (an activity)
     * @param aTitleRes string resource of the title
     * @param aMessageRes string resource of the message
     * @param aCallback told when OK is tapped; may be null
     */
    public static void showAlert(Context aContext, int aTitleRes, int aMessageRes,
            final IDialogCallback aCallback) {
        new AlertDialog.Builder(aContext)
                .setTitle(aTitleRes)
                .setMessage(aMessageRes)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        if (aCallback != null) {
                            aCallback.onClick(aDialog, aWhich);
                        }
                    }
                })
                .show();
    }

    /**
     * Told when the alert's button is tapped.
     */
    public interface IDialogCallback {
        void onClick(DialogInterface aDialog, int aWhich);
    }
}
