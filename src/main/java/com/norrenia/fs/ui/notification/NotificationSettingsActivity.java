/*
 * Loads the user's push notification settings from the server, shows them as a master Switch, four
 * event checkboxes and a postpone label, and sends changes back when the user presses back.
 * Checkbox, Switch and postpone-duration changes set mNeedToSave; bindData clears it after filling
 * the views, and onBackPressed reads it to choose between saving and a plain back. Turning the
 * Switch off fades out the sub-panel and stores the current choices in a private SharedPreferences
 * file; turning it on restores them from there. The postpone list animates open and closed, and
 * while it is open a tap on the settings panel closes it.
 */
package com.norrenia.fs.ui.notification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.pojo.NotificationSettings;
import com.norrenia.fs.api.request.notification.GetNotificationSettingsRequest;
import com.norrenia.fs.api.request.notification.SaveNotificationSettingRequest;
import com.norrenia.fs.api.response.base.Response;
import com.norrenia.fs.api.response.notification.NotificationSettingsResponse;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.SimpleResponseListener;
import com.norrenia.fs.ui.widget.Switch;

/**
 * Allow user to configure push notification
 * setting.
 */
public class NotificationSettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys in the "notification" preferences file under which the per-event choices and the
     * postpone code are kept while the master Switch is off.
     */
    private static final String PREF_POSTPONE_TIME = "postpone_time";
    private static final String PREF_GAME_STARTED = "game_started";
    private static final String PREF_GAME_COMPLETED = "game_completed";
    private static final String PREF_PLAYER_SCORED = "player_scored";
    private static final String PREF_PLAYER_INJURY = "player_injury";

    private static final String NOTIFICATION_PREF_NAME = "notification";

    private TextView mOnText;
    private TextView mOffText;

    private Switch mNotificationSwitch;
    private TextView mPostponeText;

    private CheckBox mGameStartedCb;
    private CheckBox mGameCompletedCb;
    private CheckBox mPlayerScoredCb;
    private CheckBox mPlayerInjuryCb;

    private View mPostponeDurationList;
    private View mSettingContent;
    private View mContent;
    private View mSettingSubContent;

    /**
     * Dirty flag: set by the checkbox listener, the Switch listener and each postpone-duration
     * button, reset to false at the end of bindData, and read by onBackPressed, which saves only
     * when it is true.
     */
    private boolean mNeedToSave = false;
    /**
     * Postpone code, one of "3h", "6h", "1d", "2d", "1w", "1m" or "0h"; the "1d" default holds
     * only until server data or a stored preference replaces it, and it must not be null because
     * checkPostponeTime calls equals on it.
     */
    private String mPostponeTime = "1d";

    private SharedPreferences mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        mPref = getSharedPreferences(NOTIFICATION_PREF_NAME, MODE_PRIVATE);

        bindViews();
        getSettings();
    }

    /**
     * Bind views to variables.
     */
    private void bindViews() {
        mGameStartedCb = (CheckBox) findViewById(R.id.cbGameStarted);
        mGameCompletedCb = (CheckBox) findViewById(R.id.cbGameCompleted);
        mPlayerScoredCb = (CheckBox) findViewById(R.id.cbPlayerScored);
        mPlayerInjuryCb = (CheckBox) findViewById(R.id.cbPlayerInjury);

        mPostponeDurationList = findViewById(R.id.pnlPostponeDuration);
        mSettingContent = findViewById(R.id.pnlSettingContent);
        mContent = findViewById(R.id.pnlContent);
        mSettingSubContent = findViewById(R.id.pnlSettingSubContent);

        // Hidden until server data arrives; bindData shows it only when at least one event is
        // enabled.
        mSettingSubContent.setVisibility(View.INVISIBLE);

        mOnText = (TextView) findViewById(R.id.tvOn);
        mOffText = (TextView) findViewById(R.id.tvOff);
        mPostponeText = (TextView) findViewById(R.id.tvPostponeDuration);

        // The screen starts in the off state: off label black, on label dimmed, Switch at the
        // left.
        mOnText.setTextColor(getResources().getColor(R.color.text_off));
        mOffText.setTextColor(getResources().getColor(R.color.black));

        mNotificationSwitch = (Switch) findViewById(R.id.btnNotificationStatus);
        mNotificationSwitch.setIsAtRight(false);

        // These listeners fire on any change of checked state, including changes made in code by
        // bindData or enableAllNotificationSettings, so those also mark the screen dirty.
        mGameCompletedCb.setOnCheckedChangeListener(mCheckedChangeListener);
        mGameStartedCb.setOnCheckedChangeListener(mCheckedChangeListener);
        mPlayerInjuryCb.setOnCheckedChangeListener(mCheckedChangeListener);
        mPlayerScoredCb.setOnCheckedChangeListener(mCheckedChangeListener);

        // All duration buttons share onClick, which dispatches on the view id.
        findViewById(R.id.btnPostpone).setOnClickListener(this);
        findViewById(R.id.btn3Hours).setOnClickListener(this);
        findViewById(R.id.btn6Hours).setOnClickListener(this);
        findViewById(R.id.btn1Day).setOnClickListener(this);
        findViewById(R.id.btn2Day).setOnClickListener(this);
        findViewById(R.id.btn1Week).setOnClickListener(this);
        findViewById(R.id.btn1Month).setOnClickListener(this);
        findViewById(R.id.btnNone).setOnClickListener(this);
    }

    /**
     * Get notification settings from server.
     */
    private void getSettings() {
        showLoadingDialog(getString(R.string.loading));
        GetNotificationSettingsRequest request =
                Requests.create(this, GetNotificationSettingsRequest.class);
        send(request, new SimpleResponseListener<NotificationSettingsResponse>(this) {
            @Override
            public void onBeforeResult() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(NotificationSettingsResponse aResult) {
                bindData(aResult.getSettings());
            }
        });
    }

    /**
     * Bind data to UI.
     *
     * @param aSettings the settings from server.
     */
    private void bindData(NotificationSettings aSettings) {
        // Starts true and is cleared by any field equal to "1"; for example, all four "0" leaves
        // the Switch at the left and the sub-panel hidden, while a single "1" puts the Switch at
        // the right and shows the panel. Each getter must return non-null, since equals is called
        // on its result.
        boolean disabledAll = true;
        if (aSettings.getGameCompleted().equals("1")) {
            disabledAll = false;
            mGameCompletedCb.setChecked(true);
        } else {
            mGameCompletedCb.setChecked(false);
        }

        if (aSettings.getGameStarted().equals("1")) {
            disabledAll = false;
            mGameStartedCb.setChecked(true);
        } else {
            mGameStartedCb.setChecked(false);
        }

        if (aSettings.getPlayerScored().equals("1")) {
            disabledAll = false;
            mPlayerScoredCb.setChecked(true);
        } else {
            mPlayerScoredCb.setChecked(false);
        }

        if (aSettings.getPlayerInjury().equals("1")) {
            disabledAll = false;
            mPlayerInjuryCb.setChecked(true);
        } else {
            mPlayerInjuryCb.setChecked(false);
        }

        mPostponeTime = aSettings.getPostponeTime();
        checkPostponeTime();
        // The checkbox listeners marked the screen dirty while the server values were set above.
        mNeedToSave = false;

        // Initialize views
        if (disabledAll) {
            mNotificationSwitch.setIsAtRight(false);
            mSettingSubContent.setVisibility(View.INVISIBLE);
        } else {
            mNotificationSwitch.setIsAtRight(true);
            mSettingSubContent.setVisibility(View.VISIBLE);
        }

        // Attached only after the Switch has its initial position, so placing it from server data
        // cannot reach this handler. When isLeft is true the Switch is off and the panel fades
        // out; otherwise it fades in with the remembered choices.
        mNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isLeft) {
                mNeedToSave = true;
                if (isLeft) {
                    disableAllNotificationSettings();
                } else {
                    enableAllNotificationSettings();
                }
            }
        });
    }

    /**
     * Check and set postpone text.
     */
    private void checkPostponeTime() {
        // Maps the postpone code to its label string; a code other than the seven listed leaves
        // the label unchanged, and a null code throws.
        if (mPostponeTime.equals("3h")) {
            mPostponeText.setText(R.string.three_hours);
        } else if (mPostponeTime.equals("6h")) {
            mPostponeText.setText(R.string.six_hours);
        } else if (mPostponeTime.equals("1d")) {
            mPostponeText.setText(R.string.one_day);
        } else if (mPostponeTime.equals("2d")) {
            mPostponeText.setText(R.string.two_days);
        } else if (mPostponeTime.equals("1w")) {
            mPostponeText.setText(R.string.one_week);
        } else if (mPostponeTime.equals("1m")) {
            mPostponeText.setText(R.string.one_month);
        } else if (mPostponeTime.equals("0h")) {
            mPostponeText.setText(R.string.none);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reachable only while the list is open: the panel gets this listener at the end of
            // the open animation and loses it at the end of the close animation.
            case R.id.pnlSettingContent: {
                closePostponeDurationList();
                break;
            }

            case R.id.btnPostpone: {
                togglePostponeDurationList();
                break;
            }

            // Each duration button closes the list, marks the screen dirty, stores its code and
            // refreshes the label; "0h" is the code shown as none.
            case R.id.btnNone: {
                closePostponeDurationList();
                mNeedToSave = true;
                mPostponeTime = "0h";
                checkPostponeTime();
                break;
            }

            case R.id.btn3Hours: {
                closePostponeDurationList();
                mNeedToSave = true;
                mPostponeTime = "3h";
                checkPostponeTime();
                break;
            }

            case R.id.btn6Hours: {
                closePostponeDurationList();
                mNeedToSave = true;
                mPostponeTime = "6h";
                checkPostponeTime();
                break;
            }

            case R.id.btn1Day: {
                closePostponeDurationList();
                mNeedToSave = true;
                mPostponeTime = "1d";
                checkPostponeTime();
                break;
            }

            case R.id.btn2Day: {
                closePostponeDurationList();
                mNeedToSave = true;
                mPostponeTime = "2d";
                checkPostponeTime();
                break;
            }

            case R.id.btn1Week: {
                closePostponeDurationList();
                mNeedToSave = true;
                mPostponeTime = "1w";
                checkPostponeTime();
                break;
            }

            case R.id.btn1Month: {
                closePostponeDurationList();
                mNeedToSave = true;
                mPostponeTime = "1m";
                checkPostponeTime();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When dirty, super is not called: the screen closes through finish() in the save's
        // success callback.
        if (mNeedToSave) {
            doSaveSettings();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Save settings to server.
     */
    private void doSaveSettings() {
        SaveNotificationSettingRequest request =
                Requests.create(this, SaveNotificationSettingRequest.class);
        // With the Switch at the right, the current checkboxes and postpone code are sent; at the
        // left, every event is sent as false and the postpone as "0h", whatever the boxes show.
        if (mNotificationSwitch.isAtRight()) {
            request.setEnable(true);
            request.setGameCompleted(mGameCompletedCb.isChecked());
            request.setGameStarted(mGameStartedCb.isChecked());
            request.setPlayerInjury(mPlayerInjuryCb.isChecked());
            request.setPlayerScored(mPlayerScoredCb.isChecked());
            request.setPostponeTime(mPostponeTime);
        } else {
            request.setEnable(false);
            request.setGameCompleted(false);
            request.setGameStarted(false);
            request.setPlayerInjury(false);
            request.setPlayerScored(false);
            request.setPostponeTime("0h");
        }

        showLoadingDialog("Saving");
        send(request, new SimpleResponseListener<Response>(this) {

            @Override
            public void onSuccess(Response aResult) {
                finish();
            }

            @Override
            public void onBeforeResult() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Enable all notifications.
     */
    private void enableAllNotificationSettings() {
        // Fades the sub-panel in over 300 ms. The remembered choices are read back at animation
        // start, defaulting to false for each event and "1d" for the postpone, so if nothing was
        // stored yet all events come back unchecked.
        ObjectAnimator showAnim =
                ObjectAnimator.ofFloat(mSettingSubContent, "alpha", 0, 1);
        showAnim.setDuration(300);
        showAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                mGameCompletedCb.setChecked(mPref.getBoolean(PREF_GAME_COMPLETED, false));
                mGameStartedCb.setChecked(mPref.getBoolean(PREF_GAME_STARTED, false));
                mPlayerScoredCb.setChecked(mPref.getBoolean(PREF_PLAYER_SCORED, false));
                mPlayerInjuryCb.setChecked(mPref.getBoolean(PREF_PLAYER_INJURY, false));
                mPostponeTime = mPref.getString(PREF_POSTPONE_TIME, "1d");
                checkPostponeTime();
                mSettingSubContent.setVisibility(View.VISIBLE);
            }
        });
        showAnim.start();
        // The label colors swap at once, not with the fade.
        mOnText.setTextColor(getResources().getColor(R.color.black));
        mOffText.setTextColor(getResources().getColor(R.color.text_off));
    }

    /**
     * Disable all notifications.
     */
    private void disableAllNotificationSettings() {
        // Fades the sub-panel out over 300 ms; only at animation end is it hidden and are the
        // current choices written, so the stored values are those held when the fade finishes.
        // commit() writes synchronously on the main thread.
        ObjectAnimator hideAnim =
                ObjectAnimator.ofFloat(mSettingSubContent, "alpha", 1, 0);
        hideAnim.setDuration(300);
        hideAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mSettingSubContent.setVisibility(View.INVISIBLE);

                SharedPreferences.Editor edit = mPref.edit();
                edit.putBoolean(PREF_GAME_COMPLETED, mGameCompletedCb.isChecked());
                edit.putBoolean(PREF_GAME_STARTED, mGameStartedCb.isChecked());
                edit.putBoolean(PREF_PLAYER_INJURY, mPlayerInjuryCb.isChecked());
                edit.putBoolean(PREF_PLAYER_SCORED, mPlayerScoredCb.isChecked());
                edit.putString(PREF_POSTPONE_TIME, mPostponeTime);
                edit.commit();
            }
        });
        hideAnim.start();
        mOnText.setTextColor(getResources().getColor(R.color.text_off));
        mOffText.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Open or close postpone duration list.
     */
    private void togglePostponeDurationList() {
        // Visibility is the only open/closed state: the list becomes VISIBLE at the start of
        // opening and INVISIBLE only at the end of closing.
        if (mPostponeDurationList.getVisibility() == View.VISIBLE) {
            closePostponeDurationList();
        } else {
            openPostponeDurationList();
        }
    }

    /**
     * Open postpone duration list.
     */
    private void openPostponeDurationList() {
        // Free height below the settings panel inside the content view. Example: content 800 px
        // and panel 600 px give space 200; with a 300 px list, yMove is -100, so the panel moves
        // up 100 while the list rises from translationY 100 to 0 and fades in.
        int space = mContent.getHeight() - mSettingContent.getHeight();
        if (space < mPostponeDurationList.getHeight()) {
            int yMove = space - mPostponeDurationList.getHeight();
            ObjectAnimator moveSettings =
                    ObjectAnimator.ofFloat(mSettingContent, "translationY", 0, yMove);
            ObjectAnimator moveDurationList =
                    ObjectAnimator.ofFloat(mPostponeDurationList, "translationY", -yMove, 0);
            ObjectAnimator showAnim =
                    ObjectAnimator.ofFloat(mPostponeDurationList, "alpha", 0, 1);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(moveSettings, moveDurationList, showAnim);
            set.setDuration(300);
            set.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mPostponeDurationList.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only from here on does a tap on the panel close the list, so a tap during
                    // the opening animation does nothing.
                    mSettingContent.setOnClickListener(NotificationSettingsActivity.this);
                }
            });
            set.start();
        } else {
            // In this branch yMove is zero or positive, so the list slides down to -yMove. The
            // panel stays where it is and the list's alpha is not animated, only set back to 1
            // after a close faded it to 0.
            int yMove = space - mPostponeDurationList.getHeight();
            // Example: space 400 px and a 300 px list give yMove 100, so translationY runs from 0
            // to -100.
            ObjectAnimator moveDurationList =
                    ObjectAnimator.ofFloat(mPostponeDurationList, "translationY", 0, -yMove);
            moveDurationList.setDuration(300);
            moveDurationList.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mPostponeDurationList.setAlpha(1);
                    mPostponeDurationList.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSettingContent.setOnClickListener(NotificationSettingsActivity.this);
                }
            });
            moveDurationList.start();
        }
    }

    /**
     * Close postpone duration list.
     */
    private void closePostponeDurationList() {
        // The panel's current offset tells how far opening pushed it: -100 after the example in
        // openPostponeDurationList, giving panel -100 to 0 and list 0 to 100; 0 after the other
        // branch, so the list fades at translationY 0.
        float yMove = mSettingContent.getTranslationY();
        ObjectAnimator moveSettings =
                ObjectAnimator.ofFloat(mSettingContent, "translationY", yMove, 0);
        ObjectAnimator moveDurationList =
                ObjectAnimator.ofFloat(mPostponeDurationList, "translationY", 0, -yMove);
        ObjectAnimator hideAnim =
                ObjectAnimator.ofFloat(mPostponeDurationList, "alpha", 1, 0);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(moveSettings, moveDurationList, hideAnim);
        set.setDuration(300);
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaching the panel listener here means later taps on the panel no longer reach
                // onClick until the list is opened again.
                mPostponeDurationList.setVisibility(View.INVISIBLE);
                mSettingContent.setOnClickListener(null);
            }
        });
        set.start();
    }

    /**
     * Initialized with the instance, before onCreate runs, so bindViews attaches a non-null
     * listener.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mNeedToSave = true;
                }
            };
}
