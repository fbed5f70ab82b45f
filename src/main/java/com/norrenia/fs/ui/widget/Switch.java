package com.norrenia.fs.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Two-position switch: right is on, left is off; a click moves it to the other side. It is
 * "checked" while it is at the LEFT, so the boolean given to an OnCheckedChangeListener is true
 * when the switch has moved left (off) and false when it has moved right (on).
 */
public class Switch extends CompoundButton {

    private static final int COLOR_TRACK_ON = 0xFF4CAF50;

    private static final int COLOR_TRACK_OFF = 0xFFB0B0B0;

    private static final int COLOR_THUMB = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF mRect = new RectF();

    public Switch(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (56 * density));
        setMinimumHeight((int) (28 * density));
    }

    /**
     * Moves the switch right (on) or left (off). A change is reported to the listener.
     */
    public void setIsAtRight(boolean aAtRight) {
        setChecked(!aAtRight);
    }

    /**
     * @return true when the switch is at the right (on)
     */
    public boolean isAtRight() {
        return !isChecked();
    }

    @Override
    public void setChecked(boolean aChecked) {
        super.setChecked(aChecked);
        invalidate();
    }

    /**
     * Draws a rounded track, green when on, and the thumb on the switch's side.
     */
    @Override
    protected void onDraw(Canvas aCanvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        if (right <= left || height <= 0) {
            return;
        }
        float radius = height / 2;
        mPaint.setColor(isAtRight() ? COLOR_TRACK_ON : COLOR_TRACK_OFF);
        mRect.set(left, top, right, bottom);
        aCanvas.drawRoundRect(mRect, radius, radius, mPaint);

        float inset = height / 8;
        float thumbRadius = radius - inset;
        float centerX = isAtRight() ? right - radius : left + radius;
        mPaint.setColor(COLOR_THUMB);
        aCanvas.drawCircle(centerX, top + radius, thumbRadius, mPaint);
    }
}
