/*
 * Shows one full-screen guide panel about a permission or system setting, chosen by the
 * "operationType" string extra that startAccessTip puts in the launching intent. onCreate inflates
 * one layout that holds every panel, matches the extra against six fixed names and calls the
 * matching show method, which makes that panel visible. Five of the six panels also wire a confirm
 * button that finishes the activity. A touch that no view consumes closes the screen as well.
 */
package com.brinedor.locker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.brinedor.comlib.TCommUtil;

public class AccessTipActivity extends FullscreenActivity {

    /**
     * Holds the confirm button of the panel that was shown; each show method that wires a button
     * reassigns it, and onCreate runs at most one of them per launch.
     */
    private Button confirmButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_access_tip);

        // The extra must be present: with no extras bundle getExtras() returns null, and with no
        // key getString returns null, so either case throws a NullPointerException here. An
        // unknown value matches no branch, so no show method runs.
        String operationType = getIntent().getExtras().getString("operationType");

        if (operationType.equals("notificationAccess")) {
            showNotificationTip();
        } else if (operationType.equals("openWindowAccess")) {
            showOpenWindowTip();
        } else if (operationType.equals("bootStartAccess")) {
            showBootStartTip();
        } else if (operationType.equals("developerOptionsAccess")) {
            showDeveloperOptionsTip();
        } else if (operationType.equals("closeSysLockAccess")) {
            showCloseSysLockTip();
        } else if (operationType.equals("openUsageAccess")) {
            showUsageAccessTip();
        }

    }

    /**
     * Unlike the other panels this one wires no confirm button; onTouchEvent still closes the
     * screen on a tap.
     */
    private void showUsageAccessTip() {
        RelativeLayout using_Access_layout = (RelativeLayout) findViewById(R.id.usage_Access_layout);
        using_Access_layout.setVisibility(View.VISIBLE);
    }

    private void showCloseSysLockTip() {
        RelativeLayout close_sys_lock_layout = (RelativeLayout) findViewById(R.id.close_sys_lock_layout);
        close_sys_lock_layout.setVisibility(View.VISIBLE);

        confirmButton = (Button) findViewById(R.id.btn_close_sys_lock_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showDeveloperOptionsTip() {
        RelativeLayout developer_options_layout = (RelativeLayout) findViewById(R.id.developer_options_layout);
        developer_options_layout.setVisibility(View.VISIBLE);

        ImageView imgGuide1 = (ImageView) findViewById(R.id.img_guide1);
        ImageView imgGuide2 = (ImageView) findViewById(R.id.img_guide2);
        // The images are swapped only when TCommUtil.WTIsChinese() returns false; otherwise the
        // images set by the layout stay as they are.
        if (!TCommUtil.WTIsChinese()) {
            imgGuide1.setImageDrawable(getResources().getDrawable(R.drawable.en_disable_sys_locker_miui_step1));
            imgGuide2.setImageDrawable(getResources().getDrawable(R.drawable.en_disable_sys_locker_miui_step2));
        }


        confirmButton = (Button) findViewById(R.id.btn_developer_options_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showBootStartTip() {
        RelativeLayout boot_start_layout = (RelativeLayout) findViewById(R.id.boot_start_layout);
        boot_start_layout.setVisibility(View.VISIBLE);

        confirmButton = (Button) findViewById(R.id.btn_boot_start_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showOpenWindowTip() {
        RelativeLayout open_window_layout = (RelativeLayout) findViewById(R.id.open_window_layout);
        open_window_layout.setVisibility(View.VISIBLE);

        confirmButton = (Button) findViewById(R.id.btn_open_window_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showNotificationTip() {
        RelativeLayout notification_layout = (RelativeLayout) findViewById(R.id.notification_layout);
        notification_layout.setVisibility(View.VISIBLE);

        confirmButton = (Button) findViewById(R.id.btn_guide_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView txt_tips = (TextView) this.findViewById(R.id.txt_tips);
        // Puts the app name into the select_accept_read_notify format string. String.format never
        // returns null, so the isEmpty check only skips an empty result and leaves the layout's
        // text in place.
        String txt = String.format(getResources().getString(R.string.select_accept_read_notify), getResources().getString(R.string.my_app_name));
        if (!TextUtils.isEmpty(txt))
            txt_tips.setText(txt);
    }

    /**
     * Stores operationType in the extras under the same key that onCreate reads back. No task flag
     * is added, so the context should be an Activity; Android requires FLAG_ACTIVITY_NEW_TASK to
     * start an activity from a non-activity context.
     */
    public static void startAccessTip(Context context, String operationType) {
        Intent intent = new Intent(context, AccessTipActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("operationType", operationType);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Runs for every touch that no child view consumes, starting with the first ACTION_DOWN, so a
     * tap outside a confirm button also dismisses the tip. Calling finish() again for later events
     * in the same gesture does no harm.
     */
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

}
