/*
 * Gets the device's push token, posts it with device details to the registration server,
 * subscribes it to each topic, and records the outcome in the "sentTokenToServer" preference.
 * After a success it sends a local "registrationComplete" broadcast. onHandleIntent starts a
 * separate thread for all of this, so the service call returns at once. Inside that thread
 * sendTokenToServer runs before subscribeToTopics, and an IOException from either leaves the flag
 * false and sends no broadcast. RegistrationManager listens for that broadcast.
 */
package com.brinedor.applock.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cm.security.smart.applock.R;

import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.Logger;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.util.EntityUtils;

public class RegistrationIntentService extends IntentService {

    /**
     * Written by the worker thread with the fetched token and handed on as a parameter; holds ""
     * until then.
     */
    private String token = "";
    /**
     * Each name is subscribed as "/topics/" plus the name, so "global" becomes "/topics/global".
     */
    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Declared final so the anonymous Runnable can write the sent flag.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // R.string.gcm_defaultSenderId is the Sender ID.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InstanceID instanceID = InstanceID.getInstance(RegistrationIntentService.this);
                        // getToken blocks until the token for this sender ID and GCM scope
                        // arrives, and throws IOException on failure, which lands in the catch
                        // that clears the flag.
                        token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                        Log.i("aaa", "Token//" + token);

                        // The server post comes first: if it throws, topics are not subscribed and
                        // the flag is never set true.
                        sendTokenToServer(token);

                        // Subscribe to topic channels
                        subscribeToTopics(token);

                        // Remember that the generated token has been sent to the server.
                        prefs.edit().putBoolean("sentTokenToServer", true).apply();
                        // The broadcast goes out only after the flag is set true, so
                        // RegistrationManager's receiver sees true when it reads the flag and
                        // unregisters itself.
                        Intent registrationComplete = new Intent("registrationComplete");
                        LocalBroadcastManager.getInstance(RegistrationIntentService.this).sendBroadcast(registrationComplete);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Mark the token as not sent.
                        prefs.edit().putBoolean("sentTokenToServer", false).apply();
                    }
                }
            }).start();
        } catch (Exception e) {
            // This catch covers only creating and starting the thread; failures inside run are
            // handled by the inner catch.
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            // Mark the token as not sent.
            prefs.edit().putBoolean("sentTokenToServer", false).apply();
        }

    }




    /**
     * Registers the push token together with device information at the server.
     *
     * @param token The new token.
     * @throws IOException if the post fails or the server does not answer 200
     */
    private void sendTokenToServer(String token) throws IOException {

        Context context = getApplicationContext();

        // The host is the stored serverHost preference if present; otherwise country code "cn", in
        // any case, picks the cn default and every other code the global default. The path is
        // always /pushregist/ over http.
        String url = "http://" + PrefsHelper.getString(AppConstants.serverHost, DisplayUtils.getCountryCode().equalsIgnoreCase("cn") ? "regist.push-cn.example" : "regist.push-global.example") + "/pushregist/";

        HttpPost httpPost = new HttpPost(url);

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

        paramsList.add(new BasicNameValuePair("os", "android"));
        // Device ID order: stored deviceUniqueID, then the advertising ID, then a generated ID.
        // The second empty check covers an advertising ID call that returns null or empty without
        // throwing. The resolved ID is not saved back here.
        String deviceID = PrefsHelper.getString("deviceUniqueID","");
        if(TextUtils.isEmpty(deviceID)) {
            try {
                deviceID = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                deviceID = DisplayUtils.generateDeviceId();
            }
        }
        if(TextUtils.isEmpty(deviceID)) {
            deviceID = DisplayUtils.generateDeviceId();
        }

        paramsList.add(new BasicNameValuePair("fotouuid", deviceID));

        paramsList.add(new BasicNameValuePair("appid", DisplayUtils.getAppPackageName(context)));
        paramsList.add(new BasicNameValuePair("ver", DisplayUtils.getVersionName(context)));
        paramsList.add(new BasicNameValuePair("osver", android.os.Build.VERSION.RELEASE));

        paramsList.add(new BasicNameValuePair("countrycode", DisplayUtils.getCountryCode()));
        paramsList.add(new BasicNameValuePair("prelang", DisplayUtils.getLanguage()));

        paramsList.add(new BasicNameValuePair("devicetype", android.os.Build.DEVICE));
        paramsList.add(new BasicNameValuePair("deviceName", android.os.Build.MODEL));

        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context);

        paramsList.add(new BasicNameValuePair("screenWidth", String.valueOf(screenWidth)));
        paramsList.add(new BasicNameValuePair("screenHeight", String.valueOf(screenHeight)));
        // Uses the token parameter, which shadows the field of the same name.
        paramsList.add(new BasicNameValuePair("deviceToken", token));

        try {
            // Parameters go as a UTF-8 form-encoded body.
            httpPost.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);
            // Only status 200 counts as success. A 500 throws "Registration answered …", which the
            // catch below wraps again as "Failed to send the token", so the caller clears the
            // flag.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 返回200
                String result = EntityUtils.toString(response.getEntity());
                Logger.log("aaa", "result:" + result);
            } else {
                throw new IOException("Registration answered " + response.getStatusLine());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("Failed to send the token", e);
        }
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the topics constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeToTopics(String token) throws IOException {
        // Topics are subscribed in order; one failure stops the loop and propagates, leaving later
        // topics unsubscribed.
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : topics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
