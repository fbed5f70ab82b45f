/*
 * Shows the news items of one feed in a ViewPager, one WebView page per item, under the feed name
 * as header. onCreate reads the list, the selected id and the name from the launching intent, then
 * finds the selected item's index and opens the pager there.
 */
package com.norrenia.fs.ui.news;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrenia.fs.R;
import com.norrenia.fs.api.pojo.News;
import com.norrenia.fs.ui.common.BaseActivity;

import java.util.ArrayList;

public class NewsDetailsActivity extends BaseActivity {
    public static final String EXTRA_NEWS_ID = "EXTRA_NEWS_ID";
    public static final String EXTRA_NEWS_LIST = "EXTRA_NEWS_LIST";
    public static final String EXTRA_FEED_NAME = "EXTRA_FEED_NAME";

    private ArrayList<News> mNews;
    private String mNewsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);

        // The list arrives as a serialized extra and is cast without a check; its size is the
        // pager's page count.
        mNews = (ArrayList<News>) getIntent().getSerializableExtra(EXTRA_NEWS_LIST);
        mNewsId = getIntent().getStringExtra(EXTRA_NEWS_ID);
        String feedName = getIntent().getStringExtra(EXTRA_FEED_NAME);

        int currentIndex = getIndexOfCurrentNews();

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setText(feedName);

        ViewPager pager = (ViewPager) findViewById(R.id.vpNewsDetails);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        pager.setAdapter(adapter);

        pager.setCurrentItem(currentIndex);
    }

    /**
     * Linear search by id that returns the first matching index. It returns -1 when nothing
     * matches, e.g. the id "b" in a list with ids "a" and "c".
     */
    private int getIndexOfCurrentNews() {
        for (int i = 0; i < mNews.size(); i++) {
            News news = mNews.get(i);
            if (news.getId().equals(mNewsId)) {
                return i;
            }
        }
        return -1;
    }

    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mNews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh and added to the container before it is returned;
            // destroyItem removes that same view.
            View view = getLayoutInflater().inflate(R.layout.adapter_news_details, null);

            News news = mNews.get(position);

            WebView wvBody = (WebView) view.findViewById(R.id.wvBody);
            // The body is handed to the WebView as inline HTML in UTF-8, as it is: loadData would
            // take a "#" or "%" in it for URL syntax.
            wvBody.loadDataWithBaseURL(null, news.getBody(), "text/html", "UTF-8", null);

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
