/*
 * Shows two pages in a ViewFlipper, switched by a radio-button tab bar: page 0 holds one
 * horizontal list per news feed, and page 1 holds a paged list of tweets. onCreate binds the views
 * and then asks the server for the user's feeds. Each feed gets its own FeedItemApdater, wrapped
 * in a FeedItemPagingAdapter that fetches 20 news items per page. The tweet page shares mTweets
 * with a TweetApdater wrapped in a TweetPagingAdapter, and is built only when the purchase state
 * allows it, which mLoadedTwitter tracks. The add button and the empty-list labels open edit
 * screens under one request code, and their result reloads whichever page is showing.
 */
package com.norrenia.fs.ui.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.norrenia.fs.R;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.pojo.News;
import com.norrenia.fs.api.pojo.NewsFeed;
import com.norrenia.fs.api.pojo.Tweet;
import com.norrenia.fs.api.request.base.PagedApiRequest;
import com.norrenia.fs.api.request.news.GetNewsItemsRequest;
import com.norrenia.fs.api.request.news.GetNewsSettingsRequest;
import com.norrenia.fs.api.request.news.GetTweetsRequest;
import com.norrenia.fs.api.response.news.ListFeedsResponse;
import com.norrenia.fs.api.response.news.NewsItemsResponse;
import com.norrenia.fs.api.response.news.TweetItemsResponse;
import com.norrenia.fs.api.response.purchase.PurchaseResponse;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.LoginPreferences;
import com.norrenia.fs.ui.common.PagingAdapterBase;
import com.norrenia.fs.ui.common.SimpleResponseListener;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsActivity extends BaseActivity implements View.OnClickListener {
    private ViewFlipper mViewFlipper;
    /**
     * True once the tweet page has been set up or locked behind purchase; postPurchase builds the
     * tweet adapter only while this is false.
     */
    private boolean mLoadedTwitter = false;
    private LinearLayout mPnlFeeds;

    /**
     * Backing list shared by reference with every TweetApdater made here, so clearing it empties
     * the adapter in use; that adapter must then be notified.
     */
    private List<Tweet> mTweets = new ArrayList<Tweet>();
    private ListView mLvTweets;

    /**
     * One request code serves both edit screens, so onActivityResult tells them apart only by
     * which flipper page is showing.
     */
    private static final int sEditFeedCode = 100;
    private View mBtnAddFeed;
    private TextView mTvEmptyNews;
    private TweetApdater mTweetApdater;
    private TweetPagingAdapter mTweetPagingAdapter;

    @Override
    protected void showPurchaseInfo(PurchaseResponse aResult) {
        super.showPurchaseInfo(aResult);
        if ("need buy".equals(aResult.getData().getStatus())) {
            mTweets.clear();
            mTweetApdater.notifyDataSetChanged();

            mLoadedTwitter = true;
            mBtnAddFeed.setEnabled(false);
            mViewFlipper.setDisplayedChild(1);
        } else {
            mBtnAddFeed.setEnabled(true);
        }

    }

    @Override
    protected void postPurchase() {
        mViewFlipper.setDisplayedChild(1);
        if (!mLoadedTwitter) {
            initTwitter();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // Views must be bound before initData, whose callback fills mPnlFeeds and mTvEmptyNews.
        bindViews();

        initData();
    }

    private RadioGroup.OnCheckedChangeListener mRgCheckedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup aRadioGroup, int checkedId) {
            // The news tab always re-enables adding. The twitter tab goes through the cached
            // purchase info, so a locked account sees an empty tweet page and a disabled add
            // button.
            switch (checkedId) {
            case R.id.btnTabNews:
                mBtnAddFeed.setEnabled(true);
                mViewFlipper.setDisplayedChild(0);
                break;
            case R.id.btnTabTwitter:
                PurchaseResponse purchaseResponse = LoginPreferences.getPurchaseInfo(NewsActivity.this);
                if (purchaseResponse != null) {
                    showPurchaseInfo(purchaseResponse);
                } else {
                    postPurchase();
                }
                break;
            }
        }
    };

    /**
     * Installs fresh tweet adapters starting at page 1 over the emptied shared list, replacing the
     * pair made in bindViews, and marks the tweet page as loaded; the analytics event carries no
     * parameters.
     */
    private void initTwitter() {
        mTweets.clear();
        initTweetAdapter();
        mTweetApdater.notifyDataSetChanged();

        mLoadedTwitter = true;

        Map<String, String> args = null;
        FlurryAgent.logEvent("Twitter Feed Screen", args);
    }

    private void refreshData() {
        // Existing feed panels are removed first; otherwise initData would append a second copy of
        // every feed.
        mPnlFeeds.removeAllViews();
        initData();
    }

    private void refreshTweeter() {
        // The old adapter is notified only if one exists; initTwitter then clears the list again
        // and installs new adapters.
        mTweets.clear();
        if (mTweetApdater != null) {
            mTweetApdater.notifyDataSetChanged();
        }
        initTwitter();
    }

    private void initData() {
        // The dialog opened here is closed in the listener's onBeforeResult.
        showLoadingDialog("", "Loading...");

        GetNewsSettingsRequest request = Requests.create(this, GetNewsSettingsRequest.class);
        send(request, new SimpleResponseListener<ListFeedsResponse>(this) {
            @Override
            public void onBeforeResult() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(ListFeedsResponse aResult) {
                // With no feeds, the panel is hidden and the clickable empty label is shown
                // instead, which opens the news feed editor.
                if (aResult.getFeeds().size() > 0) {
                    mPnlFeeds.setVisibility(View.VISIBLE);
                    mTvEmptyNews.setVisibility(View.GONE);
                    addFeedViews(aResult);
                } else {
                    mPnlFeeds.setVisibility(View.GONE);
                    mTvEmptyNews.setVisibility(View.VISIBLE);
                }

                Map<String, String> args = null;
                FlurryAgent.logEvent("News Feed Screen", args);
            }
        });
    }

    private void bindViews() {
        mViewFlipper = (ViewFlipper) findViewById(R.id.vfViewFlipper);

        RadioGroup tabMenuGroup = (RadioGroup) findViewById(R.id.rgTabMenu);
        tabMenuGroup.setOnCheckedChangeListener(mRgCheckedListener);

        mPnlFeeds = (LinearLayout) findViewById(R.id.pnlFeeds);

        mTvEmptyNews = (TextView) findViewById(R.id.tvEmptyNews);
        mTvEmptyNews.setOnClickListener(this);

        mBtnAddFeed = findViewById(R.id.btnAddFeed);
        mBtnAddFeed.setOnClickListener(this);

        // TWITTER BEGIN
        mLvTweets = (ListView) findViewById(R.id.lvTweets);
        // Set as the list's empty view, so it appears while the shared tweet list is empty;
        // tapping it opens the twitter feed editor.
        TextView tvEmptyTwitters = (TextView) findViewById(R.id.tvEmptyTwitters);
        tvEmptyTwitters.setOnClickListener(this);
        mLvTweets.setEmptyView(tvEmptyTwitters);

        // Must follow the lookup of mLvTweets, because initTweetAdapter sets the adapter on that
        // list.
        initTweetAdapter();

        mLvTweets.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsActivity.this, TweetDetailsActivity.class);
                // Reads from whichever tweet adapter is current at click time, since
                // initTweetAdapter may have replaced the one present when this listener was set.
                Tweet tweet = (Tweet) mTweetApdater.getItem(position);
                intent.putExtra(TweetDetailsActivity.EXTRA_TWEET, tweet);
                startActivity(intent);
            }
        });
    }

    /** Set on every tweet adapter that initTweetAdapter makes. */
    private TweetApdater.OnAvatarClickListener mAvatarClickListener = new TweetApdater.OnAvatarClickListener() {

        @Override
        public void onAvatarClick(int position) {
            // Opens the author screen for the tapped tweet, passing its twitter id and username;
            // mTweetApdater is read at tap time, as in the row click handler.
            Intent detailIntent = new Intent(NewsActivity.this, TwitterDetailsActivity.class);
            Tweet tweet = (Tweet) mTweetApdater.getItem(position);
            detailIntent.putExtra(TwitterDetailsActivity.EXTRA_TWITTER_FEED_ID, tweet.getTwitterID());
            detailIntent.putExtra(TwitterDetailsActivity.EXTRA_TWITTER_NAME, tweet.getUsername());
            startActivity(detailIntent);
        }
    };

    /**
     * Each call makes a new TweetApdater over mTweets and a new paging adapter whose request asks
     * for 20 tweets per page from page 1. The new pair is set on the list view, and the previous
     * pair is dropped.
     */
    private void initTweetAdapter() {
        mTweetApdater = new TweetApdater(this, mTweets);
        mTweetApdater.setOnAvatarClickListener(mAvatarClickListener);

        GetTweetsRequest request = Requests.create(this, GetTweetsRequest.class);
        request.setPageSize(20);
        request.setPageNumber(1);

        mTweetPagingAdapter = new TweetPagingAdapter(this, mTweetApdater, request);

        mLvTweets.setAdapter(mTweetPagingAdapter);
    }

    private void addFeedViews(ListFeedsResponse aResult) {
        // Every feed gets its own inflated panel, adapter and request, so feeds page
        // independently; panels are appended to mPnlFeeds in the order the response lists the
        // feeds.
        for (final NewsFeed feed : aResult.getFeeds()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout pnlFeed = (LinearLayout) inflater.inflate(R.layout.view_news_items, null);

            TextView tvFeedName = (TextView) pnlFeed.findViewById(R.id.tvFeedName);
            tvFeedName.setText(feed.getName());

            final HListView lvFeed = (HListView) pnlFeed.findViewById(R.id.lvFeed);

            final FeedItemApdater feedItemApdater = new FeedItemApdater(feed.getId());

            GetNewsItemsRequest request = Requests.create(this, GetNewsItemsRequest.class);
            // The request is scoped to this feed's id and asks for 20 items per page, starting at
            // page 1.
            request.setFeedId(feed.getId());
            request.setPageSize(20);
            request.setPageNumber(1);

            final FeedItemPagingAdapter feedItemPagingAdapter = new FeedItemPagingAdapter(this, feedItemApdater,
                    request);

            lvFeed.setAdapter(feedItemPagingAdapter);
            lvFeed.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view,
                        int position, long id) {
                    News news = (News) feedItemApdater.getItem(position);
                    Intent intent = new Intent(NewsActivity.this, NewsDetailsActivity.class);
                    intent.putExtra(NewsDetailsActivity.EXTRA_NEWS_ID, news.getId());
                    // The whole list loaded so far for this feed is sent, not just the tapped
                    // item, so the details screen can page through it and open at the item with
                    // this id.
                    intent.putExtra(NewsDetailsActivity.EXTRA_NEWS_LIST, feedItemApdater.getNews());
                    intent.putExtra(NewsDetailsActivity.EXTRA_FEED_NAME, feed.getName());
                    startActivity(intent);

                    // The event is logged under the feed's name.
                    FlurryAgent.logEvent(feed.getName());
                }
            });
            lvFeed.setOnScrollListener(new AbsHListView.OnScrollListener() {

                @Override
                public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }

                @Override
                public void onScrollStateChanged(AbsHListView view, int scrollState) {
                    // When scrolling stops, snap the horizontal list back to its first visible item
                    if (scrollState == AbsHListView.OnScrollListener.SCROLL_STATE_IDLE
                            && lvFeed.getLastVisiblePosition() != feedItemApdater.getCount()) {
                        // The snap is skipped when the last visible position equals the feed
                        // adapter's item count. For example, with 20 news items at positions 0 to
                        // 19, a visible position of 20 is a row past them. Posting defers the
                        // scroll until the current scroll callback has returned.
                        lvFeed.post(new Runnable() {

                            @Override
                            public void run() {
                                lvFeed.smoothScrollToPosition(lvFeed.getFirstVisiblePosition());
                            }
                        });
                    }
                }
            });

            // Full width, with the height wrapped to the panel's content.
            mPnlFeeds.addView(pnlFeed, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        // Both empty labels and the add button lead to an edit screen; the add button chooses news
        // or twitter by the flipper page that is showing.
        switch (v.getId()) {
        case R.id.tvEmptyNews:
            startActivityForResult(new Intent(this, EditNewsActivity.class), sEditFeedCode);
            break;
        case R.id.tvEmptyTwitters:
            startActivityForResult(new Intent(this, EditTwitterActivity.class), sEditFeedCode);
            break;
        case R.id.btnAddFeed:
            if (mViewFlipper.getDisplayedChild() == 0) {
                startActivityForResult(new Intent(this, EditNewsActivity.class), sEditFeedCode);
            } else {
                startActivityForResult(new Intent(this, EditTwitterActivity.class), sEditFeedCode);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are not checked, so leaving an edit screen in any way reloads
        // the displayed page.
        if (requestCode == sEditFeedCode) {
            if (mViewFlipper.getDisplayedChild() == 0) {
                refreshData();
            } else {
                refreshTweeter();
            }
        }
    }

    /**
     * Holds the news items loaded for one feed. getNews returns the live list, which
     * FeedItemPagingAdapter appends to and the click handler sends on to the details screen.
     */
    protected class FeedItemApdater extends BaseAdapter {
        private ArrayList<News> mNews = new ArrayList<News>();

        private String mFeedId;

        protected FeedItemApdater(String aFeedId) {
            mFeedId = aFeedId;
        }

        public ArrayList<News> getNews() {
            return mNews;
        }

        @Override
        public int getCount() {
            return mNews.size();
        }

        @Override
        public Object getItem(int position) {
            return mNews.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are the positions themselves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            News news = (News) getItem(position);

            FeedHolder holder;
            // Rows are recycled: a row is inflated only when none is supplied, and its view
            // lookups are cached in a FeedHolder tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_news_item, null);

                holder = new FeedHolder();
                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);

                convertView.setTag(holder);
            } else {
                holder = (FeedHolder) convertView.getTag();
            }

            holder.tvTitle.setText(news.getTitle());
            // Passes the default news drawable to loadImage along with the item's image.
            loadImage(holder.ivPhoto, news.getImg(), R.drawable.img_news_default);

            return convertView;
        }
    }

    private class FeedItemPagingAdapter extends PagingAdapterBase<NewsItemsResponse> {
        public FeedItemPagingAdapter(Context aContext, ListAdapter aWrapped, PagedApiRequest aRequest) {
            super(aContext, aWrapped, aRequest);
        }

        /**
         * Appends one page of items to the feed's list, skipping a null response, null data or an
         * empty page; the adapter is notified in every case.
         */
        protected void appendData(NewsItemsResponse aResponse) {
            FeedItemApdater adapter = (FeedItemApdater) getWrappedAdapter();
            if (aResponse != null && aResponse.getData() != null && aResponse.getData().getItems() != null
                    && aResponse.getData().getItems().length > 0) {
                for (News news : aResponse.getData().getItems()) {
                    adapter.getNews().add(news);
                }
            }

            adapter.notifyDataSetChanged();
        }

        /**
         * The loading row reuses the news item layout, with its loading label shown and its
         * content hidden.
         */
        protected View getPendingView(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.adapter_news_item, null);
            v.findViewById(R.id.tvLoading).setVisibility(View.VISIBLE);
            v.findViewById(R.id.pnlItemContent).setVisibility(View.GONE);
            return v;
        }
    }

    private static class FeedHolder {
        TextView tvTitle;
        ImageView ivPhoto;
    }

    /**
     * Builds the detail event's parameters from whichever of source, id, title and url are
     * non-null; news itself is dereferenced, so it must not be null.
     */
    private void flurryLogNewsDetail(String newsSource, News news) {

        Map<String, String> args = new HashMap<String, String>();
        if (newsSource != null) {
            args.put("News Source", newsSource);
        }
        if (news.getId() != null) {
            args.put("News Id", news.getId());
        }
        if (news.getTitle() != null) {
            args.put("News Title", news.getTitle());
        }
        if (news.getUrl() != null) {
            args.put("News Url", news.getUrl());
        }
        FlurryAgent.logEvent("News Detail", args);
    }

    private class TweetPagingAdapter extends PagingAdapterBase<TweetItemsResponse> {

        public TweetPagingAdapter(Context aContext, ListAdapter aWrapped, PagedApiRequest aRequest) {
            super(aContext, aWrapped, aRequest);
        }

        @Override
        protected void appendData(TweetItemsResponse aResponse) {
            TweetApdater adapter = (TweetApdater) getWrappedAdapter();
            if (aResponse != null && aResponse.getData() != null && aResponse.getData().getItems() != null
                    && aResponse.getData().getItems().length > 0) {
                for (Tweet tweet : aResponse.getData().getItems()) {
                    adapter.addTweet(tweet);
                }
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.adapter_tweet_item, null);
            v.findViewById(R.id.tvLoading).setVisibility(View.VISIBLE);
            v.findViewById(R.id.pnlItemContent).setVisibility(View.GONE);
            return v;
        }
    }
}
