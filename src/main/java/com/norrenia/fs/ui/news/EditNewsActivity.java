/*
 * Lets the user choose which news feeds they subscribe to, using two panels: current feeds and
 * available feeds. onCreate shows a loading dialog and fetches the current settings. Each returned
 * feed becomes a row in the current panel and its id goes into mFeedIds. Only then are all feeds
 * fetched, and the available panel lists those whose id is not already in mFeedIds. Adding or
 * confirmed removal moves the row between panels at once, edits mFeedIds, and sends the whole id
 * list to the server.
 */
package com.norrenia.fs.ui.news;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.pojo.NewsFeed;
import com.norrenia.fs.api.request.news.GetNewsFeedsRequest;
import com.norrenia.fs.api.request.news.GetNewsSettingsRequest;
import com.norrenia.fs.api.request.news.SaveNewsSettingsRequest;
import com.norrenia.fs.api.response.base.Response;
import com.norrenia.fs.api.response.news.ListFeedsResponse;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.BaseDialogFragment;
import com.norrenia.fs.ui.common.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EditNewsActivity extends BaseActivity
{
   private LinearLayout mPnlCurrentFeeds;
   private LinearLayout mPnlAvailableFeeds;
   
   /**
    * Ids of subscribed feeds in insertion order; this is the full state that is saved, e.g.
    * ["3","7"] is sent as "3,7".
    */
   private List<String> mFeedIds = new ArrayList<String>();
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_edit_news);
      
      mPnlCurrentFeeds = (LinearLayout)findViewById(R.id.pnlCurrentFeeds);
      mPnlAvailableFeeds = (LinearLayout)findViewById(R.id.pnlAvailableFeeds);
      
      // The dialog stays up across both chained requests and is dismissed only in the second
      // request's onBeforeResult.
      showLoadingDialog("", "Loading...");
      GetNewsSettingsRequest request = Requests.create(this, GetNewsSettingsRequest.class);
      send(request, new SimpleResponseListener<ListFeedsResponse>(this) {
         @Override
         public void onSuccess(ListFeedsResponse aResult)
         {
            addCurrentFeedViews(aResult);
            // Chained inside the first success so mFeedIds is complete before the available list
            // is filtered against it.
            retreiveAvailableFeeds();
         }
      });
   }
   
   protected void retreiveAvailableFeeds()
   {
      GetNewsFeedsRequest request = Requests.create(this, GetNewsFeedsRequest.class);
      send(request, new SimpleResponseListener<ListFeedsResponse>(this) {
         
         @Override
         public void onBeforeResult()
         {
            dismissLoadingDialog();
         }

         @Override
         public void onSuccess(ListFeedsResponse aResult)
         {
            addAvailableFeedViews(aResult);
         }
      });
   }

   private void updateFeedList() {
       showLoadingDialog("", "Loading...");
       SaveNewsSettingsRequest request = Requests.create(this, SaveNewsSettingsRequest.class);
       // The whole current list is sent on every change rather than just the added or removed id.
       request.setNewsIds(StringUtils.join(mFeedIds, ","));
       send(request, new SimpleResponseListener<Response>(this) {
           @Override
           public void onBeforeResult() {
               dismissLoadingDialog();
           }

       });
   }

   /**
    * Shows the same dialog and sends the same comma-joined id list as the no-argument overload.
    */
   private void updateFeedList(String message) {
       showLoadingDialog("", "Loading...");
       SaveNewsSettingsRequest request = Requests.create(this, SaveNewsSettingsRequest.class);
       request.setNewsIds(StringUtils.join(mFeedIds, ","));
       send(request, new SimpleResponseListener<Response>(this) {
           @Override
           public void onBeforeResult() {
               dismissLoadingDialog();
           }

       });
   }
   
   private void addCurrentFeedViews(ListFeedsResponse aResult)
   {
      for (NewsFeed feed : aResult.getFeeds())
      {
         addCurrentFeedView(feed);
         mFeedIds.add(feed.getId());
      }
   }

   private void addCurrentFeedView(NewsFeed feed) {
       // Inflated without a parent, so the layout params are supplied when the row is added to the
       // panel.
       LinearLayout pnlFeed = (LinearLayout)LayoutInflater.from(this)
               .inflate(R.layout.view_news_feed, null);
       TextView tvFeedName = (TextView)pnlFeed.findViewById(R.id.tvFeedName);
       tvFeedName.setText(feed.getName());
       ImageView ivPhoto = (ImageView)pnlFeed.findViewById(R.id.ivPhoto);
       loadImage(ivPhoto, feed.getImage());
       ImageView btnRemove = (ImageView)pnlFeed.findViewById(R.id.btnRemove);
       // The feed rides on the button's tag so the one shared listener can tell which feed was
       // tapped.
       btnRemove.setTag(feed);
       btnRemove.setOnClickListener(mRemoveListener);
       mPnlCurrentFeeds.addView(pnlFeed, new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
   }
   private View.OnClickListener mRemoveListener = new View.OnClickListener()
   {

      @Override
      public void onClick(final View v)
      {
         final DeleteNewsConfirmDialog dialogFragment = new DeleteNewsConfirmDialog();
         dialogFragment.setDialogCallback(new BaseDialogFragment.IDialogCallback() {
            
            @Override
            public void onClick(DialogFragment dialog, int id) {
               // Only btnHide performs the removal and btnCancel only dismisses; any other id
               // leaves the dialog open.
               if (id == R.id.btnHide) {
                  dialog.dismiss();
                  NewsFeed feed = (NewsFeed)v.getTag();
                  // The feed is appended to the end of the available panel, not put back at its
                  // old position.
                  addAvailableFeedView(feed);
                  ViewGroup parent = (ViewGroup)v.getParent();
                  // The button sits two levels below the row that was added to mPnlCurrentFeeds,
                  // so the grandparent is the view to remove.
                  mPnlCurrentFeeds.removeView((View)parent.getParent());
                  // List.remove(Object) drops the first equal id string.
                  mFeedIds.remove(feed.getId());
                  updateFeedList();
               } else if (id == R.id.btnCancel) {
                  dialog.dismiss();
               }
            }
         });
         dialogFragment.show(getFragmentManager(), null);
      }
   };
   
   private void addAvailableFeedViews(ListFeedsResponse aResult)
   {
      for (NewsFeed feed : aResult.getFeeds())
      {
         // A linear contains check on ids; feeds already subscribed are not shown as available.
         if (!mFeedIds.contains(feed.getId()))
         {
            addAvailableFeedView(feed);
         }
      }
   }
   
   private void addAvailableFeedView(NewsFeed feed) {
       LinearLayout pnlFeed = (LinearLayout)LayoutInflater.from(this)
               .inflate(R.layout.view_news_feed, null);
       TextView tvFeedName = (TextView)pnlFeed.findViewById(R.id.tvFeedName);
       tvFeedName.setText(feed.getName());
       ImageView ivPhoto = (ImageView)pnlFeed.findViewById(R.id.ivPhoto);
       loadImage(ivPhoto, feed.getImage());
       // Reuses the current-feed row layout, hiding the remove button and showing the add button
       // instead.
       pnlFeed.findViewById(R.id.btnRemove).setVisibility(View.GONE);
       ImageView btnAdd = (ImageView)pnlFeed.findViewById(R.id.btnAdd);
       btnAdd.setVisibility(View.VISIBLE);
       btnAdd.setTag(feed);
       btnAdd.setOnClickListener(mAddListener);
       mPnlAvailableFeeds.addView(pnlFeed, new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
   }
   
   private View.OnClickListener mAddListener = new View.OnClickListener()
   {

      @Override
      public void onClick(View v)
      {
          NewsFeed feed = (NewsFeed)v.getTag();
          addCurrentFeedView(feed);
          ViewGroup parent = (ViewGroup)v.getParent();
          // The panels and list change before the save request is sent; the save's outcome does
          // not move the row back.
          mPnlAvailableFeeds.removeView((View)parent.getParent());
          mFeedIds.add(feed.getId());
          updateFeedList("Feed added!");
      }
   };
}
