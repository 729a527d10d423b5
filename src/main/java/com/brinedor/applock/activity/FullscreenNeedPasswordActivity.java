/*
 * Fullscreen, untitled base activity that asks for the app-lock password when the app returns from
 * the background. The static LockerApplication.passwordAsked is the shared state. onStop clears it
 * once no foreground process belongs to this package. When onResume finds it cleared, it sets it
 * and, if initial setup is done, opens AppLockPasswordDetailsActivity to verify the password.
 * onActivityResult carries that flow on to a reset. An analytics session opens in onStart and
 * closes in onStop.
 */
package com.brinedor.applock.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import java.util.List;

public class FullscreenNeedPasswordActivity extends FragmentActivity {
	
	/**
	 * Request codes that onActivityResult uses to tell which password screen returned.
	 */
	private int REQUEST_VERIFY_PASSWORD = 1001;
	private int REQUEST_REENTER_VERIFY = 1002;
	private int REQUEST_RESET_PASSWORD = 1003;
	
	private int passwordType;
	private int passwordThemeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// passwordAsked is cleared in onStop once the app has left the foreground. It is set again
		// before the verify screen opens, so returning from that screen won't prompt a second
		// time.
		if (!LockerApplication.passwordAsked) {
			LockerApplication.passwordAsked = true;
			// Before setup is finished the flag is still set, but no prompt is shown. When unset,
			// the stored type defaults to -1 and the theme id to 0.
			if(PrefsHelper.getBoolean(AppConstants.initSet,false)){
				passwordType = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType,-1);
				passwordThemeId = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId,0);
				AppLockPasswordDetailsActivity.launch(this, passwordType, true, REQUEST_VERIFY_PASSWORD, passwordThemeId,true,true,true);
				
				try{
					FlurryAgent.logEvent("ShowPasswordForAppLock_后台进前台弹出密码验证");
					EventLogger.logEvent("ShowPasswordForAppLock_后台进前台弹出密码验证");
				}catch(Exception e){}
			}

			Log.e("FullscreenNeedPasswordActivity", "FullscreenNeedPasswordActivity App Lock App 进入前台");
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful re-entry check, the details screen opens again with the boolean after
		// the type set to false, under the reset code.
		if (requestCode == REQUEST_REENTER_VERIFY && resultCode == Activity.RESULT_OK) {
			AppLockPasswordDetailsActivity.launch(this, passwordType, false, REQUEST_RESET_PASSWORD, passwordThemeId,true,true,true);
		}else if(requestCode == REQUEST_VERIFY_PASSWORD && resultCode == Activity.RESULT_OK){
			Log.e("FullscreenNeedPasswordActivity", "FullscreenNeedPasswordActivity验证密码成功");
		}else if(requestCode == REQUEST_RESET_PASSWORD && resultCode == Activity.RESULT_OK){
			Log.e("FullscreenNeedPasswordActivity", "FullscreenNeedPasswordActivity重置密码成功");
		}else if(requestCode != AppLockSetUpActivity.PASSWORD_REQUEST_CODE && requestCode == REQUEST_REENTER_VERIFY){
			Log.e("FullscreenNeedPasswordActivity", "FullscreenNeedPasswordActivity重新进入验证模式");
			passwordType = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType,-1);
			passwordThemeId = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId,0);
			AppLockPasswordDetailsActivity.launch(this, passwordType, true, REQUEST_VERIFY_PASSWORD, passwordThemeId,true,true,true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// While this package still holds a foreground process, for example when moving to another
		// of its screens, the flag stays set and no prompt follows.
		if (!isAppInForeground()) {
			LockerApplication.passwordAsked = false;
			Log.v("FullscreenNeedPasswordActivity", "FullscreenNeedPasswordActivity  App Lock  进入后台");
		} else {
			Log.v("FullscreenNeedPasswordActivity", "FullscreenNeedPasswordActivity  App Lock  没进入后台");
		}

		
		FlurryAgent.onEndSession(this);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	
	}

	/**
	 * Returns true only when a foreground process lists this app's package first in pkgList. An
	 * empty process list or any exception gives false.
	 */
	private boolean isAppInForeground() {
		boolean res = false;
		String appPackageName = getApplicationContext().getPackageName();
		try {
			ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();

			if (appList.size() > 0) {
				for (RunningAppProcessInfo appinfo : appList) {
					if (appinfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						String pkgName = appinfo.pkgList[0];
						if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(appPackageName) && pkgName.equals(appPackageName)) {
							Log.v("FullscreenNeedPasswordActivity", "FullscreenNeedPasswordActivity   无数据------" + pkgName);
							return true;
						}
					}
				}
			} else {
				Log.v("FullscreenNeedPasswordActivity", "FullscreenNeedPasswordActivity   21无数据");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
