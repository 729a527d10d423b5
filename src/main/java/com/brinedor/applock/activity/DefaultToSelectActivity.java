/*
 * Shows the installed apps during setup so the user can choose which ones to lock. LoadAppsTask
 * fills appList off the UI thread, first from the whitelisted apps that are installed and, only
 * when none are found, from every launcher app. Both loaders sort by index letter and then move
 * selected entries to the top. Once loading ends the adapter is bound, and each selection change
 * refreshes the count on the next button. Pressing it gathers the checked packages into a
 * ';'-delimited string, and finishSelection either opens AppLockNotificationActivity or starts
 * locking directly, then stores the string and broadcasts that selection is done.
 */
package com.brinedor.applock.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cm.security.smart.applock.R;

import com.flurry.android.FlurryAgent;
import com.brinedor.applock.AppListAdapter;
import com.brinedor.applock.AppLockNoticeService;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.views.CircleProgressBar;
import com.brinedor.comlib.util.AsyncTask;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.DeviceUtils;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.activity.FullscreenActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.notification.reminder.AppInfo;
import com.brinedor.locker.notification.reminder.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DefaultToSelectActivity extends FullscreenActivity{

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
	 * other code can reach the screen while it is alive.
	 */
	public static DefaultToSelectActivity activeInstance;

	private ListView listView;
	private ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
	private AppListAdapter adapter;
	private CircleProgressBar progressBar;
	private Button nextButton;
	/**
	 * Recounted from appList on every next-button press and reported as LockAppCount when setup
	 * finishes without the extra step.
	 */
	public int selectedCount = 0;
	// Selected package names, each enclosed by ';'
	private String selectedPackages = ";";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_defaultselect);
		activeInstance = this;

		listView = (ListView)findViewById(R.id.lv_select);
		progressBar = (CircleProgressBar)findViewById(R.id.progressWithoutBg);
		progressBar.setColorSchemeResources(android.R.color.holo_red_light);
		// The label chosen here is kept by updateNextButtonText, which only appends the count to
		// it.
		setupNextButton();
		new LoadAppsTask().execute();
	}

	private void setupNextButton() {
		nextButton = (Button)findViewById(R.id.btn_down);
		// Devices that need the extra authority step get the "next" label, and all others get the
		// "complete" label.
		if (isCustomRom()) {
			nextButton.setText(getResources().getString(R.string.next));
		} else {
			nextButton.setText(getResources().getString(R.string.complete_set));
		}
		nextButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				// appList is filled and sorted by LoadAppsTask off the UI thread; setupAdapter
				// binds it once that is done.
				if (adapter == null) {
					return;
				}
				// Both values are rebuilt from scratch on each press, so pressing twice does not
				// double them. Example: with a and b checked the string becomes ";a;b;" and the
				// count 2.
				selectedCount = 0;
				selectedPackages = ";";
				for (int i = 0; i< appList.size(); i++) {
					if(appList.get(i).isSelectState()){

						selectedCount += 1;
						selectedPackages += appList.get(i).getPackageName()+";";
					}
				}

				// With nothing checked, a toast asks for a selection and the screen stays open.
				if (selectedCount > 0 && selectedCount <= appList.size()) {

					finishSelection();
				} else {

					Toast.makeText(DefaultToSelectActivity.this, getText(R.string.toast_defauletselect), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	private void setupAdapter() {

		// The adapter is created once, after loading ends, and later calls do nothing.
		if (adapter == null) {

			adapter = new AppListAdapter(this, appList);
			adapter.setOnSelectChangedListener(new AppListAdapter.OnSelectChangedListener() {

				@Override
				public void onSelectChanged() {
					updateNextButtonText();
				}
			});

			listView.setAdapter(adapter);

			if(appList !=null && appList.size()>0){
				for (int i = 0; i< appList.size(); i++) {
					if(appList.get(i).isSelectState()){

						nextButton.setBackgroundColor(getResources().getColor(R.color.app_lock_next_done_color));
						break;
					}
				}
			}

			updateNextButtonText();
		}

	}
	private void updateNextButtonText() {
		if (nextButton != null) {
			String oldText = nextButton.getText().toString();
			String title;
			try {
				// The old count suffix is cut off before a new one is added. For example, "Next (
				// 2 ) " becomes "Next", and then "Next ( 3 ) " once a third app is checked. A
				// label without " (" is kept whole.
				title = oldText.contains(" (") ? oldText.substring(0, oldText.indexOf(" (")) : oldText;
			} catch (Exception e) {
				e.printStackTrace();
				title = nextButton.getText().toString();
			}
			int count = 0;
			if(appList !=null && appList.size()>0){
				for (int i = 0; i< appList.size(); i++) {
					if(appList.get(i).isSelectState()){

						count+=1;
					}
				}
			}

			// The button shows the done color while at least one app is checked and a translucent
			// black otherwise.
			if(count >0){
				nextButton.setBackgroundColor(getResources().getColor(R.color.app_lock_next_done_color));
			}else {
				nextButton.setBackgroundColor(getResources().getColor(R.color.transparent_black_30));
			}

			nextButton.setText(title + " ( " + count + " ) ");
		}
	}

	/**
	 * Adds one entry per package with a launcher activity. Apps whose label or package is empty,
	 * and the package from DisplayUtils.getAppPackageName, are skipped. Whitelisted apps
	 * start out selected.
	 */
	public void loadLaunchableApps() {
		// Runs on the background thread from LoadAppsTask and appends to appList, which the
		// adapter does not see until onPostExecute.
		PackageManager manager = getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> availableActivities = manager.queryIntentActivities(intent, 0);
		HashSet<String> listedPackages = new HashSet<String>();
		for (ResolveInfo ri : availableActivities) {
			String pacakageName = ri.activityInfo.packageName;
			final String label = ri.loadLabel(manager).toString();
			if (TextUtils.isEmpty(pacakageName) || TextUtils.isEmpty(label)) {
				continue;
			}
			AppInfo app = new AppInfo();

			app.setPackageName(pacakageName);
			app.setAppName(label);

			// Package names are wrapped in ';' so that only whole entries match, which means
			// "com.a" does not match inside ";com.ab;".
			if (AppConstants.whitelistedAppPackages.contains(";"+pacakageName+";")) {
				app.setSelectState(true);
			}
			// Index letter used for sorting
			{
				// A whitespace-only label yields ' ' before classification. Digits map to '#',
				// Chinese characters to their first letter via PinyinUtils, letters to upper case,
				// and other kinds to '?'. For example, "7zip" gives "#" and "maps" gives "M".
				char chs = 0;
				if(label.toString().trim().length() <= 0){
					chs = ' ';
				}else{
					chs =label.toString().trim().charAt(0);
				}
				PinyinUtils.CharType mCharType = PinyinUtils.getCharType(chs);
				if (PinyinUtils.CharType.NUM == mCharType) {
					chs = '#';
				} else if (PinyinUtils.CharType.CHINESE == mCharType) {
					chs = PinyinUtils.getFirstLetter(chs);
				} else if (PinyinUtils.CharType.ELSE == mCharType) {
					chs = '?';
				} else if (PinyinUtils.CharType.ALPHABET == mCharType) {
					chs = Character.toUpperCase(chs);
				}
				app.indexChar = String.valueOf(chs);
			}

			// This app's own package is left out. The set's add returns false for a package
			// already seen, so an app with several launcher activities is listed once.
			if (!pacakageName.equalsIgnoreCase(DisplayUtils.getAppPackageName(getApplicationContext()))
					&& listedPackages.add(pacakageName)) {

				appList.add(app);
			}
		}

		Collections.sort(appList, new Comparator<Object>() {

			@Override
			public int compare(Object lhs, Object rhs) {
				if (lhs instanceof AppInfo && rhs instanceof AppInfo) {
					AppInfo item1 = (AppInfo)lhs;
					AppInfo item2 = (AppInfo)rhs;

					return item1.indexChar.compareTo(item2.indexChar);
				}
				return 0;
			}
		});

		// Collections.sort is stable, so this second pass moves selected apps first while keeping
		// the index-letter order inside each group. Example: B (selected), A, C (selected) become
		// A, B, C after the first pass and B, C, A after this one.
		Collections.sort(appList, new Comparator<Object>() {

			@Override
			public int compare(Object lhs, Object rhs) {

				if (lhs instanceof AppInfo && rhs instanceof AppInfo) {
					AppInfo item1 = (AppInfo)lhs;
					AppInfo item2 = (AppInfo)rhs;
					if(item1.isSelectState() && !item2.isSelectState()){

						return -1;
					}else if(!item1.isSelectState() && item2.isSelectState()){

						return 1;
					}else {

						return 0;
					}
				}
				return 0;

			}

		});

	}
	/**
	 * Entries come only from the whitelist, and all of them start selected. If getApplicationInfo
	 * throws, the exception leaves this method, so later packages and both sorts are skipped while
	 * the entries already added remain.
	 */
	public void loadSelectedApps() throws NameNotFoundException{
		PackageManager manager = getPackageManager();

		// split drops trailing empty strings but keeps a leading one, so ";a;b;" yields "", "a"
		// and "b".
		for (String packageName : AppConstants.whitelistedAppPackages.split(";")) {

			if(DisplayUtils.isAppInstalled(this,packageName)){
				ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
				final String label = manager.getApplicationLabel(info).toString();
				if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(label)) {
					continue;
				}
				AppInfo app = new AppInfo();

				app.setPackageName(packageName);
				app.setAppName(label);

				app.setSelectState(true);

				// Index letter used for sorting
				{
					char chs = 0;
					if(label.toString().trim().length() <= 0){
						chs = ' ';
					}else{
						chs =label.toString().trim().charAt(0);
					}
					PinyinUtils.CharType mCharType = PinyinUtils.getCharType(chs);
					if (PinyinUtils.CharType.NUM == mCharType) {
						chs = '#';
					} else if (PinyinUtils.CharType.CHINESE == mCharType) {
						chs = PinyinUtils.getFirstLetter(chs);
					} else if (PinyinUtils.CharType.ELSE == mCharType) {
						chs = '?';
					} else if (PinyinUtils.CharType.ALPHABET == mCharType) {
						chs = Character.toUpperCase(chs);
					}
					app.indexChar = String.valueOf(chs);
				}

				appList.add(app);
			}

		}

		Collections.sort(appList, new Comparator<Object>() {

			@Override
			public int compare(Object lhs, Object rhs) {
				if (lhs instanceof AppInfo && rhs instanceof AppInfo) {
					AppInfo item1 = (AppInfo)lhs;
					AppInfo item2 = (AppInfo)rhs;

					return item1.indexChar.compareTo(item2.indexChar);
				}
				return 0;
			}
		});

		Collections.sort(appList, new Comparator<Object>() {

			@Override
			public int compare(Object lhs, Object rhs) {

				if (lhs instanceof AppInfo && rhs instanceof AppInfo) {
					AppInfo item1 = (AppInfo)lhs;
					AppInfo item2 = (AppInfo)rhs;
					if(item1.isSelectState() && !item2.isSelectState()){

						return -1;
					}else if(!item1.isSelectState() && item2.isSelectState()){

						return 1;
					}else {

						return 0;
					}
				}
				return 0;

			}

		});

	}
	class LoadAppsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// consumetime stays 0 when loadSelectedApps throws.
			long consumetime = 0L;
			long startTime = System.currentTimeMillis()	;
			try {
				loadSelectedApps();
				consumetime = System.currentTimeMillis() - startTime;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			// The full launcher list is used only when no whitelisted app was added. The analytics
			// event records which source was used ("all" or "recommand") and how long the query
			// took.
			if (appList.size() == 0) {

				loadLaunchableApps();
				long allQueryTime = System.currentTimeMillis() - startTime;

				HashMap<String, String> eventParams = new HashMap<String, String>()	;
				eventParams.put("type", "all");
				eventParams.put("queryTime",String.valueOf(allQueryTime));
				FlurryAgent.logEvent("User_guide_appselected_listApp_用户导览App显示",eventParams);

			}else {

				HashMap<String, String> eventParams = new HashMap<String, String>()	;
				eventParams.put("type", "recommand");
				eventParams.put("queryTime",String.valueOf(consumetime));
				FlurryAgent.logEvent("User_guide_appselected_listApp_用户导览App显示",eventParams);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progressBar.setVisibility(View.GONE);
			// setupAdapter has to run here, on the UI thread and after appList is complete, and
			// the next button ignores presses until then.
			setupAdapter();
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// If an older instance is destroyed after a newer one was created, the newer reference
		// stays in place.
		if (activeInstance == this) {
			activeInstance = null;
		}
	}
	private void finishSelection() {
		// The step-three analytics event is logged only once, guarded by the sendInitStepThree
		// preference. This screen is not finished and stays under AppLockNotificationActivity.
		if (isCustomRom()) {

			if(!PrefsHelper.getBoolean(AppConstants.sendInitStepThree, false)){

				PrefsHelper.putBoolean(AppConstants.sendInitStepThree, true);

				try{
					FlurryAgent.logEvent("User_guide_authority_enter_导览页第三步_进入授权");
				}catch(Exception ee){}
			}

			Intent intent = new Intent(DefaultToSelectActivity.this, AppLockNotificationActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		} else {
			// FullscreenNeedPasswordActivity.onResume skips its prompt while this flag is true.
			// After that, the lock service starts, the notice service stops, and initSet and
			// lockerOpenKey record that setup is finished and the lock is on.
			LockerApplication.passwordAsked = true;
			AppLockService.start(this);
			AppLockNoticeService.stop(this);
			PrefsHelper.putBoolean(AppConstants.initSet, true);
			PrefsHelper.putBoolean(AppConstants.lockerOpenKey, true);
			Intent intent = new Intent(DefaultToSelectActivity.this, MainActivity.class);
			startActivity(intent);

			if (GuideSetupPasswordActivity.instance != null) {
				GuideSetupPasswordActivity.instance.finish();
			}

			// finish only schedules closing, so the lines below it and the shared save after this
			// branch still run.
			finish();
			this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

			try{
				HashMap<String, String> params = new HashMap<String, String>()	;
				params.put("LockAppCount", String.valueOf(selectedCount));
				params.put("authority", "false");

				FlurryAgent.logEvent("User_finish_guide_完成导览页",params);
			}catch(Exception e){}
		}

		// Reached on both paths, and the stored string keeps the ';'-enclosed form built in
		// onClick.
		PrefsHelper.putString(AppConstants.selectedToLocked, selectedPackages);
		this.sendBroadcast(new Intent("SelectAppForLockDone"));
	}
	private boolean isCustomRom() {
		String Xiaomi = "xiaomi";
		String Meizu = "meizu";
		String sBrand = Build.BRAND;
		String buildDisplay = Build.DISPLAY;
		// The brand is lowercased before matching. The second brand also needs a display string
		// that starts with a specific OS version, and DeviceUtils can add further devices.
		return (sBrand.toLowerCase().contains(Xiaomi)) || (sBrand.toLowerCase().contains(Meizu) && buildDisplay.startsWith("Flyme OS 4")) || DeviceUtils.needsAuthorityStep(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the reverse of the forward slide animation.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
