/*
 * Lets the user import leagues from two sources, with this activity acting as the listener for
 * each dialog it opens. Tapping the Yahoo panel opens LeagueLoginDialog, and tapping the MyFantasy
 * panel opens MflLoginDialog. The MyFantasy path has two steps: the login dialog reports an email
 * and its leagues, and the activity then opens MflSelectLeagueDialog over that list. Each success
 * callback reveals the checkmark for its source. Submit and cancel both go to the home screen.
 */
package com.norrenia.fs.ui.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norrenia.fs.R;
import com.norrenia.fs.api.pojo.League;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.home.HomeActivity;

import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ImportLeagueActivity extends BaseActivity implements View.OnClickListener,
        MflLoginDialog.OnAddEmailListener, MflSelectLeagueDialog.OnMflImportListener,
        LeagueLoginDialog.OnImportListener {

    private View mBtnCancel;
    private View mBtnSubmit;
    /**
     * Each checkmark is made visible by its success callback: onImportedSuccess for Yahoo and
     * onMflImportSuccess for MyFantasy.
     */
    private ImageView mIvYahooCheckmark;
    private ImageView mIvMyFantasyCheckmark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_league);

        mBtnCancel = findViewById(R.id.btnCancel);
        mBtnCancel.setOnClickListener(this);

        mBtnSubmit = findViewById(R.id.btnSubmit);
        mBtnSubmit.setEnabled(true);
        mBtnSubmit.setOnClickListener(this);

        findViewById(R.id.pnlMyFantasy).setOnClickListener(this);
        findViewById(R.id.pnlYahoo).setOnClickListener(this);

        mIvYahooCheckmark = (ImageView) findViewById(R.id.ivYahooCheckmark);
        mIvMyFantasyCheckmark = (ImageView) findViewById(R.id.ivMyFantasyCheckmark);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pnlYahoo: {
                LeagueLoginDialog.newInstance(getFragmentManager(), this);
                break;
            }
            case R.id.pnlMyFantasy: {
                MflLoginDialog.newInstance(getFragmentManager(), this);
                break;
            }
            // Submit and cancel act the same way: they start HomeActivity and finish, so this
            // screen is removed from the back stack.
            case R.id.btnSubmit: {
                gotoHomeActivity();
                finish();
                break;
            }
            case R.id.btnCancel: {
                gotoHomeActivity();
                finish();
                break;
            }
            default:
                break;
        }
    }

    private void gotoHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAddedEmailSuccess(String aEmail, List<League> aLeagues) {
        // An empty list shows an error instead of opening a selection dialog with nothing to pick.
        // aLeagues must be non-null.
        if (aLeagues.size() > 0) {
            MflSelectLeagueDialog.show(getFragmentManager(), aEmail, aLeagues, this);
        } else {
            showErrorToast("No league found!");
        }
    }

    @Override
    public void onMflImportSuccess() {
        mIvMyFantasyCheckmark.setVisibility(View.VISIBLE);
    }

    @Override
    public void onImportedSuccess() {
        mIvYahooCheckmark.setVisibility(View.VISIBLE);
    }

}
