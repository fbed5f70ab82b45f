package com.norrenia.fs.ui.social;

/**
 * Interface for activities that show progress dialogs
 */
public interface AsyncActivity
{
    /**
     * Show progress dialog
     * @param aMessage
     */
    public void showProgressDialog(CharSequence aMessage);

    /**
     * Show Simple progress dialog
     */
    public void showLoadingProgressDialog();

    /**
     * Dismiss progress dialog
     */
    public void dismissProgressDialog();
}
