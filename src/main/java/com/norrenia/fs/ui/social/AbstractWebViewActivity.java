package com.norrenia.fs.ui.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;

import com.norrenia.fs.R;

/**
 * Activity whose whole content is a WebView made in code, with a progress dialog for the work
 * around it. Subclasses set their own WebViewClient after calling onCreate.
 */
public abstract class AbstractWebViewActivity extends Activity implements AsyncActivity {

	private WebView mWebView;

	private ProgressDialog mProgressDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		// The sign-in pages need scripts, and subclasses inject one to rewire their deny button.
		mWebView.getSettings().setJavaScriptEnabled(true);
		setContentView(mWebView);
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}

	public WebView getWebView() {
		return mWebView;
	}

	@Override
	public void showLoadingProgressDialog() {
		showProgressDialog(getString(R.string.loading));
	}

	@Override
	public void showProgressDialog(CharSequence aMessage) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
		}
		mProgressDialog.setMessage(aMessage);
		mProgressDialog.show();
	}

	/**
	 * Safe to call when no dialog is showing.
	 */
	@Override
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
