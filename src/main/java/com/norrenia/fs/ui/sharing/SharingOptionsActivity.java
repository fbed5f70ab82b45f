/*
 * Shows the link state of Facebook, Twitter and Google+, and lets the user link or unlink each
 * one. Each check method redraws one row with the stored account name, a colour and a link or
 * unlink icon, and returns whether that network is connected. onClick uses that result to choose
 * between connecting and a confirm-then-unlink dialog. Rows are redrawn in onStart and after each
 * connect or unlink callback. Google+ connects asynchronously, so its row is redrawn by a runnable
 * that polls the client on mHandler until it stops connecting.
 */
package com.norrenia.fs.ui.sharing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.PlusClient;
import com.norrenia.fs.R;

public class SharingOptionsActivity extends SocialSharingActivity implements View.OnClickListener {

    private ImageButton mFacebookLink;
    private ImageButton mTwitterLink;
    private ImageButton mGPlusLink;
    /**
     * Created along with the activity on the main thread, so the polled checks it runs also run on
     * the main thread and may touch views.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing_options);
        bindViews();
    }

    private void bindViews() {
        mFacebookLink = (ImageButton) findViewById(R.id.btnFacebookLink);
        mTwitterLink = (ImageButton) findViewById(R.id.btnTwitterLink);
        mGPlusLink = (ImageButton) findViewById(R.id.btnGPlusLink);

        mFacebookLink.setOnClickListener(this);
        mTwitterLink.setOnClickListener(this);
        mGPlusLink.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkFacebookState();
        checkTwitterState();
        // Starts the Google+ check at once; while the client is still connecting, the check
        // reschedules itself.
        mCheckGooglePlusAtRunning.run();
    }

    /**
     * The name comes from preferences, falling back to "Facebook" when none is stored; a connected
     * row gets the unlink icon and a colour, and any other row gets black text and the link icon.
     */
    private boolean checkFacebookState() {
        TextView tvFacebook = (TextView) findViewById(R.id.tvFacebook);
        tvFacebook.setText(mPref.getString(PREF_FACEBOOK_NAME, "Facebook"));
        boolean facebook = isConnectedToFacebook();
        if (facebook) {
            mFacebookLink.setImageResource(R.drawable.btn_unlink);
            tvFacebook.setTextColor(Color.parseColor("#1944a6"));
        } else {
            tvFacebook.setTextColor(Color.BLACK);
            mFacebookLink.setImageResource(R.drawable.btn_link);
        }

        return facebook;
    }

    /**
     * Follows the Facebook pattern, but the fallback name comes from a string resource.
     */
    private boolean checkTwitterState() {
        TextView tvTwitter = (TextView) findViewById(R.id.tvTwitter);
        tvTwitter.setText(mPref.getString(PREF_TWITTER_NAME, getString(R.string.twitter)));
        boolean connectedToTwitter = isConnectedToTwitter();
        if (connectedToTwitter) {
            tvTwitter.setTextColor(Color.parseColor("#179bd9"));
            mTwitterLink.setImageResource(R.drawable.btn_unlink);
        } else {
            tvTwitter.setTextColor(Color.BLACK);
            mTwitterLink.setImageResource(R.drawable.btn_link);
        }

        return connectedToTwitter;
    }

    /**
     * Runs from the polling runnable, after a connect, and after access is revoked.
     */
    private boolean checkGooglePlusState() {
        TextView tvGoogle = (TextView) findViewById(R.id.tvGooglePlus);
        tvGoogle.setText(mPref.getString(PREF_GPLUS_NAME, getString(R.string.gplus)));
        boolean googlePlus = isConnectedToGooglePlus();
        if (googlePlus) {
            tvGoogle.setTextColor(Color.parseColor("#ee0000"));
            mGPlusLink.setImageResource(R.drawable.btn_unlink);
        } else {
            tvGoogle.setTextColor(Color.BLACK);
            mGPlusLink.setImageResource(R.drawable.btn_link);
        }

        return googlePlus;
    }

    /**
     * The runnable runs only when the unlink button is pressed; cancel leaves the link in place.
     */
    private void showRemoveLinkDialog(final Runnable aRunnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sharing);
        builder.setMessage(R.string.unlink_social_account);
        builder.setPositiveButton(getString(R.string.unlink), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                aRunnable.run();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    // Polls until the Google+ client has finished connecting, then refreshes its state
    private Runnable mCheckGooglePlusAtRunning = new Runnable() {
        public void run() {
            if (getPlusClient().isConnecting()) {
                // The check is repeated every 500 ms until connecting ends, or until the activity
                // is destroyed.
                mHandler.postDelayed(mCheckGooglePlusAtRunning, 500);
            } else {
                checkGooglePlusState();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing the pending callback stops the polling, so no check runs against the views of a
        // destroyed activity.
        mHandler.removeCallbacks(mCheckGooglePlusAtRunning);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close that goes through finish uses these fade-in and slide-out animations.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    public void onClick(View aView) {
        switch (aView.getId()) {
            case R.id.btnFacebookLink:
                // The check both redraws the row and decides the action, so each click acts on the
                // current connection state.
                if (checkFacebookState()) {
                    showRemoveLinkDialog(new Runnable() {
                        public void run() {
                            // Facebook and Twitter rows are redrawn as soon as removal returns,
                            // while Google+ waits for its revoke callback.
                            removeFacebookConnection();
                            checkFacebookState();
                        }
                    });
                } else {
                    connectToFacebook(new SocialConnectedCallback() {
                        public void onConnected() {
                            checkFacebookState();
                        }
                    });
                }
                break;
            case R.id.btnTwitterLink:
                if (checkTwitterState()) {
                    showRemoveLinkDialog(new Runnable() {
                        public void run() {
                            removeTwitterConnection();
                            checkTwitterState();
                        }
                    });
                } else {
                    connectToTwitter(new SocialConnectedCallback() {
                        public void onConnected() {
                            checkTwitterState();
                        }
                    });
                }
                break;
            case R.id.btnGPlusLink:
                if (checkGooglePlusState()) {
                    showRemoveLinkDialog(new Runnable() {
                        public void run() {
                            // The Google+ row is redrawn only inside this listener, once the
                            // revoke result arrives.
                            removeGooglePlusConnection(new PlusClient.OnAccessRevokedListener() {
                                public void onAccessRevoked(ConnectionResult aStatus) {
                                    checkGooglePlusState();
                                }
                            });
                        }
                    });
                } else {
                    connectToGooglePlus(new SocialConnectedCallback() {
                        public void onConnected() {
                            checkGooglePlusState();
                        }
                    });
                }
                break;
        }
    }
}
