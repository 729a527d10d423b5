/*
 * Guides the user to grant notification access. One link calls AppIconLoader to request access and
 * starts the notification access tip 500 ms later. The other link goes straight to ThemesActivity.
 * Each time the screen resumes, including when the user returns after the request, it checks
 * whether access is enabled, and if so opens ThemesActivity and finishes.
 */
package com.brinedor.locker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.brinedor.locker.Utils.AppIconLoader;

public class NotificationGuidActivity extends FullscreenActivity {
    private TextView setTextView;
    private TextView themesTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notification_guid);

        bindSetLink();
        bindThemesLink();
    }

    private void bindThemesLink(){
        themesTextView = (TextView)findViewById(R.id.txt_go_covermain);
        themesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ThemesActivity.class));
                // The guide finishes after starting the themes screen, so back does not return to
                // it.
                finish();
            }
        });
    }

    private void bindSetLink(){
        setTextView = (TextView)findViewById(R.id.txt_go_set);
        setTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	AppIconLoader.requestNotificationAccess(NotificationGuidActivity.this);
            	// The tip starts half a second after the access request, with this activity as its
            	// context.
            	new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AccessTipActivity.startAccessTip(NotificationGuidActivity.this, "notificationAccess");
					}
				}, 500);
            	
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        // This check runs on every resume, including the first. If access is already granted, the
        // guide closes before the user can act on it.
        if(AppIconLoader.isNotificationAccessEnabled(this)) {
            startActivity(new Intent(getApplicationContext(), ThemesActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
