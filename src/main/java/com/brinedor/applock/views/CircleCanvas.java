/*
 * Draws one filled, anti-aliased circle with a 30dp radius, centred 50dp from the top-left corner.
 * Each call to nextColor moves its fill to the next of five fixed colours and requests a redraw.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brinedor.locker.Utils.DisplayUtils;

public class CircleCanvas extends View {

    private String[] colors = {"#009688", "#4caf50", "#8bc34a", "#ffc107", "#ff7043"};

    private Paint paint;

    private int centerX = 0;
    private int centerY = 0;

    /**
     * Index into colors, kept between 0 and 4; nextColor wraps it from 4 back to 0.
     */
    private int colorIndex = 0;

    public CircleCanvas(Context context) {
        super(context);
        init();
    }

    public CircleCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(colors[0]));

        centerX = DisplayUtils.dip2px(getContext(), 50.0F);
        centerY = DisplayUtils.dip2px(getContext(), 50.0F);
    }

    /**
     * Advances and wraps the index, so 4 goes to 5 and is reset to 0, then sets the paint and
     * requests a redraw; any error is swallowed.
     */
    public void nextColor() {
        try{
            colorIndex++;
            if (colorIndex > 4) {
                colorIndex = 0;
            }

            paint.setColor(Color.parseColor(colors[colorIndex]));

            invalidate();
        }catch (Throwable ex){

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The radius is converted from dp on every draw, while the centre was converted once in
        // init.
        canvas.drawCircle(centerX, centerY, DisplayUtils.dip2px(getContext(), 30.0F), paint);
    }
}
