/*
 * Shows the user's notifications in a list that loads pages as it scrolls. onCreate binds the
 * views, then initData either passes stored purchase info to showPurchaseInfo or calls
 * postPurchase, which this class overrides to start fetchData. Each fetch asks for 20
 * notifications and appends them to mNotifications, which the inner adapter reads directly.
 * Rendering the last row triggers the next fetch, while mIsFetching and mIsFetchDone prevent
 * overlapping requests and stop paging once the server's total is reached. Tapping a row opens
 * HomeActivity with a Message built from that notification.
 */
package com.norrenia.fs.ui.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.norrenia.fs.R;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.pojo.Message;
import com.norrenia.fs.api.pojo.Notification;
import com.norrenia.fs.api.request.notification.GetNotificationListRequest;
import com.norrenia.fs.api.response.notification.NotificationsResponse;
import com.norrenia.fs.api.response.purchase.PurchaseResponse;
import com.norrenia.fs.ui.common.BaseActivity;
import com.norrenia.fs.ui.common.LoginPreferences;
import com.norrenia.fs.ui.common.SimpleResponseListener;
import com.norrenia.fs.ui.home.HomeActivity;
import com.norrenia.fs.ui.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * View that shows the notifications
 */
public class NotificationActivity extends BaseActivity {

    /**
     * Shared by the adapter and the row click handler; list positions index straight into it. It
     * is only appended to, one page at a time.
     */
    private ArrayList<Notification> mNotifications = new ArrayList<Notification>();

    /**
     * Set once the loaded count reaches the server's total; from then on fetchData returns at
     * once.
     */
    private boolean mIsFetchDone = false;
    /**
     * True from send until onBeforeResult. It stops the last row, which may be drawn repeatedly,
     * from starting a second request while one is in flight.
     */
    private boolean mIsFetching = false;
    /**
     * The last page loaded; starts at 0, and each request asks for the page after it, so the first
     * page requested is 1.
     */
    private int mCurrentPage = 0;

    private NotificationAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        bindViews();
        initData();

        FlurryAgent.logEvent("Notification Screen");
    }

    private void initData() {
        PurchaseResponse purchaseResponse = LoginPreferences.getPurchaseInfo(this);
        if (purchaseResponse != null) {
            showPurchaseInfo(purchaseResponse);
        } else {
            postPurchase();
        }
    }

    /**
     * BaseActivity hook; here it loads the first page.
     */
    @Override
    protected void postPurchase() {
        fetchData();
    }

    private void bindViews() {
        findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NotificationActivity.this.getApplicationContext(),
                        NotificationSettingsActivity.class));
            }
        });

        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new NotificationAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(NotificationActivity.this, HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The Message carries only the type, match and player ids. It uses the receiver's
                // extra keys, so HomeActivity gets the same extras as from a tapped push
                // notification.
                Message message = getMessage(mNotifications.get(position));
                i.putExtra(GcmBroadcastReceiver.EXTRA_MESSAGE, message);
                i.putExtra(GcmBroadcastReceiver.EXTRA_TITLE, "Fantasy Suite");

                startActivity(i);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after finishing: the returning screen fades in while this one slides out to the
        // right.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    private Message getMessage(Notification notification) {
        Message message = new Message();
        message.setTypeId(notification.getTypeId());
        message.setMatchId(notification.getMatchId());
        message.setPlayerId(notification.getPlayerId());
        return message;
    }

    private static class ViewHolder {
        ImageView typeImage;
        TextView titleText;
        TextView messageText;
        TextView createdText;
    }

    private class NotificationAdapter extends BaseAdapter {

        /**
         * One formatter per adapter, reused for every row's created date.
         */
        private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");

        @Override
        public int getCount() {
            return mNotifications.size();
        }

        @Override
        public Notification getItem(int position) {
            return mNotifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View aView, ViewGroup aViewGroup) {
            ViewHolder holder;
            // Views are inflated only when the list has none to recycle. The ViewHolder in the tag
            // skips repeated findViewById calls on reused rows.
            if (aView == null) {
                aView = getLayoutInflater().inflate(R.layout.adapter_notification, null);
                holder = new ViewHolder();
                holder.typeImage = (ImageView)aView.findViewById(R.id.ivImage);
                holder.titleText = (TextView)aView.findViewById(R.id.tvTitle);
                holder.messageText = (TextView)aView.findViewById(R.id.tvMessage);
                holder.createdText = (TextView)aView.findViewById(R.id.tvCreated);
                aView.setTag(holder);
            } else {
                holder = (ViewHolder) aView.getTag();
            }

            Notification notification = getItem(position);

            holder.titleText.setText(notification.getTitle());
            holder.messageText.setText(notification.getMessage().trim());
            holder.createdText.setText(mSimpleDateFormat.format(DateUtils.getDate(notification.getCreated())));

            // GC, GS, PI and PS each choose an icon; with any other code the image view is left as
            // it was.
            if ("GC".equals(notification.getTypeId())) {
                holder.typeImage.setImageResource(R.drawable.ic_game_completed);
            } else if ("GS".equals(notification.getTypeId())) {
                holder.typeImage.setImageResource(R.drawable.ic_game_started);
            } else if ("PI".equals(notification.getTypeId())) {
                holder.typeImage.setImageResource(R.drawable.ic_player_injury);
            } else if ("PS".equals(notification.getTypeId())) {
                holder.typeImage.setImageResource(R.drawable.ic_player_scored);
            }

            // Load the next page when the last item is shown
            if (position == getCount() - 1 && !mIsFetchDone && !mIsFetching) {
                // For example, with 20 rows loaded, drawing position 19 requests page 2.
                fetchData();
            }

            return aView;
        }
    }

    private void fetchData() {
        if (mIsFetchDone || mIsFetching) {
            return;
        }

        mIsFetching = true;
        showLoadingDialog(getString(R.string.loading));
        GetNotificationListRequest request = Requests.create(this, GetNotificationListRequest.class);
        // Each page holds 20 notifications. The page number is the last loaded page plus one, so
        // the first request asks for page 1.
        request.setPageSize(20);
        // The page number advances only when its page arrives, so a failed page is asked again.
        request.setPageNumber(mCurrentPage + 1);
        send(request, new SimpleResponseListener<NotificationsResponse>(this) {
            @Override
            public void onBeforeResult() {
                super.onBeforeResult();
                // Cleared before the outcome is known, so after a failed request, redrawing the
                // last row can ask for the same page again.
                mIsFetching = false;
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(NotificationsResponse aResult) {
                // Advanced only here, on success.
                mCurrentPage++;
                mNotifications.addAll(aResult.getData().getItems());

                // With a total of 45, pages of 20, 20 and 5 bring the count to 45, which ends
                // paging. An empty page leaves the count unchanged, so paging continues until the
                // total is reached.
                if (mNotifications.size() >= aResult.getData().getTotal()) {
                    mIsFetchDone = true;
                }

                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
