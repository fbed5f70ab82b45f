// Stand-in for Google Play services' GooglePlayServicesClient (com.google.android.gms.common), which
// is not served on Maven Central and needs the Play services app. Written from the app's calls: the
// callbacks a client reports its connection through.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
