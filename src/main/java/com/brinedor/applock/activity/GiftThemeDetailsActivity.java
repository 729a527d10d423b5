/*
 * Shows a full-screen preview of one lock theme chosen by the "type" and "themeId" intent extras,
 * and lets the user download, apply or customise it through a single action button. The theme info
 * comes from ThemeManager in onCreate, before the preview and the button are built. Download
 * listeners then drive the progress bar and the button, and a visible bar marks a download in
 * flight. An ad panel sits hidden above the top edge: EventBus messages show it, hide it or arm it
 * for dragging, and armed touches routed through a GestureDetector move it, with a finger lift
 * animating it fully open or closed. The screen finishes when the home key is reported by a system
 * broadcast, and onDestroy unregisters both that receiver and EventBus.
 */
package com.brinedor.applock.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cm.security.smart.applock.R;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.flurry.android.FlurryAgent;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.ThemeFileUtils;
import com.brinedor.applock.a.PatternThemeDownloader;
import com.brinedor.applock.a.ThemeDownloadManager;
import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.applock.views.AdView;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayOptions;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.Utils.Logger;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.switchbutton.SwitchButton;
import com.brinedor.locker.views.CustomStyleDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the state for one theme screen; of the three info fields, onCreate sets only the one that
 * matches themeType.
 */
public class GiftThemeDetailsActivity extends FullscreenNeedPasswordActivity {

	private RelativeLayout contentLayout;
	private ImageView themeImageView;
	private ImageView cancelButton;
	private RoundCornerProgressBar progressBar;
	private Button actionButton;
	private FrameLayout rootLayout;
	private FrameLayout buttonBgLayout;
	/**
	 * Holds the last cancel-download dialog built by showDownloadConfirmDialog; it stays null
	 * until one is shown.
	 */
	private CustomStyleDialog dialog = null;
	private RelativeLayout menuLayout;
	private ImageView menuImage;
	private SwitchButton blurSwitch;

	private boolean flagUnused = false;
	/**
	 * Set from the "type" extra: 0, 1 and 2 select the number, pattern and custom paths throughout
	 * this class. The default -1 matches none of them, so no info is loaded, no preview is added
	 * and the action button does nothing.
	 */
	private int themeType = -1;
	/**
	 * Key passed to the ThemeManager lookups and download checks; it is -1 when the extra is
	 * missing.
	 */
	private int themeId = -1;
	private AppLockNumThemeInfo numThemeInfo;
	private AppLockPatternThemeInfo patternThemeInfo;
	private AppLockCustomThemeInfo customThemeInfo;
	/**
	 * Distance in pixels that the ad sits above the top edge when hidden, computed once in
	 * initAdView. dragAd clamps the top margin to the range from minus this value up to 0.
	 */
	private int adHiddenOffset;
	private AdView adView;

	/**
	 * Armed by a "DragAd" message of type 6 and cleared on the next finger lift, so each drag
	 * gesture needs a fresh message before onScroll will move the ad.
	 */
	private boolean dragAdReady = false;

	private GestureDetector gestureDetector;

	private boolean firstPullPending = true;

	/**
	 * True while a show or hide animation runs; toggleAd, showAd and hideAd return early while it
	 * is set, so two animations never drive the margin at once.
	 */
	private boolean animating = false;

	/**
	 * onScroll sets this to the direction of the latest scroll, and each animation sets it to the
	 * state it ends in; dispatchTouchEvent passes it to toggleAd as the hide flag.
	 */
	private boolean adPulled = false;

	private HomeKeyReceiver homeKeyReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_lock_theme_details);

		try {
			// Registration failures are swallowed so the screen still opens; ad messages then
			// never arrive and the ad stays hidden.
			EventBus.getDefault().register(this);
		} catch (Throwable e) {
		}
		homeKeyReceiver = new HomeKeyReceiver();

		// The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra when Home or Recents
		// is pressed. This registration pairs with the unregister call in onDestroy, so the two
		// must stay together.
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyReceiver, homeFilter);

		progressBar = (RoundCornerProgressBar) findViewById(R.id.round_corner_progressbar);
		actionButton = (Button) findViewById(R.id.btn_down_or_use);
		menuLayout = (RelativeLayout) findViewById(R.id.rel_menu);
		menuImage = (ImageView) findViewById(R.id.img_menu);
		rootLayout = (FrameLayout) findViewById(R.id.ly_root);
		buttonBgLayout = (FrameLayout) findViewById(R.id.fl_button_bg);
		blurSwitch = (SwitchButton) findViewById(R.id.switch_blur_view);
		// Configures the blur switch through the shared static helper on
		// AppLockThemeDetailsActivity.
		AppLockThemeDetailsActivity.setupBlurSwitch(blurSwitch);
		adView = (AdView) findViewById(R.id.adview);

		Intent intent = getIntent();
		themeType = intent.getIntExtra("type", -1);
		themeId = intent.getIntExtra("themeId", -1);

		// The info must be loaded before setupContentByType, which reads these fields to build the
		// preview.
		if (themeType == 0) {
			numThemeInfo = ThemeManager.getInstance().getNumTheme(themeId);
		} else if (themeType == 1) {
			patternThemeInfo = ThemeManager.getInstance().getPatternThemeInfo(themeId);
		} else if (themeType == 2) {
			customThemeInfo = ThemeManager.getInstance().getCustomThemeInfo(themeId);
		}
		// The click listener reads themeType and the info fields at click time, so it can be
		// attached before the preview is built.
		setupActionButton();

		setupContentByType();
		setupCancelButton();

		initGestureDetector();
		// Runs after setContentView, so the ad view's FrameLayout params exist to be adjusted.
		initAdView();


	}

	private void initAdView() {
		// The ad starts loading now but stays GONE until a type 1 message makes it visible.
		adView.loadAd();

		int screenWidth = DisplayUtils.getScreenWidth(this);
		int adHeight = DisplayUtils.dip2px(this, 157.0f);
		// Scales the 157dp base height by the screen width less 20dp, over a 300dp reference;
		// multiplying before dividing keeps integer precision. Example, if dip2px gives 3 px per
		// dp on a 1080 px wide screen: 471 * 1020 / 900 = 533, so adHiddenOffset = 533 + 150 = 683
		// and the view height = 533 + 780 = 1313.
		adHeight = adHeight * (screenWidth - DisplayUtils.dip2px(this, 20.0f)) / DisplayUtils.dip2px(this, 300.0f);
		adHiddenOffset = adHeight + DisplayUtils.dip2px(this, 50.0f);
		int adViewHeight = adHeight + DisplayUtils.dip2px(this, 260f);

		adView.setVisibility(View.GONE);
		try {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
			layoutParams.height = adViewHeight;
			// A negative top margin of the full offset parks the ad above the screen; showAd
			// animates this margin toward 0.
			layoutParams.topMargin = -adHiddenOffset;
			adView.setLayoutParams(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread, so it may change views directly. The first two checks return early,
	 * so one message triggers at most one action.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEventBus msg) {
		if (!TextUtils.isEmpty(msg.receiveName) && msg.receiveName.equalsIgnoreCase("ThemeDetails_FB")) {
			// Type 1 from "ThemeDetails_FB" makes the ad visible and plays its shake animation,
			// without moving it from its hidden margin.
			if (msg.type == 1) {
				adView.setVisibility(View.VISIBLE);
				adView.playShakeAnimation();
				return;
			}
		}

		if (!TextUtils.isEmpty(msg.receiveName) && msg.receiveName.equalsIgnoreCase("ThemeDetails_FB")) {
			if (msg.type == 3) {
				try {
					// Type 3 animates the ad back up to its hidden position; any error is ignored.
					toggleAd(true);
				} catch (Throwable th) {
				}
				return;
			}
		}

		if (!TextUtils.isEmpty(msg.receiveName) && msg.receiveName.equalsIgnoreCase("DragAd")) {
			if (msg.type == 6) {
				// Arms dragging: the next scroll gesture moves the ad, and the finger lift that
				// follows snaps it open or closed.
				dragAdReady = true;
			}
		}
	}

	private void setupActionButton() {
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each type follows the same two-state rule: a theme that is not downloaded starts
				// a download, and a downloaded one is applied.
				if (themeType == 0) {
					boolean isDownload = ThemeManager.getInstance().isNumThemeDownloaded(themeId);
					if (!isDownload) { // do download
						downloadNumTheme();
					} else { // do use

						int curThemeId = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1);
						int curPwdType = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType,
								-1);
						// When the saved password type is not the number type, the user must first
						// set a number password in AppLockPasswordDetailsActivity with this theme
						// preselected. The theme is applied directly only when the type already
						// matches.
						if (curPwdType != 0) {
							AppLockPasswordDetailsActivity.launch(GiftThemeDetailsActivity.this, 0, false,
									1, numThemeInfo.themeId, numThemeInfo.fromType == 1, false,
									false);
						} else {
							if (numThemeInfo != null) {
								// The broadcast and copyThemeWallpaper fire only on a real
								// change. The success toast shows even when the theme was already
								// in use.
								if (curThemeId != numThemeInfo.themeId) {
									PrefsHelper.putInt(AppConstants.appLockCurrentPasswordId,
											numThemeInfo.themeId);
									Intent in = new Intent();
									in.setAction(AppConstants.usePasswordThemeDone);
									sendBroadcast(in);
									ThemeFileUtils.copyThemeWallpaper();
								}
								Toast.makeText(GiftThemeDetailsActivity.this,
										R.string.succ_use_pass_theme, Toast.LENGTH_SHORT).show();
							}
						}
					}

				} else if (themeType == 1) {

					boolean isDownload = ThemeManager.getInstance().isPatternThemeDownloaded(themeId);
					if (!isDownload) { // do download
						downloadPatternTheme();
					} else { // do use
						int curThemeId = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1);
						int curPwdType = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType,
								-1);
						// The same rule holds for pattern themes: a different saved password type
						// means drawing a new pattern in PatternThemeDrawActivity first.
						if (curPwdType != 1) {
							PatternThemeDrawActivity.launchForResult(GiftThemeDetailsActivity.this,
									0, false, 1,
									patternThemeInfo.themeId, patternThemeInfo.fromType == 1);
						} else {
							if (patternThemeInfo != null) {
								// As with number themes, the broadcast and wallpaper copy happen
								// only on a change, while the toast always shows.
								if (curThemeId != patternThemeInfo.themeId) {
									PrefsHelper.putInt(AppConstants.appLockCurrentPasswordId,
											patternThemeInfo.themeId);
									Intent in = new Intent();
									in.setAction(AppConstants.usePasswordThemeDone);
									sendBroadcast(in);
									ThemeFileUtils.copyThemeWallpaper();
								}
								Toast.makeText(GiftThemeDetailsActivity.this,
										R.string.succ_use_pass_theme, Toast.LENGTH_SHORT).show();
							}
						}
					}

				} else if (themeType == 2) {
					boolean isDownload = ThemeManager.getInstance().isCustomThemeDownloaded(themeId);
					// A downloaded custom theme opens GiftThemeToDIYPasswordActivity with the same
					// themeId.
					if (isDownload) {
						Intent intent = new Intent(GiftThemeDetailsActivity.this, GiftThemeToDIYPasswordActivity.class);
						intent.putExtra("themeId", themeId);
						startActivity(intent);
					}
				}
			}
		});
	}

	private void setupContentByType() {
		// Every preview ImageView is added to this container, centred both horizontally and
		// vertically.
		contentLayout = (RelativeLayout) findViewById(R.id.linearLayout);

		if (themeType == 0) {
			setupNumTheme();
		} else if (themeType == 1) {
			setupPatternTheme();
		} else if (themeType == 2) {
			setupCustomTheme();
		}
	}

	private void setupCustomTheme() {
		// The preview is a 9:16 box sized from the screen height less 150dp and the status bar.
		// Example: a 1920 px screen, a 72 px status bar and 450 px for 150dp give a height of 1398
		// and a width of 1398 / 16 * 9 = 786.
		int standardHeight = getResources().getDisplayMetrics().heightPixels;
		int statusBarHeight = DisplayUtils.getStatusBarHeight(GiftThemeDetailsActivity.this);
		int standardWidth = standardHeight - DisplayUtils.dip2px(this, 150) - statusBarHeight;
		standardWidth = (int) (standardWidth / 16.0f * 9.0f);

		boolean isDownload = ThemeManager.getInstance().isCustomThemeDownloaded(customThemeInfo.themeId);

		// Not downloaded: the preview loads from the remote iconUrl and the button offers a
		// download.
		if (!isDownload) {
			themeImageView = new ImageView(GiftThemeDetailsActivity.this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(standardWidth,
					standardHeight - statusBarHeight - DisplayUtils.dip2px(this, 150));
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			themeImageView.setLayoutParams(lp);
			themeImageView.setScaleType(ScaleType.FIT_XY);
			loadImage(themeImageView, customThemeInfo.iconUrl);
			contentLayout.addView(themeImageView);
			actionButton.setText(getResources().getString(R.string.download));
		} else {
			themeImageView = new ImageView(GiftThemeDetailsActivity.this);
			try {

				String path = "";
				if (!TextUtils.isEmpty(customThemeInfo.iconUrl)) {
					String folderName = AppLockCustomThemeInfo
							.getFolderName(customThemeInfo.themeId);
					// Downloaded themes load the icon file from the local theme folder, except
					// when fromType is 1, where iconUrl is used as given. An empty iconUrl leaves
					// path empty, so no preview is added, yet the button text still changes.
					path = "file:///" + ThemeFileUtils.getThemePath(folderName) + "/" + customThemeInfo.iconUrl;
					if (customThemeInfo.fromType == 1) {
						path = customThemeInfo.iconUrl;
					}
				}

				if (!TextUtils.isEmpty(path)) {
					loadImage(themeImageView, path);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(standardWidth,
							standardHeight - statusBarHeight - DisplayUtils.dip2px(this, 150));
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					themeImageView.setLayoutParams(lp);
					themeImageView.setScaleType(ScaleType.FIT_XY);
					contentLayout.addView(themeImageView);
				}

				// Custom themes get the make label rather than the use styling from showUseButton.
				actionButton.setText(getResources().getString(R.string.make));

			} catch (Exception exception) {

			}
		}

	}

	private void setupNumTheme() {

		int standardHeight = getResources().getDisplayMetrics().heightPixels;
		int statusBarHeight = DisplayUtils.getStatusBarHeight(GiftThemeDetailsActivity.this);
		int standardWidth = standardHeight - DisplayUtils.dip2px(this, 150) - statusBarHeight;
		standardWidth = (int) (standardWidth / 16.0f * 9.0f);

		// Picks the remote preview and the download button when the theme is not yet downloaded;
		// otherwise it picks the local preview and the use button.
		if (numThemeInfo != null && !ThemeManager.getInstance().isNumThemeDownloaded(numThemeInfo.themeId)) { // need
			// download
			themeImageView = new ImageView(GiftThemeDetailsActivity.this);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(standardWidth,
					standardHeight - statusBarHeight - DisplayUtils.dip2px(this, 150));
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			themeImageView.setLayoutParams(lp);
			themeImageView.setScaleType(ScaleType.FIT_XY);
			loadImage(themeImageView, numThemeInfo.iconUrl);
			contentLayout.addView(themeImageView);
			actionButton.setText(getResources().getString(R.string.download));
		} else {
			themeImageView = new ImageView(GiftThemeDetailsActivity.this);
			try {
				String path = "";
				if (!TextUtils.isEmpty(numThemeInfo.iconUrl)) {
					String folderName = AppLockNumThemeInfo
							.getFolderName(numThemeInfo.themeId);
					// Same local-file rule as for custom themes: a file URI into the theme folder
					// unless fromType is 1.
					path = "file:///" + ThemeFileUtils.getThemePath(folderName) + "/" + numThemeInfo.iconUrl;
					if (numThemeInfo.fromType == 1) {
						path = numThemeInfo.iconUrl;
					}
				}
				if (!TextUtils.isEmpty(path)) {
					loadImage(themeImageView, path);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(standardWidth,
							standardHeight - statusBarHeight - DisplayUtils.dip2px(this, 150));
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					themeImageView.setLayoutParams(lp);
					themeImageView.setScaleType(ScaleType.FIT_XY);
					contentLayout.addView(themeImageView);
				}

				// Switches the text and the background together; this is reached even when no
				// preview image was added.
				showUseButton();
			} catch (Exception exception) {

			}
		}
	}

	private void setupPatternTheme() {

		int standardHeight = getResources().getDisplayMetrics().heightPixels;
		int statusBarHeight = DisplayUtils.getStatusBarHeight(GiftThemeDetailsActivity.this);
		int standardWidth = standardHeight - DisplayUtils.dip2px(this, 150) - statusBarHeight;
		standardWidth = (int) (standardWidth / 16.0f * 9.0f);

		// Mirrors setupNumTheme, with the download state checked against the pattern theme store.
		if (patternThemeInfo != null && !ThemeManager.getInstance().isPatternThemeDownloaded(patternThemeInfo.themeId)) {
			themeImageView = new ImageView(GiftThemeDetailsActivity.this);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(standardWidth,
					standardHeight - statusBarHeight - DisplayUtils.dip2px(this, 150));
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			themeImageView.setLayoutParams(lp);
			themeImageView.setScaleType(ScaleType.FIT_XY);
			loadImage(themeImageView, patternThemeInfo.iconUrl);
			contentLayout.addView(themeImageView);
			actionButton.setText(getResources().getString(R.string.download));
		} else {
			themeImageView = new ImageView(GiftThemeDetailsActivity.this);
			try {
				String path = "";
				if (!TextUtils.isEmpty(patternThemeInfo.iconUrl)) {
					String folderName = AppLockPatternThemeInfo
							.getFolderName(patternThemeInfo.themeId);
					// Local pattern preview path; fromType 1 keeps iconUrl unchanged.
					path = "file:///" + ThemeFileUtils.getThemePath(folderName) + "/" + patternThemeInfo.iconUrl;
					if (patternThemeInfo.fromType == 1) {
						path = patternThemeInfo.iconUrl;
					}
				}

				if (!TextUtils.isEmpty(path)) {

					loadImage(themeImageView, path);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(standardWidth,
							standardHeight - statusBarHeight - DisplayUtils.dip2px(this, 150));
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					themeImageView.setLayoutParams(lp);
					themeImageView.setScaleType(ScaleType.FIT_XY);
					contentLayout.addView(themeImageView);
				}

				showUseButton();
			} catch (Exception exception) {

			}
		}
	}

	private void setupCancelButton() {
		cancelButton = (ImageView) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes through onBackPressed, so the cancel button and the back key share the
				// same fade-out exit.
				onBackPressed();
			}
		});
	}


	@Override
	public void onBackPressed() {
		finish();
		// Must follow finish to replace the closing transition with the hold and fade-out
		// animations.
		overridePendingTransition(R.anim.hold, R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver was not registered, so this must stay paired
		// with the registration in onCreate.
		unregisterReceiver(homeKeyReceiver);
		try {
			EventBus.getDefault().unregister(this);
		} catch (Throwable e) {
		}

	}


	private void downloadNumTheme() {
		// With no network, only a toast is shown; nothing is logged or started.
		if (!TCommUtil.checkNetWorkConnection(GiftThemeDetailsActivity.this)) {
			Toast.makeText(
					GiftThemeDetailsActivity.this,
					getResources().getString(R.string.network_connect_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Analytics go to Flurry and EventLogger before the in-progress check, so a tap during
			// a download is logged as well; logging errors are swallowed.
			HashMap<String, String> map = new HashMap<>();
			map.put("value",
					"THEME_TYPE_NUM");
			map.put("ThemeID", String.valueOf(numThemeInfo.themeId));
			FlurryAgent.logEvent("DLoadTheme", map);
			EventLogger.logEventWithAttributes("DLoadTheme", map);
		} catch (Throwable err) {

		}
		// A visible progress bar means a download started here has not finished, so tapping again
		// offers to cancel instead of starting a second one.
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			showDownloadConfirmDialog();
			return;
		}

		ThemeDownloadManager.getInstance().download(numThemeInfo, new ThemeDownloadManager.ThemeDownloadListener() {
			@Override
			public void onStart(AppLockNumThemeInfo info) {
				actionButton.setText(R.string.downloading);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(0);
				progressBar.setMax(100);
			}

			@Override
			public void onProgress(AppLockNumThemeInfo info, float progress) {
				// The bar's max is 100, so a progress of 0.42 sets it to 42.
				progressBar.setProgress(progress * 100);
			}

			@Override
			public void onSuccess(AppLockNumThemeInfo info) {
				Logger.log("GiftThemeDetailsActivity",
						"GiftThemeDetailsActivity downloadFinished");
				if (info != null) {
					// Registers the theme with ThemeManager before broadcasting
					// passwordThemeDownloadDone with downloadThemeId, so the next
					// isNumThemeDownloaded check and the next click take the use path.
					ThemeManager.getInstance().addNumTheme(info);
					Intent in = new Intent();
					in.putExtra("downloadThemeId", info.themeId);
					in.setAction(AppConstants.passwordThemeDownloadDone);
					sendBroadcast(in);
					actionButton.setText(getResources().getString(R.string.use_it));
					showUseButton();
				} else {
					Logger.log("GiftThemeDetailsActivity",
							"GiftThemeDetailsActivity downloadFinished getComposeInfo is null");
					actionButton.setText(R.string.download);
				}
				// Hiding the bar on every outcome clears the in-progress state that the tap check
				// reads, so a new download can start.
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onFailure(AppLockNumThemeInfo info) {
				// On failure the button returns to the download state so the user can retry.
				progressBar.setVisibility(View.INVISIBLE);
				actionButton.setText(R.string.download);
			}
		});
	}

	private void downloadPatternTheme() {
		if (!TCommUtil.checkNetWorkConnection(GiftThemeDetailsActivity.this)) {
			Toast.makeText(
					GiftThemeDetailsActivity.this,
					getResources().getString(R.string.network_connect_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			HashMap<String, String> map = new HashMap<>();
			map.put("value",
					"THEME_TYPE_PATTERN");
			map.put("ThemeID", String.valueOf(patternThemeInfo.themeId));
			FlurryAgent.logEvent("DLoadTheme", map);
			EventLogger.logEventWithAttributes("DLoadTheme", map);
		} catch (Throwable err) {

		}

		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			showDownloadConfirmDialog();
			return;
		}
		// Pattern downloads use their own downloader and listener but drive the same bar and
		// button as number downloads.
		PatternThemeDownloader.getInstance().download(patternThemeInfo, new PatternThemeDownloader.PatternDownloadListener() {
			@Override
			public void onStart(AppLockPatternThemeInfo info) {
				actionButton.setText(R.string.downloading);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(0);
				progressBar.setMax(100);
			}

			@Override
			public void onProgress(AppLockPatternThemeInfo info, float progress) {
				progressBar.setProgress(progress * 100);
			}

			@Override
			public void onSuccess(AppLockPatternThemeInfo info) {
				Logger.log("GiftThemeDetailsActivity",
						"GiftThemeDetailsActivity downloadFinished");
				if (info != null) {
					// Registers the pattern theme so later clicks treat it as downloaded.
					ThemeManager.getInstance().addPatternTheme(info);
					Intent in = new Intent();
					in.putExtra("downloadThemeId", info.themeId);
					in.setAction(AppConstants.passwordThemeDownloadDone);
					sendBroadcast(in);

					actionButton.setText(getResources().getString(R.string.use_it));
					showUseButton();
				} else {
					Logger.log("GiftThemeDetailsActivity",
							"GiftThemeDetailsActivity downloadFinished getComposeInfo is null");
					actionButton.setText(R.string.download);
				}
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onFailure(AppLockPatternThemeInfo info) {
				progressBar.setVisibility(View.INVISIBLE);
				actionButton.setText(R.string.download);
			}
		});
	}


	/**
	 * The dialog is not cancelable, so only its two buttons close it. Confirm cancels every
	 * download queued in ThemeDownloadManager or PatternThemeDownloader.
	 */
	private void showDownloadConfirmDialog() {
		CustomStyleDialog.Builder customBuilder = new CustomStyleDialog.Builder(
				GiftThemeDetailsActivity.this);
		customBuilder.setTitle(getResources().getString(R.string.tip));
		customBuilder.setMessage(getResources().getString(R.string.confirm_cancel));
		customBuilder.setNegativeButton(getResources().getString(R.string.cance),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog; the download keeps running.
						dialog.dismiss();
					}
				});
		customBuilder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Cancels both downloaders, whatever the current theme type.
							ThemeDownloadManager.getInstance().cancelAll();
							PatternThemeDownloader.getInstance().cancelAll();
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});

		dialog = customBuilder.create();

		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * A null or empty URL clears the view's bitmap instead of starting a load.
	 */
	private static void loadImage(ImageView imageView, String imgUrl) {
		if (imageView != null && imgUrl != null && imgUrl.length() > 0) {
			ImageLoader.getInstance().displayImage(imgUrl, imageView, DisplayOptions.getDefaultOptions(), null, null);
		} else {
			imageView.setImageBitmap(null);
		}
	}


	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the preview bitmap once the window goes away; themeImageView holds only the last
		// preview created during setup.
		recycleImage(themeImageView);
	}

	public static void recycleImage(ImageView img) {
		if (img != null) {
			Drawable drawable = img.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// The isRecycled check stops a second call from recycling the same bitmap twice.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}


	/**
	 * Called after a download succeeds and when a downloaded number or pattern theme is previewed.
	 */
	private void showUseButton() {
		actionButton.setText(getResources().getString(R.string.use_it));
		buttonBgLayout.setBackgroundResource(R.drawable.shape_button_use);
	}

	//开关广告
	private void toggleAd(boolean hide) {
		// Ignored while an animation runs, so rapid repeated messages or finger lifts do not stack
		// animations.
		if (animating)
			return;

		if (adView == null)
			return;

		final int mOffset = adHiddenOffset;

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
		if (layoutParams == null)
			return;

		try {
			int curTopMargin = layoutParams.topMargin;
			// Hiding passes the margin plus the offset, which is the distance left to travel up;
			// showing passes the current margin, whose magnitude is the distance down to 0.
			if (hide) {
				//拉上广告
				hideAd(curTopMargin + mOffset);
			} else {
				//弹出广告
				showAd(curTopMargin);
			}
		} catch (Exception e) {
		}
	}

	//弹出广告
	private void showAd(int curTopMargin) {
		if (animating)
			return;

		if (adView == null)
			return;

		adView.clearAnimation();

		final int mMarginTop = curTopMargin;
		// When called from toggleAd, baseTopMargin equals curTopMargin, and the animation adds 0
		// up to its magnitude, so a margin of -300 moves to 0 over 200 ms.
		final int baseTopMargin = ((FrameLayout.LayoutParams) adView.getLayoutParams()).topMargin;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, Math.abs(mMarginTop));
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						if (adView != null) {
							final Float value = (Float) animation.getAnimatedValue();
							FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView
									.getLayoutParams();
							layoutParams.topMargin = (int) (value + baseTopMargin);
							adView.setLayoutParams(layoutParams);
						}
					}
				});
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				animating = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;

				// Records the open state, so the next armed finger lift with no new scroll hides
				// the ad.
				adPulled = true;

				if (adView != null) {
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView
							.getLayoutParams();
					// Sets the end margin to exactly 0, whatever truncated value the last animated
					// frame wrote.
					layoutParams.topMargin = 0;
					adView.setLayoutParams(layoutParams);

					// registerAdView runs only once per activity instance, on the first
					// completed pull-down.
					if (firstPullPending) {
						adView.registerAdView();
						firstPullPending = false;
					}
				}

				try {
					// Logged after each completed pull-down, not only the first.
					FlurryAgent.logEvent("ThemeDetailAdPullShow" + "_拉下广告");
				} catch (Exception e) {
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		valueAnimator.setDuration(200);
		valueAnimator.start();
	}
	//隐藏广告
	private void hideAd(int curTopMargin) {
		if (animating)
			return;

		if (adView == null)
			return;

		adView.clearAnimation();

		final int mMarginTop = curTopMargin;

		final int baseTopMargin = ((FrameLayout.LayoutParams) adView.getLayoutParams()).topMargin;

		// Example: an offset of 683 and a current margin of -100 give a travel of 583, so the
		// margin runs from -100 to -683.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, Math.abs(mMarginTop));
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (adView != null) {
					final Float value = (Float) animation.getAnimatedValue();
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView
							.getLayoutParams();
					layoutParams.topMargin = (int) (baseTopMargin - value);
					adView.setLayoutParams(layoutParams);
				}
			}
		});
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				animating = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;

				adPulled = false;
				if (adView != null) {
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView
							.getLayoutParams();
					// Pins the end position to the hidden offset, matching the starting state set
					// in initAdView.
					layoutParams.topMargin = -adHiddenOffset;
					adView.setLayoutParams(layoutParams);

				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		valueAnimator.setDuration(200);
		valueAnimator.start();
	}

	//拖动广告
	private void dragAd(float distanceY) {
		try{
			if(adView!=null){
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)adView.getLayoutParams();
				int mtop = layoutParams.topMargin;
				// distanceY is positive when the finger moves up, so negating it moves the ad up
				// with the finger. Example: offset 683, margin -100 and distanceY 150 give -250;
				// distanceY -200 gives 100, which is clamped to 0.
				int dy = (int)-distanceY;
				mtop+=dy;
				if(mtop<=-adHiddenOffset){
					mtop = -adHiddenOffset;
				}
				if(mtop>0)
					mtop = 0;
				layoutParams.topMargin = mtop;
				adView.setLayoutParams(layoutParams);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//初始化手势
	private void initGestureDetector() {
		if (gestureDetector == null)
			gestureDetector = new GestureDetector(this, new PullGestureListener());
	}



	class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The "reason" extra is read only for ACTION_CLOSE_SYSTEM_DIALOGS: "homekey" finishes
			// the screen, while "recentapps" and any other reason leave it open.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if (reason != null) {
					if (reason.equals("homekey")) {
						finish();
					} else if (reason.equals("recentapps")) {

					}
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev != null) {
			// On a finger lift while dragging is armed, the ad snaps: a last upward scroll
			// (adPulled true) hides it and a downward one shows it. This runs before the detector
			// sees the event.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (dragAdReady){
					toggleAd(adPulled);
					dragAdReady = false;
				}

			}
		}


		if (gestureDetector != null) {
			try {
				// When onScroll consumes a move, super is skipped and child views never get that
				// move. onScroll consumes only while dragging is armed, so ordinary touches still
				// reach the views.
				return gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				return super.dispatchTouchEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		// Reached only when dispatch threw; the event is then reported as unhandled.
		return false;
	}

	public class PullGestureListener implements GestureDetector.OnGestureListener {
		/**
		 * Returning false here still lets GestureDetector report later scrolls in the same
		 * gesture.
		 */
		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean eventConsumed = false;

			// Scrolls with a null event are ignored.
			if (e1 == null || e2 == null)
				return eventConsumed;

			if (!dragAdReady)
				return eventConsumed;

			// Remembers the latest direction for the snap on finger lift.
			if (distanceY > 0) {
				adPulled = true;
			} else {
				adPulled = false;
			}
			dragAd(distanceY);
			eventConsumed = true;
			return eventConsumed;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	/**
	 * Adds nothing to the base class's resume handling.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

}
