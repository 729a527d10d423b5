/*
 * Shows a single local ad image and, when it is tapped, opens a fixed URL in the in-app web
 * redirect activity. All three constructors inflate the same layout into this frame, set the
 * drawable and attach the click handler. Any failure while opening the page is caught and ignored.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cm.security.smart.applock.R;

import com.brinedor.applock.activity.TWebRedirectViewActivity;

public class MainWallAdView extends FrameLayout {

    final String adUrl = "https://ad.apps.fm/dOEi7hoUKKxELFAnq4bXdhsSn3abSYn_pva0dqrMCA7mJL5wrwDIrdSxEnjZW69yzdlX9dfnDk9F44xD_kEeZ8aHxSgYuFfM728Dl9Tm6xfHhKMbeQvrYYmoxx3t_xC_";

    ImageView localAdImage;

    public MainWallAdView(Context context) {
        super(context);
        initView();
    }

    public MainWallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainWallAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * This inflates with `this` as the root and attaches the result, so the layout's views become
     * children of this frame and `findViewById` can reach them.
     */
    public void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_main_wall_ad, this, true);

        localAdImage = (ImageView) findViewById(R.id.img_local_ad);
        localAdImage.setBackgroundResource(R.drawable.keyboard_main);
        localAdImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // This catch and the one inside `openUrl` both swallow errors, so a failed
                    // launch gives no feedback to the user.
                    openUrl(adUrl);

                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * Does nothing on a null or empty URL; otherwise it passes the URL to the redirect activity
     * under the "webUriString" extra.
     */
    private void openUrl(String openUrl) {
        if (!TextUtils.isEmpty(openUrl)) {
            Intent i = new Intent(this.getContext(), TWebRedirectViewActivity.class);
            i.putExtra("webUriString", openUrl);
            // `NEW_TASK` lets the activity start from a view whose context may not be an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                this.getContext().startActivity(i);
            } catch (Throwable e) {
            }
        }
    }

}
