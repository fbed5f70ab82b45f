/*
 * Runs Yahoo's OAuth 1.0a sign-in inside a WebView with the Scribe library and stores what it
 * obtains in YahooPreferences. A fresh start with no intent data clears the stored values, fetches
 * a request token in the background, saves it and loads the Yahoo login page with the
 * authorization URL. YahooWebClient watches each URL the page loads: a denial or the /home path
 * closes the activity, while the callback URL with an oauth_verifier starts YahooPostConnectTask.
 * That task reads the saved request token back and exchanges it for an access token, then saves
 * the token, its secret, the session handle and the guid, fetches the profile and saves the email
 * before finishing with RESULT_OK. A callback can also arrive as the intent's data and is handled
 * in onStart, which is why the request token must be saved before the user is sent to Yahoo.
 */
package com.norrenia.fs.ui.social.yahoo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrenia.fs.R;
import com.norrenia.fs.ui.social.AbstractWebViewActivity;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.YahooApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Activity that will handle OAuth login workflow in a WebView for Yahoo
 *
 */
public class YahooWebOAuthActivity extends AbstractWebViewActivity {

    private static final String TAG = YahooWebOAuthActivity.class.getSimpleName();

    /**
     * The Yahoo OAuth service
     */
    private OAuthService mService;

    /**
     * Flag to determine whether the activity should finish or not
     */
    private static boolean sShouldFinish;

    /**
     * Whether the token exchange has started, so a callback seen twice exchanges once
     */
    private boolean mConnecting;

    /**
     * The %s takes the stored guid, so a guid of "ABC" gives .../v1/user/ABC/profile?format=json;
     * if no guid was stored, String.format inserts the text "null".
     */
    private static final String RESOURCE_URL_PROFILE = "http://social.yahooapis.com/v1/user/%s/profile?format=json";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Building YahooWebClient removes all cookies, so each sign-in starts without an earlier
        // Yahoo session.
        getWebView().setWebViewClient(new YahooWebClient());

        // The flag is static, so it is reset here to keep a finish requested by an earlier
        // instance from closing this one.
        sShouldFinish = false;

        // The callback URL given here is the same resource that getOAuthCallbackUrl compares
        // loaded URLs against.
        mService = new ServiceBuilder().provider(YahooApi.class)
                .apiKey(getResources().getString(R.string.yahoo_consumer_token))
                .apiSecret(getResources().getString(R.string.yahoo_consumer_token_secret))
                .callback(getResources().getString(R.string.yahoo_oauth_callback_url))
                .build();

        // A callback sent into a new instance still needs the request token saved before.
        if (getIntent().getData() == null) {
            // Clearing also drops any access token, guid and email saved by an earlier sign-in.
            YahooPreferences.clear(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Uri uri = getIntent().getData();

        if (uri != null) {
            // A verifier means the user approved and a "denied" parameter means they refused; a
            // URI with neither does nothing.
            String oauthVerifier = uri.getQueryParameter("oauth_verifier");
            String denied = uri.getQueryParameter("denied");
            if (oauthVerifier != null) {
                getWebView().clearView();
                new YahooPostConnectTask().execute(oauthVerifier);
            } else if (denied != null) {
                // After a refusal the static flag is set before finishing, so onPostResume of any
                // instance also closes.
                new Handler().postAtTime(new Runnable() {
                    public void run() {
                        sShouldFinish = true;
                        finish();
                    }
                }, 500);
            }
        } else {
            new YahooPreConnectTask().execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tasks dismiss the dialog themselves as well; this covers the activity leaving the
        // foreground while one runs.
        dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Finishes an instance that comes back to the foreground after a refusal has set the
        // static flag.
        if (sShouldFinish) {
            finish();
        }
    }

    private String getOAuthCallbackUrl() {
        String result = getString(R.string.yahoo_oauth_callback_url);

        // With an empty prefix, aUrl.startsWith("") is true, so every URL that is not a denial
        // would be treated as the callback.
        if (result == null) {
            result = "";
        }

        return result;
    }

    /**
     * Display the Yahoo authorization page.
     *
     * @param aToken the request token
     */
    private void displayYahooAuthorization(Token aToken) {
        // Saved first because the verifier exchange reads the token back from preferences,
        // possibly in a new instance.
        saveRequestToken(aToken);

        String authUrl = mService.getAuthorizationUrl(aToken);
        // The authorization URL is appended unencoded as the value of the .done parameter.
        getWebView().loadUrl("https://login.yahoo.com/config/login?.src=ymbr&.intl=us&.lang=en-US&.done=" + authUrl);
    }

    private void displayYahooOptions() {
        // The result carries no data; everything obtained is only in YahooPreferences.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void saveRequestToken(Token aRequestToken) {
        YahooPreferences.setRequestToken(this, aRequestToken.getToken());
        YahooPreferences.setRequestSecret(this, aRequestToken.getSecret());
    }


    private Token retrieveRequestToken() {
        String token = YahooPreferences.getRequestToken(this);
        String secret = YahooPreferences.getRequestSecret(this);
        // If nothing was saved, both parts of the Token are null.
        return new Token(token, secret);
    }

    private class YahooWebClient extends WebViewClient {

        YahooWebClient() {
            // Remove previous authorization
            CookieManager manager = CookieManager.getInstance();
            // CookieManager is shared by the app's WebViews, so this clears their cookies too.
            manager.removeAllCookie();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String aUrl) {
            // Returning true stops the WebView from loading the callback URL itself.
            return checkCallbackUrl(aUrl);
        }

        /**
         * Returns true only for the callback URL. For example,
         * callback?oauth_token=t&oauth_verifier=v starts one exchange with "v".
         */
        private boolean checkCallbackUrl(String aUrl) {
            // In order to get the final oauth token authorization we wait until the web client is redirected by Yahoo toward the redirect_uri
            boolean handled = false;

            Uri uri = Uri.parse(aUrl);
            String path = uri.getEncodedPath();

            // The /home path matches the redirect injected by onPageFinished when the deny button
            // is pressed.
            if (!TextUtils.isEmpty(uri.getQueryParameter("denied")) || path.equals("/home")) {
                try {
                    finish();
                } catch (Exception exp) {
                }
            } else if (aUrl.startsWith(getOAuthCallbackUrl())) {
                String oauthVerifier = uri.getQueryParameter("oauth_verifier");

                // shouldOverrideUrlLoading and onPageStarted can both see the same callback URL;
                // mConnecting keeps it to a single exchange.
                if (oauthVerifier != null && !mConnecting) {
                    mConnecting = true;
                    getWebView().clearView();
                    new YahooPostConnectTask().execute(oauthVerifier);
                }
                // Marked handled even without a verifier, so the callback page itself is never
                // loaded.
                handled = true;
            }

            return handled;
        }

       @Override
        public void onPageStarted(WebView aView, String aUrl, Bitmap aIcon) {
            // Repeats the check when a page starts, so a callback that reaches the WebView without
            // passing through shouldOverrideUrlLoading is still caught.
            if (!checkCallbackUrl(aUrl)) {
                super.onPageStarted(aView, aUrl, aIcon);
            }
        }

        @Override
        public void onPageFinished(WebView aView, String aUrl) {
            super.onPageFinished(aView, aUrl);

            String denyHandler = "var el = document.getElementById('deny'); el.type=\"button\"; var type='click'; var fn = function(){ window.location='http://yahoo.com/home' }; if (el.addEventListener) el.addEventListener(type.toLowerCase(), fn, false); else el.attachEvent('on' + type.toLowerCase(), fn);";
            // A javascript: URL runs the script in the page that just finished.
            getWebView().loadUrl("javascript:(function() { " + denyHandler + "})()");
        }

    }

    /**
     * This background task handles the initial request token connection
     * and provides the request page to the web view component.
     *
     */
    private class YahooPreConnectTask extends AsyncTask<Void, Void, Token> {

        @Override
        protected void onPreExecute() {
            showProgressDialog("Initializing OAuth Connection...");
        }

        @Override
        protected Token doInBackground(Void... aDummy) {
            // On failure the token stays null, but cancel(false) makes AsyncTask call onCancelled
            // instead of onPostExecute, so displayYahooAuthorization never receives null.
            Token token = null;
            try {
                token = mService.getRequestToken();
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to get the request token", e);
                cancel(false);
            }
            return token;
        }

        @Override
        protected void onCancelled() {
            // No network or a refused request ends the sign-in without a result.
            dismissProgressDialog();
            finish();
        }

        @Override
        protected void onPostExecute(Token aToken) {
            dismissProgressDialog();
            displayYahooAuthorization(aToken);
        }

    }

    /**
     * This background task handles the connection for post request token connection,
     * and generates the access token for future requests.
     *
     */
    private class YahooPostConnectTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgressDialog("Finalizing OAuth Connection...");
        }

        @Override
        protected Void doInBackground(String... aCredentials) {

            // With no argument nothing is exchanged, yet onPostExecute still runs and finishes
            // with RESULT_OK.
            if (aCredentials.length > 0) {
                try {
                    String verifierString = aCredentials[0];

                    Token requestToken = retrieveRequestToken();

                    Verifier verifier = new Verifier(verifierString);
                    Token accessToken = mService.getAccessToken(requestToken, verifier);

                    YahooPreferences.setAccessToken(YahooWebOAuthActivity.this, accessToken.getToken());
                    YahooPreferences.setAccessSecret(YahooWebOAuthActivity.this, accessToken.getSecret());

                    String rawResponse = accessToken.getRawResponse();
                    // Must run before the profile request, because the profile URL is built from
                    // the guid this stores.
                    parseAndSaveAdditionalInfo(rawResponse);

                    OAuthRequest req = new OAuthRequest(Verb.GET, String.format(RESOURCE_URL_PROFILE, YahooPreferences.getGuid(YahooWebOAuthActivity.this)));
                    mService.signRequest(accessToken, req);
                    Response resp = req.send();

                    // The email is stored even when null, overwriting any earlier value.
                    String email = getEmailAddress(resp);
                    YahooPreferences.setEmail(YahooWebOAuthActivity.this, email);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Failed to get the access token or the profile", e);
                    // Values saved before the failure, such as the access token, stay in
                    // preferences.
                    cancel(false);
                }
            }

            return null;
        }

        /**
         * Gets the email address from the profile data response
         *
         * @param aResponse The profile data response
         * @return The email address from the response
         */
        private String getEmailAddress(Response aResponse) {
            try {
                JSONObject resultObj = new JSONObject(aResponse.getBody());
                JSONObject profileObj = resultObj.optJSONObject("profile");

                if (profileObj != null) {
                    JSONArray emailArray = profileObj.optJSONArray("emails");
                    if (emailArray != null && emailArray.length() > 0) {
                        JSONObject emailObj = (JSONObject) emailArray.get(0);
                        return emailObj.optString("handle");
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse profile data to get email address", e);
            }

            return null;
        }

        /**
         * Save the session handler, guid, and other additional info from the Yahoo returned access token
         *
         * @param aRawResponse The raw response, which would be a string of url query name-value pairs
         */
        private void parseAndSaveAdditionalInfo(String aRawResponse) {
            // Given "oauth_token=t&oauth_session_handle=h%2B1&xoauth_yahoo_guid=G", this stores
            // "h+1" and "G". StringUtils.split drops empty tokens, so "k=" yields one part, a
            // value containing '=' yields three, and both are skipped.
            String[] pairs = StringUtils.split(aRawResponse, "&");
            for (int i = 0; i < pairs.length; i++) {
                String[] parts = StringUtils.split(pairs[i], "=");
                if (parts.length == 2 && "oauth_session_handle".equals(parts[0])) {
                    YahooPreferences.setSessionHandler(YahooWebOAuthActivity.this, Uri.decode(parts[1]));
                }
                if (parts.length == 2 && "xoauth_yahoo_guid".equals(parts[0])) {
                    YahooPreferences.setGuid(YahooWebOAuthActivity.this, Uri.decode(parts[1]));
                }
            }
        }

        @Override
        protected void onPostExecute(Void aUnused) {
            dismissProgressDialog();
            // Sets RESULT_OK and closes only after every value has been saved.
            displayYahooOptions();
        }

        @Override
        protected void onCancelled() {
            // No network or a refused verifier ends the sign-in without a result.
            dismissProgressDialog();
            // Ends without setting a result, leaving whatever was saved before the failure.
            finish();
        }

    }

}
