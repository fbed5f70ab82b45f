// Stand-in for DragSortController (com.mobeta.android.dslv), which is not served on Maven Central.
// Written from the app's calls: starts a drag when a touch lands on a row's drag handle, moves the
// floating row with the finger and drops it on release.
package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    private final DragSortListView mList;
    private int mDragHandleId;
    private boolean mSortEnabled = true;
    private boolean mSwipeEnabled;
    private int mDragInitMode;
    private int mBackgroundColor;
    private int mDownPosition = -1;
    private int mDownX, mDownY;
    private boolean mDragging;

    public DragSortController(DragSortListView aList) {
        mList = aList;
    }

    public void setDragHandleId(int aId) {
        mDragHandleId = aId;
    }

    public void setSortEnabled(boolean aEnabled) {
        mSortEnabled = aEnabled;
    }

    /** With swipe on, the floating row also follows the finger sideways. */
    public void setSwipeEnabled(boolean aEnabled) {
        mSwipeEnabled = aEnabled;
    }

    /** 0 starts the drag as soon as the handle is touched; any other mode once the finger moves. */
    public void setDragInitMode(int aMode) {
        mDragInitMode = aMode;
    }

    public void setBackgroundColor(int aColor) {
        mBackgroundColor = aColor;
    }

    @Override
    public boolean onTouch(View aView, MotionEvent aEvent) {
        int x = (int) aEvent.getX();
        int y = (int) aEvent.getY();
        switch (aEvent.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = x;
            mDownY = y;
            mDownPosition = mList.isDragEnabled() && mSortEnabled ? handlePosition(x, y) : -1;
            mDragging = mDownPosition >= 0 && mDragInitMode == 0 && mList.startDrag(mDownPosition, x, y);
            return mDragging;
        case MotionEvent.ACTION_MOVE:
            // A long-press init mode also starts the drag here, as soon as the finger passes the
            // slop, whereas the library waits for a long press.
            if (!mDragging && mDownPosition >= 0
                    && Math.abs(y - mDownY) > ViewConfiguration.get(mList.getContext()).getScaledTouchSlop()) {
                mDragging = mList.startDrag(mDownPosition, mDownX, mDownY);
            }
            if (mDragging) {
                mList.dragTo(mSwipeEnabled ? x : mDownX, y);
            }
            return mDragging;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            boolean was = mDragging;
            mDragging = false;
            mDownPosition = -1;
            if (was) {
                mList.stopDrag(y, aEvent.getActionMasked() == MotionEvent.ACTION_UP);
            }
            return was;
        default:
            return mDragging;
        }
    }

    /** The adapter position of the row whose drag handle is under (x, y), or -1. */
    private int handlePosition(int aX, int aY) {
        int position = mList.pointToPosition(aX, aY);
        if (position == DragSortListView.INVALID_POSITION) {
            return -1;
        }
        View row = mList.getChildAt(position - mList.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(mDragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return -1;
        }
        int left = handle.getLeft(), top = handle.getTop();
        for (View v = (View) handle.getParent(); v != mList && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        return aX >= left && aX < left + handle.getWidth() && aY >= top && aY < top + handle.getHeight() ? position : -1;
    }

    @Override
    public View onCreateFloatView(int aPosition) {
        View row = mList.getChildAt(aPosition - mList.getFirstVisiblePosition());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()),
                Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        ImageView image = new ImageView(mList.getContext());
        image.setBackgroundColor(mBackgroundColor);
        image.setImageBitmap(bitmap);
        return image;
    }

    @Override
    public void onDestroyFloatView(View aFloatView) {
        Drawable d = ((ImageView) aFloatView).getDrawable();
        ((ImageView) aFloatView).setImageDrawable(null);
        if (d instanceof BitmapDrawable) {
            ((BitmapDrawable) d).getBitmap().recycle();
        }
    }
}
