// Stand-in for the SlidingMenu library (com.slidingmenu.lib, jfeinstein10), which is not served on
// Maven Central. Written from the app's calls: a menu laid behind the activity content; showing
// it slides the content aside by the menu's width.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    public static final int SLIDING_CONTENT = 1;
    public static final int LEFT = 0;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private int mBehindOffset;
    private float mFadeDegree;
    private boolean mShowing;
    private boolean mDownShowing;

    public SlidingMenu(Context aContext) {
        this(aContext, (AttributeSet) null);
    }

    public SlidingMenu(Activity aActivity, int aSlideStyle) {
        this(aActivity);
        attachToActivity(aActivity, aSlideStyle);
    }

    public SlidingMenu(Context aContext, AttributeSet aAttrs) {
        this(aContext, aAttrs, 0);
    }

    public SlidingMenu(Context aContext, AttributeSet aAttrs, int aDefStyle) {
        super(aContext, aAttrs, aDefStyle);
        mBehind = new FrameLayout(aContext);
        mBehind.setVisibility(View.INVISIBLE);
        mAbove = new FrameLayout(aContext);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Moves the activity's content (SLIDING_CONTENT) or else its whole window view above the menu. */
    public void attachToActivity(Activity aActivity, int aSlideStyle) {
        ViewGroup host;
        if (aSlideStyle == SLIDING_CONTENT) {
            host = (ViewGroup) aActivity.findViewById(android.R.id.content);
        } else {
            host = (ViewGroup) aActivity.getWindow().getDecorView();
        }
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            host.removeViewAt(0);
            mAbove.addView(child);
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int aLayoutRes) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(aLayoutRes, mBehind, true);
    }

    public void setBehindOffsetRes(int aResId) {
        mBehindOffset = getResources().getDimensionPixelSize(aResId);
        applyLayout();
    }

    public void setFadeDegree(float aDegree) {
        mFadeDegree = aDegree;
    }

    /** The app sets LEFT, the one mode of this stand-in: the menu lies at the left edge. */
    public void setMode(int aMode) {
        applyLayout();
    }

    /** The app sets TOUCHMODE_NONE, which is all this stand-in does: swiping the content never opens the menu. */
    public void setTouchModeAbove(int aMode) {
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean aAnimate) {
        mShowing = !mShowing;
        slide(aAnimate);
    }

    private void applyLayout() {
        LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = mBehindOffset;
        mBehind.setLayoutParams(lp);
    }

    private float openX() {
        int shift = Math.max(0, getWidth() - mBehindOffset);
        return shift;
    }

    private void slide(boolean aAnimate) {
        final boolean showing = mShowing;
        float target = showing ? openX() : 0;
        mAbove.animate().cancel();
        if (showing) {
            mBehind.setVisibility(View.VISIBLE);
        }
        if (!aAnimate || getWidth() == 0) {
            mAbove.setTranslationX(target);
            fade();
            if (!showing) {
                mBehind.setVisibility(View.INVISIBLE);
            }
            return;
        }
        mAbove.animate().translationX(target).setDuration(250)
                .setUpdateListener(a -> fade())
                .withEndAction(() -> {
                    if (!mShowing) {
                        mBehind.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /** The menu is dimmed by the fade degree while it is covered, and fully lit when open. */
    private void fade() {
        float open = getWidth() == 0 ? (mShowing ? 1 : 0) : Math.abs(mAbove.getTranslationX()) / Math.max(1, Math.abs(openX()));
        mBehind.setAlpha(1 - mFadeDegree * (1 - Math.min(1, open)));
    }

    @Override
    protected void onSizeChanged(int aW, int aH, int aOldW, int aOldH) {
        super.onSizeChanged(aW, aH, aOldW, aOldH);
        if (mShowing) {
            post(() -> slide(false));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent aEvent) {
        if (aEvent.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        float x = aEvent.getX();
        mDownShowing = mShowing;
        // While open, a touch on the content strip beside the menu closes the menu.
        return mShowing && x > openX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        switch (aEvent.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownShowing = mShowing;
            return mShowing;
        case MotionEvent.ACTION_UP:
            if (mDownShowing && mShowing) {
                toggle(true);
            }
            break;
        }
        return true;
    }
}
