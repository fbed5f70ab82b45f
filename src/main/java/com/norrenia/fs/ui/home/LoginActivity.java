package com.norrenia.fs.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.api.request.authorization.LoginRequest;
import com.norrenia.fs.api.request.authorization.RecoveryPasswordRequest;
import com.norrenia.fs.api.response.authorization.LoginResponse;
import com.norrenia.fs.api.response.base.Response;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.LoginPreferences;
import com.norrenia.fs.ui.common.SimpleResponseListener;
import com.norrenia.fs.ui.notification.GcmIntentService;
import com.norrenia.fs.ui.notification.NotificationPreferences;
import com.norrenia.fs.ui.register.RegisterActivity;
import com.norrenia.fs.ui.util.EditTextUtils;
import com.norrenia.fs.ui.util.Validator;
import com.norrenia.fs.ui.widget.FormEditText;

/**
 * Signs the user in with email and password, sends the password recovery mail, or opens the
 * registration form.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private FormEditText mEmailText;
	private FormEditText mPasswordText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		bindViews();
	}

	private void bindViews() {
		mEmailText = (FormEditText) findViewById(R.id.edtEmail);
		mEmailText.setValidator(FormEditText.NotEmptyValidator.getInstance());

		mPasswordText = (FormEditText) findViewById(R.id.edtPassword);
		mPasswordText.setValidator(FormEditText.NotEmptyValidator.getInstance());
		mPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView aTextView, int actionId, KeyEvent aKeyEvent) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Done on the password field logs in the same way as tapping the button.
					findViewById(R.id.btnLogin).performClick();
					handled = true;
				}
				return handled;
			}
		});

		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnForgotPassword).setOnClickListener(this);
		findViewById(R.id.btnRegister).setOnClickListener(this);
	}

	@Override
	public void onClick(View aView) {
		switch (aView.getId()) {
			case R.id.btnLogin:
				login();
				break;
			case R.id.btnForgotPassword:
				recoverPassword();
				break;
			case R.id.btnRegister:
				// The login screen stays below the form, so Cancel there comes back here.
				startActivity(new Intent(this, RegisterActivity.class));
				break;
		}
	}

	/**
	 * Both fields must be filled; otherwise the empty ones are marked and nothing is sent.
	 */
	private void login() {
		// Both fields are validated, so each one shows its own mark.
		boolean emailValid = mEmailText.validate();
		boolean passwordValid = mPasswordText.validate();
		if (!emailValid || !passwordValid) {
			showErrorToast(getString(R.string.login_fields_required));
			return;
		}
		EditTextUtils.hideKeyboard(this);

		final String email = mEmailText.getValue();
		final String password = mPasswordText.getValue();
		showLoadingDialog();
		LoginRequest request = new LoginRequest();
		request.setEmail(email);
		request.setPassword(password);
		send(request, new SimpleResponseListener<LoginResponse>(this) {
			@Override
			public void onBeforeResult() {
				super.onBeforeResult();
				LoginActivity.this.dismissLoadingDialog();
			}

			@Override
			public void onSuccess(LoginResponse aResult) {
				// A server or network error keeps the user here; the default listener shows it.
				saveLogin(LoginActivity.this, aResult, email);
				startActivity(new Intent(LoginActivity.this, HomeActivity.class));
				finish();
			}
		});
	}

	/**
	 * Stores the login; the token stands for the password, which is not kept. A push id stored
	 * before it reaches the server now that a token exists.
	 */
	public static void saveLogin(Context aContext, LoginResponse aLogin, String aEmail) {
		LoginPreferences.setToken(aContext, aLogin.getToken());
		LoginPreferences.setTTL(aContext, aLogin.getTTL());
		LoginPreferences.setEmail(aContext, aEmail);
		String regId = NotificationPreferences.getRegistrationId(aContext);
		if (regId.length() > 0) {
			aContext.sendBroadcast(new Intent(GcmIntentService.ACTION_REGISTERED)
					.setPackage(aContext.getPackageName()).putExtra(GcmIntentService.KEY_REG_ID, regId));
		}
	}

	/**
	 * Asks the server to mail a reset link to the typed email, which must be a valid address.
	 */
	private void recoverPassword() {
		final String email = mEmailText.getValue();
		if (TextUtils.isEmpty(email) || !Validator.isValidEmail(email)) {
			mEmailText.checkmarkOff();
			mEmailText.errorOn();
			showErrorToast(getString(R.string.recovery_email_required));
			return;
		}
		mEmailText.errorOff();
		EditTextUtils.hideKeyboard(this);

		showLoadingDialog();
		RecoveryPasswordRequest request = new RecoveryPasswordRequest();
		request.setEmail(email);
		send(request, new SimpleResponseListener<Response>(this) {
			@Override
			public void onBeforeResult() {
				super.onBeforeResult();
				LoginActivity.this.dismissLoadingDialog();
			}

			@Override
			public void onSuccess(Response aResult) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle(R.string.password_recovery);
				builder.setMessage(getString(R.string.recovery_mail_sent, email));
				builder.setPositiveButton(R.string.ok, null);
				builder.create().show();
			}
		});
	}
}
