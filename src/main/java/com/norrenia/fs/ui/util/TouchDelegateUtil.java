package com.norrenia.fs.ui.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;

/**
 *Class provides utility methods related to Touch Delegate.
 */
public class TouchDelegateUtil {

    /**
     * Expands touch area of the specified view by {@link pxIncrease} in pixel for top, bottom, left and right.
     * 
     * @param aView the view whose touch area will be expanded
     * @param pxIncrease the increasing amount
     */
    public static void expandTouchArea(final View aView, final int pxIncrease) {

        // set the delegate after the view has been added into its parent. If so, set to the parent view.
        final Class<View> viewClass = View.class;
        final ViewParent parent = aView.getParent();
        // This only works after the view is attached. Without a View parent (including a null
        // parent) nothing is posted and the touch area stays the same.
        if (viewClass.isInstance(parent)) {

            final View parentViewToSet = (View) parent;
            parentViewToSet.post(new Runnable() {
                @Override
                public void run() {
                    // Post in the parent's message queue to make sure the parent
                    // lays out its children before we call getHitRect()
                    Rect delegateArea = new Rect();
                    // The hit rect is in the parent's coordinates, which is what a TouchDelegate
                    // set on that parent expects.
                    aView.getHitRect(delegateArea);

                    // expand on top side
                    delegateArea.top -= pxIncrease;
                    // expand on bottom side
                    delegateArea.bottom += pxIncrease;
                    // expand on left side
                    delegateArea.left -= pxIncrease;
                    // expand on right side
                    delegateArea.right += pxIncrease;

                    TouchDelegate expandedArea = new TouchDelegate(delegateArea, aView);
                    // give the delegate to an ancestor of the view we're delegating the
                    // area to
                    ((View) aView.getParent()).setTouchDelegate(expandedArea);
                }
            });
        }
    }

}
