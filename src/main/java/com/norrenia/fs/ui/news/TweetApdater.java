/*
 * Android list adapter that renders tweets from a list the caller owns. The caller passes the list
 * in, and addTweet appends to that same list, so each side sees the other's changes. Rows are
 * recycled through a TweetHolder tag. Taps on a row's avatar are passed by position to an optional
 * OnAvatarClickListener.
 */
package com.norrenia.fs.ui.news;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.api.pojo.Tweet;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.util.DateUtils;

import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
class TweetApdater extends BaseAdapter {
    private List<Tweet> mTweets;
    private BaseActivity mContext;
    /**
     * May stay null, in which case avatar taps are ignored.
     */
    private OnAvatarClickListener listener;

    void setOnAvatarClickListener(OnAvatarClickListener listener) {
        this.listener = listener;
    }

    public TweetApdater(BaseActivity aContext, List<Tweet> aTweets) {
        mContext = aContext;
        mTweets = aTweets;
    }

    /**
     * Does not notify; callers call notifyDataSetChanged after a batch, as TweetPagingAdapter
     * does.
     */
    public void addTweet(Tweet aTweet) {
        mTweets.add(aTweet);
    }

    @Override
    public int getCount() {
        return mTweets.size();
    }

    @Override
    public Object getItem(int position) {
        return mTweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Tweet tweet = mTweets.get(position);

        TweetHolder holder;
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.adapter_tweet_item, null);

            holder = new TweetHolder();

            holder.mIvAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
            holder.mTvFullname = (TextView) convertView.findViewById(R.id.tvFullname);
            holder.mTvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
            holder.mTvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.mTvText = (TextView) convertView.findViewById(R.id.tvText);
            holder.mIvImage = (ImageView) convertView.findViewById(R.id.ivImage);

            convertView.setTag(holder);
        } else {
            holder = (TweetHolder) convertView.getTag();
        }

        mContext.loadImage(holder.mIvAvatar, tweet.getAvatar());

        holder.mTvFullname.setText(tweet.getFullname());

        // A leading space and "@" set the handle apart from the full name; for example, the
        // username "news" is shown as " @news".
        holder.mTvUsername.setText(" @" + tweet.getUsername());

        // If the date cannot be parsed, the field is emptied, so a recycled row does not show the
        // previous tweet's date.
        try {
            Date created = DateUtils.getDate(tweet.getCreated());
            holder.mTvDate.setText(DateUtils.getRelativeTimeSpanString(created.getTime()));
        } catch (Exception e) {
            holder.mTvDate.setText("");
        }

        holder.mTvText.setText(tweet.getText());

        // The image view is shown only when the tweet has an image and is hidden otherwise, so a
        // recycled row does not keep showing another tweet's picture.
        if (!TextUtils.isEmpty(tweet.getImage())) {
            holder.mIvImage.setVisibility(View.VISIBLE);
            mContext.loadImage(holder.mIvImage, tweet.getImage());
        } else {
            holder.mIvImage.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so the captured position matches the row's current
        // tweet rather than the one the row was first inflated for.
        holder.mIvAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(position);
                }
            }
        });

        return convertView;
    }

    private static class TweetHolder {
        ImageView mIvAvatar;
        TextView mTvFullname;
        TextView mTvUsername;
        TextView mTvDate;
        TextView mTvText;
        ImageView mIvImage;
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(int position);
    }
}
