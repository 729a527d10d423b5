/*
 * Relative layout whose only job is to inflate the charge-lock screen notification layout into
 * itself, run the same way by both constructors.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

public class ChargeLockDialogView extends RelativeLayout {

    public ChargeLockDialogView(Context context) {
        super(context);
        initViews();
    }

    public ChargeLockDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to this view, so the inflated content becomes its children.
        inflater.inflate(R.layout.activity_open_charge_lockscreen_noti, this, true);
    }
}
