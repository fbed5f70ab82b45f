/*
 * Robolectric tests for sharing a match card's image and text to Facebook, Twitter and Google+,
 * and for linking and unlinking those accounts. Facebook posts are read back from Request.sPosted.
 * Twitter sign-in is answered against the server by signInToTwitter, and tweets are read back
 * through SocialRoutes. Google+ is a started ACTION_SEND intent whose result the test feeds back
 * by hand. clearSocial runs before each test, so Facebook state starts empty and mSocial points at
 * the preferences where linked names are kept.
 */
package com.norrenia.fs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;

import com.facebook.Request;
import com.facebook.Session;
import com.norrenia.fs.ui.sharing.ShareActivity;
import com.norrenia.fs.ui.sharing.SharingOptionsActivity;
import com.norrenia.fs.ui.social.twitter.TwitterSocialManager;
import com.norrenia.fs.ui.social.twitter.TwitterWebOAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.social.twitter.api.Twitter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.SocialRoutes;
import stubs.server.StandInServer;

public class SharingTest extends AppTestBase {

    /**
     * Holds linked account names under keys such as twitter.name, facebook.name and gplus.name.
     */
    private SharedPreferences mSocial;

    @Before
    public void clearSocial() {
        // Clears the Facebook session and recorded posts, so a link or post from one test cannot
        // satisfy the next.
        Session.setActiveSession(null);
        Request.sPosted.clear();
        mSocial = mApp.getSharedPreferences("social.preferences", 0);
    }

    // ---- helpers ----

    /** The match card the dashboard renders, written where the app keeps it. */
    private File card() throws Exception {
        // Writes a solid green 60 by 40 PNG to the external cache dir. Each call overwrites the
        // same file, and tests compare the posted bytes against it.
        File file = new File(mApp.getExternalCacheDir(), "card.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private ShareActivity openShare(String aText) throws Exception {
        Intent intent = new Intent(mApp, ShareActivity.class).putExtra("file", card().getPath());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ((EditText) share.findViewById(R.id.edtTextToShare)).setText(aText);
        return share;
    }

    /**
     * Redirects are not followed, so the 302 and its Location header can be checked and handed to
     * the WebViewClient by hand.
     */
    private static HttpURLConnection open(String aUrl) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(aUrl).openConnection();
        c.setInstanceFollowRedirects(false);
        return c;
    }

    /**
     * The web page's part of the Twitter sign-in the caller started: the sign-in form is answered as
     * aName, or cancelled when aName is null, and the redirect goes to the activity's WebViewClient.
     */
    private void signInToTwitter(Activity aCaller, String aName) throws Exception {
        Intent started = waitForStarted(aCaller);
        assertEquals(TwitterWebOAuthActivity.class.getName(), started.getComponent().getClassName());
        TwitterWebOAuthActivity web = Robolectric.buildActivity(TwitterWebOAuthActivity.class, started).setup().get();
        waitFor(() -> shadowOf(web.getWebView()).getLastLoadedUrl() != null);
        String page = shadowOf(web.getWebView()).getLastLoadedUrl();
        // The first page loaded must be the authorize page carrying a request token.
        assertTrue(page, page.startsWith("https://api.twitter.com/oauth/authorize?oauth_token="));
        HttpURLConnection form = open(page);
        // Fetching the page confirms the sign-in form offers a deny choice before the test answers
        // it.
        assertTrue(new String(form.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("id=\"deny\""));
        // Appending cancel or screen_name to the page URL answers the form. The reply must then
        // redirect to the app's callback URL.
        HttpURLConnection answer = open(page + (aName == null ? "&cancel=Cancel" : "&screen_name=" + aName));
        assertEquals(302, answer.getResponseCode());
        String callback = answer.getHeaderField("Location");
        assertTrue(callback.startsWith(mApp.getString(R.string.twitter_oauth_callback_url)));
        // Robolectric's WebView loads nothing, so the callback URL is passed straight to the
        // activity's client.
        shadowOf(web.getWebView()).getWebViewClient().shouldOverrideUrlLoading(web.getWebView(), callback);
        waitFor(web::isFinishing);
        // The caller gets RESULT_CANCELED with no data in both the signed-in and the cancelled
        // case. Tests judge the outcome by the screen and TwitterSocialManager.
        shadowOf(aCaller).receiveResult(started, Activity.RESULT_CANCELED, null);
    }

    /**
     * Tells linked buttons, showing btn_unlink, from unlinked ones, showing btn_link, by the
     * drawable resource.
     */
    private static int iconOf(Activity aActivity, int aButtonId) {
        return shadowOf(((ImageButton) aActivity.findViewById(aButtonId)).getDrawable()).getCreatedFromResId();
    }

    private SharingOptionsActivity openOptions() {
        return Robolectric.buildActivity(SharingOptionsActivity.class).setup().get();
    }

    private void linkAll(SharingOptionsActivity aOptions, String aTwitterName) throws Exception {
        // A Google account must exist on the device for Google+ to link and show its name.
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("ann@gmail.com", "com.google"));
        aOptions.findViewById(R.id.btnFacebookLink).performClick();
        waitFor(() -> text(aOptions, R.id.tvFacebook).equals("Local User"));
        aOptions.findViewById(R.id.btnTwitterLink).performClick();
        signInToTwitter(aOptions, aTwitterName);
        waitFor(() -> text(aOptions, R.id.tvTwitter).equals(aTwitterName));
        aOptions.findViewById(R.id.btnGPlusLink).performClick();
        waitFor(() -> text(aOptions, R.id.tvGooglePlus).equals("ann@gmail.com"));
    }

    /** Links Twitter from the share screen's toggle, which then is selected. */
    private void selectTwitter(ShareActivity aShare, String aName) throws Exception {
        aShare.findViewById(R.id.btnShareTwitter).performClick();
        // The web sign-in starts only while no Twitter connection exists. If one does, the click
        // just selects the toggle.
        if (!TwitterSocialManager.getInstance().isConnected()) {
            signInToTwitter(aShare, aName);
        }
        waitFor(() -> aShare.findViewById(R.id.btnShareTwitter).isSelected());
    }

    // ---- share a match card ----

    @Test
    public void shareLinksNetworksThenPostsToFacebookTwitterAndGooglePlus() throws Exception {
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("sam@gmail.com", "com.google"));
        ShareActivity share = openShare("Won by 12 points");
        // Sixteen is the length of "Won by 12 points". Submit stays disabled until a network is
        // selected.
        assertEquals("16", text(share, R.id.tvTextCount));
        assertFalse(share.findViewById(R.id.btnSubmit).isEnabled());

        share.findViewById(R.id.btnShareFacebook).performClick();
        waitFor(() -> share.findViewById(R.id.btnShareFacebook).isSelected());
        assertTrue(share.findViewById(R.id.btnSubmit).isEnabled());
        selectTwitter(share, "sam_fs");
        share.findViewById(R.id.btnShareGooglePlus).performClick();
        waitFor(() -> share.findViewById(R.id.btnShareGooglePlus).isSelected());

        // Submit posts to Facebook and Twitter and starts the Google+ send intent, which is
        // checked first because its result is answered last.
        share.findViewById(R.id.btnSubmit).performClick();
        Intent gplus = waitForStarted(share);
        assertEquals(Intent.ACTION_SEND, gplus.getAction());
        assertEquals("com.google.android.apps.plus", gplus.getPackage());
        assertEquals("Won by 12 points", gplus.getStringExtra(Intent.EXTRA_TEXT));

        // The same card bytes must reach both Facebook's me/photos post and the tweet's media.
        byte[] photo = Files.readAllBytes(new File(share.getIntent().getStringExtra("file")).toPath());
        assertEquals(1, Request.sPosted.size());
        Bundle post = Request.sPosted.get(0);
        assertEquals("me/photos", post.getString("graphPath"));
        assertEquals("Won by 12 points", post.getString("message"));
        assertArrayEquals(photo, post.getByteArray("picture"));
        List<Map<String, Object>> tweets = SocialRoutes.getTweets("sam_fs");
        assertEquals(1, tweets.size());
        assertEquals("Won by 12 points", tweets.get(0).get("status"));
        assertArrayEquals(photo, (byte[]) tweets.get(0).get("media"));

        // Only after Google+ reports RESULT_OK does the screen show the shared toast and finish.
        shadowOf(share).receiveResult(gplus, Activity.RESULT_OK, null);
        assertEquals(mApp.getString(R.string.post_shared), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void overLengthTextShowsNoticeOnceThenTweetIsCut() throws Exception {
        // 120 characters is six over the limit the notice reports, so the cut tweet holds 114.
        char[] text = new char[120];
        Arrays.fill(text, 'a');
        ShareActivity share = openShare(new String(text));
        selectTwitter(share, "lea_fs");

        // The first Submit only shows the notice, and pressing OK on it posts nothing.
        share.findViewById(R.id.btnSubmit).performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.twitter_message_limitation, 6), shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(SocialRoutes.getTweets("lea_fs").isEmpty());

        // The second Submit goes ahead, tweeting the first 114 characters, then finishes.
        share.findViewById(R.id.btnSubmit).performClick();
        waitFor(share::isFinishing);
        assertEquals(new String(text, 0, 114), SocialRoutes.getTweets("lea_fs").get(0).get("status"));
        assertEquals(mApp.getString(R.string.post_shared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedTweetOrFacebookPostIsNotReportedAsShared() throws Exception {
        ShareActivity first = openShare("Top of the league");
        selectTwitter(first, "max_fs");
        first.findViewById(R.id.btnSubmit).performClick();
        waitFor(first::isFinishing);

        // Twitter refuses the same status twice in a row
        ShareActivity again = openShare("Top of the league");
        selectTwitter(again, "max_fs");
        // The repeated status fails, so the not-shared toast shows, the screen stays open and only
        // the first tweet exists.
        again.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> mApp.getString(R.string.post_not_shared).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertEquals(1, SocialRoutes.getTweets("max_fs").size());

        // Facebook refuses a post once the session has expired
        ShareActivity facebook = openShare("Top of the league");
        facebook.findViewById(R.id.btnShareFacebook).performClick();
        waitFor(() -> facebook.findViewById(R.id.btnShareFacebook).isSelected());
        // Closing the session after Facebook is selected makes the post fail. The toast is reset
        // first so the earlier not-shared text cannot satisfy the wait.
        Session.getActiveSession().closeAndClearTokenInformation();
        ShadowToast.reset();
        facebook.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> mApp.getString(R.string.post_not_shared).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(facebook.isFinishing());
    }

    @Test
    public void cancelledGooglePlusShareIsNotReportedAsShared() throws Exception {
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("eve@gmail.com", "com.google"));
        ShareActivity share = openShare("Close game");
        share.findViewById(R.id.btnShareGooglePlus).performClick();
        waitFor(() -> share.findViewById(R.id.btnShareGooglePlus).isSelected());
        share.findViewById(R.id.btnSubmit).performClick();
        // Answering the send intent with RESULT_CANCELED must give the not-shared toast and keep
        // the screen open.
        shadowOf(share).receiveResult(waitForStarted(share), Activity.RESULT_CANCELED, null);
        assertEquals(mApp.getString(R.string.post_not_shared), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
    }

    // ---- social accounts ----

    @Test
    public void linkTwitterThroughWebSignInStoresConnectionAndShowsScreenName() throws Exception {
        SharingOptionsActivity options = openOptions();
        options.findViewById(R.id.btnTwitterLink).performClick();
        signInToTwitter(options, "kim_fs");
        waitFor(() -> text(options, R.id.tvTwitter).equals("kim_fs"));
        // The stored connection's display name carries an @, while the preference and the label
        // hold the bare name.
        assertEquals("@kim_fs", TwitterSocialManager.getInstance().getConnectionRepository()
                .findPrimaryConnection(Twitter.class).getDisplayName());
        assertEquals("kim_fs", mSocial.getString("twitter.name", null));
        assertEquals(R.drawable.btn_unlink, iconOf(options, R.id.btnTwitterLink));
        // The server must have seen the OAuth steps: request token, access token, then the
        // credential check.
        assertTrue(sServer.getRequests().containsAll(Arrays.asList("POST api.twitter.com/oauth/request_token",
                "POST api.twitter.com/oauth/access_token", "GET api.twitter.com/1.1/account/verify_credentials.json")));
    }

    @Test
    public void deniedOrFailedTwitterSignInStoresNothing() throws Exception {
        SharingOptionsActivity options = openOptions();
        options.findViewById(R.id.btnTwitterLink).performClick();
        // Cancelling the form must link nothing: no connection, no stored name, the default label
        // and the link icon.
        signInToTwitter(options, null);
        assertFalse(TwitterSocialManager.getInstance().isConnected());
        assertNull(mSocial.getString("twitter.name", null));
        assertEquals("Twitter", text(options, R.id.tvTwitter));
        assertEquals(R.drawable.btn_link, iconOf(options, R.id.btnTwitterLink));

        // a server error on the request token closes the sign-in screen
        String key = "POST api.twitter.com/oauth/request_token";
        // route swaps in a 503 reply and returns the previous route. The finally puts that route
        // back, so later tests get the normal token endpoint.
        StandInServer.Route requestToken = sServer.route(key, p -> new StandInServer.Reply(503, "text/plain", "down"));
        try {
            options.findViewById(R.id.btnTwitterLink).performClick();
            TwitterWebOAuthActivity web = Robolectric.buildActivity(TwitterWebOAuthActivity.class,
                    waitForStarted(options)).setup().get();
            // The sign-in screen closes by itself after the failed token request.
            waitFor(web::isFinishing);
        } finally {
            sServer.route(key, requestToken);
        }
        assertFalse(TwitterSocialManager.getInstance().isConnected());
    }

    @Test
    public void linkedAccountsShowByStoredNameAndUnlinkAfterConfirming() throws Exception {
        linkAll(openOptions(), "bo_fs");
        // Linking Facebook must request exactly these three permissions, in this order.
        assertEquals(Arrays.asList("public_profile", "user_photos", "publish_actions"),
                Session.getActiveSession().getPermissions());
        assertEquals("Local User", mSocial.getString("facebook.name", null));
        assertEquals("ann@gmail.com", mSocial.getString("gplus.name", null));
        // A new options screen shows each name from preferences and an unlink icon on every
        // button.
        SharingOptionsActivity options = openOptions();
        waitFor(() -> text(options, R.id.tvGooglePlus).equals("ann@gmail.com"));
        assertEquals("Local User", text(options, R.id.tvFacebook));
        assertEquals("bo_fs", text(options, R.id.tvTwitter));
        assertEquals(R.drawable.btn_unlink, iconOf(options, R.id.btnFacebookLink));
        assertEquals(R.drawable.btn_unlink, iconOf(options, R.id.btnTwitterLink));
        assertEquals(R.drawable.btn_unlink, iconOf(options, R.id.btnGPlusLink));
        for (int button : new int[] {R.id.btnFacebookLink, R.id.btnTwitterLink, R.id.btnGPlusLink}) {
            // Each unlink first asks for confirmation, and OK returns the button to its link icon.
            options.findViewById(button).performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(mApp.getString(R.string.unlink_social_account), shadowOf(confirm).getMessage().toString());
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> iconOf(options, button) == R.drawable.btn_link);
        }
        assertEquals("Facebook", text(options, R.id.tvFacebook));
        assertEquals("Twitter", text(options, R.id.tvTwitter));
        assertEquals("Google+", text(options, R.id.tvGooglePlus));
        // After all three unlinks, no Facebook session, no Twitter connection and no stored names
        // remain.
        assertNull(Session.getActiveSession());
        assertFalse(TwitterSocialManager.getInstance().isConnected());
        assertTrue(mSocial.getAll().isEmpty());
    }
}
