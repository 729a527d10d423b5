/*
 * Draws a two-state switch itself instead of using a platform switch widget. The track colour and
 * thumb position come from one value, thumbPos, running from 0 to 1. setChecked sets that value at
 * once. setCheckedAnimated and toggle tween it with a ValueAnimator and redraw on each frame.
 * onMeasure asks for 48×28 dp plus padding, and onDraw scales track and thumb to whatever size it
 * is given.
 */
package com.brinedor.locker.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.brinedor.locker.Utils.DisplayUtils;

/**
 * On/off switch drawn as a rounded track (green when on, grey when off) with a white thumb.
 * A click toggles it with a thumb slide; setChecked moves the thumb at once.
 */
public class SwitchButton extends CompoundButton {

    /**
     * The track colour is blended between COLOR_OFF and COLOR_ON by thumbPos, so mid-slide frames
     * show an in-between colour.
     */
    private static final int COLOR_ON = Color.parseColor("#4CAF50");
    private static final int COLOR_OFF = Color.parseColor("#9E9E9E");
    private static final int COLOR_THUMB = Color.WHITE;
    private static final long SLIDE_MS = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /** Thumb position, 0 = off (left) to 1 = on (right). */
    private float thumbPos;
    /**
     * Kept so a later setChecked can cancel a running slide.
     */
    private ValueAnimator animator;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets CompoundButton.performClick reach toggle, which gives a click its
        // animated slide.
        setClickable(true);
        setFocusable(true);
        // Fields are set after the super constructor, which may already have applied android:checked.
        thumbPos = isChecked() ? 1f : 0f;
    }

    @Override
    public void setChecked(boolean checked) {
        // Cancelled first so a slide still running cannot keep writing its frames over the jump to
        // the new position.
        if (animator != null) {
            animator.cancel();
        }
        // CompoundButton only calls the change listener when the state really changes, but
        // thumbPos is reset here either way.
        super.setChecked(checked);
        thumbPos = checked ? 1f : 0f;
        invalidate();
    }

    /**
     * Same as setChecked (the listener is called), but the thumb slides to its new place.
     */
    public void setCheckedAnimated(boolean checked) {
        float from = thumbPos;
        setChecked(checked);
        float to = thumbPos;
        // When the state did not change, from and to are equal and no animator is made.
        if (from == to) {
            return;
        }
        // setChecked has already moved the thumb to its end, so it is put back to its start before
        // the first frame is drawn.
        thumbPos = from;
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(SLIDE_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPos = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void toggle() {
        // Checked true becomes setCheckedAnimated(false), so the thumb slides from 1 to 0 over
        // SLIDE_MS.
        setCheckedAnimated(!isChecked());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps an exact spec as it is, caps the wish by an at-most spec, and takes
        // the wish unchanged when the spec is unspecified.
        int w = resolveSize(DisplayUtils.dip2px(getContext(), 48) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(DisplayUtils.dip2px(getContext(), 28) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Nothing is drawn when padding leaves no room, which also keeps the radius from going to
        // zero or below.
        if (right <= left || height <= 0) {
            return;
        }
        // A half-height radius gives round track ends. With no padding and 48×28 px, the radius is
        // 14, the inset 2.8 and the thumb radius 11.2.
        float radius = height / 2f;
        track.set(left, top, right, bottom);
        paint.setColor(blend(COLOR_OFF, COLOR_ON, thumbPos));
        canvas.drawRoundRect(track, radius, radius, paint);

        float inset = height * 0.1f;
        float thumbRadius = radius - inset;
        float cxOff = left + radius;
        float cxOn = right - radius;
        // The thumb centre travels from left+radius to right−radius. For that 48 px width,
        // thumbPos 0.5 puts it at 24.
        float cx = cxOff + (cxOn - cxOff) * thumbPos;
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }

    private static int blend(int from, int to, float t) {
        // Each channel is interpolated linearly and cut to an int. A red of 100 going to 200 at t
        // 0.25 gives 125. Alpha is dropped, so the result is opaque.
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t);
        return Color.rgb(r, g, b);
    }
}
