// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), which is not
// served on Maven Central and needs the Play services app. Written from the app's calls: the outcome
// of a connection attempt, with an optional intent that lets the user resolve a failure.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {

    private final int mStatusCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int aStatusCode, PendingIntent aResolution) {
        mStatusCode = aStatusCode;
        mResolution = aResolution;
    }

    public boolean hasResolution() {
        return mStatusCode != 0 && mResolution != null;
    }

    public void startResolutionForResult(Activity aActivity, int aRequestCode) throws IntentSender.SendIntentException {
        aActivity.startIntentSenderForResult(mResolution.getIntentSender(), aRequestCode, null, 0, 0, 0);
    }
}
