// Stand-in for AbsHListView of sephiroth's HListView library (it.sephiroth.android.library.widget),
// which is not served on Maven Central. Written from the app's calls: item views laid side by side
// in a horizontal scroller, with the visible range and the scroll state reported to a listener.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /** Holds one child per adapter position, from position 0 on. */
    protected final LinearLayout mRow;
    private OnScrollListener mOnScrollListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private int mLastScrollX;
    private boolean mTouching;
    private final Runnable mIdleCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == mLastScrollX) {
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            } else {
                mLastScrollX = getScrollX();
                postDelayed(this, 50);
            }
        }
    };

    protected AbsHListView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(aContext);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnScrollListener(OnScrollListener aListener) {
        mOnScrollListener = aListener;
        reportScroll();
    }

    /** Total item count of the adapter. */
    protected abstract int getItemCount();

    public int getFirstVisiblePosition() {
        for (int i = 0; i < mRow.getChildCount(); i++) {
            if (mRow.getChildAt(i).getRight() > getScrollX()) {
                return i;
            }
        }
        return mRow.getChildCount();
    }

    public int getLastVisiblePosition() {
        int right = getScrollX() + getWidth();
        for (int i = mRow.getChildCount() - 1; i >= 0; i--) {
            if (mRow.getChildAt(i).getLeft() < right) {
                return i;
            }
        }
        return -1;
    }

    public void smoothScrollToPosition(int aPosition) {
        View child = mRow.getChildAt(aPosition);
        if (child != null) {
            smoothScrollTo(child.getLeft(), 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent aEvent) {
        int action = aEvent.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mIdleCheck);
            mTouching = true;
        }
        boolean handled = super.dispatchTouchEvent(aEvent);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            if (mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // The scroller may still be flinging; idle is reported once the position stops changing.
                setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                mLastScrollX = getScrollX();
                postDelayed(mIdleCheck, 50);
            }
        }
        return handled;
    }

    @Override
    protected void onScrollChanged(int aX, int aY, int aOldX, int aOldY) {
        super.onScrollChanged(aX, aY, aOldX, aOldY);
        if (mTouching) {
            setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        }
        onScrolled();
        reportScroll();
    }

    /** Called after every scroll step, so the list can add the items that come into reach. */
    protected abstract void onScrolled();

    private void setScrollState(int aState) {
        if (aState != mScrollState) {
            mScrollState = aState;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, aState);
            }
        }
    }

    protected void reportScroll() {
        if (mOnScrollListener != null) {
            int first = getFirstVisiblePosition();
            mOnScrollListener.onScroll(this, first, Math.max(0, getLastVisiblePosition() - first + 1), getItemCount());
        }
    }
}
