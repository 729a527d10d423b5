/*
 * Shows a two-tab pager of gift themes. The first tab matches the stored password type (number,
 * pattern or custom buttons) and the second shows recommendations. While resumed it marks
 * LockerApplication.passwordAsked true; onDestroy clears the flag and unregisters the receiver
 * that onCreate registered for the system-dialog close broadcast. That receiver finishes the
 * activity when the home key is pressed.
 */
package com.brinedor.applock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cm.security.smart.applock.R;

import com.brinedor.applock.views.GiftCustomBtnThemeFramgent;
import com.brinedor.applock.views.GiftNumThemeFramgent;
import com.brinedor.applock.views.GiftPatternThemeFramgent;
import com.brinedor.applock.views.GiftRecommFramgent;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.activity.FullscreenActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.wallpaper.views.WallpaperTabScrollView;

public class GiftThemesActivity extends FullscreenActivity {

	private ImageView btnCancel;
	/**
	 * Stored password type: 0 number, 1 pattern, 2 custom buttons. It is read once in onCreate
	 * before the pager is built, because the adapter reads it for both the first fragment and its
	 * title.
	 */
	private int themeStyle;
	private HomeKeyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_lock_themes);
		// Defaults to the number type when nothing has been stored.
		themeStyle = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, 0);
		btnCancel = (ImageView) findViewById(R.id.btn_cancel);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setupPager();
		// Registered once per create and paired with unregisterReceiver in onDestroy.
		receiver = new HomeKeyReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 设置viewPager内容
	 */
	private void setupPager(){
		ThemePagerAdapter pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager());
		ViewPager themesPager = (ViewPager)findViewById(R.id.pager);
		themesPager.setAdapter(pagerAdapter);
		WallpaperTabScrollView indicator = (WallpaperTabScrollView) findViewById(R.id.indicator);
		indicator.setTabAlignType(WallpaperTabScrollView.ALIGN_EQUAL);
		indicator.setViewPager(themesPager);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// With POSITION_NONE returned by the adapter, these calls make the pager rebuild its
		// fragments and the indicator redraw its tabs.
		pagerAdapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
	}
	
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.fade_out);
	}
	/**
	 * Serves a fixed two pages. Returning POSITION_NONE from getItemPosition makes every data-set
	 * change drop and recreate the fragments instead of reusing them.
	 */
	class ThemePagerAdapter extends FragmentStatePagerAdapter{
		public ThemePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Page 0 depends on themeStyle; a style outside 0 to 2 leaves the fragment null.
			if(position == 0){
				switch (themeStyle) {
				case 0:
					fragment = GiftNumThemeFramgent.newInstance(GiftThemesActivity.this);
					break;
				case 1:
					fragment = GiftPatternThemeFramgent.newInstance(GiftThemesActivity.this);
					break;
				case 2:
					fragment = GiftCustomBtnThemeFramgent.newInstance(GiftThemesActivity.this);
				default:
					break;
				}
			}else if(position==1){
				fragment = GiftRecommFramgent.newInstance(GiftThemesActivity.this);
			}

			return fragment;
		}
		
		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Every title is wrapped in a SpannableStringBuilder with one colour span over the
			// whole string. For example, page 0 with themeStyle 1 gives the pattern title and page
			// 1 gives the recommend title. An unknown style on page 0 returns null, and any other
			// page returns an empty string.
			CharSequence mTitleStr = null;
			String diyPassword = getResources().getString(R.string.diy_password_button);
			String numPassword = getResources().getString(R.string.number_password_button);
			String patPassword = getResources().getString(R.string.pattern_password_button);
			String mRecommTitle = getResources().getString(R.string.recommend);
			ForegroundColorSpan tSpan = new ForegroundColorSpan(getResources().getColor(R.color.app_lock_txt_color));
			
			if(position==0){
				switch (themeStyle) {
				case 0:
					SpannableStringBuilder builder = new SpannableStringBuilder(numPassword);
					builder.setSpan(tSpan, 0, numPassword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mTitleStr = builder;
					break;
				case 1:
					SpannableStringBuilder builder2 = new SpannableStringBuilder(patPassword);
					builder2.setSpan(tSpan, 0, patPassword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mTitleStr = builder2;
					break;
				case 2:
					SpannableStringBuilder builder3 = new SpannableStringBuilder(diyPassword);
					builder3.setSpan(tSpan, 0, diyPassword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mTitleStr = builder3;
					break;
				default:
					break;
				}
			}else if(position==1){
				SpannableStringBuilder builder4 = new SpannableStringBuilder(mRecommTitle);
				builder4.setSpan(tSpan, 0, mRecommTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTitleStr =  builder4;
			}else{
				mTitleStr = "";
			}
			
			return mTitleStr;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume and cleared only in onDestroy, so it stays true while the activity
		// is paused or stopped.
		LockerApplication.passwordAsked = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LockerApplication.passwordAsked = false;
		unregisterReceiver(receiver);
	}
	
	/**
	 * The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra. Only "homekey" finishes
	 * the activity; "recentapps", a null reason and any other value are ignored.
	 */
	class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if(reason != null) {
					if(reason.equals("homekey")) {
						finish();
					} else if(reason.equals("recentapps")) {
					}
				}
			}
		}
	}
	
}
