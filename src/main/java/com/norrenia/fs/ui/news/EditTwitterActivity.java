/*
 * Lets the user manage followed Twitter accounts and search a list of available ones. onCreate
 * loads the followed feeds into mPnlFollowingTwitters and mTwitterFeeds. It then loads the
 * available feeds, placing a hidden placeholder row with id "-1" first in that panel. Typing
 * filters available rows by a case-insensitive prefix of the full name. When nothing matches, the
 * placeholder shows the typed text so it can be added as a new username, which first creates the
 * feed on the server. Add and remove change mTwitterFeeds first and save the whole list; rows move
 * between panels only after the save succeeds, and then the current search is applied again. A
 * failed save takes the list change back.
 */
package com.norrenia.fs.ui.news;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.ServerException;
import com.norrenia.fs.api.pojo.TwitterFeed;
import com.norrenia.fs.api.request.news.AddTwitterFeedRequest;
import com.norrenia.fs.api.request.news.GetTwitterFeedsRequest;
import com.norrenia.fs.api.request.news.GetTwitterSettingsRequest;
import com.norrenia.fs.api.request.news.SaveTwitterSettingsRequest;
import com.norrenia.fs.api.response.base.Response;
import com.norrenia.fs.api.response.news.AddTwitterFeedResponse;
import com.norrenia.fs.api.response.news.ListTwitterFeedsResponse;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.BaseDialogFragment;
import com.norrenia.fs.ui.common.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Suppresses the lint warning for the locale-less toLowerCase calls in performSearch.
 */
@SuppressLint("DefaultLocale")
public class EditTwitterActivity extends BaseActivity implements View.OnClickListener
{
   private LinearLayout mPnlFollowingTwitters;
   private LinearLayout mPnlAvailableTwitters;
   /**
    * The placeholder row; it is assigned only when the available list arrives.
    */
   private View mPnlNonExistFeed;
   private EditText mTvSearch;
   private View mBtnClose;
   
   /**
    * Followed feeds; contains and remove on it rely on TwitterFeed equality, and its joined form
    * is what gets saved.
    */
   private List<TwitterFeed> mTwitterFeeds = new ArrayList<TwitterFeed>();
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_edit_twitter);
      
      mPnlFollowingTwitters = (LinearLayout)findViewById(R.id.pnlFollowingTwitters);
      mPnlAvailableTwitters = (LinearLayout)findViewById(R.id.pnlAvailableTwitters);
      mTvSearch = (EditText)findViewById(R.id.tvSearch);
      mBtnClose = findViewById(R.id.btnClose);
      mBtnClose.setOnClickListener(this);
      mTvSearch.addTextChangedListener(mTextWatcher);
      
      showLoadingDialog("", "Loading...");
      GetTwitterSettingsRequest request = Requests.create(this, GetTwitterSettingsRequest.class);
      send(request, new SimpleResponseListener<ListTwitterFeedsResponse>(this) {
         @Override
         public void onSuccess(ListTwitterFeedsResponse aResult)
         {
            addCurrentFeedViews(aResult);
            // Chained so mTwitterFeeds is filled before available feeds are filtered against it.
            retreiveAvailableFeeds();
         }
         

      });
   }
   
   protected void retreiveAvailableFeeds()
   {
      GetTwitterFeedsRequest request = Requests.create(this, GetTwitterFeedsRequest.class);
      send(request, new SimpleResponseListener<ListTwitterFeedsResponse>(this) {
         
         @Override
         public void onBeforeResult()
         {
            dismissLoadingDialog();
         }

         @Override
         public void onSuccess(ListTwitterFeedsResponse aResult)
         {
            addAvailableFeedViews(aResult);
         }
      });
   }
   
   /**
    * Creates the feed for a typed username; on success it saves with both flags true so the row
    * work goes through addNonExistFeed, and server or network errors are shown as a toast.
    */
   private void addTwitterFeed(final View aView, String aUsername) {
       showLoadingDialog("", "Loading...");
       AddTwitterFeedRequest request = Requests.create(this, AddTwitterFeedRequest.class);
       request.setUsername(aUsername);
       send(request, new SimpleResponseListener<AddTwitterFeedResponse>(this) {
           @Override
           public void onBeforeResult() {
               dismissLoadingDialog();
           }

           @Override
           public void onSuccess(AddTwitterFeedResponse aResult) {
               final TwitterFeed tf = aResult.getTwitterFeed();
               // The add button's tag becomes the server's feed, so addNonExistFeed builds the
               // followed row from the real data instead of the placeholder's, then puts the
               // placeholder back (undoFeedChange does so when the save fails).
               aView.setTag(tf);
               mTwitterFeeds.add(tf);
               updateFeedList(aView, true, true);
           }

           @Override
           public void onServerError(ServerException e) {
               showErrorToast(e.getMessage());
           }

           @Override
           public void onNetworkError(Throwable e) {
               showErrorToast(e.getMessage());
           }
       });
   }
   
   /**
    * Resets the placeholder by clearing its label and hiding it; clearing the search box fires the
    * text watcher, which runs performSearch again.
    */
   private void addNonExistFeed(View aView) {
        TwitterFeed twitterFeed = (TwitterFeed)aView.getTag();
        addCurrentFeedView(twitterFeed);
        aView.setTag(mPnlNonExistFeed.getTag());
        ((TextView)mPnlNonExistFeed.findViewById(R.id.tvFeedName)).setText("");
        mPnlNonExistFeed.setVisibility(View.GONE);
        mTvSearch.setText("");
   }

   /**
    * Moves a known feed from the available panel into the followed panel.
    */
   private void addFeed(View aView) {
        TwitterFeed twitterFeed = (TwitterFeed)aView.getTag();
        addCurrentFeedView(twitterFeed);
        ViewGroup parent = (ViewGroup)aView.getParent();
        mPnlAvailableTwitters.removeView((View)parent.getParent());
   }

   private void removeFeed(View aView) {
        TwitterFeed twitterFeed = (TwitterFeed)aView.getTag();
        // Only feeds with getHasOwner() equal to 0 return to the available panel; any other row
        // simply disappears.
        if (twitterFeed.getHasOwner() == 0) {
            addAvailableFeedView(twitterFeed);
        }
        ViewGroup parent = (ViewGroup)aView.getParent();
        mPnlFollowingTwitters.removeView((View)parent.getParent());
   }

   private View.OnClickListener mRemoveListener = new View.OnClickListener()
   {
      @Override
      public void onClick(final View v)
      {
         final DeleteTweeterConfirmDialog dialogFragment = new DeleteTweeterConfirmDialog();
         dialogFragment.setDialogCallback(new BaseDialogFragment.IDialogCallback() {
            @Override
            public void onClick(DialogFragment dialog, int id) {
                // Only btnRemove removes; btnCancel dismisses, and other ids leave the dialog
                // open.
                switch (id) {
                    case R.id.btnCancel:
                        dialog.dismiss();
                        break;
                    case R.id.btnRemove:
                        dialog.dismiss();
                        TwitterFeed twitterFeed = (TwitterFeed)v.getTag();
                        // Dropped from the list before saving; the row itself stays until the save
                        // succeeds.
                        mTwitterFeeds.remove(twitterFeed);
                        updateFeedList(v, false, false);
                        break;
                }
            }
         });
         dialogFragment.show(getFragmentManager(), null);
      }
   };
   
   private TextWatcher mTextWatcher = new TextWatcher() {
       @Override
       public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs the filter on every keystroke.
            performSearch(s);
       }

       @Override
       public void beforeTextChanged(CharSequence s, int start, int count, int after) {
       }

       @Override
       public void afterTextChanged(Editable s) {
       }

   };
   
   private View.OnClickListener mAddListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View v)
      {
          final TwitterFeed twitterFeed = (TwitterFeed)v.getTag();
          // Id "-1" marks the placeholder, so this click means adding a username that is not in
          // the available list.
          if ("-1".equals(twitterFeed.getId())) {
              TextView tvFeedName = (TextView)mPnlNonExistFeed.findViewById(R.id.tvFeedName);
              for (TwitterFeed tf : mTwitterFeeds) {
                  // The match ignores case, so typing "Foo" while "foo" is followed shows the
                  // toast and sends no request.
                  if (tf.getUsername().equalsIgnoreCase(tvFeedName.getText().toString())) {
                      showErrorToast("User already exists");
                      return;
                  }
              }
              addTwitterFeed(v, tvFeedName.getText().toString());
          } else {
              // A known feed is added to the list before saving; the row moves only in the success
              // callback.
              mTwitterFeeds.add(twitterFeed);
              updateFeedList(v, true, false);
          }
      }
   };
   
   private void updateFeedList(final View aView, final boolean aIsAdd, final boolean aNonExistFeed) {
       showLoadingDialog("", "Loading...");
       SaveTwitterSettingsRequest request = Requests.create(this, SaveTwitterSettingsRequest.class);
       // StringUtils.join joins the feeds' toString values, separated by commas.
       request.setIds(StringUtils.join(mTwitterFeeds, ","));
       send(request, new SimpleResponseListener<Response>(this) {
           @Override
           public void onBeforeResult() {
               dismissLoadingDialog();
           }

           @Override
           public void onSuccess(Response aResult) {
               // The two flags passed by the caller decide which view move happens once the server
               // accepts the list.
               if (aIsAdd) {
                   if (aNonExistFeed) {
                       addNonExistFeed(aView);
                   } else {
                       addFeed(aView);
                   }
               } else {
                   removeFeed(aView);
               }
               // Rows have changed, so the filter and placeholder state are recomputed for the
               // current text.
               performSearch(mTvSearch.getText());
           }

           @Override
           public void onServerError(ServerException e) {
               super.onServerError(e);
               undoFeedChange(aView, aIsAdd, aNonExistFeed);
           }

           @Override
           public void onNetworkError(Throwable e) {
               super.onNetworkError(e);
               undoFeedChange(aView, aIsAdd, aNonExistFeed);
           }

           @Override
           public void onLicenseError(Throwable e) {
               super.onLicenseError(e);
               undoFeedChange(aView, aIsAdd, aNonExistFeed);
           }
       });
   }

   /**
    * Takes back the list change of a save that failed, as its rows have not moved: a removed feed
    * goes back to its row's place, and a new username's add button gets the placeholder again.
    */
   private void undoFeedChange(View aView, boolean aIsAdd, boolean aNonExistFeed) {
       TwitterFeed twitterFeed = (TwitterFeed)aView.getTag();
       if (aIsAdd) {
           mTwitterFeeds.remove(twitterFeed);
       } else {
           mTwitterFeeds.add(mPnlFollowingTwitters.indexOfChild((View)aView.getParent().getParent()), twitterFeed);
       }
       if (aNonExistFeed) {
           aView.setTag(mPnlNonExistFeed.getTag());
       }
   }
   
   private void addCurrentFeedViews(ListTwitterFeedsResponse aResult)
   {
      for (TwitterFeed twitterFeed : aResult.getTwitterFeeds())
      {
         addCurrentFeedView(twitterFeed);
         mTwitterFeeds.add(twitterFeed);
      }
   }

   private void addCurrentFeedView(TwitterFeed aTwitterFeed) {
       LinearLayout pnlFeed = (LinearLayout)LayoutInflater.from(this)
               .inflate(R.layout.view_twitter_feed, null);
       TextView tvFeedName = (TextView)pnlFeed.findViewById(R.id.tvFeedName);
       tvFeedName.setText(aTwitterFeed.getFullname());
       ImageView ivPhoto = (ImageView)pnlFeed.findViewById(R.id.ivPhoto);
       loadImage(ivPhoto, aTwitterFeed.getImage(), R.drawable.img_twitter_default);
       ImageView btnRemove = (ImageView)pnlFeed.findViewById(R.id.btnRemove);
       btnRemove.setTag(aTwitterFeed);
       btnRemove.setOnClickListener(mRemoveListener);
       mPnlFollowingTwitters.addView(pnlFeed, new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
   }
   
   private void addAvailableFeedViews(ListTwitterFeedsResponse aResult) {
       // Built first so the placeholder is always child 0 of the available panel, which
       // performSearch relies on.
       TwitterFeed tf = new TwitterFeed();
       tf.setId("-1");
       tf.setFullname("");
       tf.setUsername("");
       // A value other than 0 keeps removeFeed from putting this row back into the available
       // panel.
       tf.setHasOwner(1);
       mPnlNonExistFeed = addAvailableFeedView(tf);
       mPnlNonExistFeed.setVisibility(View.GONE);
       for (TwitterFeed twitterFeed : aResult.getTwitterFeeds())
       {
          // Skips feeds already followed, using TwitterFeed equality.
          if (!mTwitterFeeds.contains(twitterFeed))
          {
             addAvailableFeedView(twitterFeed);
          }
       }
   }

   
   private View addAvailableFeedView(TwitterFeed aTwitterFeed) {
        LinearLayout pnlFeed = (LinearLayout)LayoutInflater.from(this)
                .inflate(R.layout.view_twitter_feed, null);
        // performSearch reads the row's tag, while the click listeners read the add button's tag.
        pnlFeed.setTag(aTwitterFeed);
        TextView tvFeedName = (TextView)pnlFeed.findViewById(R.id.tvFeedName);
        tvFeedName.setText(aTwitterFeed.getFullname());
        ImageView ivPhoto = (ImageView)pnlFeed.findViewById(R.id.ivPhoto);
        loadImage(ivPhoto, aTwitterFeed.getImage(), R.drawable.img_twitter_default);
        pnlFeed.findViewById(R.id.btnRemove).setVisibility(View.GONE);
        ImageView btnAdd = (ImageView)pnlFeed.findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setTag(aTwitterFeed);
        btnAdd.setOnClickListener(mAddListener);
        mPnlAvailableTwitters.addView(pnlFeed, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return pnlFeed;
    }

   @Override
   public void onClick(View v)
   {
      // Only btnClose is handled; clearing the text fires the watcher, which hides this button
      // again.
      switch (v.getId())
      {
      case R.id.btnClose:
         mTvSearch.setText("");
         break;
      }
  }
   
   /**
    * Perform search
    */
   private void performSearch(CharSequence s)
   {
      if (TextUtils.isEmpty(s))
      {
         mBtnClose.setVisibility(View.GONE);
      }
      else
      {
         mBtnClose.setVisibility(View.VISIBLE);
      }
      int matchedTwitterCount = 0;
      // Starts at 1 to skip the placeholder at index 0.
      for (int i = 1; i < mPnlAvailableTwitters.getChildCount(); ++i)
      {
         View twitterView = mPnlAvailableTwitters.getChildAt(i);
         TwitterFeed twitterFeed = (TwitterFeed)twitterView.getTag();
         // Prefix match on the full name ignoring case, e.g. "jo" matches "John Doe" but not "Mary
         // Jo"; empty text shows every row.
         if (TextUtils.isEmpty(s) || twitterFeed.getFullname().toLowerCase().startsWith(s.toString().toLowerCase()))
         {
            twitterView.setVisibility(View.VISIBLE);
            ++matchedTwitterCount;
         }
         else
         {
            twitterView.setVisibility(View.GONE);
         }
      }
      // The placeholder appears only for non-empty text with zero matches, and its tagged feed is
      // overwritten with the typed text as name and username. Before the available list has
      // arrived there is no placeholder yet.
      if (mPnlNonExistFeed == null)
      {
         return;
      }
      if (matchedTwitterCount == 0 && !TextUtils.isEmpty(s))
      {
          TextView tvFeedName = (TextView)mPnlNonExistFeed.findViewById(R.id.tvFeedName);
          tvFeedName.setText(s.toString());
          ImageView btnAdd = (ImageView)mPnlNonExistFeed.findViewById(R.id.btnAdd);
          TwitterFeed tf = (TwitterFeed)btnAdd.getTag();
          tf.setId("-1");
          tf.setFullname(s.toString());
          tf.setUsername(s.toString());
          mPnlNonExistFeed.setVisibility(View.VISIBLE);
      }
      else
      {
          mPnlNonExistFeed.setVisibility(View.GONE);
      }
   }
}
