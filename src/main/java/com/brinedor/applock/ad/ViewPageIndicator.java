/*
 * Shows a row of two dot images centred at the bottom of a FrameLayout and highlights the dot at
 * the current index. The constructor builds the row once and selects the first dot, and
 * setCurrentIndex moves the highlight.
 */
package com.brinedor.applock.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cm.security.smart.applock.R;

import com.brinedor.comlib.TCommUtil;

public class ViewPageIndicator extends FrameLayout {
    private LinearLayout container = null;
    private int currentIndex = 0;
    /**
     * The array length sets both how many dots are drawn and the highest index setCurrentIndex
     * accepts.
     */
    private ImageView[] dots = new ImageView[2];

    public ViewPageIndicator(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Guard so the dot row is built only once.
        if (container == null) {
            container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
            addView(container, layoutParam);

            for (int i = 0; i < dots.length; i++) {
                ImageView_Color imgView = new ImageView_Color(context);
                imgView.setBackgroundResource(R.drawable.dot);

                // Unselected dots are white with partial alpha, and the selected dot is opaque
                // white.
                imgView.setColors(0x7AFFFFFF, Color.WHITE);
                imgView.setSelected(false);

                // Each dot is 10dp square with 5dp margins on every side, converted to pixels for
                // this context.
                LinearLayout.LayoutParams dotLayoutParam = new LinearLayout.LayoutParams(TCommUtil.dip2px(context, 10), TCommUtil.dip2px(context, 10));
                dotLayoutParam.gravity = Gravity.CENTER_VERTICAL;
                int margin = TCommUtil.dip2px(context, 5);
                dotLayoutParam.setMargins(margin, margin, margin, margin);
                container.addView(imgView, dotLayoutParam);
                dots[i] = imgView;
            }

            // Selects dot 0 so one dot is highlighted from the start.
            setCurrentIndex(0);
        }

    }

    public void setCurrentIndex(int currentIndex) {
        try {
            // The old dot is cleared before the range check. An index of 2 or more therefore
            // leaves no dot selected while currentIndex keeps its old value, and a negative index
            // throws after the clear and is swallowed with the same result.
            this.dots[this.currentIndex].setSelected(false);
            if (currentIndex < this.dots.length) {
                this.dots[currentIndex].setSelected(true);
                this.currentIndex = currentIndex;
            }
        }catch (Throwable e){
        }

    }
}
