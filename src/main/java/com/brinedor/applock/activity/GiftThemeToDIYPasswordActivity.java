/*
 * Asks the user to re-enter the stored custom-theme lock password before going on to pick photos
 * for a gift theme. onCreate reads the stored password's theme id and the target theme id from the
 * intent. It builds an AppLockCustomTotalView inside the content frame and paints either the
 * theme's background colour or the default wallpaper. A correct entry opens
 * PasswordPhotoSelectorActivity for the target theme and closes this screen. Too many failures
 * start a countdown lockout, shared through the openTimer preference, the Timer field and the
 * Handler, which writes the remaining count into the tips text.
 */
package com.brinedor.applock.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.brinedor.applock.AppLockThemeManager;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.model.AppLockCusotmViewInfo;
import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.applock.views.AppLockCommWallpaperView;
import com.brinedor.applock.views.AppLockCustomTotalView;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.activity.FullscreenActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.LockTimerUtil;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.custom.PasswordPhotoSelectorActivity;
import com.instamag.model.TPhotoComposeInfo;

import java.util.Timer;

public class GiftThemeToDIYPasswordActivity extends FullscreenActivity{

	/**
	 * Theme id of the currently stored password; both the theme info and the keypad view info are
	 * looked up with it, so the keypad matches the lock the password was set on.
	 */
	private int currentThemeId = -1;
	private boolean unusedFlag = false;
	private boolean exitToHome = false;
	private AppLockCustomTotalView themeView;
	private Context context;
	private FrameLayout contentFrame;
	private RelativeLayout titleBar;
	private ImageView menuImage;
	private LinearLayout menuLayout;
	private LinearLayout forgetPasswordLayout;
	private TextView tipsText;
	private RelativeLayout rootLayout;
    private ImageView bgImage; 

	private boolean isGiftTheme = false;
	/**
	 * Theme the user picked, from the intent's "themeId" extra; after a correct entry its compose
	 * info decides whether the photo selector is opened.
	 */
	private int themeId;
	private int themeFromType = 0;
	private AppLockCustomThemeInfo themeInfo = null;
	private AppLockCommWallpaperView blurBg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gift_to_diy_password);
		
		blurBg = (AppLockCommWallpaperView)findViewById(R.id.blur_bg);
		bgImage = (ImageView)findViewById(R.id.img_bg);
		contentFrame = (FrameLayout) findViewById(R.id.fra_content);
		tipsText = (TextView) findViewById(R.id.information_prompt);
		context = this;
		// Falls back to theme id 8 when no password theme id has been stored yet.
		currentThemeId = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, 8);
		Bundle extras = this.getIntent().getExtras();
		// The launching intent must carry extras; a missing "themeId" key yields 0 from getInt.
		themeId = extras.getInt("themeId");
		isGiftTheme = true;
		// When no theme info exists for the id, bgColor and maskColor keep their default of 0,
		// which leads to the default wallpaper below.
		themeInfo = ThemeManager.getInstance().getCustomThemeInfo(currentThemeId);
		if(themeInfo != null){
		    bgColor = themeInfo .colorbg;
		    themeFromType = themeInfo.fromType;
			maskColor = themeInfo.foreMaskColor;
		}
		// Runs after contentFrame and tipsText are found, because it adds the keypad to the frame
		// and its listener writes into the tips text.
		setupThemeView(isGiftTheme);
		
		if(isGiftTheme){
            // A colour of 0 means the theme supplied none, so the shared default wallpaper is
            // loaded instead.
            if (bgColor != 0) {
                blurBg.setWallpaperBackground(bgColor);
            } else {
                blurBg.loadDefaultWallpaper();
            }
		}
		initViews();
		setupListeners();
		
		// A lockout that was still running when the screen last closed left openTimer true, so the
		// countdown is restarted here.
		if (PrefsHelper.getBoolean(AppConstants.openTimer, false)) {
			//开启定时器
			startTimer();
		}
	}

	private void initViews(){
		forgetPasswordLayout = (LinearLayout) findViewById(R.id.lin_forget_password);
		menuLayout = (LinearLayout) findViewById(R.id.lin_menu);
		rootLayout = (RelativeLayout) findViewById(R.id.ly_root);
		menuImage = (ImageView) findViewById(R.id.img_menu);
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		//如果你为主题展示 不显示LEFT 如果不是主题展示 显示LEFT
		if(isGiftTheme){
			menuImage.setVisibility(View.GONE);
			titleBar.setVisibility(View.VISIBLE);
			tipsText.setText(R.string.present_password);
		}
	}
	
	/**
	 * Tracks whether menuLayout is currently shown; the menu button toggles it, and any click on
	 * the root layout forces it back to false.
	 */
	boolean menuOpen = false;
	private void setupListeners(){
		menuImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuOpen) {
					animateMenu(false, menuLayout);
					menuOpen = false;
				} else {
					animateMenu(true, menuLayout);
					menuOpen = true;
				}
			}
		});
		
		// Runs the hide animation on every root click, even when the menu is already closed.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateMenu(false, menuLayout);
				menuOpen = false;
			}
		});
	}
	
	/**
	 * Runs scale, X and Y animators together so the menu grows out of, or shrinks back into, a
	 * point near the top right. For example, on a 1080 px wide screen with density 3, showing
	 * moves X from 1080 - 270 = 810 to 1080 - 480 = 600 and Y from 75 to 150, while scaling from 0
	 * to 1. Hiding runs the same values in reverse.
	 */
	private void animateMenu(boolean show, View view) {
		try {
			if(show){
				view.setVisibility(View.VISIBLE);
				ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1.0f);
				scaleXAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				scaleXAnimator.setDuration(300);
				scaleXAnimator.start();
				
				ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1.0f);
				scaleYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				scaleYAnimator.setDuration(300);
				scaleYAnimator.start();
				
				int screenWidth = DisplayUtils.getScreenWidth(getApplicationContext());
				float leftX = screenWidth - DisplayUtils.dip2px(getApplicationContext(), 90);
				float rightX = screenWidth - DisplayUtils.dip2px(getApplicationContext(), 160);
				ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "X", leftX, rightX);
				xAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				xAnimator.setDuration(300);
				xAnimator.start();

				float upY = DisplayUtils.dip2px(getApplicationContext(), 25);
				float downY = DisplayUtils.dip2px(getApplicationContext(), 50);
				ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "Y", upY, downY);
				yAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				yAnimator.setDuration(300);
				yAnimator.start();
			}else{
				ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0f);
				scaleXAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				scaleXAnimator.setDuration(300);
				scaleXAnimator.start();
				
				ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0f);
				scaleYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				scaleYAnimator.setDuration(300);
				scaleYAnimator.start();
				
				int screenWidth = DisplayUtils.getScreenWidth(getApplicationContext());
				float leftX = screenWidth - DisplayUtils.dip2px(getApplicationContext(), 160);
				float rightX = screenWidth - DisplayUtils.dip2px(getApplicationContext(), 90);
				ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "X", leftX, rightX);
				xAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				xAnimator.start();
				
				float downY = DisplayUtils.dip2px(getApplicationContext(), 50);
				float upY = DisplayUtils.dip2px(getApplicationContext(), 25);
				ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "Y",downY, upY);
				yAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				yAnimator.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Filled from the theme info in onCreate; 0 means the theme supplied no colour.
	 */
	private int bgColor = 0;
	private int maskColor = 0;

	@SuppressLint("HandlerLeak")
	private void setupThemeView(boolean isGiftTheme) {
		themeView = new AppLockCustomTotalView(context);
		AppLockCusotmViewInfo viewInfo = AppLockThemeManager.getInstance().getCustomViewInfo(currentThemeId);
		themeView.setThemeNumberInfo(viewInfo);
		themeView.setClickable(true);
		contentFrame.addView(themeView);
		
		if(isGiftTheme) {
			// Expected password from preferences; an empty string is used when none is stored.
			String password = PrefsHelper.getString(AppConstants.appLockCurrentPassword, "");
			themeView.setValidatePassWord(password);
		}
		themeView.setListener(new AppLockCustomTotalView.CustomLockListener() {
			@Override
			public void onTipsChanged(String hint) {
				//密码为空时不清楚
				if (!TextUtils.isEmpty(hint)) {
					tipsText.setText(hint);
				}
			}
			
			@Override
			public void onKeyInput(String singleKey) {
			}
			
			@Override
			public void onVerifyResult(boolean canUnlock) {
				// On success the result is RESULT_OK and the activity always finishes. The photo
				// selector is started first, but only when compose info exists for themeId,
				// passing its image count, the theme id and the gift flag.
				if(canUnlock){
					setResult(Activity.RESULT_OK);
					TPhotoComposeInfo composeInfo = AppLockThemeManager.getInstance().getComposeInfo(themeId); 
					if(composeInfo != null){
						Intent intent = new Intent(GiftThemeToDIYPasswordActivity.this,PasswordPhotoSelectorActivity.class);
						intent.putExtra("SelectedComposeInfoImageCount", composeInfo.imageCount);
						intent.putExtra("SelectedStyleId", themeId);
						intent.putExtra("isFromGift", true);
						startActivity(intent);
					}
					finish();
					overridePendingTransition(R.anim.hold, R.anim.fade_out);
				}else{
					// A wrong entry keeps the activity open for another try and only sets the
					// result to cancelled.
					setResult(Activity.RESULT_CANCELED);
					overridePendingTransition(R.anim.hold, R.anim.fade_out);
				}
			}

			/**
			 * 多次输错密码
			 */
			@Override
			public void onTooManyFailures() {
				//开始定时
				PrefsHelper.putBoolean(AppConstants.openTimer, true);
				// The flag is persisted before scheduling so a reopened activity resumes the
				// lockout in onCreate; LockTimerUtil is cleared before the new timer is scheduled.
				LockTimerUtil.clear();
				startTimer();
			}
		});
	}
	
	private Timer timer;
	/**
	 * Created on the main thread with the activity, so tips updates run there. A positive msg.what
	 * is shown as the remaining count; for example, 5 fills the after_to_enter text with "5". Zero
	 * or less restores the prompt, clears the persisted flag and stops the timer.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, -1);
			if (msg.what > 0) {
				tipsText.setText(String.format(getResources().getString(R.string.after_to_enter),
						String.valueOf(msg.what)));
			} else {
				tipsText.setText(R.string.present_password);
				// 过了时间恢复定时器为关闭状态
				PrefsHelper.putBoolean(AppConstants.openTimer, false);
				stopTimer();
			}
		}
	};

	/**
	 * Cancels any previous timer first so only one countdown posts to the handler at a time.
	 */
	private void startTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		LockTimerUtil.schedule(timer, handler);
	}
	
	/**
	 * Expects timer to be set; it is only called from the handler, which receives messages only
	 * after startTimer.
	 */
	private void stopTimer() {
		timer.cancel();
	}
	
	@Override
	public void onBackPressed() {
		if(exitToHome){
			goHome();
		}else{
			finish();
		}
		overridePendingTransition(R.anim.hold, R.anim.fade_out);
	}
	/**
	 * Clears LockerApplication.passwordAsked before sending the user to the launcher with a
	 * new-task home intent, then finishes; any exception is only printed.
	 */
	private void goHome() {
		try {
			LockerApplication.passwordAsked = false;
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
			mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(mHomeIntent);
			finish();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A lockout still running resumes from openTimer when the screen opens again.
		if (timer != null) {
			timer.cancel();
		}
	}
	
}
