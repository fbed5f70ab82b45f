/*
 * Asks for the password of one league, sends an import request with the stored email and league
 * id, and reports a successful import. show() packs the email and league into the arguments, and
 * onCreate reads them back. The login button runs validate() and then doImportMfl(). The response
 * either opens a confirmation dialog or flags the password field. The listener gets the league
 * only after the user taps that confirmation, so the caller learns of success through the second
 * dialog.
 */
package com.norrenia.fs.ui.register;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrenia.fs.R;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.ServerException;
import com.norrenia.fs.api.pojo.League;
import com.norrenia.fs.api.request.register.MflImportRequest;
import com.norrenia.fs.api.response.register.ImportLeagueResponse;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.BaseDialogFragment;
import com.norrenia.fs.ui.common.SimpleResponseListener;
import com.norrenia.fs.ui.widget.FormEditText;

public class MflPasswordDialog extends BaseDialogFragment implements View.OnClickListener {

  /**
   * Password input: validate() and doImportMfl() read it, and both set its checkmark or error
   * state.
   */
  private FormEditText mTvPassword;

  private League mLeague;
  private String mEmail;
  /**
   * Receives the imported league once the confirmation is tapped. It may be null, and its one use
   * checks for that.
   */
  private OnMflImportLeagueListener mListener;

  /**
   * The email and league go in the arguments, so a dialog recreated after a configuration change
   * still has them. The listener is set on a plain field and comes back null.
   */
  public static void show(FragmentManager aManager, String aEmail, League aLeague,
      OnMflImportLeagueListener aListener) {
    FragmentTransaction ft = aManager.beginTransaction();
    MflPasswordDialog dialog = new MflPasswordDialog();
    Bundle bundle = new Bundle();
    bundle.putSerializable("league", aLeague);
    bundle.putString("email", aEmail);
    dialog.setArguments(bundle);
    dialog.mListener = aListener;
    dialog.show(ft, MflPasswordDialog.class.getName());
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments set in show() are read here, so both fields are ready before any button can start
    // a request.
    mLeague = (League) getArguments().getSerializable("league");
    mEmail = getArguments().getString("email");
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_mfl_password, null);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.btnDialogClose).setOnClickListener(this);
    view.findViewById(R.id.btnLogin).setOnClickListener(this);
    view.findViewById(R.id.btnCancel).setOnClickListener(this);
    mTvPassword = (FormEditText) view.findViewById(R.id.tvPassword);
  }

  /**
   * Close and cancel both just dismiss. Login goes on to the request only when validate() passes.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnDialogClose:
      case R.id.btnCancel:
        dismiss();
        break;
      case R.id.btnLogin:
        if (validate()) {
          doImportMfl();
        }
        break;
    }
  }

  /**
   * Only emptiness is checked here; whether the password is right is judged from the server
   * response. On empty input it marks the field with an error, shows a toast and returns false;
   * otherwise it marks the field valid.
   */
  private boolean validate() {
    boolean result;
    if (TextUtils.isEmpty(mTvPassword.getValue())) {
      mTvPassword.checkmarkOff();
      mTvPassword.errorOn();
      showErrorToast("Please enter password.");
      result = false;
    } else {
      mTvPassword.checkmarkOn();
      mTvPassword.errorOff();
      result = true;
    }
    return result;
  }

  private void doImportMfl() {
    // The cast requires the host activity to be a BaseActivity, which supplies the loading dialog
    // and send().
    final BaseActivity activity = (BaseActivity) getActivity();
    activity.showLoadingDialog("", "Importing...");
    MflImportRequest request = Requests.create(activity, MflImportRequest.class);
    request.setEmail(mEmail);
    request.setLeagueID(mLeague.getId());
    request.setPassword(mTvPassword.getValue());
    activity.send(request, new SimpleResponseListener<ImportLeagueResponse>(activity) {
      // Closes the loading dialog opened at the start of this method.
      @Override public void onBeforeResult() {
        activity.dismissLoadingDialog();
      }

      @Override public void onSuccess(ImportLeagueResponse aResult) {
        // An empty league list in a successful response is taken as a wrong password, so the field
        // is flagged instead of confirming the import.
        if (aResult.getLeagues().size() > 0) {
          showImportedConfirmDialog(mLeague.getName() + "\nhas been successfully added");
        } else {
          mTvPassword.checkmarkOff();
          mTvPassword.errorOn();
          showErrorToast("Password incorrect");
        }
      }

      @Override public void onNetworkError(Throwable e) {
        showErrorToast("Network Error!!!");
      }

      @Override public void onServerError(ServerException aException) {
        showErrorToast(aException.toString());
      }
    });
  }

  private void showImportedConfirmDialog(String aMessage) {
    // The callback reads mListener and mLeague from this dialog instance, so the league reaches
    // the listener when the confirmation is tapped, even though this dialog is dismissed as soon
    // as the confirmation is shown.
    MflConfirmDialog.show(getFragmentManager(), aMessage, new IDialogCallback() {
      @Override public void onClick(DialogFragment dialog, int id) {
        if (mListener != null) {
          mListener.onMflImportLeagueSuccess(mLeague);
        }
        dismiss();
      }
    });
    dismiss();
  }

  /**
   * Implemented by MflSelectLeagueDialog, which marks the league's row as imported.
   */
  public interface OnMflImportLeagueListener {
    void onMflImportLeagueSuccess(League aLeague);
  }
}
