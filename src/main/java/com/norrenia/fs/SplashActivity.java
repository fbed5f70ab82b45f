/*
 * Decides at launch whether server configuration must be fetched, then routes the user. With no
 * stored API config, it fetches the server list and user error messages on a background thread,
 * saves both and continues on the main thread. With a stored config, it skips the network and
 * waits one second. Both paths end in mProcessNext, which logs launch events and opens login or
 * home. A failed fetch shows an error, and dismissing it closes this activity.
 */
package com.norrenia.fs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.norrenia.fs.api.response.config.ApiConfig;
import com.norrenia.fs.api.response.config.ErrorCodeMessages;
import com.norrenia.fs.api.response.config.ServersApiConfig;
import com.norrenia.fs.ui.common.ApiOptions;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.LoginPreferences;
import com.norrenia.fs.ui.home.HomeActivity;
import com.norrenia.fs.ui.home.LoginActivity;
import com.norrenia.fs.ui.util.AlertUtil;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class SplashActivity extends BaseActivity {

	private static final String PREF_FIRST_RUN = "first.run";

    /**
     * Created with the activity on the main thread, so the runnables that the loader thread posts
     * run there.
     */
    private Handler mHandler = new Handler();    
    private SharedPreferences mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
         
        // Activity-private preferences that hold only the first-run flag.
        mPref = getPreferences(MODE_PRIVATE);

        final ApiConfig api = ApiOptions.loadApi(FantasySuiteConfig.state, this);
        if(api == null) {
            initialize(this);
        } else {
            // The one-second delay keeps the splash visible when no fetch is needed.
            mHandler.postDelayed(mProcessNext, 1000);
        }
    }
    
    /**
	 * Load config from server
	 */
	public void initialize(Context aContext) {
		// Runs the single fetch task on its own thread. shutdown accepts no new tasks but lets
		// this one finish, after which the thread ends.
		ExecutorService loader = Executors.newSingleThreadExecutor();
		loader.submit(mInitializer, Boolean.TRUE);
		loader.shutdown();
	}
	private final Runnable mInitializer = new Runnable() {

		@Override
		public void run() {
			try {
				RestTemplate rt = new RestTemplate(true);
				ServersApiConfig config = rt.getForObject(FantasySuiteConfig.CONFIG_URL, ServersApiConfig.class);
				ApiConfig current = null;

				// Dev and any other state read the dev block of the server list.
				switch (FantasySuiteConfig.state) {						
					case Prod:
						current = config.getProd();
						break;
					case Staging:
						current = config.getStaging();
						break;
					case Dev:
					default:
						current = config.getDev();
						break;
				}
				ErrorCodeMessages ecm = new ErrorCodeMessages();
				// With no lookups path, the message set stays empty but is still saved. Otherwise
				// the lookups path is appended as an encoded segment to the base uri, and each key
				// of the response's usererrormessages object becomes one message.
				if (current.getLookups() != null) {
					Uri uri = Uri.parse(current.getUri()).buildUpon().appendEncodedPath(current.getLookups()).build();
					ResponseEntity<String> response = rt.getForEntity(uri.toString(), String.class);
					JSONObject usererrors = new JSONObject(response.getBody()).getJSONObject("usererrormessages");
					@SuppressWarnings("unchecked")
					Iterator<String> keys = usererrors.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						ecm.add(key, usererrors.getString(key));
					}
				}

				// Save all
				ApiOptions.saveServers(config, SplashActivity.this);
				// Both saves happen only after every request has succeeded, so a failure stores
				// neither the servers nor the messages.
				ApiOptions.saveMessages(ecm, SplashActivity.this);

				mHandler.post(mProcessNext);
			} catch (Exception e) {
				// Any failure, network or JSON alike, ends here and is reported on the main
				// thread.
				Log.e("poppin.api.init", "Api initialization failed", e);
				mHandler.post(mProcessError);
			}
		}
	};
    private Runnable mProcessError = new Runnable() {
        public void run() {
        	AlertUtil.showAlert(SplashActivity.this, R.string.error, 
        			R.string.fail_to_initialize_the_app, new AlertUtil.IDialogCallback() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {
							SplashActivity.this.finish();
						}
					});
        }
    };       

    private Runnable mProcessNext = new Runnable() {
        public void run() {
            // The flag defaults to true, so only the first launch after install logs the install
            // event; commit writes the false flag before returning.
            if(mPref.getBoolean(PREF_FIRST_RUN, true)) {
                mPref.edit().putBoolean(PREF_FIRST_RUN, false).commit();
                FlurryAgent.logEvent("First Install", null);
            }
            FlurryAgent.logEvent("Open App", null);
            mNextScreenRun.run();
        }
    };

    private Runnable mNextScreenRun = new Runnable() {

        @Override
        public void run() {
            Intent intent;
            // An empty or missing token goes to login. Calling finish removes the splash from the
            // back stack.
            if (TextUtils.isEmpty(LoginPreferences.getToken(getApplicationContext()))) {
                intent = new Intent(SplashActivity.this, LoginActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, HomeActivity.class);
            }
            startActivity(intent);
            finish();
        }
    };
}
