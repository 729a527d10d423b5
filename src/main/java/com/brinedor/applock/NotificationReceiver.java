/*
 * Handles broadcasts fired by the app's own notifications: the "type" extra, when present, is the
 * id of a notification to cancel, and the action string then picks one response. Clicks on the
 * local notification or on the default online notice open SplashActivity, an update notice opens
 * the store page, and a link notice opens the URL carried in the intent. Deletions of the local
 * notification are counted in preferences, and every online-notice action logs a click or cancel
 * event to both FlurryAgent and EventLogger. The checks are separate ifs, but the action values
 * all differ, so at most one branch runs.
 */
package com.brinedor.applock;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.brinedor.applock.activity.SplashActivity;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import java.util.HashMap;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing "type" extra yields -1, which means there is no notification id to cancel.
        int type = intent.getIntExtra("type", -1);
        if (type != -1) {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling happens before any action check, so the notification is removed whether
            // it was clicked or dismissed.
            manager.cancel(type);
        }


        /**
         * 用户点击通知栏消息，打开应用首页
         */
        if (action.equals("notification_clicked")) {
            Intent splashIntent = new Intent(context, SplashActivity.class);
            // A receiver's context is not an activity, so the new-task flag is needed for
            // startActivity to work from here.
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(splashIntent);
            FlurryAgent.logEvent("notificationClicked_用户点击通知栏消息");
        }

        if (action.equals("notification_cancelled")) {
            int cancelCount = PrefsHelper.getInt(AppConstants.cancelNoticeCount, 0);
            if (cancelCount == 2) {  //第三次删除时停止通知服务并重置计数
                AppLockNoticeService.stop(context);
                cancelCount = 0;
            } else {
                cancelCount++;
            }
            // Both branches reach this write, so the reset to 0 is saved too; stored values run 0,
            // 1, 2 and then back to 0.
            PrefsHelper.putInt(AppConstants.cancelNoticeCount, cancelCount);
            FlurryAgent.logEvent("notificationCancel_用户删除通知栏消息");
        }
        //在线通知-------------------


        if (action.equals("online_notice_open_app_click")) {
            // The try keeps a failure to start the activity or to log from escaping onReceive; it
            // is only printed.
            try {
                Intent splashIntent = new Intent(context, SplashActivity.class);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(splashIntent);
                HashMap<String, String> params = new HashMap<>();
                // Click and cancel share one event name and are told apart only by this "value"
                // attribute.
                params.put("value", "click");
                FlurryAgent.logEvent("online_notification_open_app_谷歌推送_默认", params);
                EventLogger.logEventWithAttributes("online_notification_open_app_谷歌推送_默认", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (action.equals("online_notice_open_app_cancel")) {

            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("value", "cancel");
                FlurryAgent.logEvent("online_notification_open_app_谷歌推送_默认", params);
                EventLogger.logEventWithAttributes("online_notification_open_app_谷歌推送_默认", params);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        if (action.equals("online_notice_update_app_click")) {
            try {
                // The store link comes from DisplayUtils and goes straight to openMarket; the
                // click is logged only if opening does not throw.
                String googleUrl = DisplayUtils.getAppStoreLink(context);
                DisplayUtils.openMarket(googleUrl, context);

                HashMap<String, String> params = new HashMap<>();
                params.put("value", "click");
                FlurryAgent.logEvent("online_notification_update_app_谷歌推送_升级", params);
                EventLogger.logEventWithAttributes("online_notification_update_app_谷歌推送_升级", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (action.equals("online_notice_update_app_cancel")) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("value", "cancel");
                FlurryAgent.logEvent("online_notification_update_app_谷歌推送_升级", params);
                EventLogger.logEventWithAttributes("online_notification_update_app_谷歌推送_升级", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (action.equals("online_notice_open_url_click")) {
            try {
                String url = intent.getStringExtra("webUriString");

                // A missing or empty URL returns from onReceive early, so no page is opened and no
                // click event is logged.
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                DisplayUtils.openUrl(context, url);

                HashMap<String, String> params = new HashMap<>();
                params.put("value", "click");
                FlurryAgent.logEvent("online_notification_open_url_谷歌推送_链接", params);
                EventLogger.logEventWithAttributes("online_notification_open_url_谷歌推送_链接", params);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (action.equals("online_notice_open_url_cancel")) {

            try {

                HashMap<String, String> params = new HashMap<>();
                params.put("value", "cancel");
                FlurryAgent.logEvent("online_notification_open_url_谷歌推送_链接", params);
                EventLogger.logEventWithAttributes("online_notification_open_url_谷歌推送_链接", params);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
