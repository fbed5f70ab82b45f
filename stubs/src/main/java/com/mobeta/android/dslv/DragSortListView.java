// Stand-in for DragSortListView (com.mobeta.android.dslv, bauerca), which is not served on Maven
// Central. Written from the app's calls: a ListView whose rows can be dragged to a new place; the
// drop is reported to a DropListener, which reorders the data.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    /** Makes the floating copy of a dragged row and disposes of it. */
    public interface FloatViewManager {
        /**
         * The library's interface also has onDragFloatView, called as the float moves; this one
         * has no such method, and only dragTo places the float.
         */
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private DropListener mDropListener;
    private FloatViewManager mFloatViewManager;
    private OnTouchListener mDragTouchListener;
    private boolean mDragEnabled = true;
    private float mFloatAlpha = 1f;
    private float mDragScrollStart = 0.25f;
    private int mFrom = -1;
    private View mFloatView;
    private int mFloatLeft, mFloatTop, mGrabX, mGrabY;
    private boolean mSuperCancelled;

    public DragSortListView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void setDropListener(DropListener aListener) {
        mDropListener = aListener;
    }

    public void setFloatViewManager(FloatViewManager aManager) {
        mFloatViewManager = aManager;
    }

    public void setFloatAlpha(float aAlpha) {
        mFloatAlpha = aAlpha;
    }

    /** Fraction of the list's height, at the top and at the bottom, where a drag scrolls the list. */
    public void setDragScrollStart(float aFraction) {
        mDragScrollStart = aFraction;
    }

    public void setDragEnabled(boolean aEnabled) {
        mDragEnabled = aEnabled;
    }

    boolean isDragEnabled() {
        return mDragEnabled;
    }

    /** The drag controller sees every touch first, so it can take over a gesture that starts on a drag handle. */
    @Override
    public void setOnTouchListener(OnTouchListener aListener) {
        mDragTouchListener = aListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent aEvent) {
        if (aEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mSuperCancelled = false;
        }
        if (mDragTouchListener != null && mDragTouchListener.onTouch(this, aEvent)) {
            if (!mSuperCancelled && aEvent.getActionMasked() != MotionEvent.ACTION_DOWN) {
                MotionEvent cancel = MotionEvent.obtain(aEvent);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            mSuperCancelled = true;
            return true;
        }
        return mSuperCancelled || super.dispatchTouchEvent(aEvent);
    }

    boolean startDrag(int aPosition, int aX, int aY) {
        View row = getChildAt(aPosition - getFirstVisiblePosition());
        if (!mDragEnabled || mFrom >= 0 || row == null) {
            return false;
        }
        mFrom = aPosition;
        mGrabX = aX - row.getLeft();
        mGrabY = aY - row.getTop();
        mFloatView = mFloatViewManager.onCreateFloatView(aPosition);
        mFloatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        mFloatView.layout(0, 0, row.getWidth(), row.getHeight());
        dragTo(row.getLeft() + mGrabX, aY);
        return true;
    }

    void dragTo(int aX, int aY) {
        mFloatLeft = aX - mGrabX;
        mFloatTop = aY - mGrabY;
        int edge = (int) (getHeight() * mDragScrollStart);
        int step = Math.max(1, getHeight() / 20);
        // Scrolls one fixed step, a twentieth of the height, per move event inside the edge band,
        // whereas the library keeps scrolling while the finger rests there.
        if (aY < edge) {
            scrollListBy(-step);
        } else if (aY > getHeight() - edge) {
            scrollListBy(step);
        }
        invalidate();
    }

    void stopDrag(int aY, boolean aDrop) {
        int from = mFrom;
        mFrom = -1;
        mFloatViewManager.onDestroyFloatView(mFloatView);
        mFloatView = null;
        invalidate();
        if (!aDrop) {
            return;
        }
        int count = getCount();
        int to = pointToPosition(getWidth() / 2, aY);
        if (to == INVALID_POSITION) {
            View first = getChildAt(0);
            to = first != null && aY < first.getTop() ? getFirstVisiblePosition() : count - 1;
        }
        to = Math.max(0, Math.min(count - 1, to));
        if (to != from) {
            mDropListener.drop(from, to);
        }
    }

    @Override
    protected void dispatchDraw(Canvas aCanvas) {
        super.dispatchDraw(aCanvas);
        // Rows stay in place during a drag and only the floating copy is drawn over them, whereas
        // the library opens a gap and shifts rows as the float moves.
        if (mFloatView != null) {
            aCanvas.save();
            aCanvas.translate(mFloatLeft, mFloatTop);
            aCanvas.saveLayerAlpha(0, 0, mFloatView.getWidth(), mFloatView.getHeight(), (int) (255 * mFloatAlpha));
            mFloatView.draw(aCanvas);
            aCanvas.restore();
            aCanvas.restore();
        }
    }
}
