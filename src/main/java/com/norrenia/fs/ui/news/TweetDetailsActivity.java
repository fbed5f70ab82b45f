/*
 * Shows one tweet passed in as a serialized extra: username header and handle, avatar with a
 * default image, full name, relative date, HTML-rendered text and an optional image.
 */
package com.norrenia.fs.ui.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.api.pojo.Tweet;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.util.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class TweetDetailsActivity extends BaseActivity {
    public static final String EXTRA_TWEET = "EXTRA_TWEET";

    private final static DateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweet_details);

        Tweet tweet = (Tweet) getIntent().getSerializableExtra(EXTRA_TWEET);

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setText(tweet.getUsername());

        ImageView ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        loadImage(ivAvatar, tweet.getAvatar(), R.drawable.img_twitter_default);

        TextView tvFullName = (TextView) findViewById(R.id.tvFullName);
        tvFullName.setText(tweet.getFullname() + " ");

        TextView tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserName.setText("@" + tweet.getUsername());

        TextView tvDate = (TextView) findViewById(R.id.tvDate);
        try {
            // created is read as seconds since the epoch and scaled to milliseconds, so "90"
            // becomes 90000; if it is not a number, the raw string is shown instead.
            long timeInMillis = Long.parseLong(tweet.getCreated()) * 1000L;
            tvDate.setText(DateUtils.getRelativeTimeSpanString(timeInMillis));
        } catch (Exception e) {
            tvDate.setText(tweet.getCreated());
        }

        TextView tvBody = (TextView) findViewById(R.id.tvBody);
        // Html.fromHtml turns markup in the tweet text into styled text.
        tvBody.setText(Html.fromHtml(tweet.getText()));

        // The image view is loaded only for a non-empty image value; otherwise it is left as the
        // layout defines it.
        if (!TextUtils.isEmpty(tweet.getImage())) {
            ImageView imageView = (ImageView) findViewById(R.id.ivImage);
            loadImage(imageView, tweet.getImage());
        }
    }
}
