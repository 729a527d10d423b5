/*
 * Downloads theme zip archives and reports each one through a ThemeDownloadListener. download
 * starts one AsyncHttpClient per call and keeps it in the shared clients list, so cancelAll can
 * stop every pending request. onSuccess and onFailure drop the client again. A successful body is
 * unpacked by ThemeArchiveUtils.unpackTheme. The listener gets the unpacked info on success, or
 * the original themeInfo on failure or cancel.
 */
package com.brinedor.applock.a;

import android.util.Log;

import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.locker.LockerApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

public class ThemeDownloadManager {
    private static ThemeDownloadManager instance = null;
    /**
     * Created on the first download with capacity 3; holds each started client until its handler
     * removes it or cancelAll clears it.
     */
    private ArrayList<AsyncHttpClient> clients;
    public static ThemeDownloadManager getInstance() {
        if(ThemeDownloadManager.instance == null) {
            synchronized(ThemeDownloadManager.class) {
                if(ThemeDownloadManager.instance == null) {
                    ThemeDownloadManager.instance = new ThemeDownloadManager();
                }
            }
        }
        return ThemeDownloadManager.instance;
    }

    private ThemeDownloadManager() {
    }

    public interface ThemeDownloadListener {
        void onStart(AppLockNumThemeInfo info);

        void onProgress(AppLockNumThemeInfo info, float progress);

        void onSuccess(AppLockNumThemeInfo info);

        void onFailure(AppLockNumThemeInfo info);

    }

    /**
     * Cancels every tracked client's requests with mayInterruptIfRunning true, then empties the
     * list so later removeClient calls find nothing.
     */
    public void cancelAll() {
        if(this.clients != null) {
            for (int i = 0; i < this.clients.size(); ++i) {
                this.clients.get(i).cancelAllRequests(true);
            }
            this.clients.clear();
        }
    }

    /**
     * The guards only skip a null client or list; removing a client that is not in the list
     * changes nothing.
     */
    private void removeClient(AsyncHttpClient client) {
        if(client != null) {
            if(this.clients != null) {
                if(this.clients.size() > 0) {
                    if(this.clients.contains(client)) {
                        this.clients.remove(client);
                    }
                }
            }
        }
    }

    /**
     * A null or empty zipUrl returns without any listener call, so the caller receives neither
     * onStart nor onFailure for it.
     */
    public void download(final AppLockNumThemeInfo themeInfo, final ThemeDownloadListener listener) {
        String url = themeInfo.zipUrl;
        if(url != null && url.length() != 0) {
            final AsyncHttpClient client = new AsyncHttpClient();
            if(this.clients == null) {
                this.clients = new ArrayList<AsyncHttpClient>(3);
            }
            this.clients.add(client);
            // Sent with a Context, so that cancelAllRequests can find and cancel it.
            client.get(LockerApplication.getAppContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    Log.v("TOnlineThemeDownloadManager", "TOnlineThemeDownloadManageronStart");
                    if(listener != null) {
                        listener.onStart(themeInfo);
                    }
                }

                @Override
                public void onProgress(long len, long total) {
                    if(listener != null) {
                        // A total of 0 or less sends no progress. Otherwise progress is a
                        // fraction, e.g. 512 of 2048 bytes gives 0.25.
                        if(total > 0) {
                            float progress = ((float)len) / ((float)total);
                            if(listener != null) {
                                Log.v("TOnlineThemeDownloadManager", "TOnlineThemeDownloadManageronProgress:" + progress);
                                listener.onProgress(themeInfo, progress);
                            }
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if(listener != null) {
                        listener.onFailure(themeInfo);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                    Log.v("TOnlineThemeDownloadManager", "TOnlineThemeDownloadManageronFailure");
                    if(listener != null) {
                        listener.onFailure(themeInfo);
                    }
                    removeClient(client);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    Log.v("TOnlineThemeDownloadManager", "TOnlineThemeDownloadManageronSuccess");
                    // A null result from unpackTheme counts as a failure. A non-null result gets
                    // fromType 0, the value ThemeListParser gives to entries it builds from the
                    // server list.
                    AppLockNumThemeInfo info = ThemeArchiveUtils.unpackTheme(bytes, themeInfo);
                    if(info != null) {
                        info.fromType = 0;
                        if(listener != null) {
                            listener.onSuccess(info);
                        }
                    }
                    else if(listener != null) {
                        listener.onFailure(themeInfo);
                    }

                    // The client is dropped after the listener has run, whatever the outcome.
                    removeClient(client);
                }
            });
        }
    }
}
