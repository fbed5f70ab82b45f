/*
 * Lets the user connect a league from one of two providers. Tapping a provider panel opens its
 * login dialog, and a successful import shows that panel's checkmark and sets the shared
 * league-expired flag. For the second provider, the login returns an email and a league list; a
 * non-empty list goes to a selection dialog, and an empty one ends with an error toast.
 */
package com.norrenia.fs.ui.leagues;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norrenia.fs.R;
import com.norrenia.fs.api.pojo.League;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.home.LeaguesDataSupport;
import com.norrenia.fs.ui.register.LeagueLoginDialog;
import com.norrenia.fs.ui.register.MflLoginDialog;
import com.norrenia.fs.ui.register.MflSelectLeagueDialog;

import java.util.List;

public class AddNewLeagueActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Checkmarks are only ever made visible here, never hidden again, so one successful import
	 * marks its panel for the rest of the activity's life.
	 */
	private ImageView mIvYahooCheckmark;
	private ImageView mIvMyFantasyCheckmark;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_league);
		bindViews();
	}

	private void bindViews() {
		findViewById(R.id.pnlYahoo).setOnClickListener(this);
		findViewById(R.id.pnlMyFantasy).setOnClickListener(this);
		
		mIvYahooCheckmark = (ImageView) findViewById(R.id.ivYahooCheckmark);
		mIvMyFantasyCheckmark = (ImageView) findViewById(R.id.ivMyFantasyCheckmark);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pnlYahoo:
			LeagueLoginDialog.newInstance(getFragmentManager(), new LeagueLoginDialog.OnImportListener() {
				
				@Override
				public void onImportedSuccess() {
					mIvYahooCheckmark.setVisibility(View.VISIBLE);
					// LeaguesActivity checks this flag in onActivityResult for request code 0 and
					// refetches its list when it is set.
					LeaguesDataSupport.setLeagueExpired(getApplicationContext(), true);
				}
			});
			break;
			
		case R.id.pnlMyFantasy:
			MflLoginDialog.newInstance(getFragmentManager(), new MflLoginDialog.OnAddEmailListener() {
				
				@Override
				public void onAddedEmailSuccess(final String mflEmail, List<League> leagues) {
					// The leagues list must be non-null, since size() is called on it directly;
					// with zero leagues the selection step is skipped.
					if (leagues.size() > 0) {
						MflSelectLeagueDialog.show(getFragmentManager(), mflEmail, leagues, new MflSelectLeagueDialog.OnMflImportListener() {
							
							@Override
							public void onMflImportSuccess() {
								mIvMyFantasyCheckmark.setVisibility(View.VISIBLE);
								LeaguesDataSupport.setLeagueExpired(getApplicationContext(), true);
							}
						});
					} else {
						showErrorToast("No league found!");
					}
				}
			});
			break;

		default:
			break;
		}
	}

}
