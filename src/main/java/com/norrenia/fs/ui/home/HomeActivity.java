/*
 * Shows a home dashboard of one week's fantasy matches in three swipeable list tabs: All, YH and
 * MF services. A normal start runs a request chain: loadData starts loadPurchase, and
 * postPurchase continues with getCurrentWeek, then fetchLeagueData, then fetchMatchData, which
 * sends three match requests in parallel. A push message in the launch intent replaces that chain
 * with its own leagues-then-matches load and then acts on the message. Expanding a row loads its
 * match detail lazily into mMatchDetailMap, which the content rows read when they are bound.
 * mLoadingWeek and mDisplayingWeek are shared by week navigation, lazy detail loading and the
 * completion checks of the parallel requests.
 */
package com.norrenia.fs.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.norrenia.fs.R;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.ServerException;
import com.norrenia.fs.api.pojo.Match;
import com.norrenia.fs.api.pojo.Message;
import com.norrenia.fs.api.pojo.PlayerScores;
import com.norrenia.fs.api.request.leagues.GetCurrentWeekRequest;
import com.norrenia.fs.api.request.leagues.GetLeaguesRequest;
import com.norrenia.fs.api.request.leagues.GetMatchDetailRequest;
import com.norrenia.fs.api.request.leagues.GetMatchesRequest;
import com.norrenia.fs.api.request.leagues.GetPlayerNewsRequest;
import com.norrenia.fs.api.response.leagues.CurrentWeekResponse;
import com.norrenia.fs.api.response.leagues.LeaguesResponse;
import com.norrenia.fs.api.response.leagues.MatchDetailResponse;
import com.norrenia.fs.api.response.leagues.MatchesResponse;
import com.norrenia.fs.api.response.leagues.PlayerNewsResponse;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.SimpleResponseListener;
import com.norrenia.fs.ui.leagues.AddNewLeagueActivity;
import com.norrenia.fs.ui.news.NewsActivity;
import com.norrenia.fs.ui.notification.GcmBroadcastReceiver;
import com.norrenia.fs.ui.notification.PushExtra;
import com.norrenia.fs.ui.sharing.ShareActivity;
import com.norrenia.fs.ui.util.DateUtils;
import com.norrenia.fs.ui.util.TouchDelegateUtil;
import com.norrenia.fs.ui.widget.DashboardListItemAdapter;
import com.norrenia.fs.ui.widget.SwipeViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, so one onClick handles the menu, news, week arrows and the three
 * empty-list views.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "HomeActivity";

	/**
	 * Child indices 0, 1 and 2 must match TAB_ALL, TAB_YAHOO and TAB_MFL, because every switch on
	 * getDisplayedChild maps the visible child to an adapter that way.
	 */
	private SwipeViewFlipper mViewFlipper;
	private MatchesAdapter mAllMatchesAdapter;
	private MatchesAdapter mYahooMatchesAdapter;
	private MatchesAdapter mMflMatchesAdapter;
	private ListView mListViewAll;
	private ListView mListViewYahoo;
	private ListView mListViewMfl;
	private HomeSlidingMenu mSlidingMenu;
	/**
	 * Keyed by match id and filled only by loadMatchDetail; entries are only added, so a detail
	 * stays until a later load of the same id replaces it.
	 */
	private HashMap<String, Match> mMatchDetailMap = new HashMap<String, Match>();
	/**
	 * Set true by the week arrows and by getContentData before a load; cleared when the last of
	 * the three match requests completes, or in loadMatchDetail's onBeforeResult unless a score
	 * push started it, so a second load cannot start while one is pending.
	 */
	private boolean mLoadingWeek = false;
	private TextView mWeekText;
	/**
	 * Kept between 1 and 17 by the arrow handlers; fetchMatchData overwrites it with the stored
	 * current week when called with true.
	 */
	private int mDisplayingWeek = 1;

	private final static int TAB_ALL = 0;
	private final static int TAB_YAHOO = 1;
	private final static int TAB_MFL = 2;
	/**
	 * Registered in onStart and removed in onStop, so score pushes refresh the lists only while
	 * the screen is visible; the action string must match the IntentFilter exactly.
	 */
	private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context aContext, Intent intent) {
			String action = intent.getAction();
			if (GcmBroadcastReceiver.ACTION_INTENT_NOTIFICATION_RECEIVED.equals(action)) {
				try {
					// A missing or wrongly typed extra throws here or inside updateMatchData, and
					// the catch only logs it, so a bad broadcast never crashes the activity.
					Message message = (Message) intent.getSerializableExtra("extra.message");
					updateMatchData(message);
				} catch (Exception e) {
					Log.e(TAG, "Failed to update match data.", e);
				}
			}
		}

	};

	/**
	 * Only player-score pushes are acted on; other message types are ignored. The request cache is
	 * cleared first because loadMatchDetail sends its request through getCache.
	 */
	private void updateMatchData(Message aMessage) {
		String notificationType = aMessage.getTypeId();
		if (PushExtra.isPlayerScore(notificationType)) {
			final String matchId = aMessage.getMatchId();
			clearRequestsCache();
			loadMatchDetail(matchId, false, new OnLoadMatchSuccess() {

				@Override
				public void onLoadMatchSuccess(Match match) {
					try {
						// Only the visible tab's adapter is notified. Content rows read
						// mMatchDetailMap when they are bound, so the other lists show the new
						// detail the next time their rows are bound.
						switch (mViewFlipper.getDisplayedChild()) {
						case TAB_ALL:
							mAllMatchesAdapter.notifyDataSetChanged();
							break;
						case TAB_YAHOO:
							mYahooMatchesAdapter.notifyDataSetChanged();
							break;

						case TAB_MFL:
							mMflMatchesAdapter.notifyDataSetChanged();
							break;

						default:
							break;
						}
					} catch (Exception e) {
						Log.e(TAG, "Failed to reload load adapter.", e);
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		bindMenu();
		bindViews();

		// A notification launch loads leagues and matches itself in checkIntentFromNotification,
		// so the normal chain is skipped to avoid loading twice.
		if (!checkIntentFromNotification(getIntent())) {
			loadData();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
				new IntentFilter(GcmBroadcastReceiver.ACTION_INTENT_NOTIFICATION_RECEIVED));
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
		// onStop runs whenever another activity covers this one, so both flags are normally set by
		// the time onActivityResult checks them for request codes 1 and 3. Only the match flag is
		// reset, and only after a full three-tab load succeeds.
		LeaguesDataSupport.setMatchExpired(this, true);
		LeaguesDataSupport.setLeagueExpired(this, true);
	}

	private void loadData() {
		loadPurchase();
	}

	@Override
	protected void postPurchase() {
		getCurrentWeek();
	}

	/**
	 * First network step after the purchase check. The loading dialog opened here stays up through
	 * fetchLeagueData and is dismissed only on an error or when the last match request completes.
	 */
	private void getCurrentWeek() {
		showLoadingDialog(getString(R.string.loading));
		GetCurrentWeekRequest request = Requests.create(this, GetCurrentWeekRequest.class);
		send(request, new SimpleResponseListener<CurrentWeekResponse>(this) {

			@Override
			public void onSuccess(CurrentWeekResponse aResult) {
				// Both values are stored before fetchLeagueData, because fetchMatchData reads the
				// season year and current week back from LeaguesDataSupport rather than taking
				// them as arguments.
				LeaguesDataSupport.setCurrentWeek(getApplicationContext(), aResult.getData().getCurrentWeek());
				LeaguesDataSupport.setSeasionYear(getApplicationContext(), aResult.getData().getSeasonYear());
				fetchLeagueData();
			}

			@Override
			public void onNetworkError(Throwable e) {
				dismissLoadingDialog();
				showErrorToast("Network Error!!!");
			}

			@Override
			public void onServerError(ServerException e) {
				dismissLoadingDialog();
				showErrorToast("Failed to get current week.");
			}

		});
	}

	/**
	 * The three lists are wired the same way: an adapter plus a clickable empty view. With no
	 * matches, tapping the empty text opens the add-league screen.
	 */
	private void bindViews() {
		mWeekText = (TextView) findViewById(R.id.tvWeekText);
		mListViewAll = (ListView) findViewById(R.id.listAll);
		TextView tvListAllEmpty = (TextView) findViewById(R.id.tvListAllEmpty);
		tvListAllEmpty.setOnClickListener(this);
		mListViewAll.setEmptyView(tvListAllEmpty);
		mAllMatchesAdapter = new MatchesAdapter(this);
		mListViewAll.setAdapter(mAllMatchesAdapter);

		mListViewYahoo = (ListView) findViewById(R.id.listYahoo);
		TextView tvListYahooEmpty = (TextView) findViewById(R.id.tvListYahooEmpty);
		tvListYahooEmpty.setOnClickListener(this);
		mListViewYahoo.setEmptyView(tvListYahooEmpty);
		mYahooMatchesAdapter = new MatchesAdapter(this);
		mListViewYahoo.setAdapter(mYahooMatchesAdapter);

		mListViewMfl = (ListView) findViewById(R.id.listMfl);
		TextView tvListMflEmpty = (TextView) findViewById(R.id.tvListMflEmpty);
		tvListMflEmpty.setOnClickListener(this);
		mListViewMfl.setEmptyView(tvListMflEmpty);
		mMflMatchesAdapter = new MatchesAdapter(this);
		mListViewMfl.setAdapter(mMflMatchesAdapter);

		View bottomTab = findViewById(R.id.pnlBottomTab);
		// Only the X tile mode is set, so the pattern repeats across the tab bar's width.
		BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_tab_bottom_pattern));
		drawable.setTileModeX(Shader.TileMode.REPEAT);
		bottomTab.setBackgroundDrawable(drawable);

		findViewById(R.id.btnMenu).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnPrevious).setOnClickListener(this);
		findViewById(R.id.btnNews).setOnClickListener(this);

		RadioGroup tabMenuGroup = (RadioGroup) findViewById(R.id.rgTabMenu);
		// Tab buttons are the single place that changes the flipper. Swipes call performClick on
		// these buttons, so every switch gets the same animations and tracking event.
		tabMenuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup aRadioGroup, int aCheckedId) {
				switch (aCheckedId) {
				case R.id.btnTabAll:
					displayTabAll();
					break;

				case R.id.btnTabYahoo:
					displayTabYahoo();
					break;

				case R.id.btnTabMFL:
					displayTabMFL();
					break;

				default:
					break;
				}

			}
		});

		mViewFlipper = (SwipeViewFlipper) findViewById(R.id.vfViewFlipper);
		mViewFlipper.setSwipeListener(new SwipeViewFlipper.OnSwipeListener() {

			// A right swipe moves to the next higher child (0 to 1, 1 to 2); on child 2 it does
			// nothing. onSwipeLeft mirrors this downward and does nothing on child 0.
			@Override
			public void onSwipeRight() {
				if (mViewFlipper.getDisplayedChild() == 1) {
					findViewById(R.id.btnTabMFL).performClick();
				} else if (mViewFlipper.getDisplayedChild() == 0) {
					findViewById(R.id.btnTabYahoo).performClick();
				}
			}

			@Override
			public void onSwipeLeft() {
				if (mViewFlipper.getDisplayedChild() == 1) {
					findViewById(R.id.btnTabAll).performClick();
				} else if (mViewFlipper.getDisplayedChild() == 2) {
					findViewById(R.id.btnTabYahoo).performClick();
				}
			}

		});
	}

	/**
	 * All is always the leftmost tab, so it always slides in from the left; displayTabMFL always
	 * slides in from the right.
	 */
	private void displayTabAll() {
		mViewFlipper.setInAnimation(getApplicationContext(), R.anim.slide_in_left);
		mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.slide_out_right);
		mViewFlipper.setDisplayedChild(TAB_ALL);
		flurryTrackPageViews("All Matches View", mAllMatchesAdapter.getCount());
	}

	private void displayTabYahoo() {
		// getDisplayedChild still returns the previous tab here because setDisplayedChild runs
		// afterwards. Coming from All (0), the middle tab enters from the right; coming from MFL,
		// it enters from the left.
		if (mViewFlipper.getDisplayedChild() == 0) {
			mViewFlipper.setInAnimation(getApplicationContext(), R.anim.slide_in_right);
			mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.slide_out_left);
		} else {
			mViewFlipper.setInAnimation(getApplicationContext(), R.anim.slide_in_left);
			mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.slide_out_right);
		}
		mViewFlipper.setDisplayedChild(TAB_YAHOO);
		flurryTrackPageViews("Yahoo Matches View", mYahooMatchesAdapter.getCount());
	}

	private void displayTabMFL() {
		mViewFlipper.setInAnimation(getApplicationContext(), R.anim.slide_in_right);
		mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.slide_out_left);
		mViewFlipper.setDisplayedChild(TAB_MFL);
		flurryTrackPageViews("Mfl Matches View", mMflMatchesAdapter.getCount());
	}

	/**
	 * Logs a Flurry event whose "Count" parameter is the number of rows in the tab's adapter,
	 * converted to a string because the parameter map holds strings.
	 */
	private void flurryTrackPageViews(String aEventName, int aCount) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Count", "" + aCount);
		FlurryAgent.logEvent(aEventName, parameters);
	}

	public void toggleMenu() {
		mSlidingMenu.toggle();
	}

	private void bindMenu() {
		mSlidingMenu = new HomeSlidingMenu(this);
		mSlidingMenu.attachToActivity(this, HomeSlidingMenu.SLIDING_CONTENT);
		// The menu fragment fills R.id.menu_frame inside the sliding menu attached just above, so
		// attachToActivity must run first.
		pushFragment(SlideMenuFragment.class, null, R.id.menu_frame);
	}

	/**
	 * Runs only after getCurrentWeek has stored the week and year. On success it loads matches
	 * with the week reset to the stored current week and no completion callback.
	 */
	private void fetchLeagueData() {
		GetLeaguesRequest request = Requests.create(this, GetLeaguesRequest.class);
		send(request, new SimpleResponseListener<LeaguesResponse>(this) {

			@Override
			public void onSuccess(LeaguesResponse aResult) {
				super.onSuccess(aResult);
				fetchMatchData(true, null);
			}

			@Override
			public void onNetworkError(Throwable e) {
				dismissLoadingDialog();
				showErrorToast("Network Error!!!");
			}

			@Override
			public void onServerError(ServerException e) {
				dismissLoadingDialog();
				showErrorToast("Failed to get leagues.");
			}

		});
	}

	/**
	 * Marks all three adapters unloaded, then sends one request per service for the same week and
	 * year. Each listener checks all three loaded flags, so only the last one to finish closes the
	 * dialog. The page-view event here counts the All list before the new data has replaced it.
	 */
	private void fetchMatchData(boolean aResetCurrentWeek, OnFetchMatchesSuccess aOnFetchMatchesSuccess) {
		int seasionYear = LeaguesDataSupport.getSeasionYear(this);
		if (aResetCurrentWeek) {
			mDisplayingWeek = LeaguesDataSupport.getCurrentWeek(this);
		}
		setWeekText(mDisplayingWeek);
		// The completion checks in fetchMatchesOfType expect the clear-and-refill in
		// updateAdapters to mark each adapter loaded again. Without this reset, an adapter loaded
		// for an earlier week would let the check pass too early.
		mAllMatchesAdapter.setLoaded(false);
		mYahooMatchesAdapter.setLoaded(false);
		mMflMatchesAdapter.setLoaded(false);
		fetchMatchesOfType(mDisplayingWeek, seasionYear, GetMatchesRequest.Type.All, aOnFetchMatchesSuccess);
		fetchMatchesOfType(mDisplayingWeek, seasionYear, GetMatchesRequest.Type.YH, aOnFetchMatchesSuccess);
		fetchMatchesOfType(mDisplayingWeek, seasionYear, GetMatchesRequest.Type.MF, aOnFetchMatchesSuccess);
		flurryTrackPageViews("All Matches View", mAllMatchesAdapter.getCount());
	}

	/**
	 * Every outcome, success or failure, refills its adapter (empty on failure) so the three-way
	 * loaded check can still pass. Whichever request finishes last decides what happens. If All
	 * and YH succeed and MF then fails on the network, MF is emptied, the dialog closes, "Network
	 * Error!!!" shows, and neither the callback nor the match-expired reset runs.
	 */
	private void fetchMatchesOfType(int aWeek, int aSeasionYear, final GetMatchesRequest.Type aType,
			final OnFetchMatchesSuccess aOnFetchMatchesSuccess) {
		GetMatchesRequest request = Requests.create(this, GetMatchesRequest.class);
		request.setSeasionYear(String.valueOf(aSeasionYear));
		request.setWeekNumber(String.valueOf(aWeek));
		request.setServiceID(aType);
		send(request, new SimpleResponseListener<MatchesResponse>(this) {

			@Override
			public void onSuccess(MatchesResponse aResult) {
				updateAdapters(aType, aResult.getData().getMatches());
				if (mAllMatchesAdapter.isLoaded() && mYahooMatchesAdapter.isLoaded() && mMflMatchesAdapter.isLoaded()) {
					dismissLoadingDialog();
					mLoadingWeek = false;
					// This runs whenever the last request to finish succeeds, even if an earlier
					// one failed and its tab was emptied.
					if (aOnFetchMatchesSuccess != null) {
						aOnFetchMatchesSuccess.onSuccess();
					}
					// The only place that clears the match-expired flag, so onActivityResult
					// reloads after a partly failed load.
					LeaguesDataSupport.setMatchExpired(getApplicationContext(), false);
				}
			}

			// Clearing before addAll replaces the list rather than appending, so switching weeks
			// never mixes two weeks' matches.
			private void updateAdapters(final GetMatchesRequest.Type aType, List<Match> aMatches) {
				switch (aType) {
				case All:
					mAllMatchesAdapter.clear();
					mAllMatchesAdapter.addAll(aMatches);
					break;

				case YH:
					mYahooMatchesAdapter.clear();
					mYahooMatchesAdapter.addAll(aMatches);
					break;

				case MF:
					mMflMatchesAdapter.clear();
					mMflMatchesAdapter.addAll(aMatches);
					break;

				default:
					break;
				}
			}

			@Override
			public void onNetworkError(Throwable e) {
				updateAdapters(aType, new ArrayList<Match>());
				if (mAllMatchesAdapter.isLoaded() && mYahooMatchesAdapter.isLoaded() && mMflMatchesAdapter.isLoaded()) {
					dismissLoadingDialog();
					mLoadingWeek = false;
					showErrorToast("Network Error!!!");
				}
			}

			@Override
			public void onServerError(ServerException e) {
				updateAdapters(aType, new ArrayList<Match>());
				if (mAllMatchesAdapter.isLoaded() && mYahooMatchesAdapter.isLoaded() && mMflMatchesAdapter.isLoaded()) {
					dismissLoadingDialog();
					mLoadingWeek = false;
					showErrorToast("Failed to get matches.");
				}
			}

			@Override
			public void onLicenseError(Throwable e) {
				updateAdapters(aType, new ArrayList<Match>());
				if (mAllMatchesAdapter.isLoaded() && mYahooMatchesAdapter.isLoaded() && mMflMatchesAdapter.isLoaded()) {
					dismissLoadingDialog();
					mLoadingWeek = false;
					showErrorToast(e.getMessage());
				}
			}
		});
	}

	/**
	 * Adds an ordinal suffix for the week label: 1 gives "1st", 2 gives "2nd", 3 gives "3rd", and
	 * every other value gets "th". Within the 1 to 17 week range, 11, 12 and 13 also correctly
	 * become "11th", "12th" and "13th".
	 */
	public void setWeekText(int aCurrentWeek) {
		String text = "%d%s";
		if (aCurrentWeek == 1) {
			text = String.format(text, aCurrentWeek, "st");
		} else if (aCurrentWeek == 2) {
			text = String.format(text, aCurrentWeek, "nd");
		} else if (aCurrentWeek == 3) {
			text = String.format(text, aCurrentWeek, "rd");
		} else {
			text = String.format(text, aCurrentWeek, "th");
		}
		mWeekText.setText(text);
	}

	@Override
	public void onClick(View aView) {
		switch (aView.getId()) {
		case R.id.btnMenu:
			mSlidingMenu.toggle();
			break;
		case R.id.btnNews:
			startActivity(new Intent(this, NewsActivity.class));
			break;
		case R.id.tvListAllEmpty:
		case R.id.tvListYahooEmpty:
		case R.id.tvListMflEmpty:
			// Request code 3 is one of the codes onActivityResult answers by reloading when league
			// or match data is marked expired.
			startActivityForResult(new Intent(this, AddNewLeagueActivity.class), 3);
			break;
		case R.id.btnNext:
			// Ignored while a load is pending or at the 17th week. The week is changed before
			// fetchMatchData(false, null) so the fetch uses it; for example, 16 becomes 17 and a
			// further press does nothing.
			if (!mLoadingWeek && mDisplayingWeek < 17) {
				mLoadingWeek = true;
				mDisplayingWeek++;
				showLoadingDialog("Loading...");
				fetchMatchData(false, null);
			}
			break;
		case R.id.btnPrevious:
			// Mirror of btnNext with a lower bound of 1: from week 2 a press loads week 1, and
			// from week 1 it does nothing.
			if (!mLoadingWeek && mDisplayingWeek > 1) {
				mLoadingWeek = true;
				mDisplayingWeek--;
				showLoadingDialog("Loading...");
				fetchMatchData(false, null);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Draws the bitmap on a rounded grey frame and saves it for sharing.
	 *
	 * @param aBitmap the image to frame
	 * @return the path of the saved file, or null on failure
	 */
	private String createSharePhoto(Bitmap aBitmap) {
		// The framed bitmap is 10 pixels larger in each dimension, and the source is drawn at
		// offset 5, leaving a 5-pixel grey rounded border on every side. For example, a 100x40
		// source gives a 110x50 file.
		File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		try {
			Bitmap bmp = Bitmap.createBitmap(aBitmap.getWidth() + 10, aBitmap.getHeight() + 10,
					Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();

			Canvas canvas = new Canvas(bmp);
			paint.setColor(Color.parseColor("#b4b4b4"));
			canvas.drawRoundRect(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()), 5, 5, paint);
			paint.reset();
			canvas.drawBitmap(aBitmap, 5, 5, paint);

			FileOutputStream out = new FileOutputStream(file);
			// Bitmap.compress ignores the quality argument for PNG output, so 90 has no effect
			// here.
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			// Only the framed copy is recycled; aBitmap belongs to the caller, who destroys it
			// after this returns.
			bmp.recycle();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while drawing or writing returns null; the share click handler tests for
			// this with TextUtils.isEmpty and only logs it.
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * Matches Adapter which includes details and lineup.
	 */
	private class MatchesAdapter extends DashboardListItemAdapter {
		/**
		 * Formats a kickoff time as weekday, hour, minute and AM/PM, such as "Sun 1:00 PM", in the
		 * default locale.
		 */
		private SimpleDateFormat mRealTimeFormat = new SimpleDateFormat("EEE h:mm a");
		/**
		 * Shared by every lineup panel; each panel's tag holds the PlayerScores it shows. The news
		 * dialog opens only when news is non-null and not "NONE", so tapping an empty slot or a
		 * player with no news does nothing.
		 */
		private View.OnClickListener mOnPlayerViewClick = new View.OnClickListener() {

			@Override
			public void onClick(View aView) {
				PlayerScores players = (PlayerScores) aView.getTag();
				if (players.getNews() != null && !"NONE".equals(players.getNews())) {
					loadAndShowPlayerDetail(players.getPlayerId(), players);
				}
			}
		};

		protected MatchesAdapter(Context aContext) {
			super(aContext, R.layout.adapter_dashboard_item, R.id.pnlDashboardItemTop, R.id.pnlDashboardItemBottm);
		}

		@Override
		public Object getContentData(final int position, final TitleViewOnClickListener aListener) {
			final Match match = getItem(position);
			if (mMatchDetailMap.get(match.getId()) == null) {
				if (!mLoadingWeek) {
					mLoadingWeek = true;
					showLoadingDialog(getString(R.string.loading));
					loadMatchDetail(match.getId(), true, new OnLoadMatchSuccess() {

						@Override
						public void onLoadMatchSuccess(Match match) {
							aListener.processClick();
							scrollToItem(position);
						}
					});
				}
				return null;
			} else {
				return mMatchDetailMap.get(match.getId());
			}
		}

		@Override
		public View getTitleView(final int index, View aConvertView, ViewGroup aParent) {
			Match match = getItem(index);

			MatchHolder holder;
			// Standard view-holder reuse: views are looked up once per inflated row and kept in a
			// MatchHolder in the view's tag, so recycled rows skip findViewById.
			if (aConvertView == null) {
				aConvertView = getLayoutInflater().inflate(R.layout.view_dashboard_item_top, null);
				holder = new MatchHolder();
				holder.score1Text = (TextView) aConvertView.findViewById(R.id.tvScore1);
				holder.score2Text = (TextView) aConvertView.findViewById(R.id.tvScore2);
				holder.team1Text = (TextView) aConvertView.findViewById(R.id.tvTeam1);
				holder.team2Text = (TextView) aConvertView.findViewById(R.id.tvTeam2);
				holder.manager1Text = (TextView) aConvertView.findViewById(R.id.tvManager1);
				holder.manager2Text = (TextView) aConvertView.findViewById(R.id.tvManager2);
				holder.team1Logo = (ImageView) aConvertView.findViewById(R.id.ivTeam1Logo);
				holder.team2Logo = (ImageView) aConvertView.findViewById(R.id.ivTeam2Logo);
				aConvertView.setTag(holder);
			} else {
				holder = (MatchHolder) aConvertView.getTag();
			}

			holder.score1Text.setText(match.getScore1());
			holder.score2Text.setText(match.getScore2());
			holder.team1Text.setText(match.getTeamName1());
			holder.team2Text.setText(match.getTeamName2());
			// Shows the manager name followed by the WLT value in parentheses, such as
			// "Name(value)".
			holder.manager1Text.setText(String.format("%s(%s)", match.getManager1(), match.getWLT1()));
			holder.manager2Text.setText(String.format("%s(%s)", match.getManager2(), match.getWLT2()));
			loadImageCircle(holder.team1Logo, match.getImage1());
			loadImageCircle(holder.team2Logo, match.getImage2());
			return aConvertView;
		}

		@Override
		public View getContentView(final int aPosition, View aConvertView, ViewGroup aParent, final View aTitleView) {
			// May be null while the detail is not yet loaded; then only the share button is wired
			// and the lineup container stays empty.
			Match content = mMatchDetailMap.get(getItem(aPosition).getId());
			Match match = getItem(aPosition);

			if (aConvertView == null) {
				aConvertView = getLayoutInflater().inflate(R.layout.view_dashboard_item_bottom, null);
			}

			LinearLayout lineUpContainer = (LinearLayout) aConvertView.findViewById(R.id.pnlLineUpContainer);
			// Recycled content views keep lineup rows from their previous match, so the container
			// is emptied on every bind.
			lineUpContainer.removeAllViews();
			View shareButton = aConvertView.findViewById(R.id.btnShare);
			shareButton.setTag(getItem(aPosition));
			TouchDelegateUtil.expandTouchArea(shareButton, 10);
			shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View aView) {
					// The title row is captured through its drawing cache. The cache is destroyed
					// only after createSharePhoto has written the framed copy to disk, because
					// that copy is drawn from the cache bitmap.
					aTitleView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
					aTitleView.setDrawingCacheEnabled(true);
					aTitleView.buildDrawingCache();
					String filePath = createSharePhoto(aTitleView.getDrawingCache());
					aTitleView.destroyDrawingCache();
					if (TextUtils.isEmpty(filePath)) {
						Log.e(TAG, "error in create sharing photo");
					} else {
						Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
						intent.putExtra("file", filePath);
						startActivity(intent);
					}
				}
			});

			// Both lineups are paired by index up to the size of the first list, so each row shows
			// one player from each team at the same slot; the second list needs at least as many
			// entries as the first.
			if (content != null && content.getPlayerScores1() != null && content.getPlayerScores2() != null) {
				for (int i = 0; i < content.getPlayerScores1().size(); i++) {
					PlayerScores players1 = content.getPlayerScores1().get(i);
					PlayerScores players2 = content.getPlayerScores2().get(i);
					View lineUpView = getLayoutInflater().inflate(R.layout.view_line_up_item, null);

					TextView player1Text = (TextView) lineUpView.findViewById(R.id.tvPlayerName1);
					TextView player2Text = (TextView) lineUpView.findViewById(R.id.tvPlayerName2);
					TextView position1Text = (TextView) lineUpView.findViewById(R.id.tvPlayerPosition1);
					TextView position2Text = (TextView) lineUpView.findViewById(R.id.tvPlayerPosition2);
					TextView time1Text = (TextView) lineUpView.findViewById(R.id.tvPlayerTime1);
					TextView time2Text = (TextView) lineUpView.findViewById(R.id.tvPlayerTime2);
					TextView score1Text = (TextView) lineUpView.findViewById(R.id.tvPlayerScore1);
					TextView score2Text = (TextView) lineUpView.findViewById(R.id.tvPlayerScore2);
					ImageView note1Image = (ImageView) lineUpView.findViewById(R.id.ivNoteImage1);
					ImageView note2Image = (ImageView) lineUpView.findViewById(R.id.ivNoteImage2);
					TextView empty1Text = (TextView) lineUpView.findViewById(R.id.tvEmpty1);
					TextView empty2Text = (TextView) lineUpView.findViewById(R.id.tvEmpty2);
					TextView injured1Text = (TextView) lineUpView.findViewById(R.id.tvInjured1);
					TextView injured2Text = (TextView) lineUpView.findViewById(R.id.tvInjured2);

					TextView positionText = (TextView) lineUpView.findViewById(R.id.tvPosition);
					positionText.setText(players1.getPosition());

					View panel1View = lineUpView.findViewById(R.id.pnlPlayer1);
					panel1View.setOnClickListener(mOnPlayerViewClick);
					View panel2View = lineUpView.findViewById(R.id.pnlPlayer2);
					panel2View.setOnClickListener(mOnPlayerViewClick);

					// The detail can list the teams in the opposite order to the summary row.
					// Comparing team names keeps each player on the same side as their team in the
					// title row; if the summary's first team is the detail's second, players2
					// fills the left panel and its tag.
					if (match.getTeamName1().equals(content.getTeamName1())) {
						fillPlayerInfoPanel(players1, player1Text, position1Text, time1Text, score1Text, note1Image,
								empty1Text, injured1Text);
						fillPlayerInfoPanel(players2, player2Text, position2Text, time2Text, score2Text, note2Image,
								empty2Text, injured2Text);

						panel1View.setTag(players1);
						panel2View.setTag(players2);
					} else {
						fillPlayerInfoPanel(players2, player1Text, position1Text, time1Text, score1Text, note1Image,
								empty1Text, injured1Text);
						fillPlayerInfoPanel(players1, player2Text, position2Text, time2Text, score2Text, note2Image,
								empty2Text, injured2Text);

						panel1View.setTag(players2);
						panel2View.setTag(players1);
					}
					lineUpContainer.addView(lineUpView);
				}
			}
			return aConvertView;
		}

		/**
		 * A player with an empty key is treated as an empty roster slot: only the empty-slot text
		 * is shown. Otherwise every field is filled, and visibility is set on every call because
		 * lineup rows can come from earlier binds.
		 */
		private void fillPlayerInfoPanel(PlayerScores aPlayerScores, TextView aPlayerText, TextView aPositionText,
				TextView aTimeText, TextView aScoreText, ImageView aNoteImage, TextView aEmptyText,
				TextView aInjuredText) {
			aPlayerText.setText(aPlayerScores.getPlayerName());

			if (TextUtils.isEmpty(aPlayerScores.getPlayerKey())) {
				aPlayerText.setVisibility(View.INVISIBLE);
				aPositionText.setVisibility(View.INVISIBLE);
				aTimeText.setVisibility(View.INVISIBLE);
				aScoreText.setVisibility(View.INVISIBLE);
				aNoteImage.setVisibility(View.INVISIBLE);
				aEmptyText.setVisibility(View.VISIBLE);
				aInjuredText.setVisibility(View.INVISIBLE);
			} else {
				aEmptyText.setVisibility(View.INVISIBLE);
				aPlayerText.setVisibility(View.VISIBLE);
				// The note icon starts hidden and is shown only for "NEW", with the star, or
				// "OLD"; any other news value, including "NONE", leaves it hidden.
				aNoteImage.setVisibility(View.GONE);
				aPositionText.setVisibility(View.VISIBLE);
				aInjuredText.setVisibility(View.INVISIBLE);
				if (aPlayerScores.getNews() != null) {
					if ("NEW".equals(aPlayerScores.getNews())) {
						aNoteImage.setVisibility(View.VISIBLE);
						aNoteImage.setImageResource(R.drawable.ic_note_star);
					} else if ("OLD".equals(aPlayerScores.getNews())) {
						aNoteImage.setVisibility(View.VISIBLE);
						aNoteImage.setImageResource(R.drawable.ic_note);
					}
				}
				// A non-empty injured field is the condition, but the label shows the separate
				// injured code.
				if (!TextUtils.isEmpty(aPlayerScores.getInjured())) {
					aInjuredText.setVisibility(View.VISIBLE);
					aInjuredText.setText(aPlayerScores.getInjuredCode());
				}
				aPositionText.setText(String.format("(%s-%s)", aPlayerScores.getRealTeamAbbr(),
						aPlayerScores.getPosition()));

				aTimeText.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(aPlayerScores.getRealMatch())
						&& !TextUtils.isEmpty(aPlayerScores.getRealMatchTime())) {

					// Shows the kickoff time and the other team in the real game. The opponent is
					// picked with contains, not equals: for "AAA vs BBB" with abbreviation "AAA",
					// the first part matches, so the text becomes "Sun 1:00 PM vs. BBB".
					String time = mRealTimeFormat.format(DateUtils.getDate(aPlayerScores.getRealMatchTime()));
					String[] split = aPlayerScores.getRealMatch().split(" vs ");
					// Show the opponent of the player's real team
					aTimeText.setText(String.format("%s vs. %s", time,
							split[0].contains(aPlayerScores.getRealTeamAbbr()) ? split[1] : split[0]));
				} else {
					// Blanked explicitly because this text view is made visible above even when
					// there is no game information.
					aTimeText.setText("");
				}

				aScoreText.setVisibility(View.VISIBLE);
				aScoreText.setText(String.valueOf(aPlayerScores.getScore()));
			}
		}
	}
	
	/**
	 * Caches the title row's child views; it is stored in the inflated view's tag by getTitleView.
	 */
	private static class MatchHolder {
		public TextView score1Text;
		public TextView score2Text;
		public TextView manager1Text;
		public TextView team1Text;
		public TextView manager2Text;
		public TextView team2Text;
		public ImageView team1Logo;
		public ImageView team2Logo;
	}

	/**
	 * Selects the row in the list of the visible tab. The 200 ms delay lets the list finish laying
	 * out after an expansion or a data change, so the selection lands on the updated row.
	 */
	private void scrollToItem(final int aPosition) {
		switch (mViewFlipper.getDisplayedChild()) {
		case TAB_ALL:
			mListViewAll.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListViewAll.setSelection(aPosition);
				}
			}, 200);
			break;

		case TAB_YAHOO:
			mListViewYahoo.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListViewYahoo.setSelection(aPosition);
				}
			}, 200);
			break;

		case TAB_MFL:
			mListViewMfl.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListViewMfl.setSelection(aPosition);
				}
			}, 200);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 3 reload through loadData when either data set is marked expired. Code 2
		// reloads only when the result is OK and the extra EXTRA_RELOAD_DATA is true.
		switch (requestCode) {
		case 1:
		case 3:
			if (LeaguesDataSupport.isLeagueExpired(this) || LeaguesDataSupport.isMatchExpired(this)) {
				loadData();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				boolean reloadedData = data.getBooleanExtra("EXTRA_RELOAD_DATA", false);
				if (reloadedData) {
					loadData();
				}
			}

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open sliding menu first, and only leaves the screen when the menu is
		// already closed.
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.toggle();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Callback used by loadMatchDetail after the detail is stored in mMatchDetailMap.
	 */
	private interface OnLoadMatchSuccess {
		void onLoadMatchSuccess(Match match);
	}

	/**
	 * Called by fetchMatchesOfType only when the last of the three match requests succeeds.
	 */
	private interface OnFetchMatchesSuccess {
		void onSuccess();
	}

	/**
	 * Looks up the match only in the visible tab's adapter. A result of -1 means that list does
	 * not hold it, and the method returns without expanding or scrolling; otherwise the row is
	 * added through addVisiblePosition, redrawn and scrolled to.
	 */
	private void showMatchWithId(String aMatchId) {
		int itemPosition = -1;
		switch (mViewFlipper.getDisplayedChild()) {
		case TAB_ALL:
			itemPosition = mAllMatchesAdapter.getItemPosition(aMatchId);
			if (itemPosition != -1) {
				mAllMatchesAdapter.addVisiblePosition(itemPosition);
				mAllMatchesAdapter.notifyDataSetChanged();
			} else {
				return;
			}
			break;
		case TAB_YAHOO:
			itemPosition = mYahooMatchesAdapter.getItemPosition(aMatchId);
			if (itemPosition != -1) {
				mYahooMatchesAdapter.addVisiblePosition(itemPosition);
				mYahooMatchesAdapter.notifyDataSetChanged();
			} else {
				return;
			}
			break;
		case TAB_MFL:
			itemPosition = mMflMatchesAdapter.getItemPosition(aMatchId);
			if (itemPosition != -1) {
				mMflMatchesAdapter.addVisiblePosition(itemPosition);
				mMflMatchesAdapter.notifyDataSetChanged();
			} else {
				return;
			}
			break;

		default:
			break;
		}
		scrollToItem(itemPosition);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		checkIntentFromNotification(intent);
	}

	/**
	 * Returns true only for an intent carrying a message with a non-empty type id, and returns
	 * before any request completes. In that case it closes the menu, marks matches expired, loads
	 * leagues, then loads matches for the current week, then handles the message.
	 */
	private boolean checkIntentFromNotification(Intent intent) {
		Serializable object = intent.getSerializableExtra("extra.message");
		if (object != null) {
			final Message message = (Message) object;
			String type = message.getTypeId();
			if (!TextUtils.isEmpty(type)) {
				if (mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.toggle(false);
				}
				showLoadingDialog(getString(R.string.loading));
				LeaguesDataSupport.setMatchExpired(this, true);
				GetLeaguesRequest request = Requests.create(this, GetLeaguesRequest.class);
				send(request, new SimpleResponseListener<LeaguesResponse>(this) {

					@Override
					public void onSuccess(LeaguesResponse aResult) {
						loadMatchesAndProcessNotification(message, aResult);
					}

					@Override
					public void onNetworkError(Throwable e) {
						dismissLoadingDialog();
						showErrorToast("Network Error!!!");
					}

					@Override
					public void onServerError(ServerException e) {
						dismissLoadingDialog();
						showErrorToast("Failed to get leagues.");
					}

				});
				return true;
			}
		}
		return false;
	}

	/**
	 * The leagues response is received but not used; only the message is passed on, once all three
	 * tabs are loaded.
	 */
	private void loadMatchesAndProcessNotification(final Message message, LeaguesResponse aResult) {
		fetchMatchData(true, new OnFetchMatchesSuccess() {

			@Override
			public void onSuccess() {
				notificationProcess(message);
			}

		});
	}

	/**
	 * An injury push parses the player id and opens that player's news; a non-numeric id only
	 * closes the dialog and logs. A score push loads the match detail and then expands and scrolls
	 * to the match in the visible tab.
	 */
	private void notificationProcess(Message message) {
		String notificationType = message.getTypeId();
		if (PushExtra.isPlayerInjury(notificationType)) {
			String playerIdStr = message.getPlayerId();
			try {
				int playerId = Integer.parseInt(playerIdStr);
				// Passing null makes loadAndShowPlayerDetail use the player scores from the news
				// response, because no lineup entry is at hand.
				loadAndShowPlayerDetail(playerId, null);
			} catch (NumberFormatException e) {
				dismissLoadingDialog();
				Log.e(TAG, "Failed to load player injury", e);
			}
		} else if (PushExtra.isPlayerScore(notificationType)) {
			String matchId = message.getMatchId();
			loadMatchDetail(matchId, true, new OnLoadMatchSuccess() {

				@Override
				public void onLoadMatchSuccess(Match match) {
					showMatchWithId(match.getId());
				}
			});
		}
	}

	/**
	 * aEndsLoading is false for a score push's reload, which must leave alone the loading dialog
	 * and flag of a week or row load still pending.
	 */
	private void loadMatchDetail(final String matchId, final boolean aEndsLoading, final OnLoadMatchSuccess onSuccess) {
		GetMatchDetailRequest request = Requests.create(this, GetMatchDetailRequest.class);
		request.setMatchId(matchId);
		getCache(request, new SimpleResponseListener<MatchDetailResponse>(this) {

			@Override
			public void onBeforeResult() {
				if (aEndsLoading) {
					dismissLoadingDialog();
					mLoadingWeek = false;
				}
			}

			@Override
			public void onSuccess(MatchDetailResponse aResult) {
				super.onSuccess(aResult);

				// Stored before the callback runs, because the callbacks re-run the row click and
				// getContentData must then find the detail in the map; otherwise it would start
				// another load.
				mMatchDetailMap.put(matchId, aResult.getMatch());
				onSuccess.onLoadMatchSuccess(aResult.getMatch());
				FlurryAgent.logEvent("Match Detail View");
			}

			@Override
			public void onServerError(ServerException e) {
				showErrorToast("Failed to load match details");
			}

			@Override
			public void onNetworkError(Throwable e) {
				showErrorToast("Network Error!!!");
			}

		});
	}

	private void loadAndShowPlayerDetail(int aPlayerId, final PlayerScores aPlayerScores) {
		// Dismissing first replaces any loading dialog that is still open, such as the one left by
		// the notification path.
		dismissLoadingDialog();
		showLoadingDialog(getString(R.string.loading));
		GetPlayerNewsRequest request = Requests.create(getApplicationContext(), GetPlayerNewsRequest.class);
		request.setPlayerId(aPlayerId);
		getCache(request, new SimpleResponseListener<PlayerNewsResponse>(this) {

			@Override
			public void onBeforeResult() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(PlayerNewsResponse aResult) {
				super.onSuccess(aResult);
				// A lineup entry passed by the caller wins over the player scores in the response;
				// it is null only on the injury push path.
				PlayerNewsDialogFragment dialog = PlayerNewsDialogFragment.newInstance(aResult.getData().getNews(),
						aResult.getData().getInjury(),
						aPlayerScores == null ? aResult.getData().getPlayerScores() : aPlayerScores);
				dialog.show(getFragmentManager(), null);
			}

			@Override
			public void onServerError(ServerException e) {
				showErrorToast("Failed to load player details");
			}

			@Override
			public void onNetworkError(Throwable e) {
				showErrorToast("Network Error!!!");
			}

		});
	}
}
