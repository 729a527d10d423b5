package com.brinedor.applock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cm.security.smart.applock.R;

import com.brinedor.applock.views.CircleCanvas;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.activity.FullscreenActivity;

public class TWebRedirectViewActivity extends FullscreenActivity {
    private WebView webView;
    private CircleCanvas circleWaitView;
    private ScaleAnimation spinAnimation;
    private int animationRepeatCount = 0; // 动画执行的次数

    private String pageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browse);

        circleWaitView = (CircleCanvas) findViewById(R.id.circle_wait);
        setupWebView();
        startSpinAnimation();
    }

    private void startSpinAnimation() {
        // Scales the circle between full size and 10% around its centre. With REVERSE and INFINITE
        // repeat, it shrinks for 1 s, grows for 1 s, and so on until it is cleared in onDestroy.
        spinAnimation = new ScaleAnimation(
                1, 0.1f, // Start and end values for the X axis scaling
                1, 0.1f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f // Pivot point of Y scaling
        );

        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatMode(Animation.REVERSE);
        spinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // onAnimationRepeat fires at the end of each 1 s pass, so the odd counts 1, 3, 5
                // fall when the circle is smallest. The colour therefore changes once per 2 s
                // shrink-and-grow cycle, at the small end.
                animationRepeatCount++;

                if (animationRepeatCount % 2 != 0) {
                    circleWaitView.nextColor();
                }
            }
        });
        circleWaitView.startAnimation(spinAnimation);
    }

    private void setupWebView() {

        webView = (WebView) findViewById(R.id.web_brower);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Passing true clears cached files on disk as well as in memory, so the page is fetched
        // afresh.
        webView.clearCache(true);

        WebSettings settings = webView.getSettings();

        if (settings != null) {
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setAllowFileAccess(true);
            settings.setBuiltInZoomControls(false);// hide built-in zoom controls
            settings.setSupportZoom(false);// set cannt be zoomed
        }

        webView.setWebViewClient(new RedirectWebViewClient());

        Intent intent = getIntent();
        // finish is called when there is no usable address, but onCreate still goes on to start
        // the spin animation afterwards.
        if (intent != null) {
            pageUrl = intent.getStringExtra("webUriString");

            if (!TextUtils.isEmpty(pageUrl)) {
                webView.loadUrl(pageUrl);
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops the wait animation and drops the reference. Any error here is swallowed, so
            // teardown does not throw after super.onDestroy.
            circleWaitView.clearAnimation();
            if (spinAnimation != null) {
                spinAnimation.cancel();
                spinAnimation = null;
            }
        } catch (Throwable err) {
        }
    }



    class RedirectWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v("TWebViewActivity", "TWebViewActivity onPageStarted url:" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so such a page is not shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("TWebViewActivity", "TWebViewActivity shouldOverrideUrlLoading url:" + url);

            boolean ret = false;

            if (!TextUtils.isEmpty(url) && url.startsWith("market://")) {
                // If package com.android.vending is installed, the link goes through
                // DisplayUtils.openMarket; otherwise it goes to a plain ACTION_VIEW intent.
                // Failures are ignored, and the screen closes either way.
                boolean isInstalledAppStore = DisplayUtils.isAppInstalled(TWebRedirectViewActivity.this, "com.android.vending");

                if (isInstalledAppStore) {
                    try {
                        DisplayUtils.openMarket(url, getApplicationContext());
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }

                // The screen closes whether or not the hand-off succeeded, since both branches
                // swallow exceptions.
                TWebRedirectViewActivity.this.finish();
                ret = true;
            }
            return ret;
        }

    }
}
