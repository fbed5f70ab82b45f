/*
 * Collects an email, checks its format, and asks the server for that email's leagues through
 * MflGetLeaguesRequest. The Login button and the keyboard's Done action both run validate and then
 * doGetLeagues. On success, the email and the league list go to the OnAddEmailListener and the
 * dialog closes. ImportLeagueActivity then offers those leagues for selection. A loading dialog on
 * the host BaseActivity covers the request and closes before any result is handled.
 */
package com.norrenia.fs.ui.register;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.ServerException;
import com.norrenia.fs.api.pojo.League;
import com.norrenia.fs.api.request.register.MflGetLeaguesRequest;
import com.norrenia.fs.api.response.register.MflGetLeaguesResponse;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.BaseDialogFragment;
import com.norrenia.fs.ui.common.SimpleResponseListener;
import com.norrenia.fs.ui.util.EditTextUtils;
import com.norrenia.fs.ui.util.Validator;
import com.norrenia.fs.ui.widget.FormEditText;

import java.util.List;

public class MflLoginDialog extends BaseDialogFragment implements View.OnClickListener {

    private FormEditText mTvEmail;
    private OnAddEmailListener mListener;

    /**
     * The listener lives only on this instance and is not saved in arguments; a recreated dialog
     * takes its host activity instead, when that is a listener. The dialog is shown with its class
     * name as the tag.
     */
    public static void newInstance(FragmentManager aManager,
            OnAddEmailListener aListener) {
        FragmentTransaction ft = aManager.beginTransaction();
        MflLoginDialog dialog = new MflLoginDialog();
        dialog.mListener = aListener;
        dialog.show(ft, MflLoginDialog.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A listener given by newInstance is kept. Otherwise the listener stays null unless the
        // host implements the interface, and with a null listener results are not reported.
        if (mListener == null && getActivity() instanceof OnAddEmailListener) {
            mListener = (OnAddEmailListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_mfl_login, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btnDialogClose).setOnClickListener(this);
        view.findViewById(R.id.btnLogin).setOnClickListener(this);

        // init control
        mTvEmail = (FormEditText) view.findViewById(R.id.tvEmail);
        registerListener();
    }

    private void registerListener() {
        mTvEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTvEmail.checkmarkOff();
                    mTvEmail.errorOff();
                } else {
                    // An email counts as valid only if it is non-empty and passes
                    // Validator.isValidEmail; checking emptiness first means the validator never
                    // sees an empty string.
                    if (!TextUtils.isEmpty(mTvEmail.getValue()) &&
                            Validator.isValidEmail(mTvEmail.getValue())) {
                        mTvEmail.checkmarkOn();
                        mTvEmail.errorOff();
                    } else {
                        mTvEmail.checkmarkOff();
                        mTvEmail.errorOn();
                        showErrorToast("Please enter valid email.");
                    }
                }
            }
        });
        
        mTvEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done follows the same path as Login and returns true to consume the action even
                // when validation fails. Other actions return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validate()) {
                        doGetLeagues();
                    }
                    
                    return true;
                }
                
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin: {
                if (validate()) {
                    doGetLeagues();
                }
                break;
            }
            case R.id.btnDialogClose: {
                dismiss();
                break;
            }
            default:
                break;
        }
    }

    private boolean validate() {
        // Unlike the focus listener, a successful check here also sets the checkmark, so the field
        // looks accepted while the request runs.
        if (TextUtils.isEmpty(mTvEmail.getValue()) ||
                !Validator.isValidEmail(mTvEmail.getValue())) {
            mTvEmail.checkmarkOff();
            mTvEmail.errorOn();
            showErrorToast("Please enter valid email.");
            return false;
        }

        mTvEmail.checkmarkOn();
        mTvEmail.errorOff();
        return true;
    }

    /**
     * <p>
     * Sends the GetLeagues request.
     */
    private void doGetLeagues() {
        final BaseActivity activity = (BaseActivity) getActivity();
        // The host must be a BaseActivity for this cast to succeed. The keyboard is hidden before
        // the loading dialog appears.
        EditTextUtils.hideKeyboard(activity, mTvEmail.getEditText());
        activity.showLoadingDialog("", "Importing...");

        MflGetLeaguesRequest request = Requests.create(getActivity(), MflGetLeaguesRequest.class);
        request.setEmail(mTvEmail.getValue());
        activity.send(request, new SimpleResponseListener<MflGetLeaguesResponse>(activity) {

            @Override
            public void onBeforeResult() {
                // The loading dialog is dismissed here, so the outcome handlers below do not
                // dismiss it themselves.
                activity.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(MflGetLeaguesResponse aResult) {

                if (mListener != null) {
                    // The email is re-read from the field. The league list may be empty; in that
                    // case the activity shows an error instead of a selection dialog.
                    mListener.onAddedEmailSuccess(mTvEmail.getValue(), aResult
                            .getLeagues());
                }

                dismiss();
            }

            @Override
            public void onNetworkError(Throwable e) {
                showErrorToast("Network Error!!");
            }

            @Override
            public void onServerError(ServerException aException) {
                // On a server error the dialog stays open with the field marked in error, so the
                // user can correct the email and retry.
                showErrorToast(aException.toString());
                mTvEmail.checkmarkOff();
                mTvEmail.errorOn();
            }
        });
    }

    public interface OnAddEmailListener {
        void onAddedEmailSuccess(String aEmail, List<League> aLeagues);
    }
}
