/*
 * Shows the tweets of one Twitter feed. onCreate reads the feed id and name from the launching
 * intent, writes "@name" into the header view, and binds TweetApdater to the list view over
 * mTweets. It then sends a GetTweetsRequest and refills that same list when the response arrives.
 * A loading dialog covers the request, and a Flurry event records which feed was opened.
 */
package com.norrenia.fs.ui.news;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.norrenia.fs.R;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.pojo.Tweet;
import com.norrenia.fs.api.request.news.GetTweetsRequest;
import com.norrenia.fs.api.response.news.TweetItemsResponse;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.SimpleResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwitterDetailsActivity extends BaseActivity {
    public static final String EXTRA_TWITTER_FEED_ID = "EXTRA_TWITTER_FEED_ID";
    public static final String EXTRA_TWITTER_NAME = "EXTRA_TWITTER_NAME";

    /**
     * TweetApdater is handed this list instance, so onSuccess changes it in place with clear and
     * add, then notifies the adapter, instead of assigning a new list.
     */
    private List<Tweet> mTweets = new ArrayList<Tweet>();
    private TweetApdater mTweetApdater;

    private ListView mLvTweets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_details);

        String twitterID = getIntent().getStringExtra(EXTRA_TWITTER_FEED_ID);
        // If the extra is absent, getStringExtra returns null and the header reads "@null".
        String twitterName = getIntent().getStringExtra(EXTRA_TWITTER_NAME);

        // Set title header
        setTitle("@" + twitterName);

        // Initialize control
        mLvTweets = (ListView) findViewById(R.id.lvTweets);
        mTweetApdater = new TweetApdater(this, mTweets);
        mLvTweets.setAdapter(mTweetApdater);

        // Request data
        showLoadingDialog("", "Loading...");
        GetTweetsRequest request = Requests.create(this, GetTweetsRequest.class);
        request.setTwitterId(twitterID);
        send(request, new SimpleResponseListener<TweetItemsResponse>(this) {
            @Override
            public void onBeforeResult() {
                // Closes the loading dialog that was opened just before send.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(TweetItemsResponse aResult) {
                // The list is cleared before the checks, so a response with no data or an empty
                // items array leaves the list empty rather than showing old tweets.
                mTweets.clear();
                if (aResult != null && aResult.getData() != null
                        && aResult.getData().getItems() != null && aResult.getData().getItems().length > 0) {
                    for (Tweet tweet : aResult.getData().getItems()) {
                        mTweets.add(tweet);
                    }
                }

                mTweetApdater.notifyDataSetChanged();
            }
        });

        // Flurry log
        flurryLog(twitterName);
    }

    /**
     * Writes to the layout's tvHeader view, not the window title. Passing a String argument
     * selects this overload over Activity.setTitle(CharSequence).
     */
    private void setTitle(String title) {
        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setText(title);
    }

    private void flurryLog(String twitterUserName) {
        // Flurry log
        Map<String, String> map = new HashMap<String, String>();
        map.put("Twitter User Name", twitterUserName);
        // Sends the feed name as the "Twitter User Name" parameter of the screen event.
        FlurryAgent.logEvent("Individual Twitter Feed Screen", map);
    }
}
