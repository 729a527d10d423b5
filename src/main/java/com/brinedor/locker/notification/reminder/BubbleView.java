/*
 * Builds its children in code: a 48dp icon above a single-line white name with a shadow. setModel
 * fills both from the package name and keeps the model for the tap. A tap before setModel, or with
 * no listener set, does nothing.
 */
package com.brinedor.locker.notification.reminder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.locker.Utils.DisplayUtils;

/**
 * Grid cell showing one app's icon and name; a tap hands the app to the click listener.
 */
public class BubbleView extends LinearLayout {

    /**
     * Callback that receives the AppInfo last passed to setModel.
     */
    public interface OnClickViewListener {
        void onClickView(AppInfo model);
    }

    private ImageView iconView;
    private TextView nameView;
    private AppInfo model;
    private OnClickViewListener clickListener;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        int iconSize = DisplayUtils.dip2px(getContext(), 48);
        iconView = new ImageView(getContext());
        addView(iconView, new LayoutParams(iconSize, iconSize));

        nameView = new TextView(getContext());
        nameView.setTextColor(Color.WHITE);
        nameView.setShadowLayer(2, 0, 1, Color.BLACK);
        nameView.setTextSize(12);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Long names stay on one line and end with an ellipsis, so the cell does not grow taller.
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams nameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = DisplayUtils.dip2px(getContext(), 4);
        addView(nameView, nameParams);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed: the listener is optional, and the model is null until
                // setModel runs.
                if (clickListener != null && model != null) {
                    clickListener.onClickView(model);
                }
            }
        });
    }

    public void setModel(AppInfo model) {
        this.model = model;
        // Icon and label are looked up from the package name, not from appName, so the label shown
        // can differ from the name the lists sort by.
        iconView.setImageDrawable(DisplayUtils.getAppIcon(getContext(), model.getPackageName()));
        nameView.setText(DisplayUtils.getAppName(getContext(), model.getPackageName()));
    }

    /**
     * Passing null removes the listener.
     */
    public void setClickViewLisener(OnClickViewListener listener) {
        this.clickListener = listener;
    }
}
