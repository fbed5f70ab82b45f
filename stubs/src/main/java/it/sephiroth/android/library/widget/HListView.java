// Stand-in for HListView of sephiroth's HListView library (it.sephiroth.android.library.widget),
// which is not served on Maven Central. Written from the app's calls: a horizontal list of adapter
// views. Views are made for positions from the left as far as two widths past the scrolled-to
// place, so an adapter that appends on reaching its last row is asked for more only near the end.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

public class HListView extends AbsHListView {

    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };
    private final View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            int position = mRow.indexOfChild(aView);
            performItemClick(aView, position, mAdapter.getItemId(position));
        }
    };

    public HListView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void setAdapter(ListAdapter aAdapter) {
        mAdapter = aAdapter;
        aAdapter.registerDataSetObserver(mObserver);
        rebuild();
    }

    @Override
    protected int getItemCount() {
        return mAdapter.getCount();
    }

    @Override
    protected void onScrolled() {
        fill();
    }

    private void rebuild() {
        mRow.removeAllViews();
        fill();
        reportScroll();
    }

    private void fill() {
        int count = getItemCount();
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int limit = getScrollX() + 2 * width;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int right = 0;
        for (int i = 0; i < mRow.getChildCount(); i++) {
            right += mRow.getChildAt(i).getMeasuredWidth();
        }
        while (mRow.getChildCount() < count && right <= limit) {
            int position = mRow.getChildCount();
            View child = mAdapter.getView(position, null, mRow);
            if (mAdapter.isEnabled(position)) {
                child.setOnClickListener(mItemClick);
            }
            mRow.addView(child);
            child.measure(unspecified, unspecified);
            right += child.getMeasuredWidth();
        }
    }
}
