/*
 * Turns each incoming push message into at most one system notification. onMessageReceived copies
 * title, message, type, code and url from the bundle into instance fields, logs the arrival, then
 * switches on type: 0 always posts an open-app notice, 1 posts an update notice only under extra
 * version checks, 2 posts a link notice only when a url is present, and any other type posts
 * nothing. The three show methods read those fields, so they must run after the fields are set in
 * the same call. Each builds click and dismiss broadcasts to NotificationReceiver and picks a
 * builder by API level.
 */
package com.brinedor.applock.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cm.security.smart.applock.R;

import com.crashlytics.android.Crashlytics;
import com.brinedor.applock.NotificationReceiver;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.Utils.Logger;
import com.google.android.gms.gcm.GcmListenerService;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class FotoGcmListenerService extends GcmListenerService {

    /**
     * These fields hold the current message only; every call overwrites them before any show
     * method reads them, so nothing from an earlier message is reused.
     */
    private String title;
    private String message ;
    private String code;
    /**
     * Ends up 0 when the "type" entry is missing or not a number.
     */
    private int type;
    private Context context;
    private String url;

    public FotoGcmListenerService() {

    }

    /**
     * Called when message is received.
     *
     * @param from  SenderID of the sender.
     * @param data  Data bundle containing message data as key/value pairs.
     *              For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        try {
            // Crash reporting is set up again on every message; a failure here is only printed, so
            // the notification still goes out.
            Fabric.with(this, new Crashlytics());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.log("aaa","GcmReceived");
        context = this;
        message = data.getString("message");
        title = data.getString("title");
        // A missing or empty title falls back to the app name string; message has no such fallback
        // and may stay null.
        if(TextUtils.isEmpty(title)) {
            title = getString(R.string.my_app_name);
        }
        try {
            // Integer.valueOf throws NumberFormatException for null as well as for text such as
            // "abc", so a missing or malformed type becomes 0 and the open-app notice is shown.
            type = Integer.valueOf(data.getString("type"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            type = 0;
        }
        code = data.getString("code");
        url = data.getString("url");

        // getInt gives 0 when the key is absent or holds a non-int value; count is only logged.
        int count = data.getInt("count");

        Logger.log("aaa","//Message: "+message + "//title:"+title+"//type:"+type+"//code:"+code+"//count:"+count);

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            // Event logging is wrapped so an analytics failure cannot stop the notification from
            // being posted.
            EventLogger.logEventWithAttributes("Gcm_Message_Received_\u6536\u5230\u8c37\u6b4c\u63a8\u9001", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        switch (type) {
            case 0:
                // 唤醒
                showOpenAppNotification();

                break;
            case 1:

                // 更新
                if(!TextUtils.isEmpty(code) && DisplayUtils.isAppInstalled(context,"com.android.vending")) {
                    String installedVersionCode = DisplayUtils.getVersionCode(context);
                    if(DisplayUtils.isNewerVersion(code,installedVersionCode)) {
                        showUpdateNotification();
                    }
                }

                break;
            case 2:
                // 推送消息
                if(!TextUtils.isEmpty(url)) {
                    showUrlNotification();
                }


                break;
            default:
                // 其他情况
                break;
        }
    }


    /*
    唤醒notify
     */
    private void showOpenAppNotification() {
        // Any Exception or Error thrown while building or posting is swallowed, so a bad message
        // or resource problem never crashes the service; it just shows nothing.
        try{

            Resources resources = context.getResources();
            // The cast expects icon_locker to resolve to a bitmap drawable; otherwise a
            // ClassCastException is caught below and no notice appears.
            Bitmap largeIcon = ((BitmapDrawable) resources.getDrawable(R.drawable.icon_locker)).getBitmap();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent clickIntent = new Intent(this,NotificationReceiver.class);
            clickIntent.setAction("online_notice_open_app_click");
            clickIntent.putExtra("type", 0);
            // Click and dismiss intents share request code 0 and the same receiver but differ in
            // action, so the system keeps them as two distinct PendingIntents; FLAG_UPDATE_CURRENT
            // refreshes the extras of an existing one with the same action.
            PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent cancelIntent = new Intent(this,NotificationReceiver.class);
            cancelIntent.setAction("online_notice_open_app_cancel");
            cancelIntent.putExtra("type", 0);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification;

            // API 16 and above use the platform builder with the large icon; older devices get the
            // compat builder, which sets only the small icon.
            if (Build.VERSION.SDK_INT >= 16) {
                notification = buildLargeNotification(context, contentIntent, deleteIntent, title, message,R.drawable.icon_locker,largeIcon);
            } else {
                notification = buildCompatNotification(context, contentIntent, deleteIntent,title,message);
            }
            // Auto-cancel removes the notice once tapped, and the default sound is added on top of
            // any defaults the builder set.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            // All three show methods post under ID 0, so a new push replaces whatever notice is
            // showing; an update notice followed by a link notice leaves only the link notice.
            notificationManager.notify(0,notification);

        }catch (Exception e){
            e.printStackTrace();
        }catch (Error ignored){

        }
    }

    /*
    更新notify
     */
    private void showUpdateNotification() {
        // Same construction as the open-app notice; only the two actions differ, and the type
        // extra is still 0.
        try{

            Resources resources = context.getResources();
            Bitmap largeIcon = ((BitmapDrawable) resources.getDrawable(R.drawable.icon_locker)).getBitmap();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent clickIntent = new Intent(this,NotificationReceiver.class);
            clickIntent.setAction("online_notice_update_app_click");
            clickIntent.putExtra("type",0);
            PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent cancelIntent = new Intent(this,NotificationReceiver.class);
            cancelIntent.setAction("online_notice_update_app_cancel");
            cancelIntent.putExtra("type",0);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification;

            if (Build.VERSION.SDK_INT >= 16) {
                notification = buildLargeNotification(context, contentIntent, deleteIntent, title, message,R.drawable.icon_locker,largeIcon);
            } else {
                notification = buildCompatNotification(context, contentIntent, deleteIntent,title,message);
            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notificationManager.notify(0,notification);

        }catch (Exception e){
            e.printStackTrace();
        }catch (Error ignored){

        }
    }

    /*
    推广应用notify
     */
    private void showUrlNotification() {
        // This guard keeps the method from posting a link notice without a url even if it is
        // reached without the check in onMessageReceived.
        if(TextUtils.isEmpty(url))
            return;
        try{

            Resources resources = context.getResources();
            Bitmap largeIcon = ((BitmapDrawable) resources.getDrawable(R.drawable.icon_locker)).getBitmap();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent clickIntent = new Intent(this,NotificationReceiver.class);
            // The url travels only on the click intent as "webUriString"; the dismiss intent
            // carries no url.
            clickIntent.putExtra("webUriString",url);
            clickIntent.setAction("online_notice_open_url_click");
            clickIntent.putExtra("type",0);
            PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent cancelIntent = new Intent(this,NotificationReceiver.class);
            cancelIntent.setAction("online_notice_open_url_cancel");
            cancelIntent.putExtra("type",0);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification;

            if (Build.VERSION.SDK_INT >= 16) {
                notification = buildLargeNotification(context, contentIntent, deleteIntent, title, message,R.drawable.icon_locker,largeIcon);
            } else {
                notification = buildCompatNotification(context, contentIntent, deleteIntent,title,message);
            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notificationManager.notify(0,notification);
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error ignored){

        }
    }

    /**
     * Static and called only after the caller has checked for API 16, which is why lint's new-API
     * warning is suppressed here.
     */
    @SuppressLint("NewApi")
    @TargetApi(16)
    protected static Notification buildLargeNotification(Context context, PendingIntent contentIntent, PendingIntent deleteIntent, String title, String content,int smallIcon,Bitmap largeIcon) {
        return new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon).build();
    }

    /**
     * Used below API 16; getNotification produces the result and no large icon is set.
     */
    private Notification buildCompatNotification(Context context, PendingIntent contentIntent, PendingIntent deleteIntent, String title, String content) {
        return new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setSmallIcon(R.drawable.icon_locker).getNotification();
    }


}
