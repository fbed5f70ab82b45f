/*
 * Shows the server's about page in a WebView. onCreate sets the layout and calls loadingWebView.
 * That method builds the URL from the configured base URI plus the about path, loads it with
 * JavaScript enabled, and shows a loading dialog that the page-finished callback removes. finish
 * adds a fade and slide-out exit animation.
 */
package com.norrenia.fs.ui.home;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrenia.fs.FantasySuiteConfig;
import com.norrenia.fs.R;
import com.norrenia.fs.api.response.config.ApiConfig;
import com.norrenia.fs.ui.common.ApiOptions;
import com.norrenia.fs.ui.common.BaseActivity;

public class HelpAboutActivity extends BaseActivity {

	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_about);
		loadingWebView();
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// The animation is set right after super.finish() so that it applies to this exit.
		overridePendingTransition(R.anim.fade_in,R.anim.slide_out_right);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadingWebView(){
		ApiConfig apiConfig = ApiOptions.loadApi(FantasySuiteConfig.state, this);
		Uri.Builder builder = Uri.parse(apiConfig.getUri()).buildUpon();
		// appendEncodedPath adds the configured about path exactly as given, without re-encoding
		// it.
		builder.appendEncodedPath(apiConfig.getAbout());
	    String url = builder.toString();
	    WebView webView = (WebView)findViewById(R.id.wvAbout);
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.loadUrl(url);
	    
	    // Any loading dialog already on screen is dismissed before a new one is shown.
	    dismissLoadingDialog();
		showLoadingDialog(getString(R.string.loading));
	    
	    // The client is attached after loadUrl. onPageFinished is the only place the loading
	    // dialog is closed.
	    webView.setWebViewClient(new WebViewClient(){
	    	@Override
    	    public void onPageFinished(WebView view, String url) {
	    		dismissLoadingDialog();
    	    }
	    });
	}
}
