// Stand-in for Google+'s PlusClient (com.google.android.gms.plus), which is not served on Maven
// Central and needs the Play services app and Google's sign-in service. Written from the app's
// calls: connect() signs in as a local account (the device's first Google account if there is
// one) and reports onConnected on the main thread.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PlusClient implements GooglePlayServicesClient {

    public interface OnAccessRevokedListener {
        void onAccessRevoked(ConnectionResult status);
    }

    public static class Builder {
        private final Context mContext;
        private final ConnectionCallbacks mCallbacks;

        public Builder(Context aContext, ConnectionCallbacks aCallbacks, OnConnectionFailedListener aFailedListener) {
            mContext = aContext;
            mCallbacks = aCallbacks;
        }

        /** The activity types the app may write; the local account accepts any. */
        public Builder setVisibleActivities(String... aActivityTypes) {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(mContext, mCallbacks);
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
    private boolean mConnecting;
    private Person mPerson;
    private int mAttempt;

    private PlusClient(Context aContext, ConnectionCallbacks aCallbacks) {
        mContext = aContext;
        mCallbacks.add(aCallbacks);
    }

    public void registerConnectionCallbacks(ConnectionCallbacks aCallbacks) {
        mCallbacks.add(aCallbacks);
    }

    public void connect() {
        if (mConnecting || isConnected()) {
            return;
        }
        mConnecting = true;
        final int attempt = ++mAttempt;
        mHandler.post(() -> {
            if (attempt != mAttempt) {
                return;
            }
            mConnecting = false;
            Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
            final String name = accounts.length > 0 ? accounts[0].name : "Local account";
            mPerson = () -> name;
            for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(mCallbacks)) {
                c.onConnected(null);
            }
        });
    }

    public void disconnect() {
        mAttempt++;
        mConnecting = false;
        mPerson = null;
    }

    public boolean isConnected() {
        return mPerson != null;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public Person getCurrentPerson() {
        return mPerson;
    }

    public void revokeAccessAndDisconnect(final OnAccessRevokedListener aListener) {
        disconnect();
        mHandler.post(() -> aListener.onAccessRevoked(new ConnectionResult(0, null)));
    }
}
