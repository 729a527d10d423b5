/*
 * First step of the setup guide, where the user sets either a pattern or a number password; a
 * toggle switches between the two inputs. When either input reports a new password, it is stored
 * with its theme id and type in preferences. A one-time analytics event is logged, guarded by the
 * sendInitStepTwo flag, and DefaultToSelectActivity opens as step two. Back is intercepted to show
 * a quit dialog.
 */
package com.brinedor.applock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.flurry.android.FlurryAgent;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.applock.views.AppLockNumberTotalView;
import com.brinedor.applock.views.AppLockPatternTotalView;
import com.brinedor.applock.views.CustomStyleBigDialog;
import com.brinedor.locker.activity.FullscreenActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

public class GuideSetupPasswordActivity extends FullscreenActivity {

	/**
	 * Points at the most recently created instance; it is assigned in onCreate.
	 */
	public static GuideSetupPasswordActivity instance;
	private LinearLayout numPasswordLayout;
	private AppLockPatternTotalView patternView;
	private TextView changeTypeText;
	private TextView resetText;
	private TextView tipsText;
	private AppLockNumberTotalView numberView;
	private ImageView changeImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applock_guide_set_password);
		instance = this;
		
		// findViews must run first, since setupListeners attaches listeners to the views it finds.
		findViews();
		setupListeners();
		
	}
	private void setupListeners() {
		patternView.setListener(new AppLockPatternTotalView.ValidateListener() {
			@Override
			public void onVerifyResult(boolean unlocked) {
			}
			
			@Override
			public void onTooManyFailures() {
			}
			/**
			 * 密码设置成功
			 */
			@Override
			public void onPasswordSet(String password) {

				// A pattern password is stored with theme id 4 and type 1; type 1 is the value
				// GiftThemesActivity treats as pattern.
				PrefsHelper.putString(AppConstants.appLockCurrentPassword, password);
				PrefsHelper.putInt(AppConstants.appLockCurrentPasswordId, 4);
				PrefsHelper.putInt(AppConstants.appLockCurrentPasswordType, 1);
				// The persisted flag makes the step-two event fire only once across all runs, even
				// if a password is set again.
				boolean isSentGuideStep2 = PrefsHelper.getBoolean(AppConstants.sendInitStepTwo, false);
				if(!isSentGuideStep2) {
					PrefsHelper.putBoolean(AppConstants.sendInitStepTwo, true);
					// Logging errors are swallowed so the move to step two still happens.
					try {
						FlurryAgent.logEvent("User_guide_select_apps\u8fdb\u5165\u5bfc\u89c8\u9875\u7b2c\u4e8c\u6b65_\u9009\u62e9\u52a0\u9501\u5e94\u7528");
					} catch(Exception e) {}
				}
				//进入导览页第二步
				Intent intent = new Intent(GuideSetupPasswordActivity.this, DefaultToSelectActivity.class);
				// This activity is not finished, so it remains beneath step two.
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		resetText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Highlights on press, and on release clears both the pattern and the number
				// input. Returning true consumes every event so the release is delivered after the
				// press.
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					resetText.setTextColor(getResources().getColor(R.color.app_lock_comm_bar_bg));
					break;
				case MotionEvent.ACTION_UP:
					resetText.setTextColor(Color.BLACK);
					//涂鸦密码
					patternView.resetDraw();
					//数字密码
					numberView.clearInput();
					tipsText.setText(R.string.reset_passcode);
					break;
				}
				return true;
			}
		});
		changeTypeText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					changeTypeText.setTextColor(getResources().getColor(R.color.app_lock_comm_bar_bg));
					break;
				case MotionEvent.ACTION_UP:
					changeTypeText.setTextColor(Color.BLACK);
					// The number layout's visibility decides the current mode. The label then
					// names the type the next tap switches to, and the input being hidden is
					// cleared so partial entries never carry over.
					if(numPasswordLayout.getVisibility()==View.GONE){
						changeTypeText.setText(R.string.pattern_password);
						changeImage.setBackgroundResource(R.drawable.change_pattern_type);
						numPasswordLayout.setVisibility(View.VISIBLE);
						patternView.setVisibility(View.GONE);
						patternView.resetDraw();
						tipsText.setText(R.string.enter_password);
						
					}else{
						changeTypeText.setText(R.string.code_password);
						changeImage.setBackgroundResource(R.drawable.change_number_type);
						numPasswordLayout.setVisibility(View.GONE);
						numberView.clearInput(); 
						patternView.setVisibility(View.VISIBLE);
						patternView.tipsView.setText(R.string.draw_password);
					}
					break;
				}
				return true;
			}
		});
		numberView.setListener(new AppLockNumberTotalView.NumberLockListener() {
			@Override
			public void onTipsChanged(String hint) {
				tipsText.setText(hint);
			}
			
			@Override
			public void onTooManyFailures() {
				
			}
			
			@Override
			public void onVerifyResult(boolean canUnlock) {
				
			}

			@Override
			public void onPasswordSet(String password) {

				PrefsHelper.putString(AppConstants.appLockCurrentPassword, password);
				// A number password is stored with theme id 0 and type 0, the number type.
				PrefsHelper.putInt(AppConstants.appLockCurrentPasswordId, 0);
				PrefsHelper.putInt(AppConstants.appLockCurrentPasswordType, 0);
				boolean isSentGuideStep2 = PrefsHelper.getBoolean(AppConstants.sendInitStepTwo, false);
				if(!isSentGuideStep2) {
					PrefsHelper.putBoolean(AppConstants.sendInitStepTwo, true);
					try {
						FlurryAgent.logEvent("User_guide_select_apps\u8fdb\u5165\u5bfc\u89c8\u9875\u7b2c\u4e8c\u6b65_\u9009\u62e9\u52a0\u9501\u5e94\u7528");
					} catch(Exception e) {}
				}
				//进入导览页第二步
				Intent intent = new Intent(GuideSetupPasswordActivity.this, DefaultToSelectActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
	}
	private void findViews() {
		changeTypeText = (TextView) findViewById(R.id.tv_changeType);
		resetText = (TextView) findViewById(R.id.tv_reset);
		patternView = (AppLockPatternTotalView) findViewById(R.id.patternTotalView);
		numPasswordLayout = (LinearLayout) findViewById(R.id.ll_numPassword);
		tipsText = (TextView)findViewById(R.id.tv_numTips);
		numberView = (AppLockNumberTotalView)findViewById(R.id.numTotalView);
		changeImage = (ImageView)findViewById(R.id.iv_changeImg);
		
		// applyTheme loads the themes first, because loadNumberTheme reads number theme 0 from the
		// same ThemeManager.
		applyTheme();
		loadNumberTheme();
	}
	private void applyTheme() {
		ThemeManager.getInstance().loadThemes();
		// The pattern view is always styled with theme id 1000 here, and its tips are forced to
		// black.
		patternView.setStyleByThemeId(1000);
		patternView.tipsView.setTextColor(Color.BLACK);
	}

	private void loadNumberTheme() {
		// Expects a number theme at index 0; its numberInfo styles the keypad.
		AppLockNumThemeInfo numberInfo = ThemeManager.getInstance().getNumTheme(0);
	    numberView.setThemeNumberInfo(numberInfo.numberInfo);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clears both inputs and restores the draw prompt on every resume, so returning from step
		// two starts fresh.
		patternView.resetDraw();
		patternView.tipsView.setText(R.string.draw_password);
		numberView.clearInput();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true swallows the back key so the activity stays open until the dialog's quit
		// button is pressed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showQuitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 显示退出初始化
	 */
	private void showQuitDialog() {
		// The dialog cannot be dismissed by back or an outside tap, so the user must choose. "Go
		// on" only closes it; "quit" finishes the activity, releases ThemeManager resources and
		// requests garbage collection, printing any error.
		CustomStyleBigDialog.Builder builder = new CustomStyleBigDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.init_not_finish));
		builder.setPositiveButton(getResources().getString(R.string.go_on), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.quit), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				try{
					ThemeManager.releaseResources();//系统资源回收
					System.gc();
				}catch (Exception e){
					e.printStackTrace();
				}
				overridePendingTransition(R.anim.hold, R.anim.fade_out);
			}
		});
		CustomStyleBigDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
}
