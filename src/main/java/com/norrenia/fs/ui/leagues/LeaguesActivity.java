/*
 * Shows the user's leagues in a drag-sort list, with an edit mode for reordering and deleting, and
 * saves both kinds of change in one request. getLeagueData fills mLeagues, which the adapter reads
 * directly. drop and the long-click delete change mLeagues, set mNeedToSave, and record removed
 * ids in mDeletedList. In edit mode, Done or back calls saveAfterEdit only when something changed,
 * and a successful save clears that pending state and leaves edit mode. Returning from
 * AddNewLeagueActivity refetches the list when the shared league-expired flag was set there.
 */
package com.norrenia.fs.ui.leagues;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.norrenia.fs.R;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.ServerException;
import com.norrenia.fs.api.pojo.League;
import com.norrenia.fs.api.request.leagues.GetLeaguesRequest;
import com.norrenia.fs.api.request.leagues.SaveLeaguesOrderRequest;
import com.norrenia.fs.api.response.leagues.LeaguesResponse;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.SimpleResponseListener;
import com.norrenia.fs.ui.home.LeaguesDataSupport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaguesActivity extends BaseActivity implements View.OnClickListener, DragSortListView.DropListener {

	/**
	 * The adapter keeps no copy, so this list is exactly what is shown, and every change to it
	 * must be followed by notifyDataSetChanged.
	 */
	private ArrayList<League> mLeagues = new ArrayList<League>();
	/**
	 * Ids removed since the last save; they are sent with order 0 and cleared only after a
	 * successful save.
	 */
	private ArrayList<String> mDeletedList = new ArrayList<String>();
	/**
	 * Set after any drop or delete; decides whether Done sends a request or just leaves edit mode.
	 */
	private boolean mNeedToSave = false;	

	private DragSortController mDragSortController;
	private DragSortListView mListView;
	private LeagueAdapter mAdapter;
	private View mEditHeader;
	private View mNormalHeader;
	
	/**
	 * Capacity counts entries, because sizeOf is not overridden; the cache is emptied in
	 * onDestroy.
	 */
	private LruCache<String, Bitmap> mBitmapCache = new LruCache<String, Bitmap>(20);
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leagues);

		bindViews();
		getLeagueData();
	}

	private void bindViews() {
		mEditHeader = findViewById(R.id.pnlLeagueEditHeader);
		mNormalHeader = findViewById(R.id.pnlLeagueHeader);
		findViewById(R.id.btnAddLeague).setOnClickListener(this);
		findViewById(R.id.btnEditLeague).setOnClickListener(this);
		findViewById(R.id.btnDone).setOnClickListener(this);

		mListView = (DragSortListView) findViewById(R.id.listView);
		// The controller serves as both touch listener and float view manager; dragging starts
		// from the btnDrag handle, which the adapter only shows in edit mode.
		mDragSortController = new DragSortController(mListView);
		mDragSortController.setDragHandleId(R.id.btnDrag);
		mDragSortController.setSortEnabled(true);
		mDragSortController.setSwipeEnabled(true);
		mDragSortController.setDragInitMode(0);
		mDragSortController.setBackgroundColor(Color.GRAY);
		mListView.setOnTouchListener(mDragSortController);
		mListView.setFloatViewManager(mDragSortController);
		mListView.setDragScrollStart(0.33f);
		mListView.setFloatAlpha(0.9f);
		mListView.setDropListener(this);
		mAdapter = new LeagueAdapter();
		mListView.setAdapter(mAdapter);	
		
		// bindViews runs before the fetch, so mLeagues is still empty here on creation and Edit
		// starts disabled; bindData sets it again once data arrives.
		if (mLeagues.size() == 0) {
			findViewById(R.id.btnEditLeague).setEnabled(false);
		} else {
			findViewById(R.id.btnEditLeague).setEnabled(true);
		}
	}
	
	private void getLeagueData() {
		// The flag is cleared before fetching, so onActivityResult only refetches if
		// AddNewLeagueActivity sets it again.
		LeaguesDataSupport.setLeagueExpired(this, false);
		showLoadingDialog(getString(R.string.loading));
		GetLeaguesRequest request = Requests.create(this, GetLeaguesRequest.class);
		send(request, new SimpleResponseListener<LeaguesResponse>(this) {

			@Override
			public void onBeforeResult() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(LeaguesResponse result) {
				// The list is cleared only on success, so a failed refetch leaves the previous
				// list on screen.
				mLeagues.clear();
				bindData(result);
			}

			@Override
			public void onNetworkError(Throwable e) {
				showErrorToast("Network Error!!!");
			}
			
			@Override
			public void onServerError(ServerException error) {
				showErrorToast("Failed to get leagues.");
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
	}

	private void bindData(LeaguesResponse response) {
		mLeagues.addAll(response.getLeagues());
		mAdapter.notifyDataSetChanged();
		
		if (mLeagues.size() == 0) {
			findViewById(R.id.btnEditLeague).setEnabled(false);
		} else {
			findViewById(R.id.btnEditLeague).setEnabled(true);
		}
	}	
	
	/**
	 * This listener is attached only while in edit mode; confirming the dialog records the id for
	 * the save request and removes the league locally.
	 */
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final String leagueId = mLeagues.get(position).getId();
			AlertDialog.Builder b = new AlertDialog.Builder(LeaguesActivity.this);
			b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mDeletedList.add(leagueId);
					// The loop stops right after the first match; removing from the list and then
					// continuing the for-each would throw ConcurrentModificationException.
					for (League l : mLeagues) {
						if (l.getId().equals(leagueId)) {
							mLeagues.remove(l);
							mNeedToSave = true;
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
					
					// Edit is disabled once the last league is deleted; nothing here re-enables it
					// until bindData runs again.
					if (mLeagues.size() == 0) {
						findViewById(R.id.btnEditLeague).setEnabled(false);
					}
				}
			});
			b.setNegativeButton(getString(R.string.cancel), null);
			b.setMessage(getString(R.string.delete_message));
			b.setTitle("Delete League");
			b.create().show();
			return false;
		}
	};	

	/**
	 * The normal header slides left by its own width while the edit header slides in from the
	 * right, both over 300 ms. The edit header becomes visible when the animation starts, and the
	 * normal header is hidden when it ends.
	 */
	private void openEditMode() {
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);
		showInfoToast(getString(R.string.edit_more_instructor), R.id.pnlContent);
		mAdapter.setEditMode(true);
		mListView.setDragEnabled(true);
		
		// Widths are read at call time, so layout must already have happened; with a width of 400
		// the normal header moves from x=0 to x=-400.
		ObjectAnimator slideLeft = ObjectAnimator.ofFloat(mNormalHeader, "x", 0, -mNormalHeader.getWidth());
		ObjectAnimator slideRight = ObjectAnimator.ofFloat(mEditHeader, "x", mEditHeader.getWidth(), 0);		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(slideLeft, slideRight);
		animatorSet.setDuration(300);
		animatorSet.addListener(new AnimatorListenerAdapter() {			
			@Override
			public void onAnimationStart(Animator animation) {
				mEditHeader.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mNormalHeader.setVisibility(View.INVISIBLE);
			}
			
		});
		animatorSet.start();		
	}

	/**
	 * Mirrors openEditMode: it drops the long-click delete, hides the drag handles and slides the
	 * headers back.
	 */
	private void closeEditMode() {
		clearAllToast();
		mListView.setOnItemLongClickListener(null);
		mAdapter.setEditMode(false);
		mListView.setDragEnabled(false);		
		
		ObjectAnimator slideLeft = ObjectAnimator.ofFloat(mNormalHeader, "x", -mNormalHeader.getWidth(), 0);
		ObjectAnimator slideRight = ObjectAnimator.ofFloat(mEditHeader, "x", 0, mEditHeader.getWidth());		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(slideLeft, slideRight);
		animatorSet.setDuration(300);
		animatorSet.addListener(new AnimatorListenerAdapter() {			
			@Override
			public void onAnimationStart(Animator animation) {
				mNormalHeader.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mEditHeader.setVisibility(View.INVISIBLE);
			}
			
		});
		animatorSet.start();		
	}

	/**
	 * Builds one JSON array in which each remaining league gets its leagueID and 1-based position,
	 * and each deleted id gets deletedID with order 0. For example, leagues [7, 9] with 12 deleted
	 * give {leagueID:7, order:1}, {leagueID:9, order:2}, {deletedID:12, order:0}.
	 */
	private void saveAfterEdit() {
		showLoadingDialog(getString(R.string.saving));
		JSONArray orderList = new JSONArray();
		
		for (League l : mLeagues) {
			JSONObject json = new JSONObject();
			try {
				// Ids must parse as integers; a NumberFormatException is not caught by the
				// JSONException handler.
				json.put("leagueID", Integer.parseInt(l.getId()));
				// indexOf returns the position of the first equal element, so for distinct leagues
				// this is the loop position plus one.
				json.put("order", mLeagues.indexOf(l) + 1);
				orderList.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
		for (String id : mDeletedList) {
			JSONObject json = new JSONObject();
			try {
				json.put("deletedID", Integer.parseInt(id));
				json.put("order", 0);
				orderList.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}				
		}
		
		SaveLeaguesOrderRequest request = Requests.create(this, SaveLeaguesOrderRequest.class);
		request.setOrderList(orderList.toString());
		send(request, new SimpleResponseListener<com.norrenia.fs.api.response.base.Response>(this) {

			@Override
			public void onBeforeResult() {
				super.onBeforeResult();
				dismissLoadingDialog();
			}
			
			@Override
			public void onSuccess(com.norrenia.fs.api.response.base.Response result) {
				// Pending state resets only on success; after an error, edit mode stays open with
				// the changes kept, so pressing Done again retries.
				mNeedToSave = false;
				mDeletedList.clear();
				closeEditMode();
				LeaguesDataSupport.setMatchExpired(getApplicationContext(), true);
			}

			@Override
			public void onNetworkError(Throwable e) {
				showErrorToast("Network Error!!!");
			}

			@Override
			public void onServerError(ServerException error) {
				showErrorToast("Failed to update leagues.");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDone:
			if (mNeedToSave) {
				saveAfterEdit();	
			} else {
				closeEditMode();
			}
			break;
		case R.id.btnAddLeague:
			Intent i = new Intent(this, AddNewLeagueActivity.class);
			// Request code 0 is the value onActivityResult checks for.
			startActivityForResult(i, 0);
			break;
		case R.id.btnEditLeague:
			openEditMode();			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored; the refetch depends only on the shared flag that
		// AddNewLeagueActivity's import callbacks set.
		if (requestCode == 0 && LeaguesDataSupport.isLeagueExpired(this)) {
			LeaguesDataSupport.setMatchExpired(getApplicationContext(), true);
			getLeagueData();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBitmapCache.evictAll();
	}	

	/**
	 * Positions are list indices supplied by DragSortListView. For example, moving from 0 to 2 in
	 * [A, B, C] removes A to give [B, C], then inserts it at 2 to give [B, C, A].
	 */
	@Override
	public void drop(int from, int to) {
		mNeedToSave = true;
		League item = mAdapter.getItem(from);
		mLeagues.remove(item);
		mLeagues.add(to, item);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		// In edit mode, back goes through Done, so pending changes are saved, or edit mode is
		// closed, instead of leaving the screen.
		if (mAdapter.mEditMode) {
			findViewById(R.id.btnDone).performClick();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Reads the enclosing activity's mLeagues directly; mEditMode only controls whether each row
	 * shows its drag handle.
	 */
	private class LeagueAdapter extends BaseAdapter {

		private boolean mEditMode = false;
		
		public void setEditMode(boolean isEditMode) {
			mEditMode = isEditMode;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mLeagues.size();
		}

		@Override
		public League getItem(int position) {
			return mLeagues.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change whenever rows are reordered or
			// deleted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflated rows keep their ViewHolder in the view tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_league, null);
				holder = new ViewHolder();
				holder.dragIcon = (ImageView) convertView.findViewById(R.id.btnDrag);
				holder.leagueName = (TextView) convertView.findViewById(R.id.tvName);
				holder.leagueDescription = (TextView) convertView.findViewById(R.id.tvDescription);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			League league = getItem(position);
			
			// Visibility is set in both branches because recycled rows may carry the state from
			// the previous mode.
			if (mEditMode) {
				holder.dragIcon.setVisibility(View.VISIBLE);
			} else {
				holder.dragIcon.setVisibility(View.GONE);
			}
			holder.leagueName.setText(league.getName());
			// An empty or null description hides its line, so the row shrinks to the name alone.
			if (TextUtils.isEmpty(league.getDescription())) {
				holder.leagueDescription.setVisibility(View.GONE);
			} else {
				holder.leagueDescription.setVisibility(View.VISIBLE);
				holder.leagueDescription.setText(league.getDescription());
			}
			
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView dragIcon;
		TextView leagueName;
		TextView leagueDescription;
	}
}
