/*
 * Base activity that links the app to Facebook, Twitter and Google+ for sharing. Subclasses call
 * the connectTo methods, which start each network's sign-in and report success through a
 * SocialConnectedCallback; the isConnectedTo and remove methods check or undo those links. Display
 * names and a Google+ activation flag are kept in a private preferences file opened in onCreate,
 * which must run first because the preferences, handler and PlusClient are built there. Results
 * from every sign-in screen come back through onActivityResult, which routes them by request code
 * to the Google+ client, the Twitter manager or the active Facebook session.
 */
package com.norrenia.fs.ui.sharing;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.norrenia.fs.R;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.social.twitter.TwitterSocialManager;

import java.util.Arrays;
import java.util.List;

public class SocialSharingActivity extends BaseActivity
{
    /**
     * Preference keys for stored sign-in results; each remove method deletes the keys of its
     * network.
     */
    public static final String PREF_FACEBOOK_NAME = "facebook.name";
    public static final String PREF_FACEBOOK_ID = "facebook.id";
    public static final String PREF_TWITTER_NAME = "twitter.name";
    public static final String PREF_FACEBOOK_USERNAME = "facebook.username";
    public static final String PREF_GPLUS_NAME = "gplus.name";
    /**
     * The string is the key already on disk, so changing its spelling would make existing installs
     * lose their activation flag and stop reconnecting in onStart.
     */
    public static final String PREF_GPLUS_ACTIVATED = "gplus.activatied";
    /**
     * Request code for Play services error resolution; onActivityResult tests it before the
     * Twitter code 2, so the two must stay different.
     */
    public static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    private static final String SOCIAL_PREFERENCES = "social.preferences";
    private PlusClient mPlusClient;
    /**
     * Registered when the client is built and do nothing; the listener that saves the user's name
     * is added by connectToGooglePlus.
     */
    private GooglePlayServicesClient.ConnectionCallbacks mGooglePlusConnectionCallback = new GooglePlayServicesClient.ConnectionCallbacks()
    {
        @Override
        public void onConnected(Bundle aBundle)
        {
        }

        @Override
        public void onDisconnected()
        {
        }
    };
    private GooglePlayServicesClient.OnConnectionFailedListener mGooglePlusConnectionFailListener = new GooglePlayServicesClient.OnConnectionFailedListener()
    {
        @Override
        public void onConnectionFailed(ConnectionResult aConnectionResult)
        {
            // When Play services offer a resolution screen it is started with
            // REQUEST_CODE_RESOLVE_ERR, and onActivityResult reconnects on RESULT_OK; if that
            // screen cannot be sent, the client simply tries to connect again.
            if (aConnectionResult.hasResolution())
            {
                try
                {
                    aConnectionResult.startResolutionForResult(SocialSharingActivity.this, REQUEST_CODE_RESOLVE_ERR);
                }
                catch (IntentSender.SendIntentException e)
                {
                    // Try to reconnect
                    mPlusClient.connect();
                }
            }
            // Kept whether or not a resolution existed; onActivityResult clears it before
            // reconnecting.
            mPlusConnectionResult = aConnectionResult;
        }
    };
    private ConnectionResult mPlusConnectionResult;
    private Handler mHandler;
    protected SharedPreferences mPref;
    private SocialConnectedCallback mTwitterConnectedCallback;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mPref = this.getSharedPreferences(SOCIAL_PREFERENCES, MODE_PRIVATE);
        mHandler = new Handler();
        mPlusClient = new PlusClient.Builder(this, mGooglePlusConnectionCallback,
                                             mGooglePlusConnectionFailListener).setVisibleActivities(
                "http://schemas.google.com/AddActivity", "http://schemas.google.com/BuyActivity").build();

        // The Twitter manager is a process-wide singleton; each onCreate re-runs init, which
        // rebuilds its connection repository and clears its cached API binding, so the manager is
        // only usable once some instance of this activity has been created.
        TwitterSocialManager.getInstance().init(this, getString(R.string.twitter_consumer_token),
        getString(R.string.twitter_consumer_token_secret));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The flag is set only after a successful connectToGooglePlus, so users who never signed
        // in are not sent through a connection attempt, whose failure would open the resolution
        // screen.
        if (mPref.getBoolean(PREF_GPLUS_ACTIVATED, false))
        {
            mPlusClient.connect();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Paired with the connect in onStart; the client stays connected only while the activity
        // is started.
        mPlusClient.disconnect();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        dismissLoadingDialog();
    }

    /**
     * Returns whether twitter connected
     * @return
     */
    public boolean isConnectedToTwitter()
    {
        // Reads the stored connection from the manager's SQLite repository; no network call is
        // made.
        return TwitterSocialManager.getInstance().isConnected();
    }

    public boolean isConnectedToGooglePlus()
    {
        // Reports the live client state, so a signed-in user reads as not connected after onStop
        // or before onStart reconnects.
        return mPlusClient.isConnected();
    }

    /**
     * Returns whether facebook connected and have valid permissions
     * @return
     */
    public boolean isConnectedToFacebook()
    {
        Session session = Session.getActiveSession();
        // A session holding only read permissions counts as not connected; posting needs
        // publish_actions.
        return session != null && isFacebookSessionCanPost(session);
    }

    public void connectToTwitter(SocialConnectedCallback aCallback)
    {
        // Kept in a field because the Twitter result arrives later through onActivityResult; a
        // second call replaces the earlier callback.
        mTwitterConnectedCallback = aCallback;
        // When the device is offline no screen opens, so the stored callback is never called.
        TwitterSocialManager.getInstance().displayTwitterAuthorization(this);
    }

    public void connectToGooglePlus(final SocialConnectedCallback aCallback)
    {
        // Each call registers another listener on the same shared client.
        mPlusClient.registerConnectionCallbacks(new GooglePlayServicesClient.ConnectionCallbacks()
        {
            @Override
            public void onConnected(Bundle aBundle)
            {
                // Remember name of Google+ user
                SharedPreferences.Editor editor = mPref.edit();
                // The activation flag lets onStart reconnect on later visits without another
                // sign-in call.
                editor.putString(PREF_GPLUS_NAME, mPlusClient.getCurrentPerson().getDisplayName());
                editor.putBoolean(PREF_GPLUS_ACTIVATED, true);
                editor.commit();

                if (aCallback != null)
                {
                    // Posted through mHandler, created on the thread that ran onCreate, so the
                    // caller's code runs there after this listener returns.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            aCallback.onConnected();
                        }
                    });
                }
            }

            @Override
            public void onDisconnected()
            {
            }
        });
        // A failed attempt goes to mGooglePlusConnectionFailListener, which may open a resolution
        // screen.
        mPlusClient.connect();
    }

    public void connectToFacebook(final SocialConnectedCallback aCallback)
    {
        Session session = Session.getActiveSession();
        // A closed session cannot be reopened, so a fresh one is made and set as active for later
        // lookups.
        if (session == null || session.isClosed())
        {
            // Create new session if old closed or unavaliable
            session = new Session(this);
            Session.setActiveSession(session);
        }
        String[] permission = getResources().getStringArray(R.array.facebook_scope);
        // Three cases: not open, so open for read and then ask for publish rights; open without
        // publish rights, so ask for them; open with them, so report success at once.
        if (!session.isOpened())
        {
            // If session not opened - then open it
            session.openForRead(new Session.OpenRequest(this)
                                        .setPermissions(Arrays.asList(permission))
                                        .setCallback(new Session.StatusCallback()
                                        {
                                            @Override
                                            public void call(Session aSession, SessionState aSessionState,
                                                             Exception e)
                                            {
                                                // Runs on session state changes: the first opened
                                                // state lacks publish_actions and triggers the
                                                // publish request, and once that grant arrives the
                                                // profile is fetched, which in turn calls aCallback.
                                                if (isFacebookSessionCanPost(aSession))
                                                {
                                                    getFacebookProfileInfo(aSession, aCallback);
                                                }
                                                else if (aSession.isOpened())
                                                {
                                                    // The result of this permission screen reaches the
                                                    // session through the forwarding at the end of
                                                    // onActivityResult.
                                                    aSession.requestNewPublishPermissions(
                                                            new Session.NewPermissionsRequest(
                                                                    SocialSharingActivity.this,
                                                                    Arrays.asList("publish_actions")));
                                                }
                                            }
                                        }));
        }
        else if (!isFacebookSessionCanPost(session))
        {
            // Open, get new publish permissions
            session.requestNewPublishPermissions(
                    new Session.NewPermissionsRequest(this, Arrays.asList("publish_actions")));
            // In this path success is reported as soon as publish_actions appears; no profile is
            // fetched.
            session.addCallback(new Session.StatusCallback()
            {
                @Override
                public void call(Session aSession, SessionState aSessionState, Exception e)
                {
                    if (isFacebookSessionCanPost(aSession) && aCallback != null)
                    {
                        aCallback.onConnected();
                    }
                }
            });
        }
        else
        {
            // Already opened and haves permissions to post
            if (aCallback != null)
            {
                // Here the callback runs synchronously, before connectToFacebook returns.
                aCallback.onConnected();
            }
        }
    }

    /**
     * Removes facebook connection
     */
    public void removeFacebookConnection()
    {
        Session session = Session.getActiveSession();
        if (session !=null)
        {
            session.closeAndClearTokenInformation();
            // Clearing the active session makes isConnectedToFacebook return false and makes the
            // next connectToFacebook build a new session.
            Session.setActiveSession(null);
        }
        // The stored names are removed even when there was no session.
        SharedPreferences.Editor editor = mPref.edit();
        editor.remove(PREF_FACEBOOK_ID);
        editor.remove(PREF_FACEBOOK_NAME);
        editor.remove(PREF_FACEBOOK_USERNAME);
        editor.commit();
    }

    /**
     * Removes twitter connection
     */
    public void removeTwitterConnection()
    {
        TwitterSocialManager.getInstance().disconnect();
        SharedPreferences.Editor editor = mPref.edit();
        editor.remove(PREF_TWITTER_NAME);
        editor.commit();
    }

    /**
     * Removes google plus connection
     */
    public void removeGooglePlusConnection(PlusClient.OnAccessRevokedListener aListener)
    {
        // Access is revoked asynchronously and aListener hears the outcome, while the stored name
        // and activation flag are removed at once regardless of that outcome.
        mPlusClient.revokeAccessAndDisconnect(aListener);
        SharedPreferences.Editor editor = mPref.edit();
        editor.remove(PREF_GPLUS_NAME);
        editor.remove(PREF_GPLUS_ACTIVATED);
        editor.commit();
    }

    // Save facebook username for future use
    private void getFacebookProfileInfo(final Session aSession, final SocialConnectedCallback aCallback)
    {
        // For a session that is not open nothing is requested and aCallback is never called.
        if (aSession.isOpened())
        {
            Request.newMeRequest(aSession, new Request.GraphUserCallback()
            {
                @Override
                public void onCompleted(GraphUser aUser, Response aResponse)
                {
                    SharedPreferences.Editor editor = mPref.edit();
                    editor.putString(PREF_FACEBOOK_ID, aUser.getId());
                    editor.putString(PREF_FACEBOOK_NAME, aUser.getName());
                    editor.putString(PREF_FACEBOOK_USERNAME, aUser.getId());
                    // Written with apply, which saves in the background, unlike the commit calls
                    // elsewhere in this class.
                    editor.apply();

                    if (aCallback != null)
                    {
                        aCallback.onConnected();
                    }
                }
            }).executeAsync();
        }
    }

    private boolean isFacebookSessionCanPost(Session aSession)
    {
        List<String> permissions = aSession.getPermissions();
        // A plain membership test on the session's granted permission names.
        return permissions.contains("publish_actions");
    }

    private void getTwitterUserInfo(final SocialConnectedCallback aCallback)
    {
        // The username lookup is a blocking network call, so it runs on a new thread; the name is
        // saved there and only the callback is posted back through mHandler.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String username = TwitterSocialManager.getInstance().getUsername();

                mPref.edit().putString(PREF_TWITTER_NAME, username).apply();

                if (aCallback != null)
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            aCallback.onConnected();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        super.onActivityResult(requestCode, responseCode, intent);
        // Google+ is retried only on RESULT_OK, so a cancelled resolution leaves the client
        // disconnected; the Twitter branch ignores the result code and only checks that a
        // connection was stored.
        if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == RESULT_OK)
        {
            mPlusConnectionResult = null;
            mPlusClient.connect();
        }
        else if (requestCode == TwitterSocialManager.REQUEST_CODE &&
                 TwitterSocialManager.getInstance().isConnected())
        {
            getTwitterUserInfo(mTwitterConnectedCallback);
        }
        // Every result is also passed to the Facebook session, even one already handled above, so
        // the session can pick out its own request codes.
        Session activeSession = Session.getActiveSession();
        if (activeSession != null)
        {
            activeSession.onActivityResult(this, requestCode, responseCode, intent);
        }
    }

    /**
     * Callback that calls after connection to social network finishes successfully
     */
    public static interface SocialConnectedCallback
    {
        /**
         * Called on the mHandler thread for Google+ and Twitter, and from the session or request
         * callback for Facebook.
         */
        public void onConnected();
    }

    public PlusClient getPlusClient()
    {
        // The same client that onStop disconnects, so callers should use it only while the
        // activity is started.
        return mPlusClient;
    }
}
