/*
 * Runs pattern theme downloads, each with its own AsyncHttpClient held in a shared list so
 * cancelAll can stop them all. Each download reports to its own listener: onStart, then onProgress
 * as a fraction, then onSuccess or onFailure. The downloaded bytes go to
 * ThemeArchiveUtils.unpackTheme, and the theme it returns is what onSuccess receives. A client
 * leaves the list when its request finishes or when cancelAll clears the list.
 */
package com.brinedor.applock.a;

import android.util.Log;

import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.locker.LockerApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * Downloads a pattern theme's archive and unpacks it into the theme store; the pattern twin of
 * ThemeDownloadManager.
 */
public class PatternThemeDownloader {
    private static final String TAG = "PatternThemeDownloader";
    private static PatternThemeDownloader instance = null;
    /**
     * Created on the first download; it holds the clients whose requests have not finished.
     */
    private ArrayList<AsyncHttpClient> clients;

    public static synchronized PatternThemeDownloader getInstance() {
        if (instance == null) {
            instance = new PatternThemeDownloader();
        }
        return instance;
    }

    private PatternThemeDownloader() {
    }

    public interface PatternDownloadListener {
        void onStart(AppLockPatternThemeInfo info);

        void onProgress(AppLockPatternThemeInfo info, float progress);

        void onSuccess(AppLockPatternThemeInfo info);

        void onFailure(AppLockPatternThemeInfo info);
    }

    /**
     * Cancels every running download; each reports onFailure.
     */
    public void cancelAll() {
        if (clients != null) {
            for (int i = 0; i < clients.size(); ++i) {
                // Passing true asks the library to interrupt requests already under way.
                clients.get(i).cancelAllRequests(true);
            }
            // Clearing here also covers cancelled clients, because onCancel does not remove them.
            clients.clear();
        }
    }

    private void removeClient(AsyncHttpClient client) {
        if (clients != null) {
            // A client already cleared by cancelAll is simply not found.
            clients.remove(client);
        }
    }

    /**
     * Progress is 0..1. On success the listener gets the theme unpacked, with fromType 0; an
     * archive that cannot be unpacked is reported as onFailure(themeInfo), like ThemeDownloadManager.
     */
    public void download(final AppLockPatternThemeInfo themeInfo, final PatternDownloadListener listener) {
        String url = themeInfo.zipUrl;
        // Without a zipUrl nothing starts and the listener hears nothing, not even onFailure.
        if (url == null || url.length() == 0) {
            return;
        }
        // One client per download, so each can be dropped from the list on its own when it
        // finishes.
        final AsyncHttpClient client = new AsyncHttpClient();
        if (clients == null) {
            clients = new ArrayList<AsyncHttpClient>(3);
        }
        clients.add(client);
        // Sent with a Context, so that cancelAllRequests can find and cancel it.
        client.get(LockerApplication.getAppContext(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart(themeInfo);
                }
            }

            @Override
            public void onProgress(long len, long total) {
                // A total of 0 or less is skipped, which also avoids a division by zero; for
                // example, 512 of 2048 bytes reports 0.25.
                if (listener != null && total > 0) {
                    listener.onProgress(themeInfo, ((float) len) / ((float) total));
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onFailure(themeInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                Log.v(TAG, "download failed: " + statusCode);
                if (listener != null) {
                    listener.onFailure(themeInfo);
                }
                removeClient(client);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // A null from unpackTheme means the archive could not be used, and that is
                // reported as a failure with the original themeInfo.
                AppLockPatternThemeInfo info = ThemeArchiveUtils.unpackTheme(bytes, themeInfo);
                if (info != null) {
                    // The returned theme is marked as downloaded before the listener sees it;
                    // themeInfo itself changes only if unpackTheme returned that same object.
                    info.fromType = 0;
                    if (listener != null) {
                        listener.onSuccess(info);
                    }
                } else if (listener != null) {
                    listener.onFailure(themeInfo);
                }
                // Runs on both outcomes, after the listener call, so the list holds only
                // unfinished downloads.
                removeClient(client);
            }
        });
    }
}
