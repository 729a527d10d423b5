/*
 * Shows a web page, given by the "webUriString" intent extra, in a WebView with a transparent
 * background over the app's custom wallpaper, plus a cancel button. onCreate reads the extra and
 * then runs setupWebView and setupCancelButton in that order. The offline dialog and the cancel
 * button both leave through onBackPressed, so they play the same hold/fade_out exit animation.
 */
package com.brinedor.locker.activity;

import android.content.DialogInterface;
import android.content.Intent;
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

import com.brinedor.applock.views.AppLockCommWallpaperView;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.views.CustomStyleDialog;

public class FeedBackActivity extends FullscreenActivity {

    private WebView webView;
    private ImageView cancelButton;
    /**
     * Stays null when the intent has no webUriString extra; that null value is what loadUrl then
     * receives.
     */
    private String webUri = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        AppLockCommWallpaperView blur_bg = (AppLockCommWallpaperView) findViewById(R.id.blur_bg);
        blur_bg.loadCustomWallpaper();

        Intent intent = getIntent();
        if (intent != null)
            webUri = intent.getStringExtra("webUriString");

        setupWebView();
        setupCancelButton();
    }

    private void setupWebView() {
        // When there is no network, a dialog that cannot be cancelled is shown, and its confirm
        // button leaves through onBackPressed. Setup continues behind the dialog, so loadUrl still
        // runs.
        if (!TCommUtil.checkNetWorkConnection(this)) {
            CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.tip));
            builder.setMessage(getResources().getString(R.string.network_connect_error));

            builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    FeedBackActivity.this.onBackPressed();
                }
            });

            CustomStyleDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }

        webView = (WebView) findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebViewClient(new WebViewClient() {

            // Every SSL error cancels the load instead of proceeding, so a page with a certificate
            // problem is not shown.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The wide viewport together with overview mode fits the page to the screen width, and
        // both zoom options are turned off.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);

        webView.loadUrl(webUri);
    }

    private void setupCancelButton() {
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super so the exit uses hold for the screen underneath and fade_out for
        // this one.
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }
}
