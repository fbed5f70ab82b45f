// Stand-in for the Facebook SDK's Session (com.facebook). The SDK is served only as an AAR whose
// login needs its own resources, its login screen and Facebook's servers. Written from the app's
// calls: a session opens with the asked permissions without a login screen, as a local user, and
// reports each state change to its callbacks on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private List<String> mPermissions = Collections.emptyList();
        private StatusCallback mCallback;

        public OpenRequest(Activity aActivity) {
        }

        public OpenRequest setPermissions(List<String> aPermissions) {
            mPermissions = aPermissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback aCallback) {
            mCallback = aCallback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> mPermissions;

        public NewPermissionsRequest(Activity aActivity, List<String> aPermissions) {
            mPermissions = aPermissions;
        }
    }

    static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Session sActiveSession;

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState = SessionState.CREATED;
    private GraphUser mUser;

    public Session(Context aContext) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session aSession) {
        sActiveSession = aSession;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(mPermissions));
    }

    public void addCallback(StatusCallback aCallback) {
        mCallbacks.add(aCallback);
    }

    /**
     * Opens at once with the asked permissions and a fresh local user and reports OPENED directly.
     * The SDK instead first reports OPENING, then shows its login screen or the Facebook app.
     */
    public void openForRead(OpenRequest aRequest) {
        addCallback(aRequest.mCallback);
        mPermissions.addAll(aRequest.mPermissions);
        final String id = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
        mUser = new GraphUser() {
            public String getId() {
                return id;
            }

            public String getName() {
                return "Local User";
            }
        };
        setState(SessionState.OPENED);
    }

    /**
     * Grants the permissions at once and reports OPENED_TOKEN_UPDATED, whereas the SDK first asks
     * the user on its authorization screen.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest aRequest) {
        for (String p : aRequest.mPermissions) {
            if (!mPermissions.contains(p)) {
                mPermissions.add(p);
            }
        }
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    /** No login screen is started, so no activity result belongs to this session. */
    public boolean onActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        mPermissions.clear();
        mUser = null;
        setState(SessionState.CLOSED);
    }

    GraphUser getUser() {
        return mUser;
    }

    private void setState(final SessionState aState) {
        mState = aState;
        for (final StatusCallback c : new ArrayList<StatusCallback>(mCallbacks)) {
            sMainHandler.post(() -> c.call(this, aState, null));
        }
    }
}
