package com.norrenia.fs.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norrenia.fs.api.pojo.Match;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * List adapter of matches whose rows expand. Each row (layout {@code layoutRes}) has a top
 * container that holds the title view and a bottom container that holds the content view; the
 * bottom container shows only while the row is expanded. Tapping a title expands or collapses
 * its row. Before a row expands, {@link #getContentData} is asked for its data; null means the
 * data is not there yet, and the subclass calls the listener's {@code processClick()} once it is
 * to run the expansion again.
 */
public abstract class DashboardListItemAdapter extends ArrayAdapter<Match> {

    private final LayoutInflater mInflater;

    private final int mLayoutRes;

    private final int mTopPanelId;

    private final int mBottomPanelId;

    /** Positions of the expanded rows. */
    private final Set<Integer> mVisiblePositions = new HashSet<Integer>();

    private boolean mLoaded = false;

    /**
     * @param aContext the context
     * @param aLayoutRes layout of a row
     * @param aTopPanelId id of the row's title container (a ViewGroup)
     * @param aBottomPanelId id of the row's content container (a ViewGroup)
     */
    public DashboardListItemAdapter(Context aContext, int aLayoutRes, int aTopPanelId, int aBottomPanelId) {
        super(aContext, aLayoutRes);
        mInflater = LayoutInflater.from(aContext);
        mLayoutRes = aLayoutRes;
        mTopPanelId = aTopPanelId;
        mBottomPanelId = aBottomPanelId;
    }

    /**
     * @return the title view of the row (aConvertView is the row's previous title view, or null)
     */
    public abstract View getTitleView(int aPosition, View aConvertView, ViewGroup aParent);

    /**
     * @return the content view of an expanded row (aConvertView is the row's previous content
     *         view, or null)
     */
    public abstract View getContentView(int aPosition, View aConvertView, ViewGroup aParent, View aTitleView);

    /**
     * @return the row's content data, or null if it is not available yet (then call
     *         aListener.processClick() when it is)
     */
    public abstract Object getContentData(int aPosition, TitleViewOnClickListener aListener);

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setLoaded(boolean aLoaded) {
        mLoaded = aLoaded;
    }

    /**
     * Empties the list; no row stays expanded.
     */
    @Override
    public void clear() {
        mVisiblePositions.clear();
        super.clear();
    }

    /**
     * Adds the matches and marks the adapter loaded.
     */
    @Override
    public void addAll(Collection<? extends Match> aCollection) {
        super.addAll(aCollection);
        mLoaded = true;
    }

    /**
     * @return the position of the match with the given id, or -1 if the list does not hold it
     */
    public int getItemPosition(String aMatchId) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() != null && getItem(i).getId().equals(aMatchId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Marks the row at the position expanded (shown on the next refresh).
     */
    public void addVisiblePosition(int aPosition) {
        mVisiblePositions.add(aPosition);
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        RowHolder holder;
        if (aConvertView == null) {
            aConvertView = mInflater.inflate(mLayoutRes, aParent, false);
            holder = new RowHolder();
            holder.topPanel = (ViewGroup) aConvertView.findViewById(mTopPanelId);
            holder.bottomPanel = (ViewGroup) aConvertView.findViewById(mBottomPanelId);
            aConvertView.setTag(holder);
        } else {
            holder = (RowHolder) aConvertView.getTag();
        }

        View titleView = getTitleView(aPosition, holder.titleView, holder.topPanel);
        if (titleView != holder.titleView) {
            putInto(holder.topPanel, titleView);
            holder.titleView = titleView;
        }
        titleView.setOnClickListener(new TitleViewOnClickListener(aPosition));

        if (mVisiblePositions.contains(aPosition)) {
            View contentView = getContentView(aPosition, holder.contentView, holder.bottomPanel, titleView);
            if (contentView != holder.contentView) {
                putInto(holder.bottomPanel, contentView);
                holder.contentView = contentView;
            }
            holder.bottomPanel.setVisibility(View.VISIBLE);
        } else {
            holder.bottomPanel.setVisibility(View.GONE);
        }
        return aConvertView;
    }

    /**
     * Makes aView the only child of the container.
     */
    private static void putInto(ViewGroup aContainer, View aView) {
        aContainer.removeAllViews();
        if (aView.getParent() instanceof ViewGroup) {
            ((ViewGroup) aView.getParent()).removeView(aView);
        }
        aContainer.addView(aView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Click listener of one row's title: collapses the row if it is expanded, otherwise expands it
     * once {@link #getContentData} has the row's data.
     */
    public class TitleViewOnClickListener implements View.OnClickListener {

        private final int mPosition;

        TitleViewOnClickListener(int aPosition) {
            mPosition = aPosition;
        }

        @Override
        public void onClick(View aView) {
            processClick();
        }

        /**
         * Toggles the row. Called again by the subclass when data that was not there arrives.
         */
        public void processClick() {
            if (mPosition >= getCount()) {
                // The list was refilled meanwhile.
                return;
            }
            if (mVisiblePositions.remove(mPosition)) {
                notifyDataSetChanged();
            } else if (getContentData(mPosition, this) != null) {
                mVisiblePositions.add(mPosition);
                notifyDataSetChanged();
            }
        }
    }

    private static class RowHolder {
        ViewGroup topPanel;
        ViewGroup bottomPanel;
        View titleView;
        View contentView;
    }
}
