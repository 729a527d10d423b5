/*
 * Shows the activity_my_test layout; doBack takes a View so a layout click can bind to it, and it
 * acts like the back key.
 */
package com.brinedor.locker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cm.security.smart.applock.R;

public class MyTestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_test);
	}
	
	
	public void doBack(View v){
		onBackPressed();
	}
	
	
}
