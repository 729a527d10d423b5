package com.brinedor.applock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.brinedor.locker.Utils.DisplayUtils;

/**
 * Draws two scrolling sine waves filling the bottom of the view.
 */
public class WaterWave extends View {
    /**
     * Fields are sized in onSizeChanged, so onDraw relies on a layout pass having run first.
     */
    private int waveWidth; //波浪宽
    private int waveHeight; //波浪高
    private int leftOffset; //左边波浪位移
    private int rightOffset; //右边波浪位移
    private int leftSpeed; //左边波浪x轴移动速度
    private int rightSpeed; //右边波浪x轴移动速度
    private float[] sourceWave; //源波浪
    private float[] leftWave; //左边波浪
    private float[] rightWave; //右边波浪
    private Paint paint;
    private DrawFilter drawFilter;
    private float angularStep;
    private int waterLevelPx;

    public WaterWave(Context context, AttributeSet attrs) {
        super(context, attrs);

        leftSpeed = DisplayUtils.dip2px(context, 4.0F);
        rightSpeed = DisplayUtils.dip2px(context, 2.0F);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff42bd41);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        computeWaves();
        // Each column fills from the wave's height down to the bottom. Two phase-shifted copies
        // overlap, so the filled area is their union.
        for (int i = 0; i < waveWidth; i++) {
            canvas.drawLine(i, waveHeight - leftWave[i] - waterLevelPx, i, waveHeight, paint);
            canvas.drawLine(i, waveHeight - rightWave[i] - waterLevelPx, i, waveHeight, paint);
        }

        // Different speeds keep the two waves drifting apart. For example, at density 2 they move
        // 8 px and 4 px every 30 ms.
        leftOffset += leftSpeed;
        rightOffset += rightSpeed;

        // 波形平移
        if (leftOffset >= waveWidth) {
            leftOffset = 0;
        }

        // Both offsets stay within 0..waveWidth, so the copy lengths in computeWaves are never
        // negative. An offset equal to waveWidth is a full turn.
        if (rightOffset > waveWidth) {
            rightOffset = 0;
        }

        postInvalidateDelayed(30);
    }

    /**
     * Fills both wave buffers by rotating the source wave by each offset.
     */
    private void computeWaves() {
        // Rotates left by leftOffset. With width 4 and leftOffset 1, {a,b,c,d} becomes {b,c,d,a}.
        int leftLength = sourceWave.length - leftOffset;
        System.arraycopy(sourceWave, leftOffset, leftWave, 0, leftLength);
        System.arraycopy(sourceWave, 0, leftWave, leftLength, leftOffset);

        int rightLength = sourceWave.length - rightOffset;
        System.arraycopy(sourceWave, rightOffset, rightWave, 0, rightLength);
        System.arraycopy(sourceWave, 0, rightWave, rightLength, rightOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        waveWidth = w;
        waveHeight = h;
        sourceWave = new float[waveWidth];
        leftWave = new float[waveWidth];
        rightWave = new float[waveWidth];
        // A narrower view, e.g. after a rotation, can leave the offsets past the new width, so
        // both waves start again from 0.
        leftOffset = 0;
        rightOffset = 0;
        // One full sine period across the view width. The amplitude is 16 px.
        angularStep = (float) (Math.PI * 2 / waveWidth);

        for (int i = 0; i < waveWidth; i++) {
            sourceWave[i] = (float) (0.0D + 16.0D * Math.sin(angularStep * i));
        }
    }

    /**
     * Takes dp and stores px. A higher level raises the whole wave by that many px.
     */
    public void setWaterLevel(int waterLevel){
        waterLevelPx = DisplayUtils.dip2px(getContext(),waterLevel);
    }
}
