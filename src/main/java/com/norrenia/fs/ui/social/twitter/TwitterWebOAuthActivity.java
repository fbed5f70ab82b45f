/*
 * Runs the OAuth 1 sign-in for Twitter inside a web view. A background task fetches a request
 * token, saves it in a private preferences file and opens the authorization page; when a page
 * redirects to the app's callback URL with a verifier, a second task exchanges the saved token and
 * verifier for an access token and stores the connection in the repository from
 * TwitterSocialManager. A denial, a redirect to the Twitter home page or a failed task closes the
 * activity. When started with the callback URI as intent data, onStart skips the first step.
 */
package com.norrenia.fs.ui.social.twitter;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrenia.fs.R;
import com.norrenia.fs.ui.social.AbstractWebViewActivity;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.DuplicateConnectionException;
import org.springframework.social.oauth1.AuthorizedRequestToken;
import org.springframework.social.oauth1.OAuth1Parameters;
import org.springframework.social.oauth1.OAuthToken;
import org.springframework.social.twitter.api.Twitter;
import org.springframework.social.twitter.connect.TwitterConnectionFactory;

/**
 * WebViewActivity to load the Twitter approval page using WebOAuth
 *
 */
public class TwitterWebOAuthActivity extends AbstractWebViewActivity {

	private static final String TAG = TwitterWebOAuthActivity.class.getSimpleName();
	
	/**
	 * The request token must survive between the two tasks because the verifier arrives later,
	 * possibly in a new instance, so it is kept in preferences rather than a field.
	 */
	private static final String REQUEST_TOKEN_KEY = "request_token";
	private static final String REQUEST_TOKEN_SECRET_KEY = "request_token_secret";
	/**
	 * Static, so it is shared by every instance: it is set when a denial arrives as intent data,
	 * making onPostResume finish, and reset in each onCreate.
	 */
	static boolean sShouldFinish = false;
	// Whether the token exchange has started, so a callback seen twice exchanges once
	private boolean mConnecting;
	
	private SharedPreferences twitterPreferences;
	private TwitterConnectionFactory connectionFactory;
	private ConnectionRepository connectionRepository;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The client watches every URL the page moves to and catches the callback and denial URLs.
		getWebView().setWebViewClient( new TwitterWebClient() );
		
		sShouldFinish = false;
		
		// Both come from the singleton, so TwitterSocialManager.init must already have run.
		connectionRepository = TwitterSocialManager.getInstance().getConnectionRepository();
		connectionFactory = TwitterSocialManager.getInstance().getTwitterConnectionFactory();
		twitterPreferences = this.getSharedPreferences("TwitterConnectPreferences", MODE_PRIVATE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Uri uri = getIntent().getData();
		// onStart runs on each return to the foreground, so without intent data a new request
		// token is fetched each time.
		if( uri != null ) {
			String oAuthVerifier = uri.getQueryParameter("oauth_verifier");
			String denied = uri.getQueryParameter("denied");
			
			if( oAuthVerifier != null ) {
				getWebView().clearView();
				// This path does not set mConnecting, unlike the web-client path.
				new TwitterPostConnectTask().execute( oAuthVerifier );
			} else if( denied != null ) {
				Handler h = new Handler();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						sShouldFinish = true;
						finish();
					}
				};
                h.postAtTime(r, 500);
			}
		} else {
			new TwitterPreConnectTask().execute();
		}
	}
	
	@Override
	protected void onPause()
	{
	    super.onPause();
	    // Closes the dialog before pausing; the tasks dismiss it again when they end.
	    dismissProgressDialog();
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	}
	
	@Override
    protected void onPostResume()
	{
        super.onPostResume();
        if( sShouldFinish )
            finish();
    }
	
	private String getOAuthCallbackUrl() {
		String callbackUrl = getString(R.string.twitter_oauth_callback_url);
		callbackUrl = ( callbackUrl != null ) ? callbackUrl : "";
		return callbackUrl;
	}
	
	private void displayTwitterAuthorization( OAuthToken requestToken ) {
		// Saved before the page loads so the exchange task can read it later.
		saveRequestToken( requestToken );
		
		// Built from the token value alone, with no extra parameters.
		String authUrl = connectionFactory.getOAuthOperations().buildAuthorizeUrl( requestToken.getValue(), OAuth1Parameters.NONE );
		getWebView().loadUrl( authUrl );
	}
	
	/**
	 * Finishing returns to the starter, whose onActivityResult checks whether a connection was
	 * stored.
	 */
	private void displayTwitterOptions() {
		// Stop this activity as we don't need to go to the options
		finish();
	}
	
	private void saveRequestToken( OAuthToken requestToken ) {
		SharedPreferences.Editor editor = twitterPreferences.edit();
		editor.putString(REQUEST_TOKEN_KEY, requestToken.getValue() );
		editor.putString(REQUEST_TOKEN_SECRET_KEY, requestToken.getSecret() );
		editor.commit();
	}
	
	private OAuthToken retrieveRequestToken() {
		String token = twitterPreferences.getString(REQUEST_TOKEN_KEY, null);
		String secret = twitterPreferences.getString(REQUEST_TOKEN_SECRET_KEY, null);
		// If nothing was saved, both parts are null.
		return new OAuthToken( token , secret );
	}
	
	private void deleteRequestToken() {
		// Clears the whole preferences file, which holds only the two request-token entries.
		twitterPreferences.edit().clear().commit();
	}
	
	private class TwitterWebClient extends WebViewClient {

		@Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
			// Returning true stops the web view from loading the callback or denial URL itself.
			return checkCallbackUrl(url);
		}
		
		private boolean checkCallbackUrl(String url) {
			boolean gotOauthCallback = false;
			
			Uri uri = Uri.parse(url);
			String path = uri.getEncodedPath();
			
			// The path test catches the home-page redirect that onPageFinished gives the deny
			// button.
			boolean denied = !TextUtils.isEmpty( uri.getQueryParameter("denied") ) || path.equals("/home");
			
			if( denied ) {
				// Twitter redirected to home or user denied access. Return back to activity
				try {
					finish();
				} catch(Exception e ) {
					
				}
			} else if( url.startsWith( getOAuthCallbackUrl() ) ) {
				// If we have a valid verifier, let's do the final connecting 
				String verifier = uri.getQueryParameter("oauth_verifier");
                // mConnecting makes a second sighting of the same callback start no further
                // exchange.
                if( verifier != null && !mConnecting ) {
                    mConnecting = true;
                    getWebView().clearView();
                    new TwitterPostConnectTask().execute(verifier);
                }
                // Any callback URL counts as handled, even one without a verifier, so it is never
                // loaded.
                gotOauthCallback = true;
			}
			
			return gotOauthCallback;
		}
		
		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon) {
			// Also called from page start because some redirects do not go through
			// shouldOverrideUrlLoading; a URL handled twice starts one exchange.
			boolean shouldOverride = checkCallbackUrl(url);
			// Loading goes ahead only for URLs that are not the callback or a denial.
			if( !shouldOverride )
				super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// Override deny button handlers 
			String funcStr = "var el = document.getElementById('deny'); el.type=\"button\"; var type='click'; var fn = function(){ window.location='http://twitter.com/home' }; if (el.addEventListener) el.addEventListener(type.toLowerCase(), fn, false); else el.attachEvent('on' + type.toLowerCase(), fn);";
			// Injected into each finished page; on a page with no element of that id the script
			// fails inside the page and nothing changes.
			getWebView().loadUrl("javascript:(function() { " + funcStr + "})()");
		}
	}
	
	private class TwitterPreConnectTask extends AsyncTask<Void, Void, OAuthToken> {
		
		@Override
        protected void onPreExecute() {
			showProgressDialog("Initializing OAuth Connection...");
		}
		
		@Override
        protected OAuthToken doInBackground(Void... voidParam) {
			// Runs on a background thread because fetching the request token is a network call; a
			// failure cancels the task.
			OAuthToken oauthToken = null;
			try {
				// The callback URL is sent so the approval page redirects there with the verifier.
				oauthToken = connectionFactory.getOAuthOperations().fetchRequestToken(getOAuthCallbackUrl(), null);
			} catch( RuntimeException e ) {
				Log.e(TAG, "Failed to fetch the request token", e);
				// cancel makes onCancelled run instead of onPostExecute, so a null token never
				// reaches displayTwitterAuthorization.
				cancel(false);
			}
	        return oauthToken;
		}

		@Override
		protected void onCancelled() {
			// No network or a refused request ends the sign-in without a connection.
			dismissProgressDialog();
			finish();
		}
		
		@Override
        protected void onPostExecute(OAuthToken requestToken) {
			dismissProgressDialog();
			// Reached only when the fetch succeeded, so requestToken is not null here.
			displayTwitterAuthorization(requestToken);
		}
	}
	
	private class TwitterPostConnectTask extends AsyncTask<String, Void, Void> {
		@Override
        protected void onPreExecute() {
			showProgressDialog("Finalizing OAuth Connection...");
		}
		
		@Override
        protected Void doInBackground(String... verifierArg) {
			// With no verifier nothing is exchanged, and onPostExecute still closes the screen.
			if( verifierArg.length > 0 ) {
				String verifier = verifierArg[0];
				OAuthToken requestToken = retrieveRequestToken();
				
				AuthorizedRequestToken authorizedRequestToken = new AuthorizedRequestToken(requestToken, verifier);
				Connection<Twitter> connection;
				try {
					OAuthToken oauthAccessToken = connectionFactory.getOAuthOperations().exchangeForAccessToken(authorizedRequestToken, null);
					// The request token is deleted only after a successful exchange, so a failed
					// attempt leaves it stored.
					deleteRequestToken();
					
			        connection = connectionFactory.createConnection(oauthAccessToken);
				} catch( RuntimeException e ) {
					// No network or a refused verifier: no connection is stored.
					Log.e(TAG, "Failed to connect", e);
					cancel(false);
					return null;
				}
		        try {
		        	// A duplicate means the same account is already stored; it is kept and the
		        	// flow still ends as a success.
		        	connectionRepository.addConnection(connection);
		        } catch( DuplicateConnectionException e ) {
		        	
		        }
			}
	        return null;
		}
		
		@Override
        protected void onPostExecute(Void result) {
			dismissProgressDialog();
			// Closes the screen after a success or an empty verifier.
			displayTwitterOptions();
		}

		@Override
		protected void onCancelled() {
			// No network or a refused verifier ends the sign-in without a connection.
			dismissProgressDialog();
			// Closes the screen with nothing stored, so isConnected stays false for the starter.
			finish();
		}
	}

}
