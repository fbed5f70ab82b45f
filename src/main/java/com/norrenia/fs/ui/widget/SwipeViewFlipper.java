package com.norrenia.fs.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * Extends {@link ViewFlipper} to detect swipe left or swipe right gesture.
 */
public class SwipeViewFlipper extends ViewFlipper {

    private GestureDetector mDetector;

    private OnSwipeListener mListener;

    public SwipeViewFlipper(Context context) {
        super(context);
        init();
    }

    public SwipeViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so mDetector is never null when dispatchTouchEvent runs.
     */
    private void init() {
        mDetector = new GestureDetector(getContext(), new SwipeGestureDetector());
    }

    /**
     * Set listener that will be called when there is swipe action on this view.
     * 
     * @param aListener the listener
     */
    public void setSwipeListener(OnSwipeListener aListener) {
        mListener = aListener;
    }

    /**
     * Events the detector reports as consumed, such as an accepted fling, stop here and never
     * reach the child views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // First check for swipe left/ right gesture, if not detected, pass the event to parent.
        return mDetector.onTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    /**
     * Interface to be notified when a swipe is detected.
     */
    public interface OnSwipeListener {
        /** Called when the finger moves from left to right, toward the view on the left. */
        void onSwipeLeft();

        /** Called when the finger moves from right to left, toward the view on the right. */
        void onSwipeRight();
    }

    // Private class for gestures and touch listeners.
    private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // This stays true for an accepted swipe even when no listener is set, so the gesture
            // is still consumed.
            boolean handled = true;
            // More than 250 px of vertical drift means the gesture is not a horizontal swipe.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                // swipe up/ down, do nothing
                handled = false;
            } else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // swipe toward right
                if (mListener != null) {
                    mListener.onSwipeRight();
                }
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // swipe toward left
                if (mListener != null) {
                    mListener.onSwipeLeft();
                }
            } else {
                // Short or slow horizontal flings fall through to the default listener result.
                handled = super.onFling(e1, e2, velocityX, velocityY);
            }
            return handled;
        }
    }
}
