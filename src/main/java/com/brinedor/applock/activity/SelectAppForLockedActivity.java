/*
 * Lets the user pick which launcher apps to lock and saves that choice. onCreate first rebuilds
 * the shared AppConstants.appInfoList from installed launcher apps. Apps whose package names
 * appear in the ";"-separated string stored under selectedToLocked are marked selected. The
 * alphabetical sort pane and the grid of chosen apps both read that list, so it must be filled
 * before either view is set up. A tap in either view goes to toggleAppSelection, which flips the
 * app's state, rewrites the stored string, broadcasts "SelectAppForLockDone" and refreshes both
 * views and the count labels.
 */
package com.brinedor.applock.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.brinedor.applock.views.AppLockCommWallpaperView;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.activity.FullscreenActivity;
import com.brinedor.locker.notification.reminder.AppInfo;
import com.brinedor.locker.notification.reminder.AppSortHelper;
import com.brinedor.locker.notification.reminder.BubbleView;
import com.brinedor.locker.notification.reminder.SortAppsCustomizeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectAppForLockedActivity extends FullscreenActivity {
    private RelativeLayout selectPanel;
    private RelativeLayout showSelectLayout;
    private RelativeLayout hideSelectLayout;
    private FrameLayout maskLayout;
    /**
     * Set while the selection panel slides in or out; the click handlers ignore taps while it is
     * true, so a second animation cannot start part-way through.
     */
    private boolean isAnimating = false;

    private SortAppsCustomizeView selectedSortPane;

    private TextView selectedCountText;
    private TextView selectedCountTextBottom;
    private ImageView cancelButton;

    private GridView appGrid;
    private AppGridAdapter appGridAdapter;

    /**
     * Package names the user chose to lock. They are loaded from preferences in onCreate and kept
     * in step with each AppInfo's select state by toggleAppSelection.
     */
    private ArrayList<String> selectedPackages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the setup calls below because setupSortPane and setupGridView read
        // AppConstants.appInfoList, and the count labels read selectedPackages; both are filled
        // here.
        loadSelectedApps();
        setContentView(R.layout.activity_not_locked);

        setupSelectPanel();
        setupSortPane();
        setupBlurBackground();
        setupCancelButton();
        setupGridView();

        // Announces that the app list is loaded, after every view has been bound to it.
        Intent intent = new Intent();
        intent.setAction(AppConstants.loadAppPackageComplete);
        sendBroadcast(intent);
    }

    private void setupGridView() {
        appGrid = (GridView) findViewById(R.id.gridview);
        // The adapter copies only the apps already marked selected, so the grid shows the current
        // choice rather than every app.
        appGridAdapter = new AppGridAdapter(this, AppConstants.appInfoList);
        appGrid.setAdapter(appGridAdapter);
    }

    private void setupBlurBackground() {
        AppLockCommWallpaperView blurView = (AppLockCommWallpaperView) findViewById(R.id.blur_bg);
        blurView.loadCustomWallpaper();
    }

    private void setupSelectPanel() {
        selectPanel = (RelativeLayout) findViewById(R.id.rel_has_select);
        maskLayout = (FrameLayout) findViewById(R.id.ly_mask);

        selectedCountText = (TextView) findViewById(R.id.txt_number);
        selectedCountTextBottom = (TextView) findViewById(R.id.txt_number2);


        // Every "N" in the have_chose string is replaced by the count; with 3 packages chosen,
        // each N becomes "3". Both labels get the same text.
        String countText = getResources().getString(R.string.have_chose).replace("N", String.valueOf(selectedPackages.size()));
        selectedCountText.setText(countText);
        selectedCountTextBottom.setText(countText);


        showSelectLayout = (RelativeLayout) findViewById(R.id.lin_number2);
        hideSelectLayout = (RelativeLayout) findViewById(R.id.lin_number);


        // Opens the panel. The small bar is hidden as the slide-in starts, and the mask appears
        // only when it ends, so a tap on the mask cannot close the panel mid-animation.
        showSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAnimating) {
                    Animation animation = AnimationUtils.loadAnimation(SelectAppForLockedActivity.this, R.anim.push_down_in);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isAnimating = true;
                            showSelectLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            maskLayout.setVisibility(View.VISIBLE);
                            isAnimating = false;
                        }
                    });
                    // The panel must be made visible before startAnimation, or the slide-in would
                    // not be drawn.
                    selectPanel.setVisibility(View.VISIBLE);
                    selectPanel.startAnimation(animation);
                }
            }
        });

        hideSelectLayout.setOnClickListener(new View.OnClickListener()

                                            {
                                                @Override
                                                public void onClick(View v) {
                                                    if (!isAnimating) {
                                                        hideSelectPanel();
                                                    }
                                                }
                                            }

        );

        // Tapping the dimmed mask outside the panel closes it the same way as the hide bar does.
        maskLayout.setOnClickListener(new View.OnClickListener()

                                      {
                                          @Override
                                          public void onClick(View v) {
                                              if (!isAnimating) {
                                                  hideSelectPanel();
                                              }
                                          }
                                      }

        );
    }

    /**
     * Closes the panel. The panel is set GONE before its slide-out starts; the bar and the mask
     * swap back, and isAnimating is cleared, only in onAnimationEnd.
     */
    private void hideSelectPanel() {
        Animation animation = AnimationUtils.loadAnimation(SelectAppForLockedActivity.this, R.anim.push_down_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showSelectLayout.setVisibility(View.VISIBLE);
                maskLayout.setVisibility(View.GONE);
                isAnimating = false;
            }
        });
        selectPanel.setVisibility(View.GONE);
        selectPanel.startAnimation(animation);
    }


    /**
     * Flips one app's selection and passes the change on. On each tap from either the sort pane or
     * a grid bubble, it updates the list, the stored preference, the broadcast, the count labels
     * and both views, in that order.
     */
    private void toggleAppSelection(AppInfo model) {
        if (model.isSelectState()) {
            model.setSelectState(false);
            // Removal matches package names ignoring case and drops only the first match, while
            // adding checks contains, which is case-sensitive.
            for (int i = 0; i < selectedPackages.size(); i++) {
                if (selectedPackages.get(i).equalsIgnoreCase(model.getPackageName())) {
                    selectedPackages.remove(i);
                    break;
                }
            }

        } else {
            model.setSelectState(true);
            if (!selectedPackages.contains(model.getPackageName())) {
                selectedPackages.add(model.getPackageName());
            }
        }

        // Rebuilds the stored value from scratch and keeps only packages that are still installed:
        // ["a.b", "c.d"] with both installed gives "a.b;c.d;". loadSelectedApps splits on ";" and
        // skips empty pieces, so the trailing separator does no harm.
        String selectedAppsStr = "";
        for (int i = 0; i < selectedPackages.size(); i++) {
            String item = selectedPackages.get(i);
            if (DisplayUtils.isAppInstalled(SelectAppForLockedActivity.this, selectedPackages.get(i)))
                selectedAppsStr += item + ";";
        }

        PrefsHelper.putString(AppConstants.selectedToLocked, selectedAppsStr);
        sendBroadcast(new Intent("SelectAppForLockDone"));


        String countText = getResources().getString(R.string.have_chose).replace("N", String.valueOf(selectedPackages.size()));
        selectedCountText.setText(countText);
        selectedCountTextBottom.setText(countText);


        // The sort pane is only redrawn. The grid re-filters appInfoList, so a deselected app
        // leaves it and a newly selected one appears.
        selectedSortPane.getAppListAdatper().notifyDataSetChanged();
        appGridAdapter.updateSelectedApps(AppConstants.appInfoList);
    }

    /**
     * Wires the pane's click listener and its data. The data step is skipped when the pane has no
     * adapter.
     */
    private void setupSortPane() {
        selectedSortPane = (SortAppsCustomizeView) findViewById(R.id.foto_sort_customize_pane_content);
        selectedSortPane.setClickViewLisener(new SortAppsCustomizeView.OnClickViewListener() {
            @Override
            public void onClickView(AppInfo model) {
                toggleAppSelection(model);
            }
        });

        SortAppsCustomizeView.AppListAdapter appListAdatper = selectedSortPane.getAppListAdatper();
        if (appListAdatper != null) {
            final HashMap<Character, List<AppInfo>> mapData = AppSortHelper.groupByInitial(AppConstants.appInfoList);

            List<AppInfo> recentUnlockedApps = getRecentUnlockedApps(this, AppConstants.appInfoList);
            if (recentUnlockedApps != null && recentUnlockedApps.size() > 0) {
                // Recently used apps go under the extra key '%' only when at least one was found,
                // so that key is absent otherwise.
                mapData.put('%', recentUnlockedApps);
            }

            appListAdatper.setAppMap(mapData);
        }
    }

    /**
     * The cancel button broadcasts "refreshAppLocked" and then goes through onBackPressed, which
     * adds the fade-out transition.
     */
    private void setupCancelButton() {
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction("refreshAppLocked");
                sendBroadcast(intent);
                Log.e("SelectAppForLockedActivity", "refreshAppLocked");
                onBackPressed();

            }
        });
    }

    /**
     * Adds the hold/fade-out transition to the default back behaviour. It is reached from the
     * cancel button, because the back key is intercepted in onKeyDown.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    /**
     * Grid adapter over the currently selected apps only. Each cell is a BubbleView, and a tap on
     * it toggles that app off through toggleAppSelection.
     */
    class AppGridAdapter extends BaseAdapter {
        Context context;
        /**
         * Filtered list rebuilt from the full list in the constructor and in updateSelectedApps;
         * the full list itself is not kept.
         */
        List<AppInfo> selectedApps = new ArrayList<AppInfo>();

        public AppGridAdapter(Context context, ArrayList<AppInfo> apps) {
            selectedApps.clear();


            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).isSelectState()) {
                    selectedApps.add(apps.get(i));
                }

            }
            this.context = context;
        }


        public void updateSelectedApps(List<AppInfo> appList) {
            // A null list keeps the previous contents but still triggers a redraw.
            if (appList != null) {
                selectedApps.clear();
                for (int i = 0; i < appList.size(); i++) {
                    if (appList.get(i).isSelectState()) {
                        selectedApps.add(appList.get(i));
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return selectedApps.size();
        }

        @Override
        public Object getItem(int position) {
            return selectedApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call; convertView is not reused.
            View cellView = View.inflate(context, R.layout.foto_apps_customize_application, null);

            BubbleView bubbleView = (BubbleView) cellView.findViewById(R.id.bubb);
            bubbleView.setClickViewLisener(new BubbleView.OnClickViewListener() {
                @Override
                public void onClickView(AppInfo model) {
                    toggleAppSelection(model);
                }
            });
            bubbleView.setModel(selectedApps.get(position));

            return cellView;
        }
    }


    /**
     * Maps up to 8 recent tasks to AppInfo entries from allApps, in the order the recent-task list
     * returns them. This app's own tasks are skipped, and a task whose package has no entry in
     * allApps adds nothing. When allApps is null, an empty list is returned rather than null.
     */
    public static List<AppInfo> getRecentUnlockedApps(Context context, List<AppInfo> allApps) {
        ArrayList<AppInfo> recentUnlockedApps = new ArrayList<>();
        if (allApps != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RecentTaskInfo> recentTaskInfos = activityManager.getRecentTasks(8, 0);
            for (int i = 0; i < recentTaskInfos.size(); i++) {

                String runningPackage = recentTaskInfos.get(i).baseIntent.getComponent().getPackageName();
                if (runningPackage.equals(context.getPackageName()))
                    continue;

                // Linear search with an exact, case-sensitive package match; the first matching
                // entry is taken.
                for (int j = 0; j < allApps.size(); j++) {
                    AppInfo appInfo = allApps.get(j);
                    if (runningPackage.equals(appInfo.getPackageName())) {
                        recentUnlockedApps.add(appInfo);
                        break;
                    }
                }
            }
        }
        return recentUnlockedApps;
    }


    /**
     * Fills selectedPackages from preferences and rebuilds the shared AppConstants.appInfoList. It
     * is called from onCreate before the layout exists.
     */
    public void loadSelectedApps() {
        String apps = PrefsHelper.getString(AppConstants.selectedToLocked, "");
        // For "a.b;;c.d;" the split yields "a.b", "" and "c.d". The empty piece is skipped, and
        // uninstalled packages are dropped.
        String[] appArray = apps.split(";");

        for (int i = 0; i < appArray.length; i++) {
            String pkg = appArray[i];
            if (!pkg.equals("")) {
                if (DisplayUtils.isAppInstalled(this, pkg))
                    selectedPackages.add(pkg);
            }
        }


        // The list is static and shared, so it is reset before being refilled instead of appended
        // to.
        if (AppConstants.appInfoList == null) {
            AppConstants.appInfoList = new ArrayList<>();
        } else {
            AppConstants.appInfoList.clear();
        }

        final PackageManager pm = getPackageManager();
        //get a list of installed apps.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // There is one ResolveInfo per launcher activity, so an app with several launcher entries
        // shows up more than once here; the check further down keeps only the first.
        List<ResolveInfo> packages = pm.queryIntentActivities(mainIntent, 0);


        if (AppConstants.appInfoList != null) {
            for (ResolveInfo info : packages) {

                String pkgName = info.activityInfo.packageName;
                String title = info.loadLabel(pm).toString();
                // Entries with no package name or no label are left out.
                if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(title)) {
                    continue;
                }

                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(pkgName);
                appInfo.setAppName(title);
                // Selection is matched ignoring case, unlike the duplicate check below, which uses
                // equals.
                for (int i = 0; i < selectedPackages.size(); i++) {
                    String pkg = selectedPackages.get(i);
                    if (pkg.equalsIgnoreCase(pkgName)) {
                        appInfo.setSelectState(true);
                        break;
                    }
                }


                int size = AppConstants.appInfoList.size();
                boolean isContained = false;
                for (int i = 0; i < size; i++) {
                    AppInfo tmp = AppConstants.appInfoList.get(i);
                    String tmpName = tmp.getPackageName();
                    if (tmpName.equals(pkgName)) {
                        isContained = true;
                        break;
                    }
                }

                if (!isContained) {
                    AppConstants.appInfoList.add(appInfo);
                }

            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitWithRefresh();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private void exitWithRefresh() {
        Intent intent = new Intent();
        intent.setAction("refreshAppLocked");
        sendBroadcast(intent);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

}
