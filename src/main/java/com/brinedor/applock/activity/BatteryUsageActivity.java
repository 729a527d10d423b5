/*
 * Shows the device's battery level and an estimated remaining time, lists running third-party apps
 * as icons, and on a button press kills their background processes, then plays a result animation
 * followed by an ad card. onCreate wires the views, registers a battery broadcast receiver and
 * starts LoadAppsTask. That task scans running packages off the main thread and fills the shared
 * runningApps and appIcons lists, which the grid adapter, the kill step and the time estimate all
 * read. The button press drives a chain of uiHandler messages: 1 hides the list and flips the
 * circle, 2 checks whether an ad arrived, 3 places the ad card after the header slides up, and 4
 * writes the extended time. Ad readiness arrives as EventBus events that set flags, and refreshAd
 * reads those flags to pick which ad view fills homeWallView.
 */
package com.brinedor.applock.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.NativeAd;
import com.brinedor.adbuttonlib.THomewallView;
import com.brinedor.applock.ad.BatteryAdManager;
import com.brinedor.applock.model.AndroidAppProcess;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.applock.a.RunningProcessScanner;
import com.brinedor.applock.views.BDWallAdView;
import com.brinedor.applock.views.FBWallAdView;
import com.brinedor.applock.views.WaterWave;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.activity.FullscreenActivity;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatteryUsageActivity extends FullscreenActivity {
	private WaterWave waterWave;
	private IntentFilter batteryFilter;
	private BroadcastReceiver batteryReceiver;
	private ImageView backButton, bottomButton, circleOuter, circleInner;
	private TextView batteryNumberText, batteryStatusText, appsCountText, useTimeHourText, useTimeMinuteText,
			beforeTimeText;
	private RelativeLayout topLayout, loadingLayout, starsLayout, insideCircleLayout, rootLayout;
	private Button savePowerButton;
	private LinearLayout appsCountLayout, timePredictLayout;
	private GridView runningAppsGrid;
	private View cleanAdView;
	/**
	 * Container inside cleanAdView that refreshAd clears and refills with whichever ad wins; it is
	 * created in initCleanAd, which runs from initViews.
	 */
	THomewallView homeWallView;
	private FBWallAdView fbWallAdView;
	private BDWallAdView bdWallAdView;
	private NativeAd nativeAd;

	/**
	 * Set to this activity in onCreate and used as the Context for inflating views, building ad
	 * views and dp conversions.
	 */
	private Context appContext;

	static {
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
			isLollipop = true;
		} else {
			isLollipop = false;
		}
	}
	/**
	 * Assigned by the static block above, which runs in textual order; giving this field an
	 * initializer here would run after that block and overwrite its result.
	 */
	private static boolean isLollipop;
	private com.duapps.ad.e baiduAd;
	/**
	 * The three Loaded flags are set by onMessageEvent, adViewVisible by refreshAd once the card
	 * is shown, fbAdShown and baiduReplaced record which ad refreshAd placed, and serverAd whether
	 * homeWallView's own ad was used; onDestroy logs from the last three.
	 */
	private boolean fbAdLoaded = false, bdAdLoaded = false, homeAdLoaded = false, serverAd = false,
			baiduReplaced = false, fbAdShown = false, adViewVisible = false;
	/**
	 * Packages found running by LoadAppsTask after exclusions; read by the adapter,
	 * killRunningApps, updateTimeText and the killed-count difference.
	 */
	private ArrayList<String> runningApps;
	private boolean hasNetwork;

	/**
	 * Hour and minute strings of the battery estimate, in the order formatDuration returns them.
	 */
	private String[] batteryTimeParts = new String[2];

	/**
	 * Set when the save button is pressed; from then on BatteryReceiver returns early, so a later
	 * broadcast cannot overwrite the time written by updateTimeText.
	 */
	private boolean savingInProgress = false;
	/**
	 * Same size and order as runningApps, because getAppIcons adds one drawable per package,
	 * falling back to the launcher icon.
	 */
	private ArrayList<Drawable> appIcons;
	private AppIconAdapter appAdapter;

	/**
	 * Written on the kill thread before it posts message 4, and read by updateTimeText on the main
	 * thread.
	 */
	private int killedCount = 0;
	/**
	 * Becomes true when the first half of the time flip ends; message 4 only updates the text
	 * after that point.
	 */
	private boolean timeReady = false;

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it handles
	 * messages on the main thread; this lets the kill thread and animator listeners touch views by
	 * posting here.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Fired after the row-by-row grid fade, so the list disappears before the circle
				// flips.
				hideViews();
				playAnimations(1000);
				break;
			case 2:
				if (!fbAdLoaded && !bdAdLoaded && !homeAdLoaded) {
					// No ad arrived: show the clean card below the header without sliding it up
					RelativeLayout.LayoutParams cleanAdLPs = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					cleanAdLPs.addRule(RelativeLayout.CENTER_HORIZONTAL);
					cleanAdLPs.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					// The header has not slid in this branch, so the card goes below its full
					// height plus 20 dp.
					cleanAdLPs.topMargin = topLayout.getHeight() + DisplayUtils.dip2px(appContext, 20.0F);
					homeWallView.setVisibility(View.GONE);
					rootLayout.addView(cleanAdView, cleanAdLPs);
					// backButton is looked up again and given a listener here because this path
					// skips message 3, which would otherwise do it.
					backButton = (ImageView) findViewById(R.id.iv_back);
					backButton.setVisibility(View.VISIBLE);
					backButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
				} else {
					// Its end listener posts message 3, which places the card higher, under the
					// shortened header.
					slideHeaderUp();
				}
				break;
			case 3:
				backButton = (ImageView) findViewById(R.id.iv_back);
				backButton.setVisibility(View.VISIBLE);
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				
				// Hidden once the header has slid up, leaving only the card under it.
				circleOuter.setVisibility(View.INVISIBLE);

				RelativeLayout.LayoutParams clearAdLPs = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				clearAdLPs.addRule(RelativeLayout.CENTER_HORIZONTAL);
				clearAdLPs.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				clearAdLPs.topMargin = DisplayUtils.dip2px(appContext, 100.0F);
				// cleanAdView is inflated once and reused; a view can have only one parent, and
				// addView throws IllegalStateException if it is still attached from message 2.
				if (cleanAdView.getParent() != null) {
					rootLayout.removeView(cleanAdView);
				}
				// Fills homeWallView before the card is attached, so the card appears with its ad
				// already chosen.
				refreshAd();

				rootLayout.addView(cleanAdView, clearAdLPs);

				break;
			case 4:
				// If the kill thread finishes before the flip, this is skipped and the flip's end
				// listener writes the time instead; whichever comes later shows the final value.
				if (timeReady) {
					updateTimeText();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Crash reporting and the entry event are best effort; any failure is swallowed so the
			// screen still opens.
			Fabric.with(this, new Crashlytics());
			EventLogger.logEvent("OneKeySavePower_enter_\u8fdb\u5165\u4e00\u952e\u7701\u7535");
		} catch (Exception e) {
		}
		try {
			EventBus.getDefault().register(this);
		} catch (Throwable e) {
		}
		appContext = BatteryUsageActivity.this;
		setContentView(R.layout.activity_battery_usage);

		// Checked once here; refreshAd hides the ad container entirely when this is false.
		hasNetwork = TCommUtil.checkNetWorkConnection(BatteryUsageActivity.this);
		fbWallAdView = new FBWallAdView(appContext);
		bdWallAdView = new BDWallAdView(appContext);
		// Must run before bindClickListeners, which reads backButton and savePowerButton set here.
		initViews();

		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
		// after registration and the level shows at once.
		registerBatteryReceiver();

		bindClickListeners();

		ExecutorService threadPool = Executors.newCachedThreadPool();
		// LoadAppsTask scans processes and loads icons on a pooled thread, keeping the main thread
		// free.
		new LoadAppsTask().executeOnExecutor(threadPool);

		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// onMessageEvent later pulls the loaded ads from this same manager instance.
		com.brinedor.applock.ad.BatteryAdManager.getInstance().start(appContext);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEventBus event) {
		Log.i("aaa", "battery eventbus receiveName:" + event.receiveName);
		if (!TextUtils.isEmpty(event.receiveName)
				&& event.receiveName.equalsIgnoreCase("BatteryViewAd_FB")
				&& event.type == 1) {
			fbAdLoaded = true;
			if (fbWallAdView != null) {
				// The ad is bound as soon as it is ready, even if the card is not yet visible, so
				// refreshAd can add the view directly.
				nativeAd = com.brinedor.applock.ad.BatteryAdManager.getInstance().getNativeAd();
				fbWallAdView.bindAd(nativeAd);
				// If the card is already showing another ad or nothing, this swaps in the FB ad;
				// fbAdShown stops it from being added twice.
				if (adViewVisible && !fbAdShown) {
					refreshAd();
				}
			}
		} else if (!TextUtils.isEmpty(event.receiveName)
				&& event.receiveName.equalsIgnoreCase("BatteryViewAd_BD")
				&& event.type == 1) {
			bdAdLoaded = true;
			// Skipped once an FB ad is loaded, because refreshAd always prefers FB.
			if (bdWallAdView != null && !fbAdLoaded) {
				baiduAd = com.brinedor.applock.ad.BatteryAdManager.getInstance().getBaiduAd();
				bdWallAdView.bindAd(baiduAd);
				// Once baiduReplaced is set, that ad is already showing and is not refreshed
				// again.
				if (adViewVisible && !fbAdShown && !baiduReplaced) {
					refreshAd();
				}
			}
		} else if (!TextUtils.isEmpty(event.receiveName)
				&& event.receiveName.equalsIgnoreCase("BatteryViewAd_Home")
				&& event.type == 5) {
			// Only sets the flag; refreshAd uses it as the fallback when neither other ad has
			// loaded.
			homeAdLoaded = true;
		}
	}

	/**
	 * Picks the ad shown in homeWallView in the order FB, then BD, then homeWallView's own ad, and
	 * hides the container when there is no network or no ad at all.
	 */
	private void refreshAd() {
		if (!hasNetwork) {
			homeWallView.setVisibility(View.GONE);
		} else {
			adViewVisible = true;
			// The cast requires homeWallView's parent in view_clean_ad to be a LinearLayout; any
			// other parent type throws ClassCastException here.
			android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) homeWallView.getLayoutParams();

			// Clearing first keeps repeated calls, such as a late FB ad replacing a BD ad, from
			// stacking two ad views.
			homeWallView.removeAllViews();
			homeWallView.clearAdViews();
			homeWallView.setVisibility(View.VISIBLE);

			if (fbAdLoaded || bdAdLoaded) {
				homeWallView.setBackgroundDrawable(null);
				homeWallView.setClickable(false);
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				homeWallView.setLayoutParams(lp);
				if (fbAdLoaded) {
					fbAdShown = true;
					homeWallView.addAdView(fbWallAdView);
					// The native ad is registered on the view after it is added to the container.
					fbWallAdView.registerAdView(nativeAd);

					try {
						HashMap<String, String> logHashMap = new HashMap();
						// A BD ad shown earlier means this FB ad replaces it, which is logged as a
						// distinct type.
						if (baiduReplaced) {
							logHashMap.put("type", "Facebook_replaceBD");
						} else {
							logHashMap.put("type", "Facebook");
						}
						EventLogger.logEventWithAttributes("SavePower_\u4e00\u952e\u7701\u7535\u5c55\u793a\u5e7f\u544a",
								logHashMap);
					} catch (Throwable e) {
					}
				} else if (bdAdLoaded) {
					// Marks the BD ad as shown; onMessageEvent then skips further BD refreshes,
					// but a later FB event can still replace it.
					baiduReplaced = true;
					homeWallView.addAdView(bdWallAdView);
					bdWallAdView.registerView(baiduAd);
					try {
						HashMap<String, String> logHashMap = new HashMap();
						logHashMap.put("type", "Baidu");
						EventLogger.logEventWithAttributes("SavePower_\u4e00\u952e\u7701\u7535\u5c55\u793a\u5e7f\u544a",
								logHashMap);
					} catch (Throwable e) {
					}
				}
			} else {
				// homeWallView's own ad gets a fixed 300 by 210 dp box instead of wrapping its
				// content.
				lp.height = DisplayUtils.dip2px(appContext, 210.0F);
				lp.width = DisplayUtils.dip2px(appContext, 300.0F);

				homeWallView.setLayoutParams(lp);
				if (homeAdLoaded) {
					serverAd = true;
					// serverAd makes onDestroy log the shown ad as Server rather than Local.
					homeWallView.onAdInReterund(true);
				} else {
					homeWallView.setVisibility(View.GONE);
				}
			}

		}

	}

	/**
	 * The receiver is kept in a field so onStop can unregister it and onResume can tell whether it
	 * needs registering again.
	 */
	private void registerBatteryReceiver() {
		batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, batteryFilter);
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		savePowerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent("OneKeySavePower_click_\u70b9\u51fb\u4e00\u952e\u7701\u7535");

				// Set before the kill thread starts, so battery broadcasts stop updating the
				// estimate from this point.
				savingInProgress = true;

				// killBackgroundProcesses and the process rescan run off the main thread; the
				// result returns through message 4.
				new Thread(new Runnable() {
					@Override
					public void run() {
						killRunningApps();
						// Counts killed apps as the drop in running packages, for example 12
						// before and 9 after gives 3.
						killedCount = runningApps.size() - getRunningAppPackages().size();
						Message msg = Message.obtain();
						msg.what = 4;
						uiHandler.sendMessage(msg);
					}

				}).start();
				// The button is disabled at once, so the kill and animation chain runs only once.
				savePowerButton.setBackgroundResource(R.drawable.release_complete_bg);
				savePowerButton.setClickable(false);

				animateGridItems();

				Message msg = Message.obtain();
				msg.what = 1;
				// Waits until the last grid row has started its fade, for example 4 columns gives
				// a 750 ms delay.
				uiHandler.sendMessageDelayed(msg, (runningAppsGrid.getNumColumns() - 1) * 250);
			}
		});
	}

	private void initViews() {
		waterWave = (WaterWave) findViewById(R.id.wave);
		backButton = (ImageView) findViewById(R.id.iv_back);
		savePowerButton = (Button) findViewById(R.id.btn_savePower);
		bottomButton = (ImageView) findViewById(R.id.iv_bottomBtn);
		runningAppsGrid = (GridView) findViewById(R.id.gv_runningApps);
		batteryNumberText = (TextView) findViewById(R.id.tv_batteryNumber);
		batteryStatusText = (TextView) findViewById(R.id.tv_batteryStatus);
		appsCountText = (TextView) findViewById(R.id.tv_appsCount);
		useTimeHourText = (TextView) findViewById(R.id.tv_useTime_hour);
		useTimeMinuteText = (TextView) findViewById(R.id.tv_useTime_minute);
		topLayout = (RelativeLayout) findViewById(R.id.rl_top);
		circleInner = (ImageView) findViewById(R.id.iv_circle_inner);
		circleOuter = (ImageView) findViewById(R.id.iv_circle_outer);
		beforeTimeText = (TextView) findViewById(R.id.tv_beforeTime);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		appsCountLayout = (LinearLayout) findViewById(R.id.ll_appsCount);
		starsLayout = (RelativeLayout) findViewById(R.id.rl_stars);
		insideCircleLayout = (RelativeLayout) findViewById(R.id.rl_insideCircle);
		timePredictLayout = (LinearLayout) findViewById(R.id.ll_timePredict);
		rootLayout = (RelativeLayout) findViewById(R.id.rlRoot);
		initCleanAd();

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.fade_out);
	}

	/**
	 * Builds the set of running package names, using RunningProcessScanner from Lollipop on and
	 * ActivityManager before it; the HashSet merges duplicate processes of one package.
	 */
	private ArrayList<String> getRunningAppPackages() {
		HashSet<String> runningAppSet = new HashSet<String>();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (isLollipop) {
			List<AndroidAppProcess> processes = RunningProcessScanner.listProcesses();
			for (AndroidAppProcess appProcess : processes) {
				runningAppSet.add(appProcess.getPackageName());
			}
		} else {
			List<ActivityManager.RunningAppProcessInfo> runingApps = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appInfo : runingApps) {
				// Strips the process suffix after a colon, so com.example.app:remote counts as
				// com.example.app.
				String[] processInfos = appInfo.processName.split(":");
				runningAppSet.add(processInfos[0]);
			}
		}

		ArrayList<String> killableApps = new ArrayList<String>();
		for (String appPackage : runningAppSet) {
			// Excludes this app's own package and a fixed list of package-name substrings, so they
			// are never shown or killed.
			if (!appPackage.contains(DisplayUtils.getAppPackageName(appContext))
					&& !appPackage.contains("cm.security.smart.applock") && !appPackage.contains("com.brinedor.applock")
					&& !appPackage.contains("com.solo.cm.go.locker") && !appPackage.contains("com.brinedor.locker")
					&& !appPackage.contains("cm.du.go.battery.saver")
					&& !appPackage.contains("cm.security.booster.applock")) {
				killableApps.add(appPackage);
			}
		}

		return killableApps;
	}

	/**
	 * Returns one drawable per package, in the same order; a package that cannot be found gets the
	 * launcher icon, so the list size always matches.
	 */
	private ArrayList<Drawable> getAppIcons(ArrayList<String> packages) {
		ArrayList<Drawable> icons = new ArrayList<Drawable>();

		for (String packageName : packages) {
			try {
				icons.add(appContext.getPackageManager().getApplicationIcon(packageName));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				icons.add(appContext.getResources().getDrawable(R.drawable.ic_launcher));
			}
		}

		return icons;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onStop clears waterWave, so it is looked up again when the activity comes back.
		if (waterWave == null) {
			waterWave = (WaterWave) findViewById(R.id.wave);
		}
		// Only after onStop has unregistered and cleared it; the registration from onCreate leaves
		// it non-null, so the first resume does not register twice.
		if (batteryReceiver == null) {
			batteryReceiver = new BatteryReceiver();

			batteryFilter = new IntentFilter();
			batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(batteryReceiver, batteryFilter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Clearing the field lets onResume know it must register again.
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		if (waterWave != null) {
			waterWave = null;
		}
	}

	/**
	 * Splits milliseconds into whole hours and leftover minutes, for example 5,400,000 ms gives
	 * "1" and "30".
	 */
	private String[] formatDuration(long duration) {
		long hour = duration / (60 * 60 * 1000);
		long minute = duration % (60 * 60 * 1000) / (60 * 1000);

		return new String[] { String.valueOf(hour), String.valueOf(minute) };
	}

	private void hideViews() {
		appsCountLayout.setVisibility(View.GONE);
		runningAppsGrid.setVisibility(View.GONE);
		if (waterWave != null) {
			waterWave.setVisibility(View.GONE);
		}
		circleInner.setVisibility(View.GONE);
		appsCountText.setVisibility(View.GONE);
		savePowerButton.setVisibility(View.GONE);
		bottomButton.setVisibility(View.GONE);
	}

	/**
	 * Runs on the kill thread; killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES
	 * permission and only affects background processes.
	 */
	private void killRunningApps() {
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		if (runningApps != null && runningApps.size() > 0) {
			for (String runningApp : runningApps) {
				am.killBackgroundProcesses(runningApp);
			}
		}
	}

	/**
	 * Grants 8 minutes per killed app, clamped to 1 to 180 minutes: 3 kills gives "0" and "24", 0
	 * kills gives "0" and "1", 30 kills gives "3" and "0".
	 */
	private void updateTimeText() {
		final long unitMillis = 8 * 60 * 1000;
		long totalMillis;
		String[] timeParts;
		long maxMillis = 180 * 60 * 1000;

		// With no running apps the text keeps the battery estimate from BatteryReceiver.
		if (runningApps != null && runningApps.size() > 0) {
			totalMillis = killedCount * unitMillis;
			totalMillis = totalMillis > maxMillis ? maxMillis
					: totalMillis < 60 * 1000 ? 60 * 1000 : totalMillis;
			timeParts = formatDuration(totalMillis);
			useTimeHourText.setText(timeParts[0]);
			useTimeMinuteText.setText(timeParts[1]);
		}
	}

	/**
	 * Flips the outer circle and time panel in two 500 ms halves while the header colour changes
	 * over the full duration, then fades in the stars; message 2 follows once the flip has
	 * finished.
	 */
	private void playAnimations(long animationDuration) {
		// Rotating 0 to 90 and then 270 to 360 leaves the view edge-on in between, so its content
		// can be swapped without being seen.
		ObjectAnimator flipOuterFirstHalf = ObjectAnimator.ofFloat(circleOuter, "rotationY", 0.0f, 90.0f).setDuration(
				animationDuration / 2);
		ObjectAnimator flipOuterSecondHalf = ObjectAnimator.ofFloat(circleOuter, "rotationY", 270.0f, 360.0f).setDuration(
				animationDuration / 2);
		ObjectAnimator showStarsLayout = ObjectAnimator.ofFloat(starsLayout, "alpha", 0.0f, 1.0f, 0.8f, 1.0f)
				.setDuration(animationDuration + 1000);

		// Animates the header between two colour strings; ColorEvaluator returns strings in the
		// same #rrggbb form.
		ValueAnimator colorAnimator = ValueAnimator.ofObject(new ColorEvaluator(), "#367df1", "#3ab233");
		colorAnimator.setDuration(animationDuration);

		ObjectAnimator insideCircleAnimator = ObjectAnimator
				.ofFloat(insideCircleLayout, "rotationY", 0, 90).setDuration(animationDuration / 2);

		ObjectAnimator flipPredictTimeFirstHalf = ObjectAnimator
				.ofFloat(timePredictLayout, "rotationY", 0, 90).setDuration(animationDuration / 2);
		ObjectAnimator flipPredictTimeSecondHalf = ObjectAnimator.ofFloat(timePredictLayout, "rotationY", 270, 360)
				.setDuration(animationDuration / 2);

		flipOuterSecondHalf.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				starsLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
				// Runs while the circle is edge-on, between the two halves, so the new image and
				// hidden inner layout appear already in place.
				circleOuter.setImageResource(R.drawable.battery_saved);
				insideCircleLayout.setVisibility(View.INVISIBLE);
			}
		});

		flipPredictTimeFirstHalf.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The time panel is edge-on here, so its label and value change unseen; timeReady
				// lets a later message 4 update it too.
				beforeTimeText.setText(R.string.prolong_use_time);
				timeReady = true;
				updateTimeText();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
				animateTimeText();
			}
		});

		colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				String newColorValue = (String) animation.getAnimatedValue();
				topLayout.setBackgroundColor(Color.parseColor(newColorValue));
			}
		});


		AnimatorSet as = new AnimatorSet();
		// The first-half flips, colour animator and inner-circle turn start together; the second
		// halves and star fade start when flipOuterFirstHalf ends.
		as.play(flipOuterFirstHalf).with(colorAnimator).with(insideCircleAnimator).with(flipPredictTimeFirstHalf)
				.before(flipOuterSecondHalf).before(showStarsLayout);
		as.play(flipOuterSecondHalf).with(flipPredictTimeSecondHalf);
		as.start();

		Message msg = Message.obtain();
		msg.what = 2;
		// 1200 ms lets the 1000 ms flip finish before message 2 decides how to show the ad card.
		uiHandler.sendMessageDelayed(msg, 1200);
	}

	/**
	 * Slides one grid item three of its widths left while fading it out over 500 ms, delayed 250
	 * ms per row; with 4 columns, index 5 is in row two and starts after 250 ms.
	 */
	private void animateItem(View appItemView, int index) {
		int itemColumnCount = runningAppsGrid.getNumColumns();

		ObjectAnimator translation = ObjectAnimator.ofFloat(appItemView, "translationX", 0, -appItemView.getWidth() * 3)
				.setDuration(500);
		ObjectAnimator alphaFade = ObjectAnimator.ofFloat(appItemView, "alpha", 1.0f, 0.0f).setDuration(500);

		// Items in the first row start at once, and items five or more rows down get no delay.
		if (index >= itemColumnCount) {
			if (index < itemColumnCount * 2) {
				translation.setStartDelay(250);
			} else if (index < itemColumnCount * 3) {
				translation.setStartDelay(500);
			} else if (index < itemColumnCount * 4) {
				translation.setStartDelay(750);
			} else if (index < itemColumnCount * 5) {
				translation.setStartDelay(1000);
			}
		}

		AnimatorSet itemAnimatorSet = new AnimatorSet();
		itemAnimatorSet.playTogether(translation, alphaFade);
		itemAnimatorSet.start();
	}

	private void animateGridItems() {
		// Only the grid's current child views are animated.
		for (int i = 0; i <= runningAppsGrid.getChildCount() - 1; i++) {
			animateItem(runningAppsGrid.getChildAt(i), i);
		}
	}

	private void animateTimeText() {
		AnimationSet timeTextAnimationSet = new AnimationSet(true);
		AlphaAnimation timeTextAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		timeTextAlphaAnimation.setDuration(500);
		timeTextAnimationSet.addAnimation(timeTextAlphaAnimation);

		TranslateAnimation timeTextTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		timeTextTranslateAnimation.setDuration(500);
		timeTextAnimationSet.addAnimation(timeTextTranslateAnimation);

		timeTextAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * Slides the header up so 110 dp of it stays visible; for a 600 px header where dip2px gives
	 * 220 px, it moves up 380 px.
	 */
	private void slideHeaderUp() {
		int translationY;
		int headerHeight = topLayout.getHeight();
		ObjectAnimator slideUpAnimator;

		translationY = headerHeight - DisplayUtils.dip2px(appContext, 110.0F);
		slideUpAnimator = ObjectAnimator.ofFloat(topLayout, "translationY", 0, -translationY).setDuration(800);

		slideUpAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Hands off to message 3 once the header has stopped moving.
				Message msg = Message.obtain();
				msg.what = 3;
				uiHandler.sendMessage(msg);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		AnimatorSet as = new AnimatorSet();
		as.play(slideUpAnimator);
		as.start();
	}

	/**
	 * Loads the running packages and their icons, with the grid and button disabled during loading
	 * and re-enabled in onPostExecute on the main thread.
	 */
	class LoadAppsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			runningApps = getRunningAppPackages();
			appIcons = getAppIcons(runningApps);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no icons the grid gets no adapter and stays empty, but the count of 0 is still
			// shown.
			if (appIcons != null && appIcons.size() > 0) {
				appAdapter = new AppIconAdapter();
				runningAppsGrid.setAdapter(appAdapter);
			}
			loadingLayout.setVisibility(View.GONE);
			appsCountText.setText(String.valueOf(runningApps.size()));
			appsCountLayout.setVisibility(View.VISIBLE);
			runningAppsGrid.setVisibility(View.VISIBLE);
			// The button becomes usable only here, after runningApps is filled, so the kill step
			// always has a list.
			savePowerButton.setBackgroundResource(R.drawable.add_button);
			savePowerButton.setClickable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
			appsCountLayout.setVisibility(View.INVISIBLE);
			runningAppsGrid.setVisibility(View.GONE);
			savePowerButton.setBackgroundResource(R.drawable.release_complete_bg);
			savePowerButton.setClickable(false);
		}
	}

	/**
	 * Turns each battery broadcast into a percentage, water level, time estimate and status text,
	 * until the save button is pressed.
	 */
	private class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int currentPower = 0;
			int maximumPower = 0;
			int progress = 0;
			int timeMultiplier = 20;
			long batteryUseTimeMillis;

			if (savingInProgress) {
				return;
			}

			currentPower = intent.getIntExtra("level", 0);
			maximumPower = intent.getIntExtra("scale", 0);
			// Scales level to a percentage, for example level 45 of scale 100 gives 45.
			progress = currentPower * 100 / maximumPower;
			// Maps 0 to 100 percent onto 0 to 180 for setWaterLevel, so 45 percent gives 81.
			waterWave.setWaterLevel(progress * 180 / 100);

			batteryNumberText.setText(String.valueOf(progress));

			if (!savingInProgress) {
				// Hours for a full battery: 28 from 85 percent, 24 from 50, 16 below 20, and 20
				// otherwise.
				if (progress >= 85) {
					timeMultiplier = 28;
				} else if (progress >= 50) {
					timeMultiplier = 24;
				} else if (progress < 20) {
					timeMultiplier = 16;
				}

				// The fraction of charge times those hours: level 90 of 100 with 28 gives
				// 90,720,000 ms, shown as 25 h 12 min; the 1000L keeps the product in long.
				batteryUseTimeMillis = currentPower * (3600 * 1000L * timeMultiplier) / (maximumPower);
				batteryTimeParts = formatDuration(batteryUseTimeMillis);
				useTimeHourText.setText(batteryTimeParts[0]);
				useTimeMinuteText.setText(batteryTimeParts[1]);
			}

			// Charging takes priority; otherwise 20 percent or lower asks the user to charge, and
			// anything else clears the text.
			if (intent.getIntExtra("status", 0) == BatteryManager.BATTERY_STATUS_CHARGING) {
				batteryStatusText.setText(R.string.charging);
			} else if (progress < 21) {
				batteryStatusText.setText(R.string.goto_charge);
			} else {
				batteryStatusText.setText("");
			}
		}
	}

	// Moves the color through red, then green, then blue, one channel at a time
	private class ColorEvaluator implements TypeEvaluator {

		/**
		 * These keep each channel's progress between frames, with -1 meaning not yet started, so
		 * an instance carries state and suits one animation run.
		 */
		private int lastRed = -1;
		private int lastGreen = -1;
		private int lastBlue = -1;

		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			String startColor = (String) startValue;
			String endColor = (String) endValue;

			// Both values must be #rrggbb strings, since channels are cut at fixed positions and
			// parsed as hex.
			int startR = Integer.parseInt(startColor.substring(1, 3), 16);
			int startG = Integer.parseInt(startColor.substring(3, 5), 16);
			int startB = Integer.parseInt(startColor.substring(5, 7), 16);
			int endR = Integer.parseInt(endColor.substring(1, 3), 16);
			int endG = Integer.parseInt(endColor.substring(3, 5), 16);
			int endB = Integer.parseInt(endColor.substring(5, 7), 16);

			if (lastRed == -1) {
				lastRed = startR;
			}
			if (lastGreen == -1) {
				lastGreen = startG;
			}
			if (lastBlue == -1) {
				lastBlue = startB;
			}

			// The combined channel distance: from #367df1 to #3ab233 it is 4 + 53 + 190 = 247,
			// spread across the whole fraction.
			int totalDiff = Math.abs(startR - endR) + Math.abs(startG - endG) + Math.abs(startB - endB);

			// Only one channel moves per call, and the next starts once the previous one reaches
			// its end value.
			if (lastRed != endR) {
				lastRed = interpolate(startR, endR, totalDiff, 0, fraction);
			} else if (lastGreen != endG) {
				lastGreen = interpolate(startG, endG, totalDiff, Math.abs(startR - endR), fraction);
			} else if (lastBlue != endB) {
				lastBlue = interpolate(startB, endB, totalDiff, Math.abs(startR - endR) + Math.abs(startG - endG),
						fraction);
			}

			return "#" + toHex(lastRed) + toHex(lastGreen) + toHex(lastBlue);
		}

		/**
		 * Moves one channel by its share of fraction times totalDiff past diffOffset, clamped at
		 * end; for blue at fraction 0.5, 241 - (123.5 - 57) truncates to 174.
		 */
		private int interpolate(int start, int end, int totalDiff, int diffOffset, float fraction) {
			int increaseValue;
			if (start > end) {
				increaseValue = (int) (start - (((totalDiff * fraction) - diffOffset)));
				if (increaseValue < end) {
					return end;
				}
			} else {
				increaseValue = (int) (start + (((totalDiff * fraction) - diffOffset)));
				if (increaseValue > end) {
					return end;
				}
			}
			return increaseValue;
		}

		/**
		 * Pads single-digit values, so 5 becomes 05 and each channel keeps two characters.
		 */
		private String toHex(int intValue) {
			String hexString = Integer.toHexString(intValue);
			if (hexString.length() == 1) {
				return "0" + hexString;
			}
			return hexString;
		}
	}

	/**
	 * View holder stored in each grid cell's tag so recycled cells skip findViewById.
	 */
	private static class IconHolder {
		private ImageView icon;
	}

	/**
	 * Backs the grid with appIcons; getItem and getItemId return placeholders, and getView works
	 * from position alone.
	 */
	class AppIconAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return appIcons.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			IconHolder iconHolder = null;
			if (convertView == null) {
				iconHolder = new IconHolder();
				convertView = View.inflate(appContext, R.layout.item_battery_apps, null);
				iconHolder.icon =(ImageView) convertView.findViewById(R.id.iv_runningApps);
				convertView.setTag(iconHolder);
			} else {
				iconHolder = (IconHolder)convertView.getTag();
			}
			
			// Resets the launcher icon first, so a recycled cell never keeps another app's icon if
			// this position's drawable is null.
			iconHolder.icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_launcher));
			if(appIcons.get(position) != null) {
				iconHolder.icon.setBackgroundDrawable(appIcons.get(position));
			}
			return convertView;
		}
	}

	/**
	 * Inflates the ad card once, detached from the layout; the uiHandler messages attach it later,
	 * and its two links open the battery saver app or a web redirect.
	 */
	private void initCleanAd() {
		cleanAdView = View.inflate(appContext, R.layout.view_clean_ad, null);
		homeWallView = (THomewallView) cleanAdView.findViewById(R.id.thome_wall_view);
		homeWallView.setAdPosition(1);
		TextView recommendClean = (TextView) cleanAdView.findViewById(R.id.tv_junk_to_recommend_store);
		recommendClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launches the app if it is installed; otherwise the redirect opens only when
				// com.android.vending is installed, and nothing happens without it.
				if (DisplayUtils.isAppInstalled(BatteryUsageActivity.this, "cm.du.go.battery.saver")) {
					DisplayUtils.launchApp(BatteryUsageActivity.this, "cm.du.go.battery.saver");
				} else if (DisplayUtils.isAppInstalled(BatteryUsageActivity.this, "com.android.vending")) {
					Intent intent = new Intent(BatteryUsageActivity.this, TWebRedirectViewActivity.class);
					intent.putExtra("webUriString", "https://ad.apps.fm/DMOF1mfa5B8lV-spbrowdaxsiyXYDKqCWbGo6dDpMMmi2YeLOaRg3pGQAih3Bj_Il08-3XAOwFHtjOTdK_IZJrFyhDw879odR8r7Fm8PFs8");
					// NEW_TASK with CLEAR_TASK starts the redirect in a fresh task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		TextView reSuperClean = (TextView) cleanAdView.findViewById(R.id.tv_re_supper_clean_down);
		reSuperClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BatteryUsageActivity.this,TWebRedirectViewActivity.class);
				intent.putExtra("webUriString", "https://ad.apps.fm/rfau001kUonmXCF-DNO5d7o7QfypaP0Jq7Agnq0HDYnD8QvtBCzBKTDQLwzxrtdxb2tP1Zmfn6DaRMnZRbm36uSEfGSrY25VZXUksPUg-LgdtWdVDAuYDRSU5xVKeUgq");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (Throwable e) {
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, such as switching to another app, ends this activity, so it is never resumed
		// mid-sequence.
		finish();
	}

	@Override
	protected void onDestroy() {		
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// When neither the FB nor the BD ad was shown, the ad shown is logged as homeWallView's
		// own ad or the local card.
		if (!fbAdShown && !baiduReplaced) {
			try {
				HashMap<String, String> logHashMap = new HashMap();
				if (serverAd) {
					logHashMap.put("type", "Server");
				} else {
					logHashMap.put("type", "Local");
				}
				EventLogger.logEventWithAttributes("SavePower_\u4e00\u952e\u7701\u7535\u5c55\u793a\u5e7f\u544a", logHashMap);
			} catch (Throwable e) {
			}
		}
		super.onDestroy();
	}

}
