/*
 * Sets a new password using a security code from the data URI that launched the activity.
 * bindViews attaches non-empty validators, focus listeners that toggle checkmarks and errors, and
 * a Done-key handler that triggers submit. Submit checks that both fields are filled and equal,
 * then sends a ResetPasswordRequest carrying the code. On success, a non-cancelable alert leads to
 * the login screen.
 */
package com.norrenia.fs.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.api.request.authorization.ResetPasswordRequest;
import com.norrenia.fs.api.response.base.Response;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.SimpleResponseListener;
import com.norrenia.fs.ui.util.EditTextUtils;
import com.norrenia.fs.ui.widget.FormEditText;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Read once in onCreate from the "securitycode" query parameter.
	 */
	private String mSecurityCode;

	
	private FormEditText mPasswordText;
	private FormEditText mConfirmPasswordText;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		// getData() is used directly, so the activity must be launched with a data URI.
		mSecurityCode = getIntent().getData().getQueryParameter("securitycode");
		bindViews();
		
	}
	
	private void bindViews(){
		mPasswordText = (FormEditText) findViewById(R.id.edtPassword);
		mPasswordText.setValidator(FormEditText.NotEmptyValidator.getInstance());
		
		mConfirmPasswordText = (FormEditText) findViewById(R.id.edtRePassword);
		mConfirmPasswordText.setValidator(FormEditText.NotEmptyValidator.getInstance());
		mConfirmPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView aTextView, int actionId, KeyEvent aKeyEvent) {
				boolean handled = false;
				// Done on the confirm field runs the same submit path as a tap, then hides the
				// keyboard. It returns true so the key event is consumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					findViewById(R.id.btnSubmit).performClick();
					EditTextUtils.hideKeyboard(ResetPasswordActivity.this);
					handled = true;
				}
				return handled;
			}
		});
		
		findViewById(R.id.btnSubmit).setOnClickListener(this);
		
		//Add on focus change
		mPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus clears both marks. Leaving the field shows a checkmark only when
				// the field is non-empty, and shows no error otherwise.
				if (hasFocus) {
					mPasswordText.checkmarkOff();
					mPasswordText.errorOff();
				} else {
					if (mPasswordText.validate()) {
						mPasswordText.checkmarkOn();
					}
				}
			}
		});
		
		//Add on focus change for confirmation field
		mConfirmPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mConfirmPasswordText.checkmarkOff();
					mConfirmPasswordText.errorOff();
				} else {
					// The confirm field passes only when the password is non-empty and both values
					// are equal. Otherwise it shows an error, even when the confirm field itself
					// is empty.
					if (mPasswordText.validate() && mPasswordText.getValue().equals(mConfirmPasswordText.getValue())) {
						mConfirmPasswordText.checkmarkOn();
					} else {
						mConfirmPasswordText.errorOn();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View aView) {
		switch (aView.getId()) {
			case R.id.btnSubmit: {
				// An empty password field wins the message. If only the confirm field is empty,
				// the user sees "Password does not match."
				if (!mPasswordText.validate() || !mConfirmPasswordText.validate()) {
					if (!mPasswordText.validate()) {
						showErrorToast("Password must not be empty.");
					} else if (!mConfirmPasswordText.validate()) {
						showErrorToast("Password does not match.");
					}
				} else if (!mPasswordText.getValue().equals(mConfirmPasswordText.getValue())) {
					// String.equals is case-sensitive, so "abc" and "ABC" count as a mismatch.
					mConfirmPasswordText.errorOn();
					showErrorToast("Password does not match.");
				} else {
					mConfirmPasswordText.checkmarkOn();
					mPasswordText.checkmarkOn();
					EditTextUtils.hideKeyboard(this);
					
					//Start process send to Server.
					showLoadingDialog();
					ResetPasswordRequest  request = new ResetPasswordRequest();
					request.setPassword(mPasswordText.getValue());
					// The code comes from the launching URI and may be null if that parameter was
					// absent.
					request.setResetCode(mSecurityCode);
					send(request, new SimpleResponseListener<Response>(this) {
						@Override
						public void onBeforeResult() {
							super.onBeforeResult();
							ResetPasswordActivity.this.dismissLoadingDialog();
						}
						@Override
						public void onSuccess(Response aResult) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this);
							builder.setTitle(R.string.password_recovery);
							builder.setMessage(ResetPasswordActivity.this.getString(R.string.new_password_saved));
							builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The login screen starts from the application context, then
									// this activity finishes so it is removed from the back stack.
									ResetPasswordActivity.this.startActivity(new Intent(ResetPasswordActivity.this.getApplicationContext(),LoginActivity.class));
									ResetPasswordActivity.this.finish();
								}
							});
							// The alert cannot be cancelled, so its OK button is the only way
							// forward, and it goes to login.
							builder.setCancelable(false);
							builder.create().show();
							
						}
					});
				}
				
			}
			break;
		}
		
	}
	
	

	
}
