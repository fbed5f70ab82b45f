/*
 * Lets the user add a caption to the photo whose path arrives in the "file" extra, choose any of
 * Facebook, Twitter and Google+, and post to them. Each network button toggles a selected state,
 * and that state enables or disables submit. A network that is not yet connected is connected
 * first, and its button is clicked again once the connection succeeds. Submit runs ShareTask,
 * which renders the photo panel over the file and posts to Facebook and Twitter off the UI thread.
 * It then hands Google+ back to the UI thread, and that share ends in onActivityResult.
 */
package com.norrenia.fs.ui.sharing;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.ShareCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.norrenia.fs.R;
import com.norrenia.fs.ui.social.twitter.TwitterSocialManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.springframework.core.io.FileSystemResource;

public class ShareActivity extends SocialSharingActivity implements View.OnClickListener {

    /**
     * Request code that links the Google+ share intent started in shareGooglePlus to its result in
     * onActivityResult.
     */
    private final static int CODE_SHARE_GOOGLE_PLUS = 100;
    /**
     * Preference key for the one-time Twitter length notice; it defaults to true, so the notice
     * shows until it has been shown once.
     */
    private final static String KEY_TWITTER_NOTICE_DIALOG = "twitter.notice";
    private EditText mShareText;
    private TextView mTextCount;
    private View mBtnSubmit;
    private View mPnlPhoto;
    private View mBtnShareFacebook;
    private View mBtnShareTwitter;
    private View mBtnShareGPlus;
    /**
     * Path of the photo from the intent; ShareTask overwrites this same file before posting it.
     */
    private String mPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        bindViews();
    }

    private void bindViews() {
        mPhotoPath = getIntent().getStringExtra("file");
        // decodeFile returns null for a missing or unreadable path, which leaves the image view
        // blank.
        Bitmap bitmap = BitmapFactory.decodeFile(mPhotoPath);
        ImageView ivBitmap = (ImageView) findViewById(R.id.ivBitmap);
        ivBitmap.setImageBitmap(bitmap);

        mPnlPhoto = findViewById(R.id.pnlSharePhoto);
        mBtnShareFacebook = findViewById(R.id.btnShareFacebook);
        mBtnShareFacebook.setOnClickListener(this);
        mBtnShareTwitter = findViewById(R.id.btnShareTwitter);
        mBtnShareTwitter.setOnClickListener(this);
        mBtnShareGPlus = findViewById(R.id.btnShareGooglePlus);
        mBtnShareGPlus.setOnClickListener(this);
        mTextCount = (TextView) findViewById(R.id.tvTextCount);
        mShareText = (EditText) findViewById(R.id.edtTextToShare);
        mShareText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The counter shows the caption length, e.g. "12" for twelve characters, and is blank
            // rather than "0" for an empty caption.
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    mTextCount.setText(String.valueOf(s.toString().length()));
                } else {
                    mTextCount.setText("");
                }
            }
        });

        mBtnSubmit = findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        // No network starts selected, so submit starts disabled.
        checkSubmitButtonState();
    }

    public void onClick(final View aView) {
        switch (aView.getId()) {
            case R.id.btnSubmit:
                // getPreferences is private to this activity, so the notice flag is not shared
                // with other screens.
                SharedPreferences pref = getPreferences(MODE_PRIVATE);
                // With Twitter selected and a caption over 114 characters, the first submit only
                // warns: it clears the flag and does not start the share, so the next submit goes
                // through. For a 120-character caption the message is given 6, the number of
                // characters shareTwitter will cut.
                if (mBtnShareTwitter.isSelected() && mShareText.getText().length() > 114
                        && pref.getBoolean(KEY_TWITTER_NOTICE_DIALOG, true)) {
                    pref.edit().putBoolean(KEY_TWITTER_NOTICE_DIALOG, false).commit();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.twitter_message_limitation, mShareText.getText()
                            .length() - 114));
                    builder.setPositiveButton(R.string.ok, null);
                    builder.create().show();
                } else {
                    new ShareTask().execute();
                }
                break;
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnShareFacebook:
                // Clicking an unconnected network connects it instead of selecting it; on success
                // the button is clicked again, now connected, so that second click selects it.
                if (!isConnectedToFacebook()) {
                    connectToFacebook(new SocialConnectedCallback() {
                        public void onConnected() {
                            mBtnShareFacebook.performClick();
                        }
                    });
                } else {
                    // Selection toggles, so a second click deselects the network.
                    aView.setSelected(!aView.isSelected());
                }
                // Runs on every network click, including before a pending connect has finished.
                checkSubmitButtonState();
                break;
            case R.id.btnShareTwitter:
                if (!isConnectedToTwitter()) {
                    connectToTwitter(new SocialConnectedCallback() {
                        public void onConnected() {
                            mBtnShareTwitter.performClick();
                        }
                    });
                } else {
                    aView.setSelected(!aView.isSelected());
                }
                checkSubmitButtonState();
                break;
            case R.id.btnShareGooglePlus:
                if (!isConnectedToGooglePlus()) {
                    connectToGooglePlus(new SocialConnectedCallback() {
                        public void onConnected() {
                            mBtnShareGPlus.performClick();
                        }
                    });
                } else {
                    aView.setSelected(!aView.isSelected());
                }
                checkSubmitButtonState();
                break;
        }
    }

    /**
     * Submit stays enabled as long as at least one network is selected.
     */
    private void checkSubmitButtonState() {
        if (!mBtnShareFacebook.isSelected() && !mBtnShareTwitter.isSelected() && !mBtnShareGPlus.isSelected()) {
            mBtnSubmit.setEnabled(false);
        } else {
            mBtnSubmit.setEnabled(true);
        }
    }

    /**
     * Returns true when Google+ still needs to be shared, or null when a post failed. That share
     * has to start from the UI thread after the background posts finish.
     */
    private class ShareTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Snapshot taken on the UI thread in onPreExecute, so doInBackground never reads views.
         */
        private Bitmap mBitmap;
        private String mText;
        private boolean mFacebook;
        private boolean mTwitter;
        private boolean mGPlus;

        @Override
        protected void onPreExecute() {
            showLoadingDialog("Sharing");
            // The views are rendered and read here, on the UI thread; the background task only
            // writes the file and posts.
            mPnlPhoto.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            mPnlPhoto.setDrawingCacheEnabled(true);
            mPnlPhoto.buildDrawingCache();
            // The bitmap is the panel's drawing cache, so it must stay alive until
            // destroyDrawingCache runs in onPostExecute.
            mBitmap = mPnlPhoto.getDrawingCache();
            mText = mShareText.getText().toString();
            mFacebook = mBtnShareFacebook.isSelected();
            mTwitter = mBtnShareTwitter.isSelected();
            mGPlus = mBtnShareGPlus.isSelected();
        }

        @Override
        protected void onPostExecute(Boolean isNeedToShareGPlus) {
            // Freed only here, after the background task has finished compressing the cached
            // bitmap.
            mPnlPhoto.destroyDrawingCache();
            dismissLoadingDialog();
            // There are three outcomes: null means a post threw, true means Google+ is still
            // pending, and false means every selected post is done.
            if (isNeedToShareGPlus == null) {
                showErrorToast(getString(R.string.post_not_shared));
            } else if (isNeedToShareGPlus) {
                // The screen stays open here; onActivityResult closes it once the Google+ result
                // arrives.
                shareGooglePlus(mShareText.getText().toString(), new File(mPhotoPath));
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.post_shared), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        /**
         * Facebook posts before Twitter, so if Facebook throws, Twitter is not attempted and the
         * whole share reports failure; posts that already went through are not undone.
         */
        protected Boolean doInBackground(Void... aVoids) {
            // The on-screen photo panel, rendered to a bitmap before, replaces the original file
            // content, so every network receives the same composed image.
            FileOutputStream out = null;
            try {
                File file = new File(mPhotoPath);
                out = new FileOutputStream(file);
                try {
                    // PNG is lossless, so compress ignores the quality value of 90 for this
                    // format.
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                } finally {
                    // The stream is closed before any post, so both networks read the complete
                    // file.
                    out.close();
                }
                if (mFacebook) {
                    shareFacebook(mText, file);
                }
                if (mTwitter) {
                    shareTwitter(mText, file);
                }
                // Any exception leads to the null return below, which reports the post as not shared
                // and keeps the screen open.
                return mGPlus;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Results with other request codes are passed only to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result counts as shared; a cancelled share keeps the screen open.
        if (requestCode == CODE_SHARE_GOOGLE_PLUS && resultCode != RESULT_OK) {
            showErrorToast(getString(R.string.post_not_shared));
        } else if (requestCode == CODE_SHARE_GOOGLE_PLUS) {
            Toast.makeText(getApplicationContext(), getString(R.string.post_shared), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void shareTwitter(String aText, File aPhotoFile) {
        // A caption over 114 characters is cut to its first 114, so a 120-character caption loses
        // its last 6; an empty or null caption is passed on unchanged.
        if (!TextUtils.isEmpty(aText)) {
            if (aText.length() > 114) {
                aText = aText.substring(0, 114);
            }
        }
        // Called from doInBackground, so this post runs off the UI thread.
        TwitterSocialManager.getInstance().postMessage(aText, new FileSystemResource(aPhotoFile));
    }

    private void shareFacebook(String aText, File aPhotoFile) {
        try {
            // Takes whichever session is active; Facebook can only be selected after
            // isConnectedToFacebook returned true.
            Session currentSession = Session.getActiveSession();
            ParcelFileDescriptor photoFile = ParcelFileDescriptor
                    .open(aPhotoFile, ParcelFileDescriptor.MODE_READ_ONLY);
            Bundle params = new Bundle(1);
            params.putParcelable("picture", photoFile);
            params.putString("message", aText);
            // Posts the photo and caption to the user's photos through the Graph API "me/photos"
            // edge.
            Request request = new Request(currentSession, "me/photos", params, HttpMethod.POST,
                    new Request.Callback() {
                public void onCompleted(Response response) {
                    Log.v("@nmh", "ok");
                }
            });
            // executeAndWait blocks the background thread until the request completes; the
            // callback only logs.
            Response response = request.executeAndWait();
            photoFile.close();
            // A refused post fails the share, as a thrown one does.
            if (response.getError() != null) {
                throw new IllegalStateException(response.getError().getErrorMessage());
            }
        } catch (IOException e) {
            // Wrapping IO errors as unchecked lets the catch in doInBackground report them as a
            // failed post.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The Google+ app is targeted through setPackage, and the result comes back under
     * CODE_SHARE_GOOGLE_PLUS. The stream is labelled image/png, as the file was just written.
     */
    private void shareGooglePlus(final String aText, final File aPhotoFile) {
        // When the client is not connected, a callback is registered and connect() is started;
        // once connected, this method runs again and takes this branch.
        if (getPlusClient().isConnected()) {
            Intent shareIntent = ShareCompat.IntentBuilder.from(ShareActivity.this).setText(aText).setType("image/png")
                    .setStream(Uri.fromFile(aPhotoFile)).getIntent().setPackage("com.google.android.apps.plus");
            startActivityForResult(shareIntent, CODE_SHARE_GOOGLE_PLUS);
        } else {
            getPlusClient().registerConnectionCallbacks(new GooglePlayServicesClient.ConnectionCallbacks() {
                public void onConnected(Bundle aBundle) {
                    shareGooglePlus(aText, aPhotoFile);
                }

                public void onDisconnected() {
                }
            });
            getPlusClient().connect();
        }
    }
}
