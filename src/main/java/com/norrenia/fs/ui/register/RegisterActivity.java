/*
 * Runs the sign-up form: four required fields (username, email, password, retype) drive whether
 * Submit is enabled, and optional profile fields are added to the request only when filled. On
 * creation the favourite team spinner gets a placeholder row, then the real teams are fetched and
 * loaded into it. Submit sends the registration, then a login with the same email and password.
 * The login result is saved, and the league import screen replaces the whole task. Fields and most
 * methods are protected, so a subclass can reuse the views, checks and requests.
 */
package com.norrenia.fs.ui.register;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.Constants;
import com.flurry.android.FlurryAgent;
import com.norrenia.fs.R;
import com.norrenia.fs.api.pojo.RealTeam;
import com.norrenia.fs.api.request.authorization.LoginRequest;
import com.norrenia.fs.api.request.register.GetRealTeamsApiRequest;
import com.norrenia.fs.api.request.register.UserRegistrationApiRequest;
import com.norrenia.fs.api.response.authorization.LoginResponse;
import com.norrenia.fs.api.response.base.Response;
import com.norrenia.fs.api.response.register.GetRealTeamsResponse;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.FlurryConstant;
import com.norrenia.fs.ui.common.SimpleResponseListener;
import com.norrenia.fs.ui.home.LoginActivity;
import com.norrenia.fs.ui.util.DateUtils;
import com.norrenia.fs.ui.util.EditTextUtils;
import com.norrenia.fs.ui.util.Validator;
import com.norrenia.fs.ui.widget.FormEditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Registration form. Submit is enabled only while the form is valid; a registered account is
 * signed in right away and goes on to the league import. ProfileActivity reuses the form.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    protected FormEditText mTvUsername;
    protected FormEditText mTvEmail;
    protected FormEditText mTvPassword;
    protected FormEditText mTvRetypePassword;
    protected FormEditText mTvFirstname;
    protected FormEditText mTvLastname;
    protected FormEditText mTvCity;
    protected TextView mTvBirthday;
    /**
     * Starts at the current date, so the date picker first opens on today; after a pick it holds
     * the birthday that is sent and used for the age.
     */
    protected Calendar mCalendar = Calendar.getInstance();
    /**
     * Locale.US keeps the digits Western whatever the device locale; for example, 5 March 1990 is
     * shown as "1990-03-05".
     */
    protected DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    protected RadioButton mRdMale;
    protected Spinner mSnState;
    protected Spinner mSnFavoriteTeam;
    /** True while a real state (not the "state" placeholder) is selected. */
    protected boolean mStateSelected;
    /** True while a real team (not the placeholder with id -1) is selected. */
    protected boolean mFavorTeamSelected;

    private View mBtnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mTvUsername = (FormEditText) findViewById(R.id.tvUsername);
        // Only the four required fields get a validator; first name, last name and city are
        // optional and are sent only when non-empty.
        mTvUsername.setValidator(FormEditText.NotEmptyValidator.getInstance());
        mTvEmail = (FormEditText) findViewById(R.id.tvEmail);
        mTvEmail.setValidator(FormEditText.NotEmptyValidator.getInstance());
        mTvPassword = (FormEditText) findViewById(R.id.tvPassword);
        mTvPassword.setValidator(FormEditText.NotEmptyValidator.getInstance());
        mTvRetypePassword = (FormEditText) findViewById(R.id.tvRetypePassword);
        mTvRetypePassword.setValidator(FormEditText.NotEmptyValidator.getInstance());
        mTvFirstname = (FormEditText) findViewById(R.id.tvFirstname);
        mTvLastname = (FormEditText) findViewById(R.id.tvLastname);
        mTvCity = (FormEditText) findViewById(R.id.tvCity);
        mTvBirthday = (TextView) findViewById(R.id.tvBirthday);
        mTvBirthday.setOnClickListener(this);
        mRdMale = (RadioButton) findViewById(R.id.rdMale);

        mSnState = (Spinner) findViewById(R.id.snState);
        ArrayAdapter<CharSequence> stateAdapter = ArrayAdapter.createFromResource(this,
                R.array.states, android.R.layout.simple_spinner_item);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSnState.setAdapter(stateAdapter);
        mSnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first entry is the "state" placeholder.
                mStateSelected = position > 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mStateSelected = false;
            }
        });

        mSnFavoriteTeam = (Spinner) findViewById(R.id.snFavoriteTeam);
        mSnFavoriteTeam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RealTeam team = (RealTeam) parent.getItemAtPosition(position);
                // The placeholder row added by updateFavoriteSpinner has id -1, so choosing it
                // counts as no team, and nothing is sent for it.
                mFavorTeamSelected = team != null && team.getId() != -1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mFavorTeamSelected = false;
            }
        });
        // Fills the spinner with only the placeholder so it has a selection before the teams
        // arrive; if the request fails, the placeholder stays and no team is sent.
        updateFavoriteSpinner(Collections.<RealTeam>emptyList());

        findViewById(R.id.btnCancel).setOnClickListener(this);
        // INVISIBLE, not GONE, so the Save button keeps its place in the layout.
        findViewById(R.id.btnSave).setVisibility(View.INVISIBLE);
        mBtnSubmit = findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(this);
        // Set directly: ProfileActivity's updateSubmitButton needs views it binds after this
        // method returns.
        mBtnSubmit.setEnabled(false);

        registerListeners();
        // Called last, after every view and listener it relies on is bound.
        retreiveData();
    }

    private void registerListeners() {
        mTvUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears the marks so a stale state is not shown while typing;
                // losing focus checks the field again.
                if (hasFocus) {
                    mTvUsername.checkmarkOff();
                    mTvUsername.errorOff();
                } else {
                    mTvUsername.validate();
                }
            }
        });
        mTvEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTvEmail.checkmarkOff();
                    mTvEmail.errorOff();
                } else if (!TextUtils.isEmpty(mTvEmail.getValue())
                        && Validator.isValidEmail(mTvEmail.getValue())) {
                    mTvEmail.checkmarkOn();
                } else {
                    mTvEmail.errorOn();
                }
            }
        });
        mTvPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                processFocusOnPasswordField(hasFocus);
            }
        });
        mTvRetypePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                processFocusOnReTypePasswordField(hasFocus);
            }
        });

        // One watcher is shared by the four required fields, because only they affect validate();
        // edits to the optional fields never change the Submit state.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        };
        mTvUsername.getEditText().addTextChangedListener(watcher);
        mTvEmail.getEditText().addTextChangedListener(watcher);
        mTvPassword.getEditText().addTextChangedListener(watcher);
        mTvRetypePassword.getEditText().addTextChangedListener(watcher);
    }

    /**
     * Username filled, a valid email, and two equal, non-empty passwords.
     */
    protected boolean validate() {
        // The password is known to be non-empty before equals is called. For example, "abc" and
        // "abd" give false, while "abc" twice, with a username and a well-formed email, gives
        // true.
        return !TextUtils.isEmpty(mTvUsername.getValue())
                && !TextUtils.isEmpty(mTvEmail.getValue())
                && Validator.isValidEmail(mTvEmail.getValue())
                && !TextUtils.isEmpty(mTvPassword.getValue())
                && mTvPassword.getValue().equals(mTvRetypePassword.getValue());
    }

    protected void processFocusOnPasswordField(boolean hasFocus) {
        if (hasFocus) {
            mTvPassword.checkmarkOff();
            mTvPassword.errorOff();
        } else {
            mTvPassword.validate();
        }
    }

    protected void processFocusOnReTypePasswordField(boolean hasFocus) {
        // A retype that matches is marked only when the password is non-empty, so two empty fields
        // show an error rather than a checkmark.
        if (hasFocus) {
            mTvRetypePassword.checkmarkOff();
            mTvRetypePassword.errorOff();
        } else if (!TextUtils.isEmpty(mTvPassword.getValue())
                && mTvPassword.getValue().equals(mTvRetypePassword.getValue())) {
            mTvRetypePassword.checkmarkOn();
        } else {
            mTvRetypePassword.errorOn();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBirthday:
                showBirthdayPicker();
                break;
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnSubmit:
                // The click is ignored while Submit is disabled, so an invalid form is never sent.
                if (v.isEnabled()) {
                    EditTextUtils.hideKeyboard(this);
                    doRegister();
                }
                break;
            default:
                break;
        }
    }

    private void showBirthdayPicker() {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so the value is passed on
                // unchanged; for example, March arrives as 2.
                mCalendar.set(year, monthOfYear, dayOfMonth);
                mTvBirthday.setText(mDateFormat.format(mCalendar.getTime()));
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Loads the teams for the favourite team spinner; the request needs no token.
     */
    protected void retreiveData() {
        showLoadingDialog(getString(R.string.loading));
        // The loading dialog is closed in onBeforeResult, after the base listener's work is done
        // through super; the same pattern is used for the registration and login requests.
        send(new GetRealTeamsApiRequest(), new SimpleResponseListener<GetRealTeamsResponse>(this) {
            @Override
            public void onBeforeResult() {
                super.onBeforeResult();
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(GetRealTeamsResponse aResult) {
                // The new adapter starts again on the placeholder, so any earlier pick is dropped.
                updateFavoriteSpinner(aResult.getRealTeams());
            }
        });
    }

    /**
     * Fills the team spinner with a placeholder (id -1) followed by the given teams.
     */
    protected void updateFavoriteSpinner(List<RealTeam> aRealTeams) {
        List<RealTeam> teams = new ArrayList<RealTeam>();
        RealTeam placeholder = new RealTeam();
        placeholder.setId(-1);
        placeholder.setName(getString(R.string.favorite_team));
        teams.add(placeholder);
        if (aRealTeams != null) {
            // A null list leaves only the placeholder, just like an empty one.
            teams.addAll(aRealTeams);
        }
        ArrayAdapter<RealTeam> adapter = new ArrayAdapter<RealTeam>(this,
                android.R.layout.simple_spinner_item, teams);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSnFavoriteTeam.setAdapter(adapter);
        // Cleared because the new adapter shows the placeholder; the selection listener sets it
        // again only when a real team is chosen.
        mFavorTeamSelected = false;
    }

    protected void updateSubmitButton() {
        mBtnSubmit.setEnabled(validate());
    }

    /**
     * Registers the account, then signs in with the same email and password, because the
     * registration reply carries no token and the league import needs one.
     */
    protected void doRegister() {
        // The email and password are captured now, so the login that follows uses exactly the
        // values that were registered, even if the fields change while the request runs.
        final String email = mTvEmail.getValue();
        final String password = mTvPassword.getValue();

        UserRegistrationApiRequest request = new UserRegistrationApiRequest();
        request.setUsername(mTvUsername.getValue());
        request.setEmail(email);
        request.setPassword(password);
        request.setRepassword(mTvRetypePassword.getValue());
        // Optional values are set only when present; any field left unset keeps the request's
        // default.
        if (!TextUtils.isEmpty(mTvFirstname.getValue())) {
            request.setFirstname(mTvFirstname.getValue());
        }
        if (!TextUtils.isEmpty(mTvLastname.getValue())) {
            request.setLastname(mTvLastname.getValue());
        }
        // The birthday text is empty until a date is picked, so this test stops today's date in
        // mCalendar from being sent as a birthday.
        if (!TextUtils.isEmpty(mTvBirthday.getText())) {
            request.setBirthday(mCalendar.getTime());
        }
        String gender = getGender();
        if (gender != null) {
            request.setGender(gender);
        }
        if (!TextUtils.isEmpty(mTvCity.getValue())) {
            request.setCity(mTvCity.getValue());
        }
        if (mStateSelected) {
            // The state is sent as the selected entry's text, as shown in the states array.
            request.setState(mSnState.getSelectedItem().toString());
        }
        if (mFavorTeamSelected) {
            // The cast holds because the adapter built in updateFavoriteSpinner holds only
            // RealTeam items.
            request.setFavoriteTeamID(((RealTeam) mSnFavoriteTeam.getSelectedItem()).getId());
        }

        showLoadingDialog(getString(R.string.registering_account));
        send(request, new SimpleResponseListener<Response>(this) {
            @Override
            public void onBeforeResult() {
                super.onBeforeResult();
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Response aResult) {
                // The analytics calls come before the login, so a registration is logged even if
                // the login that follows fails.
                FlurryAgent.logEvent(FlurryConstant.sRegisterScreen);
                flurryTrack();
                login(email, password);
            }
        });
    }

    private void login(final String aEmail, final String aPassword) {
        // The same message as the registration is shown, so the two requests look like one step to
        // the user.
        showLoadingDialog(getString(R.string.registering_account));
        LoginRequest request = new LoginRequest();
        request.setEmail(aEmail);
        request.setPassword(aPassword);
        send(request, new SimpleResponseListener<LoginResponse>(this) {
            @Override
            public void onBeforeResult() {
                super.onBeforeResult();
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(LoginResponse aResult) {
                // The login reply and the email are stored before the next screen starts, so the
                // import screen can find the session.
                LoginActivity.saveLogin(RegisterActivity.this, aResult, aEmail);
                // The login screen below this one is dropped: the import leads to the dashboard.
                Intent intent = new Intent(RegisterActivity.this, ImportLeagueActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * "m", "f", or null when neither button is checked.
     */
    private String getGender() {
        if (mRdMale.isChecked()) {
            return "m";
        }
        // The female button is looked up each time rather than kept in a field; if neither button
        // is checked, no gender is sent or tracked.
        if (((RadioButton) findViewById(R.id.rdFemale)).isChecked()) {
            return "f";
        }
        return null;
    }

    /**
     * Passes the entered age and gender to Flurry.
     */
    protected void flurryTrack() {
        if (!TextUtils.isEmpty(mTvBirthday.getText())) {
            // Uses the same test as doRegister, so the age is set only for a date the user
            // actually picked; DateUtils turns the stored birthday into an age.
            FlurryAgent.setAge(DateUtils.getAge(mCalendar.getTime()));
        }
        String gender = getGender();
        if (gender != null) {
            // Maps the "m" and "f" codes from getGender onto Flurry's constants; any code other
            // than "m" is reported as female.
            FlurryAgent.setGender("m".equals(gender) ? Constants.MALE : Constants.FEMALE);
        }
    }
}
