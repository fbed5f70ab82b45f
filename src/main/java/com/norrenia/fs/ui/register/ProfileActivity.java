/*
 * Reuses the registration form as a profile editor: it loads the teams and the current profile,
 * fills the form, and sends updates. retreiveData() loads teams into the favorite-team spinner and
 * only then requests the profile, so fillProfile() can match the saved team against spinner
 * entries. One loading dialog stays up across both requests. updateSubmitButton() ties Save's
 * enabled state to validate(), and Save sends an UpdateProfileRequest built from the form. The two
 * password fields are compared with each other whenever either loses focus.
 */
package com.norrenia.fs.ui.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.norrenia.fs.R;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.ServerException;
import com.norrenia.fs.api.pojo.RealTeam;
import com.norrenia.fs.api.pojo.User;
import com.norrenia.fs.api.request.register.GetProfileRequest;
import com.norrenia.fs.api.request.register.GetRealTeamsApiRequest;
import com.norrenia.fs.api.request.register.UpdateProfileRequest;
import com.norrenia.fs.api.response.base.Response;
import com.norrenia.fs.api.response.register.GetProfileResponse;
import com.norrenia.fs.api.response.register.GetRealTeamsResponse;
import com.norrenia.fs.ui.common.SimpleResponseListener;
import com.norrenia.fs.ui.util.EditTextUtils;
import com.norrenia.fs.ui.util.Validator;

public class ProfileActivity extends RegisterActivity {

  private Button mBtnSave;
  private RadioButton mRdFemale;

  /**
   * Swaps the registration controls for a Save button. Cancel and its divider are hidden but keep
   * their space, while the submit panel is removed from the layout.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mRdFemale = ((RadioButton) findViewById(R.id.rdFemale));
    ((ImageView) findViewById(R.id.ivTitle)).setImageResource(R.drawable.img_profile);
    findViewById(R.id.btnCancel).setVisibility(View.INVISIBLE);
    findViewById(R.id.viewLeftDivider).setVisibility(View.INVISIBLE);
    mBtnSave = (Button) findViewById(R.id.btnSave);
    mBtnSave.setOnClickListener(this);
    mBtnSave.setVisibility(View.VISIBLE);
    findViewById(R.id.pnlSubmit).setVisibility(View.GONE);
  }

  /**
   * Username and a well-formed email are required. The password only has to match its retype, so
   * two empty password fields pass.
   */
  @Override protected boolean validate() {
    return !TextUtils.isEmpty(mTvUsername.getValue())
        && !TextUtils.isEmpty(mTvEmail.getValue())
        && Validator.isValidEmail(mTvEmail.getValue())
        && mTvPassword.getValue().equals(mTvRetypePassword.getValue());
  }

  /**
   * Clears the password field's marks while it is being edited, and compares both fields when
   * focus leaves.
   */
  @Override protected void processFocusOnPasswordField(boolean hasFocus) {
    if (hasFocus) {
      mTvPassword.checkmarkOff();
      mTvPassword.errorOff();
    } else {
      checkPassword();
    }
  }

  /**
   * On a mismatch, flags both fields and shows a toast. On a match, clears the errors and sets
   * checkmarks only on non-empty fields, so two empty fields end up with neither mark.
   */
  protected void checkPassword() {
    if (!mTvRetypePassword.getValue().equals(mTvPassword.getValue())) {
      mTvRetypePassword.checkmarkOff();
      mTvRetypePassword.errorOn();

      mTvPassword.checkmarkOff();
      mTvPassword.errorOn();

      showErrorToast("Passwords do not match.");
    } else {
      if (!TextUtils.isEmpty(mTvRetypePassword.getValue())) {
        mTvRetypePassword.checkmarkOn();
      }
      mTvRetypePassword.errorOff();

      if (!TextUtils.isEmpty(mTvPassword.getValue())) {
        mTvPassword.checkmarkOn();
      }
      mTvPassword.errorOff();
    }
  }

  @Override public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.btnSave:
        // Only an enabled button sends; updateSubmitButton() keeps the enabled state in step with
        // validate().
        if (v.isEnabled()) {
          EditTextUtils.hideKeyboard(this);
          doRegister();
        }
        break;
    }
  }

  /**
   * Applies the fade-in and slide-out-right animation each time the activity finishes.
   */
  @Override public void finish() {
    super.finish();
    overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
  }

  @Override protected void processFocusOnReTypePasswordField(boolean hasFocus) {
    if (hasFocus) {
      mTvRetypePassword.checkmarkOff();
      mTvRetypePassword.errorOff();
    } else {
      checkPassword();
    }
  }

  /**
   * Teams are loaded before the profile so fillProfile can look up the saved favorite team in the
   * spinner adapter. The loading dialog opened here is closed by retreiveProfile's listener.
   */
  @Override protected void retreiveData() {
    showLoadingDialog("", "Loading...");
    GetRealTeamsApiRequest request = new GetRealTeamsApiRequest();
    send(request, new SimpleResponseListener<GetRealTeamsResponse>(this) {
      @Override public void onSuccess(GetRealTeamsResponse aResult) {
        updateFavoriteSpinner(aResult.getRealTeams());
        retreiveProfile();
      }
    });
  }

  private void retreiveProfile() {
    GetProfileRequest request = Requests.create(this, GetProfileRequest.class);
    send(request, new SimpleResponseListener<GetProfileResponse>(this) {
      @Override public void onBeforeResult() {
        dismissLoadingDialog();
      }

      @Override public void onSuccess(GetProfileResponse aResult) {
        fillProfile(aResult.getUser());
      }
    });
  }

  private void fillProfile(User user) {
    mTvUsername.setValue(user.getUsername());
    mTvEmail.setValue(user.getEmail());
    mTvFirstname.setValue(user.getFirstName());
    mTvLastname.setValue(user.getLastName());
    // A null birthday leaves mCalendar and the birthday text as they were.
    if (user.getBirthday() != null) {
      mCalendar.setTime(user.getBirthday());
      mTvBirthday.setText(mDateFormat.format(mCalendar.getTime()));
    }
    mTvCity.setValue(user.getCity());
    // Each radio button is set from its own code, so a gender other than "m" or "f" leaves both
    // unchecked.
    mRdMale.setChecked("m".equals(user.getGender()));
    mRdFemale.setChecked("f".equals(user.getGender()));

    // Selects the state whose name equals the saved one exactly; when nothing matches, the spinner
    // keeps its current item.
    if (!TextUtils.isEmpty(user.getState())) {
      String[] states = getResources().getStringArray(R.array.states);
      for (int i = 0; i < states.length; i++) {
        String state = states[i];
        if (user.getState().equals(state)) {
          mStateSelected = true;
          mSnState.setSelection(i);
          break;
        }
      }
    }

    // The saved team id is a string, so each adapter item's numeric id is converted to a string
    // before comparing; for example, id 12 matches "12".
    if (!TextUtils.isEmpty(user.getFavoriteTeamId())) {
      for (int i = 0; i < mSnFavoriteTeam.getAdapter().getCount(); i++) {
        RealTeam realTeam = (RealTeam) mSnFavoriteTeam.getAdapter().getItem(i);
        if (user.getFavoriteTeamId().equals(String.valueOf(realTeam.getId()))) {
          mFavorTeamSelected = true;
          mSnFavoriteTeam.setSelection(i);
          break;
        }
      }
    }
  }

  @Override protected void updateSubmitButton() {
    mBtnSave.setEnabled(validate());
  }

  @Override protected void doRegister() {
    showLoadingDialog("", "Updating...");
    UpdateProfileRequest request = getUpdateProfileRequest();
    send(request, new SimpleResponseListener<Response>(this) {
      @Override public void onBeforeResult() {
        dismissLoadingDialog();
      }

      // Success only shows a toast and records tracking; the activity stays open.
      @Override public void onSuccess(Response aResult) {
        Toast.makeText(ProfileActivity.this, "Profile information saved", Toast.LENGTH_SHORT)
            .show();
        flurryTrack();
      }

      @Override public void onNetworkError(Throwable e) {
        showErrorToast("Network Error!!");
      }

      // Any server error is shown with the same message about a taken email or username.
      @Override public void onServerError(ServerException aException) {
        showErrorToast("email & username are already taken");
      }
    });
  }

  private UpdateProfileRequest getUpdateProfileRequest() {
    UpdateProfileRequest request = Requests.create(this, UpdateProfileRequest.class);
    request.setUsername(mTvUsername.getValue());
    request.setEmail(mTvEmail.getValue());
    // Password and retype are sent as typed, even when both are empty.
    request.setPassword(mTvPassword.getValue());
    request.setRepassword(mTvRetypePassword.getValue());
    // Optional text fields are added only when non-empty, so blank inputs are left out of the
    // request.
    if (!TextUtils.isEmpty(mTvFirstname.getValue())) {
      request.setFirstName(mTvFirstname.getValue());
    }
    if (!TextUtils.isEmpty(mTvLastname.getValue())) {
      request.setLastName(mTvLastname.getValue());
    }
    // The birthday value comes from mCalendar; the text field is used only to tell whether a
    // birthday was set.
    if (!TextUtils.isEmpty(mTvBirthday.getText())) {
      request.setBirthday(mCalendar.getTime());
    }
    // Gender is sent only when one button is checked, so an unset gender stays unset.
    if (mRdMale.isChecked() || mRdFemale.isChecked()) {
      request.setGender(mRdMale.isChecked() ? "m" : "f");
    }
    if (!TextUtils.isEmpty(mTvCity.getValue())) {
      request.setCity(mTvCity.getValue());
    }
    // The spinner entry "state" is the placeholder for no selection and is not sent.
    if (!"state".equals(mSnState.getSelectedItem().toString())) {
      request.setState(mSnState.getSelectedItem().toString());
    }
    RealTeam realTeam = (RealTeam) mSnFavoriteTeam.getSelectedItem();
    // -1 marks the "no favorite team" placeholder entry
    if (realTeam != null && realTeam.getId() != -1) {
      request.setFavoriteTeamId(realTeam.getId());
    }
    return request;
  }
}
