/*
 * Runs process start-up for the app and seeds first-run package lists into preferences. onCreate
 * first sets up crash reporting, heap-size flags and the image loader, then calls the seeding
 * helpers. Each helper checks fixed package names and the handset's dial-button handler against
 * installed apps, and writes ';'-terminated package-name strings. Most helpers run only while
 * their own preference flag is unset. It then may start the lock service, and initialises ads and
 * battery monitoring, each in its own catch so a failure leaves later steps running. Static fields
 * serve as process-wide flags and as the shared context.
 */
package com.brinedor.locker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.duapps.ad.base.DuAdNetwork;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.battery.core.BatteryMonitor;
import com.brinedor.applock.battery.core.ChargeFolderManager;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.instamag.geocoder.GeoCoder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class LockerApplication extends MultiDexApplication {
	public static boolean isLowMemory = false;

	public static boolean isHighMemory = false;

    public static boolean extraFlagD3 = false;

	public static int memoryClass = 0;

	public static boolean passwordAsked = false;

	public static boolean defaultEnabled = true;

	public static boolean reservedFlag = false;

	public static GeoCoder geocoder = new GeoCoder();

	public static boolean adsEnabled = false;
    public static boolean themeBackAdPending = false;

	/**
	 * Assigned at the start of onCreate and read through getAppContext; it is null until then.
	 */
	public static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Any Throwable from crash setup, the memory query or the image loader ends this block
		// silently, but the preference seeding below still runs.
		try {
			appContext = getApplicationContext();

			try{
				Fabric.with(this, new Crashlytics());
				//预先加载 AsyncTask 类

				Class.forName("android.os.AsyncTask");
			}catch (Exception e) {


				// Reached only if crash-reporter setup or the class load throws; if setup itself
				// failed, this call may also fail and is caught by the outer block.
				Crashlytics.logException(e);

			}

			ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			// memoryClass is the per-app heap limit in MB. For example, 32 sets isLowMemory, 64
			// sets isHighMemory, and 48 leaves both false.
			memoryClass = activityManager.getMemoryClass();
			isLowMemory = activityManager.getMemoryClass() <= 32;
			isHighMemory = activityManager.getMemoryClass() >= 64;
			// Makes Arrays.sort and Collections.sort on objects use the older merge sort, which
			// does not throw when a comparator breaks its contract.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

            initImageLoader(getApplicationContext());



		} catch (Throwable e){

		}

		//初始化应用的系统应用桌面
		boolean hasInitValue = PrefsHelper.getBoolean(AppConstants.appPackageDefault, false);
		// Each first-run check reads a flag that the called helper writes itself, so the helper
		// runs again on later starts until that flag is stored.
		if (!hasInitValue) {
			initLauncherPackages();
		}
		//保存默认快速拨号的应用包名
		boolean hasInitQuick = PrefsHelper.getBoolean(AppConstants.appDefaultQuickStart, false);
		if (!hasInitQuick) {
			saveCallPackages();
		}

		//初始化保存默认电话包名
		boolean hasInitTelPackFrist = PrefsHelper.getBoolean("TELPackNameFirstInstall", false);
		if (!hasInitTelPackFrist) {
			saveCallAppPackage();
		}

		//保存默认选择加载应用的包名列表
		boolean hasInitSelectState = PrefsHelper.getBoolean(AppConstants.appHasSelectState, false);
		if (!hasInitSelectState) {
			saveChatPackages();
		}

		boolean initSet = PrefsHelper.getBoolean(AppConstants.initSet,false);
		// The lock service starts only when the open key (default true) and initSet are both true;
		// a missing initSet means it is not started.
		if(PrefsHelper.getBoolean(AppConstants.lockerOpenKey, true) && initSet){
			AppLockService.start(getAppContext());
		}
		// Unlike the steps above, this one has no flag, so the recommended list is rebuilt and
		// overwritten on every start.
		saveDefaultLockPackages();

		try {
			//DU广告
			String duNativePlacement = "{\"native\": [{\"pid\": \"10896\",\"fbids\": [\"xxxxxxxx_xxxxxxxx\"]},{\"pid\": \"10888\",\"fbids\": [\"xxxxxxxx_xxxxxxxx\"]},{\"pid\": \"10957\",\"fbids\": [\"xxxxxxxx_xxxxxxxx\"]},{\"pid\": \"10903\",\"fbids\": [\"xxxxxxxx_xxxxxxxx\"]},{\"pid\": \"11282\",\"fbids\": [\"xxxxxxxx_xxxxxxxx\"]}]}";
			// adsEnabled records only whether this init call returned without throwing.
			DuAdNetwork.init(getAppContext(),duNativePlacement);
			adsEnabled = true;

		}catch (Throwable e){
			adsEnabled = false;
		}

		//初始化电池数据管理器
		try {

			// The folder check runs before monitor registration; if the check throws, registration
			// is skipped.
			ChargeFolderManager.checkChargeFolder(this);
			BatteryMonitor.register(this);


		}catch(Throwable e){


		}


	}

	/**
	 * Appends each installed package from a fixed list, in check order, as "name;". If none are
	 * installed, an empty string is stored. If an exception occurs, nothing is written.
	 */
	private void saveDefaultLockPackages() {
		try {
			String appPknamesStr = "";

			if (DisplayUtils.isAppInstalled(this,"com.android.contacts")) {
				appPknamesStr += "com.android.contacts;";
			}

			if (DisplayUtils.isAppInstalled(this,"com.android.mms")) {
				appPknamesStr += "com.android.mms;";
			}

			if (DisplayUtils.isAppInstalled(this,"com.tencent.mobileqq")) {
				appPknamesStr += "com.tencent.mobileqq;";
			}

			if (DisplayUtils.isAppInstalled(this,"com.tencent.mm")) {
				appPknamesStr += "com.tencent.mm;";
			}


			if (DisplayUtils.isAppInstalled(this,"com.miui.notes")) {
				appPknamesStr += "com.miui.notes;";
			}


			if (DisplayUtils.isAppInstalled(this,"com.adobe.reader")) {
				appPknamesStr += "com.adobe.reader;";
			}

			PrefsHelper.putString(AppConstants.recommendToLocked, appPknamesStr);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 保存选择应用锁定列表的 默认选中的应用的包名
	 */
	private void saveChatPackages() {
		// The flag is written only after the list is saved, so an exception leaves the flag unset
		// and the list is rebuilt on the next start.
		try {
			String appPknamesStr = "";

			if (DisplayUtils.isAppInstalled(this,"com.tencent.mobileqq")) {
				appPknamesStr += "com.tencent.mobileqq;";
			}

			if (DisplayUtils.isAppInstalled(this,"com.tencent.mm")) {
				appPknamesStr += "com.tencent.mm;";
			}

			if (DisplayUtils.isAppInstalled(this,"com.android.mms")) {
				appPknamesStr += "com.android.mms;";
			}

			if (DisplayUtils.isAppInstalled(this,"jp.naver.line.android")) {
				appPknamesStr += "jp.naver.line.android;";
			}

			if (DisplayUtils.isAppInstalled(this,"com.facebook.katana")) {
				appPknamesStr += "com.facebook.katana;";
			}

			if (DisplayUtils.isAppInstalled(this,"com.whatsapp")) {
				appPknamesStr += "com.whatsapp;";
			}

			PrefsHelper.putString(AppConstants.selectedToLocked, appPknamesStr);
			PrefsHelper.putBoolean(AppConstants.appHasSelectState, true);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 保存系统默认电话应用包名
	 */
	private void saveCallAppPackage(){
		try {
			// The flag is set before the lookup, so a failed lookup or a missing handler is never
			// retried.
			PrefsHelper.putBoolean("TELPackNameFirstInstall", true);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL_BUTTON);
			PackageManager packageManager = getPackageManager();
			List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent,0);

			if(resolveInfoList!=null && resolveInfoList.size()!=0){
				// Only the first activity that resolves the dial-button intent is used; any others
				// are ignored.
				ActivityInfo activityInfo = resolveInfoList.get(0).activityInfo;
				String packageName = activityInfo.packageName;

				if(!TextUtils.isEmpty(packageName)){//判断是否安装
					// TELPackName is written only for an installed, non-empty package; otherwise
					// it stays unset.
					if(DisplayUtils.isAppInstalled(this,packageName)){
						PrefsHelper.putString("TELPackName",packageName);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 保存默认的快速拨号中的应用包名
	 */
	private void saveCallPackages() {
		// The string is declared outside the try, so entries added before an exception are still
		// saved. The value and the flag are always written after the catch. For example, with the
		// messaging app installed and dial handler P, the saved value is "com.android.mms;P;".
		String appPknamesStr = "";
		try {

			if (DisplayUtils.isAppInstalled(this,"com.android.mms")) {
				appPknamesStr += "com.android.mms" + ";";
			}

			if (DisplayUtils.isAppInstalled(this,"com.facebook.katana")) {
				appPknamesStr += "com.facebook.katana;";
			}


			//默认电话处理
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL_BUTTON);
			PackageManager packageManager = getPackageManager();
			List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent,0);

			if(resolveInfoList!=null && resolveInfoList.size()!=0){
				ActivityInfo activityInfo = resolveInfoList.get(0).activityInfo;
				String packageName = activityInfo.packageName;
				if(!TextUtils.isEmpty(packageName)){//判断是否安装
					if(DisplayUtils.isAppInstalled(this,packageName)){
						appPknamesStr += packageName + ";";
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		PrefsHelper.putString(AppConstants.quickStartApps, appPknamesStr);
		PrefsHelper.putBoolean(AppConstants.appDefaultQuickStart, true);
	
	}

	private void initLauncherPackages() {

		String appPknamesStr = PrefsHelper.getString(AppConstants.appHasSelect, "");
			if (appPknamesStr == null || !appPknamesStr.equals("")) {
			appPknamesStr = "";
		}

		PackageManager pm = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// A package with several launcher activities appears more than once here, which the check
		// inside the loop relies on.
		List<ResolveInfo> infoList = pm.queryIntentActivities(mainIntent, 0);

		//添加默认电话应用
		String defaultTEL = "";
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL_BUTTON);
			PackageManager packageManager = getPackageManager();
			List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);

			if (resolveInfoList != null && resolveInfoList.size() != 0) {
				ActivityInfo activityInfo = resolveInfoList.get(0).activityInfo;
				String packageName = activityInfo.packageName;

				if (!TextUtils.isEmpty(packageName)) {//判断是否安装
					if (DisplayUtils.isAppInstalled(this,packageName)) {

						defaultTEL = packageName;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A launcher package is kept if it is on the fixed list or equals the dial handler. When
		// defaultTEL stays empty, that last test never matches a real package name.
		for (ResolveInfo info : infoList) {
			String pname = info.activityInfo.packageName;
			if (pname.equalsIgnoreCase("com.tencent.mobileqq")
					|| pname.equalsIgnoreCase("com.tencent.mm")
					|| pname.equalsIgnoreCase("com.android.mms")
					|| pname.equalsIgnoreCase("jp.naver.line.android")
					|| pname.equalsIgnoreCase("com.facebook.katana")
					|| pname.equalsIgnoreCase("com.whatsapp") || pname.equalsIgnoreCase(defaultTEL)) {
				// The duplicate test is a substring search on the accumulated string, so a name
				// contained in an earlier entry is also skipped.
				if(appPknamesStr.contains(pname)){
					continue;
				}

				appPknamesStr += pname + ";";
			}
		}

		// Both values are written unconditionally, so this scan runs once per preference store.
		PrefsHelper.putBoolean(AppConstants.appPackageDefault, true);
		PrefsHelper.putString(AppConstants.appHasSelect, appPknamesStr);
	}


	public static boolean isSmallScreen(Context context) {
		// True only for the SMALL size bucket; normal, large, xlarge and undefined layouts return
		// false.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

    public static Context getAppContext() {
        return LockerApplication.appContext;
    }

	public static void initImageLoader(Context context) {

		// Initialises the loader only once per process, so later calls keep the first
		// configuration.
		if(!ImageLoader.getInstance().isInited()) {
			// Thread priority 3, one cached size per image in memory, MD5-named disk files, 5 MB
			// of memory cache, 10 MB of disk cache capped at 600 files, and LIFO queueing so the
			// newest requests load first.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(3).denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
					.memoryCacheSize(5 * 1024 * 1024).diskCacheSize(10 * 1024 * 1024)
					.diskCacheFileCount(600).tasksProcessingOrder(QueueProcessingType.LIFO).build();
			ImageLoader.getInstance().init(config);
		}
	}

	public static void clearImageCache() {
		// Clears only the memory cache; files in the disk cache stay.
		ImageLoader.getInstance().clearMemoryCache();
	}


	/**
	 * Bitmap held by the application object; callers set it and read it back through the methods
	 * below.
	 */
	private Bitmap bitmap;

	/**
	 * 获取Bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * 设置bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		// The previous bitmap is recycled before the new one is stored, so no caller may keep
		// drawing the old reference.
		recycleBitmap();
		this.bitmap = bitmap;
	}

	/**
	 * 释放bitmap
	 */
	public void recycleBitmap() {
		// The field is cleared only after a live bitmap is recycled; an already-recycled bitmap
		// stays referenced.
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
