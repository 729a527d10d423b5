/*
 * Full-screen pager that shows a list of wallpapers passed in the starting intent and lets the
 * user apply the shown image to the current lock theme, save it to the gallery, or open it in the
 * album compose screen. onCreate must run initViews before readIntentExtras, because the latter
 * writes to the page counter, and readIntentExtras before initPager and initNavButtons, which
 * depend on the wallpaper list and the start index. Each image action first looks for the
 * full-size image in the image loader's disk cache and, on a miss, downloads it through loadImage
 * with a string that picks the follow-up action. The title, side and bottom bars slide out of view
 * and back in with shared translation animations, and controlsVisible tracks which state they are
 * in.
 */
package com.brinedor.locker.wallpaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.security.smart.applock.R;

import com.flurry.android.FlurryAgent;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayOptions;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.FileUtils;
import com.brinedor.locker.activity.FullscreenActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.instamag.activity.AlbumsComposeActivity;
import com.brinedor.locker.theme.ThemeManager;
import com.brinedor.locker.theme.ThemePathManager;
import com.brinedor.locker.theme.views.ThemeBaseView;
import com.brinedor.locker.theme.views.ThemeViewFactory;
import com.brinedor.locker.theme.views.model.ThemeInfo;
import com.brinedor.locker.views.TBottomActionView;
import com.brinedor.locker.views.TSlideTextView;
import com.brinedor.locker.wallpaper.model.BasePagerAdapter;
import com.brinedor.locker.wallpaper.model.GRPhotoInfo;
import com.brinedor.locker.wallpaper.model.GalleryViewPager;
import com.brinedor.locker.wallpaper.model.UrlPagerAdapter;
import com.brinedor.locker.wallpaper.model.WallpaperModel;
import com.brinedor.locker.wallpaper.views.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds its views, the converted photo list and the controls state as fields shared by the click,
 * pager and animation callbacks.
 */
public class WallpaperImageShowActivity extends FullscreenActivity {

	private GalleryViewPager imagePager;
	private TextView pageNumberText;
	private ImageView downloadButton;

	/**
	 * Built in initPager from wallpaperItems in the same order, so a pager index selects the same
	 * entry in both lists.
	 */
	private ArrayList<GRPhotoInfo> photoInfos;
	private UrlPagerAdapter pagerAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ArrayList<WallpaperModel> wallpaperItems;
	private WallpaperModel wallpaper;

	/**
	 * Index of the opening wallpaper in wallpaperItems. It stays 0 when no item matches.
	 */
	private int currentIndex;

	private ImageView leftButton;
	private ImageView rightButton;
	private ImageView cancelButton;
	private Button applyButton;

	private Button instamagButton;

	private FrameLayout titleBar;
	private FrameLayout themeLayout;

	private RelativeLayout leftLayout;
	private RelativeLayout rightLayout;
	private RelativeLayout bottomLayout;

	/**
	 * True while the bars are in their on-screen position. Every hide or show flips it right after
	 * starting the animations.
	 */
	private boolean controlsVisible = true;
	private Context context;

	private ThemeBaseView themeView;

	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_imageshow);

		titleBar = (FrameLayout) findViewById(R.id.title_bar);
		bottomLayout = (RelativeLayout) findViewById(R.id.bootom_layout);
		leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
		rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
		themeLayout = (FrameLayout) findViewById(R.id.wallpaper_theme_layout);

		context = this;

		initViews();
		readIntentExtras();
		initPager();
		initApplyButton();
		initCancelButton();
		initNavButtons();
		initInstamagButton();

		// Moves to the opening wallpaper only after the adapter has been set in initPager.
		imagePager.setCurrentItem(currentIndex);

		if (DisplayUtils.hasNavigationBar(this)) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		addThemeView();

		// hide the controls shortly after the screen opens
		Handler handler = new Handler();
		// About 600 ms after start, the bars slide out unless a tap has already hidden them. The
		// offsets are 52 dp for the title and side bars and 100 dp for the bottom bar.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (controlsVisible) {

					// animate
					setButtonsClickable(false);

					animateTranslation(titleBar, 0, 0, 0,
							-DisplayUtils.dip2px(context, 52));
					animateTranslation(leftLayout, 0,
							-DisplayUtils.dip2px(context, 52), 0, 0);
					animateTranslation(rightLayout, 0,
							DisplayUtils.dip2px(context, 52), 0, 0);
					animateTranslation(bottomLayout, 0, 0, 0,
							DisplayUtils.dip2px(context, 100));
					// The flip runs before the 200 ms animations end, so their end callback sees
					// false and shows the theme preview.
					controlsVisible = !controlsVisible;
				}
			}
		}, 600);

	}

	/**
	 * Toggles touch handling on every control in the bars together, matching their hidden or shown
	 * state.
	 */
	private void setButtonsClickable(boolean bClickable) {
		leftButton.setClickable(bClickable);
		rightButton.setClickable(bClickable);
		applyButton.setClickable(bClickable);
		instamagButton.setClickable(bClickable);
		cancelButton.setClickable(bClickable);
		downloadButton.setClickable(bClickable);

	}

	/**
	 * Builds a preview of the current lock theme at full screen width and puts it in the theme
	 * layout. Its slide text and bottom action children start invisible and appear only once the
	 * bars are hidden.
	 */
	private void addThemeView() {
		ThemeInfo themeInfo = ThemeManager.getInstance().getCurrentThemeInfo();

		if (themeInfo != null) {
			themeView = ThemeViewFactory.createThemeView(this, themeInfo, getResources()
					.getDisplayMetrics().widthPixels);
			if (themeView != null) {
				setThemeViewsVisibility(View.INVISIBLE);
				themeLayout.removeAllViews();
				themeLayout.addView(themeView);

			}

		}
	}

	/**
	 * Stops the animation of the first TSlideTextView child of the theme preview each time window
	 * focus changes. Later such children are left as they are.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (themeView != null) {
			for (int i = 0; i < themeView.getChildCount(); i++) {
				final View child = themeView.getChildAt(i);
				if (child instanceof TSlideTextView) {
					((TSlideTextView) child).setAnimating(false);
					break;
				}
			}
		}
	}

	/**
	 * Applies the visibility only to TSlideTextView and TBottomActionView children of the preview,
	 * not to the whole preview.
	 */
	private void setThemeViewsVisibility(int visibility) {

		if (themeView != null) {

			for (int i = 0; i < themeView.getChildCount(); i++) {
				final View v = themeView.getChildAt(i);
				if (v instanceof TSlideTextView
						|| v instanceof TBottomActionView) {
					v.setVisibility(visibility);
				}

			}

		}
	}

	private void initInstamagButton() {
		instamagButton = (Button) findViewById(R.id.application_instamag_buttion);
		instamagButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the disk cache file when it is present. Otherwise it downloads with
				// "MAKE_IMAGE", which opens the compose screen once the image arrives.
				File imageFile = ImageLoader.getInstance().getDiskCache()
						.get(photoInfos.get(imagePager.getCurrentItem()).getImageUrl());
				if (imageFile != null && imageFile.exists()) {
					openAlbumCompose(photoInfos.get(imagePager.getCurrentItem())
							.getImageUrl());
				} else {
					loadImage(photoInfos.get(imagePager.getCurrentItem()).getImageUrl(),"MAKE_IMAGE");
				}

				HashMap < String, String > parameters = new HashMap< String, String >();
	            parameters.put("useway", "wallpaper_instamag");
	            // The event is logged on every tap, whether or not the image was cached.
	            FlurryAgent.logEvent("usewallpaperway_壁纸使用方式",parameters);
			}
		});

		// The button is shown only for a theme of type 0 whose compose info takes exactly one
		// image. In every other case its layout visibility is left unchanged.
		ThemeInfo themeInfo = ThemeManager.getInstance().getCurrentThemeInfo();
		if (themeInfo == null) {
			Toast.makeText(
					context,
					getResources()
							.getString(R.string.choose_a_theme),
					Toast.LENGTH_SHORT).show();
		} else {
			if (themeInfo.themeType == 0&&themeInfo.getComposeInfo()!=null&&themeInfo.getComposeInfo().imageCount==1) {
				instamagButton
						.setVisibility(View.VISIBLE);
			}
		}


	}

	/**
	 * Reads currentIndex for the first button state, so it must run after readIntentExtras.
	 */
	private void initNavButtons() {
		leftButton = (ImageView) findViewById(R.id.left_imageview);
		rightButton = (ImageView) findViewById(R.id.right_imageview);

		updateNavButtons(currentIndex);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Steps one page and updates the arrows to the new index right away, without
				// waiting for the page change callback.
				int index = imagePager.getCurrentItem();
				if (index > 0)
				{
					imagePager.setCurrentItem(index-1);
					updateNavButtons(index - 1);
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int index = imagePager.getCurrentItem();
				if (index < photoInfos.size() - 1)
				{
					imagePager.setCurrentItem(index + 1);
					updateNavButtons(index + 1);
				}
			}
		});
	}

	/**
	 * With 3 pages, page 0 hides the left arrow, page 2 hides the right arrow, and page 1 shows
	 * both. With a single page both are hidden.
	 */
	private void updateNavButtons(int pageNo) {

		if (leftButton != null && rightButton != null && photoInfos != null) {
			if (pageNo == 0) {
				leftButton.setVisibility(View.GONE);
			} else {
				leftButton.setVisibility(View.VISIBLE);
			}

			if (pageNo < photoInfos.size() - 1) {
				rightButton.setVisibility(View.VISIBLE);
			} else {
				rightButton.setVisibility(View.GONE);
			}

		}
	}

	private void initCancelButton() {
		cancelButton = (ImageView) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				// Shares the closing transition defined in onBackPressed.
				onBackPressed();

			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit transition: the old screen holds still while this one fades
		// out.
		overridePendingTransition(R.anim.hold, R.anim.fade_out);

	}

	private void initApplyButton() {
		applyButton = (Button) findViewById(R.id.applcation_buttion);
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is copied while no theme is selected. The user gets a prompt to choose
				// one instead.
				ThemeInfo themeInfo = ThemeManager.getInstance().getCurrentThemeInfo();
				if (themeInfo == null) {
					Toast.makeText(
							context,
							getResources().getString(
									R.string.choose_a_theme),
							Toast.LENGTH_SHORT).show();
				} else {

					File imageFile = ImageLoader.getInstance().getDiskCache()
							.get(photoInfos.get(imagePager.getCurrentItem()).getImageUrl());
					if (imageFile != null && imageFile.exists()) {
						applyWallpaper(imageFile);
					} else {
						// On a cache miss the image is downloaded with "USE_IMAGE", and loadImage
						// applies it once loading completes.
						loadImage(photoInfos.get(imagePager.getCurrentItem()).getImageUrl(),"USE_IMAGE");
					}

					HashMap < String, String > parameters = new HashMap< String, String >();
		            parameters.put("useway", "wallpaper_直接使用");
		            FlurryAgent.logEvent("usewallpaperway_壁纸使用方式",parameters);
				}

			}
		});

	}

	/**
	 * Copies the image to wallpaper.jpg inside the current theme folder. The folder is created
	 * with mkdir, which makes only its last level, and any old wallpaper.jpg is deleted first.
	 */
	private void applyWallpaper(File sourceFile) {
		ThemeInfo themeInfo = ThemeManager.getInstance().getCurrentThemeInfo();
		if (null != themeInfo) {
			String inputPathString = ThemePathManager.getInstance().getThemePath();
			String imagePathString = inputPathString + "/wallpaper.jpg";
			File file = new File(inputPathString);
			if (!file.exists()) {
				file.mkdir();
			}
			File imageFile = new File(imagePathString);
			if (imageFile.exists()) {
				imageFile.delete();
			}
			boolean isSuccess = FileUtils.copyFile(sourceFile,
					imagePathString);
			// The toast reports whether the copy succeeded.
			java.lang.String message = isSuccess ? getResources()
					.getString(R.string.successful_application_theme)
					: getResources().getString(R.string.fail_application_theme);

			Toast.makeText(getApplicationContext(), message,
					Toast.LENGTH_LONG).show();
			// Called after every copy attempt, whether or not it succeeded.
			WallpaperCleaner.onWallpaperSaved(imagePathString,
					28);

		}
	}

	

	/**
	 * Downloads url through the image loader and, when a bitmap arrives, runs the follow-up named
	 * by loadType: "USE_IMAGE" applies it to the theme, "DOWNLOAD_IMAGE" saves it to storage, and
	 * "MAKE_IMAGE" opens the compose screen. Any other value only closes the dialog.
	 */
	public void loadImage(final String url,final String loadType) {

		// Without a network connection nothing is loaded and no dialog is shown, only a toast.
		if (!TCommUtil.checkNetWorkConnection(context)) {
			Toast.makeText(context,context.getResources().getString(
							R.string.network_connect_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		imageLoader.loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {

				showProgressDialog(getResources().getString(
						R.string.download_please_later));

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (bitmap != null) {
					if (loadType.equals("USE_IMAGE")) {
						// Reads the file back from the disk cache so that the copied file is the
						// full download, not the decoded bitmap.
						File imageFile = ImageLoader.getInstance().getDiskCache()
								.get(url);
						if (imageFile != null && imageFile.exists()) {
							applyWallpaper(imageFile);
						}
					} else if (loadType.equals("DOWNLOAD_IMAGE")) {
						// Saving the bitmap and scanning it into the media store run off the UI
						// thread. Only the success toast is posted back to it.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								final File file = FileUtils.saveBitmap(bitmap);
								if (file != null) {
									FileUtils.scanMediaFile(
											file.getAbsolutePath(),
											WallpaperImageShowActivity.this);
								}

								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (file != null) {
											Toast.makeText(
													WallpaperImageShowActivity.this,
													getResources()
															.getString(
																	R.string.save_success),
													Toast.LENGTH_SHORT)
													.show();
										}
									}
								});
								
							}
						}).start();
						
						
					} else if (loadType.equals("MAKE_IMAGE")) {
						openAlbumCompose(url);
					}
					
				}
				// The dialog is closed after every completed load, even when the bitmap is null.
				dismissProgressDialog();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				dismissProgressDialog();
			}
		});

	}

	/**
	 * Starts AlbumsComposeActivity with a one-element list holding the cached file's URI and the
	 * current theme id. The stored id defaults to -1 and the screen only opens when the id is not
	 * 0, and only when the cache holds the file.
	 */
	private void openAlbumCompose(String imageUrlString) {

		File imageFile = ImageLoader.getInstance().getDiskCache()
				.get(imageUrlString);
		int currentThemeId = PrefsHelper.getInt(
				AppConstants.currentThemeId, -1);
		if (imageFile != null && currentThemeId != 0) {
			try {
				// The media scan is requested before the compose screen starts, so the image is
				// registered there first.
				FileUtils.scanMediaFile(
						imageFile.getAbsolutePath(),
						WallpaperImageShowActivity.this);
				Intent selectImageIntent = new Intent(
						context,
						AlbumsComposeActivity.class);

				ArrayList<String> selectImageActivityString = new ArrayList<String>(
						1);
				selectImageActivityString.add(imageFile
						.toURI().toString());
				selectImageIntent.putStringArrayListExtra(
						"SelectedImageUriStrings",
						selectImageActivityString);

				selectImageIntent.putExtra(
						"SelectedThemeInfoId",
						currentThemeId);

				startActivity(selectImageIntent);

			} catch (Exception e) {
				// Any failure while starting the compose screen is only printed, so the user sees
				// nothing.
				e.printStackTrace();
			}

		}
		
	}

	private void readIntentExtras() {
		try{
			// Both extras are cast from serializable values. A failed read leaves them null, and
			// the method then returns with currentIndex still 0.
			wallpaperItems = (ArrayList<WallpaperModel>) getIntent().getSerializableExtra(
					"wallpaperItems");
			wallpaper = (WallpaperModel) getIntent().getSerializableExtra(
					"wallpaper");
		}catch(Exception e){
			e.printStackTrace();
		}
		if (wallpaperItems == null || wallpaper == null)
			return;
		
		// Picks the first item whose thumb_url equals the passed wallpaper's. For thumbs a, b, c
		// and a passed b, currentIndex becomes 1 and the counter reads "2/3".
		for (int i = 0; i < wallpaperItems.size(); i++) {
			if (wallpaperItems.get(i).thumb_url.equals(wallpaper.thumb_url)) {
				currentIndex = i;
				break;
			}
		}
		pageNumberText.setText(String.format("%d", currentIndex + 1) + "/"
				+ wallpaperItems.size());
	}

	private void initViews() {
		imagePager = (GalleryViewPager) findViewById(R.id.image_pager);
		pageNumberText = (TextView) findViewById(R.id.page_number);
		downloadButton = (ImageView) findViewById(R.id.btn_download);
		// Each page change updates the counter and the arrows, including changes made by swiping.
		imagePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					public void onPageSelected(int index) {
						if (wallpaperItems != null) {
							pageNumberText.setText((index + 1) + "/"
									+ wallpaperItems.size());
						}
						updateNavButtons(index);

					}
				});
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File imageFile = ImageLoader.getInstance().getDiskCache()
						.get(photoInfos.get(imagePager.getCurrentItem()).getImageUrl());
				// A cached image is copied to the gallery straight away. Otherwise it is
				// downloaded with "DOWNLOAD_IMAGE" and saved from the bitmap.
				if (imageFile != null && imageFile.exists()) {
					if (FileUtils.saveToGallery(imageFile)) {
						Toast.makeText(
								WallpaperImageShowActivity.this,
								getResources().getString(
										R.string.save_success),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								WallpaperImageShowActivity.this,
								getResources().getString(
										R.string.save_fail),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					loadImage(photoInfos.get(imagePager.getCurrentItem()).getImageUrl(),"DOWNLOAD_IMAGE");
				}

			}
		});
	}

	/**
	 * An empty or missing list leaves photoInfos null and sets no adapter.
	 */
	private void initPager() {

		if (wallpaperItems == null || wallpaperItems.size() == 0) {
			return;
		}

		photoInfos = new ArrayList<GRPhotoInfo>();
		for (int i = 0; i < wallpaperItems.size(); i++) {
			GRPhotoInfo photoInfo = new GRPhotoInfo();
			photoInfo.setThumbUrl(wallpaperItems.get(i).thumb_url);
			photoInfo.setImageUrl(wallpaperItems.get(i).pic_url);
			photoInfos.add(photoInfo);
		}

		// The adapter loads each image with the default display options.
		pagerAdapter = new UrlPagerAdapter(this, photoInfos,
				DisplayOptions.getDefaultOptions());

		// tapping a photo toggles the controls
		pagerAdapter.setOnPhotoTapListener(new BasePagerAdapter.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(TouchImageView view) {

				// Hides the bars the same way as the startup timer. When showing them, the theme
				// preview children are hidden first so they don't overlap the returning bars.
				if (controlsVisible) {
					setButtonsClickable(false);
					animateTranslation(titleBar, 0, 0, 0,
							-DisplayUtils.dip2px(context, 52));
					animateTranslation(leftLayout, 0,
							-DisplayUtils.dip2px(context, 52), 0, 0);
					animateTranslation(rightLayout, 0,
							DisplayUtils.dip2px(context, 52), 0, 0);
					animateTranslation(bottomLayout, 0, 0, 0,
							DisplayUtils.dip2px(context, 100));

				} else {
					setButtonsClickable(true);
					setThemeViewsVisibility(View.INVISIBLE);
					animateTranslation(titleBar, 0, 0,
							-DisplayUtils.dip2px(context, 52), 0);
					animateTranslation(leftLayout,
							-DisplayUtils.dip2px(context, 52), 0, 0, 0);
					animateTranslation(rightLayout,
							DisplayUtils.dip2px(context, 52), 0, 0, 0);
					animateTranslation(bottomLayout, 0, 0,
							DisplayUtils.dip2px(context, 100), 0);
				}
				controlsVisible = !controlsVisible;
			}

		});

		imagePager.setAdapter(pagerAdapter);

	}

	/**
	 * Slides the view over 200 ms. setFillAfter keeps it drawn at the end offset, so reversing
	 * starts from that offset. Every end callback shows the theme preview children whenever the
	 * bars are now hidden.
	 */
	private void animateTranslation(View view, float fromX, float toX,
			float fromY, float toY) {
		TranslateAnimation translateAnimation = new TranslateAnimation(fromX,
				toX, fromY, toY);
		translateAnimation.setDuration(200);
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {

				if (!controlsVisible) {
					setThemeViewsVisibility(View.VISIBLE);
				}
			}
		});
		view.startAnimation(translateAnimation);
	}
	
	protected void showProgressDialog(String msg) {

		// Opens a new dialog only when none is on screen and the activity isn't finishing, so
		// repeated load starts don't stack dialogs.
		if ((progressDialog == null || !progressDialog.isShowing()) && !isFinishing()) {
			try {
				progressDialog = ProgressDialog.show(this, "", msg);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
				// The user can cancel the dialog with back. The cancel listener does nothing, so
				// the download keeps going.
				progressDialog.setCancelable(true);
			} catch (Exception e) {

			}
		}

	}
	
	protected void dismissProgressDialog() {
		// Clears the field after dismissing, so the next showProgressDialog builds a new dialog.
		if (progressDialog != null && progressDialog.isShowing() &&!isFinishing()) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {

			}
		}
	}
	


}
