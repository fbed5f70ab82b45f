package com.norrenia.fs.ui.util;

import android.content.Context;

/**
 * Application-wide holder set up once by the application class. No code in the app loads a
 * custom font, so it only keeps the application context.
 */
public class FontFactory {

    private static final FontFactory sInstance = new FontFactory();

    private Context mContext;

    private FontFactory() {
    }

    public static FontFactory getInstance() {
        return sInstance;
    }

    /**
     * Keeps the application context.
     */
    public void initialize(Context aContext) {
        mContext = aContext.getApplicationContext();
    }
}
