/*
 * Shows a single reminder notification that leads the user either to turn the lock back on or to
 * finish setup, with texts chosen by the initSet preference. When created, the service registers a
 * screen-on/off receiver and posts the notice once if the justBootCompleted flag is set, clearing
 * that flag first. After that, each screen-on reposts the notice if the stored show time is more
 * than three days old. Every post records the current time under noticeShowTimestamp, which is
 * what spaces out later posts. Clicks and dismissals go as broadcasts to NotificationReceiver,
 * tagged with type 1.
 */
package com.brinedor.applock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import cm.security.smart.applock.R;

import com.flurry.android.FlurryAgent;
import com.brinedor.locker.Utils.Logger;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

public class AppLockNoticeService extends Service {

    private static AppLockNoticeService instance = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start intent carrying the stop action makes the service end itself; any other start,
        // including a null intent after a restart by the system, leaves it running.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("stopAppLockNoticeService")) {
            this.stopSelf();
        }
        // The base Service implementation supplies the restart mode returned here.
        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * The cancelNoticeCount reset runs on every call, even when the service is already running and
     * onCreate is not called again.
     */
    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, AppLockNoticeService.class);
        mContext.startService(intent);
        PrefsHelper.putInt(AppConstants.cancelNoticeCount, 0);
    }

    /**
     * Stopping runs onDestroy, which unregisters the screen receiver and ends the analytics
     * session.
     */
    public static void stop(Context mContext) {
        Intent intent = new Intent(mContext, AppLockNoticeService.class);
        intent.setAction("stopAppLockNoticeService");
        mContext.stopService(intent);
    }


    private BroadcastReceiver screenReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the boot check so that screen-on events are tracked from creation
        // until onDestroy.
        registerScreenReceiver();

        // The flag is cleared before posting, so the boot-time notice is shown once per boot even
        // if the service is created again later.
        if(PrefsHelper.getBoolean(AppConstants.justBootCompleted, false)){
            PrefsHelper.putBoolean(AppConstants.justBootCompleted, false);
            showNotification();
        }

        Logger.log("AppLockNoticeService", "AppLockNoticeService开启");
                // The analytics session opened here is closed in onDestroy.
                FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("startNoticeService_通知栏服务启动");
    }

    private void registerScreenReceiver() {
        // The null check keeps a second call from registering a second receiver.
        if (screenReceiver == null) {
            // 1.注册广播接收者
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1000);
            filter.addAction(Intent.ACTION_SCREEN_ON); // 传过去的是你想接收的广播类型
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            screenReceiver = new NoticeScreenReceiver();
            registerReceiver(screenReceiver, filter);
        }

    }

    private class NoticeScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                long showTimestamp = PrefsHelper.getLong(AppConstants.noticeShowTimestamp, 0l);
                // Worked example: 1000*60*60*24*3 = 259,200,000 ms, three days, which still fits
                // in an int. With no stored timestamp the default 0 makes the difference huge, so
                // the first screen-on posts the notice.
                if (System.currentTimeMillis() - showTimestamp > 1000 * 60 * 60 * 24 * 3) { //3天
                    showNotification();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        unregisterReceiver(screenReceiver);
        Logger.log("AppLockNoticeService", "AppLockNoticeService结束");
        FlurryAgent.logEvent("stopNoticeService_通知栏服务结束");
        FlurryAgent.onEndSession(this);
    }


    /**
     * Posts under notification id 1, so each call replaces the previous notice instead of adding
     * another.
     */
    public void showNotification() {

        Intent clickIntent = new Intent(this, NotificationReceiver.class);
        clickIntent.setAction("notification_clicked");
        clickIntent.putExtra("type", 1);
        // Both PendingIntents use request code 0 but differ in action, so they stay distinct;
        // FLAG_ONE_SHOT lets each fire once.
        PendingIntent clickPending = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT);

        Intent cancelIntent = new Intent(this, NotificationReceiver.class);
        cancelIntent.setAction("notification_cancelled");
        cancelIntent.putExtra("type", 1);
        PendingIntent cancelPending = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_ONE_SHOT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.icon_locker)
                .setContentTitle(getString(R.string.my_app_name))
                .setContentIntent(clickPending)
                .setDeleteIntent(cancelPending);
        // initSet true selects the texts for a finished setup; false selects the texts that point
        // to initial setup.
        if (PrefsHelper.getBoolean(AppConstants.initSet, false)) {
                builder.setTicker(getString(R.string.applock_service_off));
                builder.setContentText(getString(R.string.notice_click));
        } else {
            builder.setTicker(getString(R.string.applock_to_init));
            builder.setContentText(getString(R.string.notice_click_toInit));
        }
        // getNotification is the older name for build on the support builder.
        Notification notification = builder.getNotification();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, notification);
        // This stored time is what the screen-on receiver compares against for its three-day
        // spacing.
        PrefsHelper.putLong(AppConstants.noticeShowTimestamp, System.currentTimeMillis());
    }


}
