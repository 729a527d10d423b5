/*
 * Shows a full-screen help page: a blurred wallpaper backdrop, a bundled HTML page from the app's
 * assets in a WebView, and a cancel icon. onCreate sets the layout before any view lookup, then
 * sets up the blur, the page and the button in turn. Leaving through the hardware Back key or the
 * icon plays the same exit animation.
 */
package com.brinedor.locker.activity;

import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cm.security.smart.applock.R;

import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.wallpaper.views.WallPaperBlurView;

public class HelpActivity extends FullscreenActivity {

    private WebView helpWebView;
    private ImageView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        WallPaperBlurView blurBg = (WallPaperBlurView) findViewById(R.id.blur_bg);
        // Mask alpha is 128 - 8 = 120 out of 255, so a black layer at just under half opacity
        // darkens the blurred wallpaper.
        blurBg.setForeMaskColor(Color.argb(128 - 8, 0, 0, 0));
        blurBg.applyBlur();

        loadHelpPage();

        setupCancelButton();
    }


    private void loadHelpPage() {
        String urlstring;
        // TCommUtil.WTIsChinese() picks between the two bundled pages: true loads
        // help_v1_0_7.html, false loads the English file.
        if ( TCommUtil.WTIsChinese() ) {
            urlstring = "file:///android_asset/help/help_v1_0_7.html";
        } else {
            urlstring = "file:///android_asset/help/help_english_v1_0_7.html";
        }

        helpWebView = (WebView) findViewById(R.id.webview);
        // Fully transparent, so the blurred wallpaper behind shows through the page.
        helpWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        helpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error during a load cancels that load rather than proceeding.
                handler.cancel();
            }
        });
        // Passing true also drops cached disk files, so no earlier copy of a page is reused.
        helpWebView.clearCache(true);
        WebSettings webSettings = helpWebView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // Wide viewport plus overview mode scale the page width to fit the screen.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
        }

        helpWebView.loadUrl(urlstring);
    }


    private void setupCancelButton() {
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the icon gets the same fade-out as the Back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the finish started there uses hold for the screen returning
        // and fade_out for this one.
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }
}
