/*
 * Shows a full-screen tip about allowing this app to read notifications. It makes the notification
 * section of the shared tip layout visible and fills the tip text with the app name. The confirm
 * button closes the screen, and so does any touch that reaches the activity.
 */
package com.brinedor.locker.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cm.security.smart.applock.R;

public class NotificationAccessTipActivity extends FullscreenActivity{
    private Button confirmButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_tip);
        findViewById(R.id.notification_layout).setVisibility(View.VISIBLE);
        
        confirmButton = (Button) findViewById(R.id.btn_guide_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        TextView txt = (TextView)findViewById(R.id.txt_tips);
        // The format string receives the app name as its single argument.
        String text = String.format(getResources().getString(R.string.select_accept_read_notify),getResources().getString(R.string.my_app_name));
		// The text is set only when the result is not empty, otherwise the layout's own text
		// stays.
		if (!TextUtils.isEmpty(text)){
			txt.setText(text);
		}
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity only gets touches that no child view handled. It finishes on the first one,
        // including the initial down event.
        finish();
        return super.onTouchEvent(event);
    }

}
