// Stand-in for EndlessAdapter (com.commonsware.cwac.endless, CommonsWare's CWAC), which is not
// served on Maven Central (it lived on CommonsWare's own repository). Written from the app's calls:
// wraps an adapter and adds a pending row at the end; when that row is shown, cacheInBackground()
// runs off the main thread, then appendCachedData() runs on the main thread and the list updates.
package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private final ListAdapter mWrapped;
    private boolean mKeepOnAppending = true;
    private boolean mLoading;
    private View mPendingView;

    public EndlessAdapter(ListAdapter aWrapped) {
        mWrapped = aWrapped;
        aWrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** Loads the next batch; runs on a background thread. Returns whether more may follow. */
    protected abstract boolean cacheInBackground() throws Exception;

    /** Adds what cacheInBackground loaded to the wrapped adapter; runs on the main thread. */
    protected abstract void appendCachedData();

    /** The row shown at the end while more data is expected. */
    protected abstract View getPendingView(ViewGroup aParent);

    protected ListAdapter getWrappedAdapter() {
        return mWrapped;
    }

    @Override
    public int getCount() {
        return mWrapped.getCount() + (mKeepOnAppending ? 1 : 0);
    }

    private boolean isPending(int aPosition) {
        return aPosition >= mWrapped.getCount();
    }

    @Override
    public Object getItem(int aPosition) {
        return isPending(aPosition) ? null : mWrapped.getItem(aPosition);
    }

    @Override
    public long getItemId(int aPosition) {
        return isPending(aPosition) ? -1 : mWrapped.getItemId(aPosition);
    }

    @Override
    public boolean hasStableIds() {
        return mWrapped.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int aPosition) {
        return isPending(aPosition) ? IGNORE_ITEM_VIEW_TYPE : mWrapped.getItemViewType(aPosition);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int aPosition) {
        return !isPending(aPosition) && mWrapped.isEnabled(aPosition);
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        if (!isPending(aPosition)) {
            return mWrapped.getView(aPosition, aConvertView, aParent);
        }
        if (mPendingView == null) {
            mPendingView = getPendingView(aParent);
        }
        if (!mLoading) {
            mLoading = true;
            AsyncTask.THREAD_POOL_EXECUTOR.execute(this::load);
        }
        return mPendingView;
    }

    private void load() {
        boolean more;
        try {
            more = cacheInBackground();
        } catch (Exception e) {
            Log.e("EndlessAdapter", "Loading more rows failed", e);
            sMainHandler.post(() -> finish(false, false));
            return;
        }
        sMainHandler.post(() -> finish(true, more));
    }

    private void finish(boolean aLoaded, boolean aMore) {
        mLoading = false;
        mKeepOnAppending = aMore;
        mPendingView = null;
        if (aLoaded) {
            appendCachedData();
        }
        notifyDataSetChanged();
    }
}
