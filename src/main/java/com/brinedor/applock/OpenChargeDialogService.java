/*
 * Shows a full-screen overlay asking the user to turn on the charging lock screen, and lives only
 * as long as that overlay does. onCreate gets the WindowManager and adds the view at once; the
 * open button starts BatteryCoreService with "power_state" true and saves "showLockScreen" as
 * true, while the close button saves it as false. Both buttons end in dismissDialog, which removes
 * the overlay and stops the service.
 */
package com.brinedor.applock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cm.security.smart.applock.R;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.applock.battery.core.BatteryCoreService;
import com.brinedor.applock.battery.core.BatterySettings;
import com.brinedor.applock.views.ChargeLockDialogView;
import com.brinedor.locker.Utils.EventLogger;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class OpenChargeDialogService extends Service {
    private ChargeLockDialogView dialogView;
    /**
     * Static, so the window parameters are built once per process and reused by every later
     * instance of the service.
     */
    private static WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private Context context;
    private Button openButton;
    private ImageView closeButton;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Kept for the click listeners, which start the battery service and save settings through
        // it.
        this.context = this;
        try {
            Fabric.with(this, new Crashlytics());
        } catch (Exception e) {
        }
        // onCreate runs once per service instance, so further start requests while the overlay is
        // up do not show it again.
        showDialog(this);
    }

    public void showDialog(Context context) {
        // The null check stops the same view being added twice; dismissDialog sets it back to
        // null.
        if (dialogView == null) {
            dialogView = new ChargeLockDialogView(context);
            openButton = (Button) dialogView.findViewById(R.id.bt_open_charge_lockscreen);
            closeButton = (ImageView) dialogView.findViewById(R.id.img_close);
            // Must follow the two findViewById calls, since the listeners are set on those fields.
            setupButtons();
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                // A toast-type window is added directly through WindowManager rather than inside
                // an activity.
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                layoutParams.format = PixelFormat.RGBA_8888;
                // Not focusable and not touch-modal, so key events and touches outside the view go
                // to the windows behind it, while outside touches are still reported to the view.
                layoutParams.flags =
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            dialogView.setLayoutParams(layoutParams);
            windowManager.addView(dialogView, layoutParams);
        }
    }

    public void setupButtons() {
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final HashMap<String, String> event = new HashMap<String, String>();
                    event.put("powerconnectdialog", "open");
                    // Logging sits in its own try, so a failure there cannot stop the lock screen
                    // from being turned on.
                    EventLogger.logEventWithAttributes("电量低充电屏保dialog", event);
                } catch (Throwable e) {

                }
                Intent dealBatteryIntent = new Intent(context, BatteryCoreService.class);
                dealBatteryIntent.putExtra("power_state", true);
                context.startService(dealBatteryIntent);
                BatterySettings.saveSettingFlag(context, "showLockScreen", true);
                dismissDialog();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final HashMap<String, String> event = new HashMap<String, String>();
                    event.put("powerconnectdialog", "close");
                    EventLogger.logEventWithAttributes("电量低充电屏保dialog", event);

                    BatterySettings.saveSettingFlag(context, "showLockScreen", false);
                } catch (Throwable e) {

                }
                dismissDialog();
            }
        });
    }

    /**
     * Removes the overlay, clears its children and drops the reference, then stops the service;
     * stopSelf runs even when removal throws or there is no view, so the service always ends here.
     */
    public void dismissDialog() {
        if (windowManager != null && dialogView != null) {
            try {
                windowManager.removeView(dialogView);
                dialogView.removeAllViews();
                dialogView = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        try {
            // Ends the FlurryAgent session for this context before teardown; failures are only
            // printed.
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
