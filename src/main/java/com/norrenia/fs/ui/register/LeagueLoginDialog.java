/*
 * Imports a user's Yahoo leagues along either of two paths. With direct login, the username and
 * password are checked for emptiness and sent in GetAuthTokenRequest to get a request token. That
 * token is exchanged through GetTokenRequest, an OAuth 1.0 call with a PLAINTEXT signature, for an
 * AccessToken. With browser login, YahooWebOAuthActivity runs, and on RESULT_OK the token is read
 * from YahooPreferences. Both paths end in importLeagues, which shows a confirm dialog with the
 * imported count; clicking that dialog notifies the OnImportListener. A loading dialog on the host
 * BaseActivity stays open across the request chain and is dismissed on each failure or before the
 * import result.
 */
package com.norrenia.fs.ui.register;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrenia.fs.R;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.ServerException;
import com.norrenia.fs.api.request.register.YahooImportRequest;
import com.norrenia.fs.api.request.register.YahooImportResponse;
import com.norrenia.fs.api.request.yahoo.AccessToken;
import com.norrenia.fs.api.request.yahoo.GetAuthTokenRequest;
import com.norrenia.fs.api.request.yahoo.GetTokenRequest;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.BaseDialogFragment;
import com.norrenia.fs.ui.common.SimpleResponseListener;
import com.norrenia.fs.ui.social.yahoo.YahooPreferences;
import com.norrenia.fs.ui.social.yahoo.YahooWebOAuthActivity;
import com.norrenia.fs.ui.util.EditTextUtils;
import com.norrenia.fs.ui.util.NetworkUtil;
import com.norrenia.fs.ui.widget.FormEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;

/**
 * Dialog to import a league
 */
public class LeagueLoginDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * onActivityResult acts only on this request code combined with RESULT_OK.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Shared by all instances; it supplies the OAuth nonce in doGetAccessToken.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();
    private final String TAG = LeagueLoginDialog.class.getName();

    private FormEditText mTvUsername;
    private FormEditText mTvPassword;

    /**
     * Set only by newInstance and not kept in arguments, so a dialog recreated from its default
     * constructor has a null listener; showImportedConfirmDialog checks for that.
     */
    private OnImportListener mListener;

    public static void newInstance(FragmentManager aManager,
            OnImportListener aListener) {
        FragmentTransaction ft = aManager.beginTransaction();
        LeagueLoginDialog dialog = new LeagueLoginDialog();
        dialog.mListener = aListener;
        dialog.show(ft, LeagueLoginDialog.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_league_login, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btnDialogClose).setOnClickListener(this);
        view.findViewById(R.id.btnLogin).setOnClickListener(this);
        view.findViewById(R.id.btnOtherLogin).setOnClickListener(this);

        // init control
        mTvUsername = (FormEditText) view.findViewById(R.id.tvUsername);
        mTvPassword = (FormEditText) view.findViewById(R.id.tvPassword);
        registerListener();
    }

    private void registerListener() {
        // Gaining focus clears both marks on a field. Losing focus with empty text marks an error
        // and shows a toast; any other text gets a checkmark.
        mTvUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTvUsername.checkmarkOff();
                    mTvUsername.errorOff();
                } else {
                    if (TextUtils.isEmpty(mTvUsername.getValue())) {
                        mTvUsername.checkmarkOff();
                        mTvUsername.errorOn();
                        showErrorToast("Please enter username.");
                    } else {
                        mTvUsername.checkmarkOn();
                        mTvUsername.errorOff();
                    }
                }
            }
        });

        mTvPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTvPassword.checkmarkOff();
                    mTvPassword.errorOff();
                } else {
                    if (TextUtils.isEmpty(mTvPassword.getValue())) {
                        mTvPassword.checkmarkOff();
                        mTvPassword.errorOn();
                        showErrorToast("Please enter password.");
                    } else {
                        mTvPassword.checkmarkOn();
                        mTvPassword.errorOff();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin: {
                hideKeyboard();
                // validate only checks that both fields are non-empty, and the token chain starts
                // only after it passes.
                if (validate()) {
                    doGetRequestToken();
                }
                break;
            }
            case R.id.btnDialogClose: {
                dismiss();
                break;
            }
            case R.id.btnOtherLogin: {
                hideKeyboard();
                // The browser path runs without the username and password fields being filled.
                startYahooOauth();
                break;
            }
            default:
                break;
        }
    }

    private void hideKeyboard() {
        EditTextUtils.hideKeyboard(getActivity(), mTvUsername.getEditText());
        EditTextUtils.hideKeyboard(getActivity(), mTvPassword.getEditText());
    }

    private boolean validate() {
        // If either field is empty, both fields are marked in error, not only the empty one.
        if (TextUtils.isEmpty(mTvUsername.getValue())
                || TextUtils.isEmpty(mTvPassword.getValue())) {
            mTvUsername.checkmarkOff();
            mTvUsername.errorOn();
            mTvPassword.checkmarkOff();
            mTvPassword.errorOn();
            showErrorToast("Please enter username & password");
            return false;
        }

        return true;
    }

    /**
     * <p>
     * Sends the GetRequestToken request, if receives tmp access token the flow will continue to get the final access token.
     */
    private void doGetRequestToken() {
        // The host must be a BaseActivity or this cast throws. The loading dialog opened here
        // stays up until doGetAccessToken or importLeagues finishes.
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.showLoadingDialog("", "Importing...");

        GetAuthTokenRequest request = new GetAuthTokenRequest();
        request.setOauthConsumerKey(getActivity().getString(
                R.string.yahoo_consumer_token));

        // The username is lowercased for the token request, while the password is sent exactly as
        // typed.
        String userName = mTvUsername.getValue().toLowerCase();
        request.setLogin(userName);
        request.setPassword(mTvPassword.getValue());

        activity.send(request, new SimpleResponseListener<String>(activity) {

            @Override
            public void onSuccess(String aResult) {
                // The loading dialog stays open on success because the next request continues
                // under it.
                doGetAccessToken(aResult);
            }

            @Override
            public void onNetworkError(Throwable e) {
                activity.dismissLoadingDialog();
                showErrorToast("Network Error!!");
            }

            @Override
            public void onServerError(ServerException aException) {
                activity.dismissLoadingDialog();
                // A server error marks both fields, since either the username or the password may
                // be wrong.
                mTvUsername.checkmarkOff();
                mTvUsername.errorOn();
                mTvPassword.checkmarkOff();
                mTvPassword.errorOn();
                showErrorToast("Account could not be found.");
            }
        });
    }

    /**
     * <p>
     * Sends the GetAccessToken request, if receives access token the flow will continue to import the leagues.
     */
    private void doGetAccessToken(String aRequestToken) {
        // timestamp in Unix seconds, nonce from a random source
        long time = System.currentTimeMillis() / 1000;
        // Masking with Long.MAX_VALUE clears the sign bit, so the nonce is never negative; for
        // example, -1 becomes 9223372036854775807.
        String nonce = Long.toString(NONCE_RANDOM.nextLong() & Long.MAX_VALUE);

        final BaseActivity activity = (BaseActivity) getActivity();

        GetTokenRequest request = new GetTokenRequest();
        request.setOauthConsumerKey(getActivity().getString(
                R.string.yahoo_consumer_token));
        request.setOauthSignatureMethod("PLAINTEXT");
        request.setOauthNonce(nonce);
        request.setOauthTimestamp(String.valueOf(time));
        // The PLAINTEXT signature is the consumer secret followed by "&" with nothing after it, so
        // the token-secret part is empty.
        request.setOauthSignature(getActivity().getString(
                R.string.yahoo_consumer_token_secret)
                + "&");
        request.setOauthVerifier("");
        request.setOauthVersion("1.0");
        request.setOauthToken(aRequestToken);

        activity.send(request, new SimpleResponseListener<AccessToken>(activity) {

            @Override
            public void onSuccess(AccessToken aResult) {
                // The username goes to the import as typed, not lowercased as it was for the token
                // request.
                importLeagues(mTvUsername.getValue(), aResult);
            }

            @Override
            public void onNetworkError(Throwable e) {
                showErrorToast("Network Error!!!");
                activity.dismissLoadingDialog();
            }

            @Override
            public void onServerError(ServerException aException) {
                // The toast shows the exception's toString text.
                showErrorToast(aException.toString());
                activity.dismissLoadingDialog();
            }
        });
    }

    /**
     * <p>
     * Imports the user's Yahoo leagues using the given access token.
     * 
     * @param aEmail The login email
     */
    private void importLeagues(final String aEmail, final AccessToken aAccessToken) {
        // decode access token & token secret
        String accessToken = aAccessToken.getToken();
        // The raw value is assigned first so that a failed decode still sends the undecoded token;
        // decoding turns "%3D" into "=". Java always supports UTF-8, so the catch is not expected
        // to run.
        try {
            accessToken = URLDecoder.decode(aAccessToken.getToken(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Failed to decode access token", e);
        }

        String secret = aAccessToken.getTokenSecret();
        try {
            secret = URLDecoder.decode(aAccessToken.getTokenSecret(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Failed to decode token secret", e);
        }

        final BaseActivity activity = (BaseActivity) getActivity();
        YahooImportRequest request = Requests.create(activity, YahooImportRequest.class);
        request.setAccessToken(accessToken);
        request.setAccessTokenSecret(secret);
        // The session handle is passed on without URL-decoding, unlike the token and the secret.
        request.setSessionHandle(aAccessToken.getSessionHandler());
        request.setEmail(aEmail);

        activity.send(request, new SimpleResponseListener<YahooImportResponse>(activity) {

            @Override
            public void onBeforeResult() {
                // The loading dialog is dismissed here, so the outcome handlers below do not
                // dismiss it themselves.
                activity.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(YahooImportResponse aResult) {
                String msg = "No league is imported to Fantasy Suite!";
                // The message depends on the count: 0 gives "No league is imported…", and 3 gives
                // "Successfully imported 3 leagues…".
                if (aResult.getSuccessLeagues() > 0) {
                    msg = "Successfully imported " + aResult.getSuccessLeagues() + " leagues\n to Fantasy Suite!";
                }

                showImportedConfirmDialog(msg);
                // This dialog closes right after the confirm dialog opens; the confirm callback
                // still uses mListener, which stays set on this instance.
                dismiss();
            }

            @Override
            public void onNetworkError(Throwable e) {
                showErrorToast("Network Error!!!");
            }

            @Override
            public void onServerError(ServerException aException) {
                showErrorToast("Account could not be found.");
            }
        });
    }

    private void showImportedConfirmDialog(String aMessage) {
        LeagueConfirmDialog.show(getFragmentManager(), aMessage, new LeagueConfirmDialog.IDialogCallback() {

            @Override
            public void onClick(DialogFragment dialog, int id) {
                if (mListener != null) {
                    mListener.onImportedSuccess();
                }

                dismiss();
            }
        });
    }

    /**
     * The host is notified once the user acknowledges the import confirmation;
     * ImportLeagueActivity responds by showing its Yahoo checkmark.
     */
    public interface OnImportListener {
        void onImportedSuccess();
    }

    /**
     * <p>
     * Start Yahoo! Authorization.
     */
    protected void startYahooOauth() {
        // The browser flow starts only when the device is online; otherwise only a toast is shown.
        if (NetworkUtil.isOnline(getActivity())) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), YahooWebOAuthActivity.class);
            // Starting the activity from the fragment routes the result back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            showErrorToast("Network Error!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // authorization flow completed successfully
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The token, session handle and secret are rebuilt from YahooPreferences, and the
            // import email comes from the same place.
            AccessToken accessToken = new AccessToken();
            accessToken.setToken(YahooPreferences.getAccessToken(getActivity()));
            accessToken.setSessionHandler(YahooPreferences.getSessionHandler(getActivity()));
            accessToken.setTokenSecret(YahooPreferences.getAccessSecret(getActivity()));
            ((BaseActivity) getActivity()).showLoadingDialog("Importing...");
            // importLeagues dismisses the loading dialog shown just above when its request
            // returns.
            importLeagues(YahooPreferences.getEmail(getActivity()), accessToken);
        }
    }
}
