package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the DU ad SDK's native ad (an ad service, not served by any registry; the SDK's
 * short names are kept, as the callers use them): a(listener) sets the listener, c() loads, a()
 * tells whether an ad is loaded, a(View) registers the view, b() unregisters it, d() title, e()
 * body, f() icon URL, g() image URL, h() call to action. A load is answered on the main thread
 * with an error (no fill), unless a test has handed it an ad with {@link #setTestAd}.
 */
public class e {

    private static String[] testAd;

    private c_2 listener;
    private String[] content;
    private View registeredView;

    public e(Context context, int pid) {
    }

    /**
     * For tests only: the ad every later load delivers (null: no fill again).
     */
    public static void setTestAd(String title, String body, String iconUrl, String imageUrl, String callToAction) {
        testAd = title == null ? null : new String[]{title, body, iconUrl, imageUrl, callToAction};
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public void c() {
        final String[] delivered = testAd;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                content = delivered;
                if (listener == null) {
                    return;
                }
                if (delivered != null) {
                    listener.a(e.this);
                } else {
                    listener.a(e.this, new a_2());
                }
            }
        });
    }

    public boolean a() {
        return content != null;
    }

    public void a(View view) {
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.b(e.this);
                }
            }
        });
    }

    public void b() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public String d() {
        return content == null ? null : content[0];
    }

    public String e() {
        return content == null ? null : content[1];
    }

    public String f() {
        return content == null ? null : content[2];
    }

    public String g() {
        return content == null ? null : content[3];
    }

    public String h() {
        return content == null ? null : content[4];
    }
}
