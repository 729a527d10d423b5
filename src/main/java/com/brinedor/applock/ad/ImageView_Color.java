/*
 * An ImageView that tints its background drawable with one of two colours depending on its
 * selected state; SRC_IN fills the drawable's shape with the chosen colour.
 */
package com.brinedor.applock.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageView_Color extends ImageView {
    int unselectedColor = Color.WHITE;
    int selectedColor = 0xFF007AFF;

    public ImageView_Color(Context context) {
        super(context);
    }

    public ImageView_Color(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * New colours take effect only at the next setSelected call; the current tint is not redrawn.
     */
    public void setColors(int unselectedColor, int selectedColor) {
        this.unselectedColor= unselectedColor;
        this.selectedColor = selectedColor;
    }

    @Override
    public void setSelected(boolean value) {
        super.setSelected(value);
        try {
            if (value) {
                // mutate gives this view its own drawable state, so the filter does not tint other
                // views that share the same background resource. With no background the call
                // throws, the exception is swallowed, and the tint stays as it was.
                getBackground().mutate().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
            } else {
                getBackground().mutate().setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
            }
        }catch (Exception e){}

    }
}
