/*
 * Lets the user choose which launcher apps are locked. LoadAppsTask lists launcher activities on a
 * worker thread, marks those found in the saved ';'-separated package string, and sorts them. On
 * the main thread, refreshList shows them in lockedListView and may insert a native-ad row at
 * position 2. Each selection change, in either list, rebuilds that string from installedApps,
 * stores it under AppConstants.selectedToLocked and sends the "SelectAppForLockDone" broadcast.
 * The search box copies matching rows into filteredApps. Those rows appear in a second list that
 * covers the main one while text is present.
 */
package com.brinedor.applock.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cm.security.smart.applock.R;

import com.brinedor.applock.AppSelectAdapter;
import com.brinedor.applock.AppSearchAdapter;
import com.brinedor.applock.a.AppLockConfigManager;
import com.brinedor.applock.ad.ThemeListAdManager;
import com.brinedor.applock.model.AppLockConfigInfo;
import com.brinedor.applock.views.CircleProgressBar;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.Logger;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.notification.reminder.AppInfo;
import com.brinedor.locker.notification.reminder.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 选择应用 
 */
public class AppLockedActivity extends FullscreenNeedPasswordActivity {

    private String tag = "AppLockedActivity";
    private ListView lockedListView;
    private ListView appListView;
    private AppSearchAdapter appAdapter;
    private AppSelectAdapter lockedAdapter;
    /**
     * Shared by the main list, the search filter and saveSelection. It is filled once by
     * LoadAppsTask and may also hold the ad placeholder row.
     */
    private ArrayList<AppInfo> installedApps = new ArrayList<AppInfo>();
    /**
     * Holds the same AppInfo objects as installedApps, so a toggle made in search results also
     * changes the selection in the main list.
     */
    private ArrayList<AppInfo> filteredApps = new ArrayList<AppInfo>();
    private FrameLayout titleBar;
    private FrameLayout searchBar;
    private EditText searchEdit;
    /**
     * True while the search bar is open; onKeyDown uses it to close search instead of leaving the
     * screen.
     */
    private boolean searching = false;
    private CircleProgressBar progressBar;
    private String selectedPackages;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_applocker);
        // Stored as "pkg1;pkg2;" (first run) or ";pkg1;pkg2;" (saveSelection). The default ""
        // matches no package.
        selectedPackages = PrefsHelper.getString(AppConstants.selectedToLocked, "");
        lockedListView = (ListView) findViewById(R.id.lv_locked);
        lockedListView.setItemsCanFocus(true);

        setupCancelButton();
        titleBar = (FrameLayout) findViewById(R.id.title_bar);
        setupSearchButton();

        setupAppList();
        progressBar = (CircleProgressBar) findViewById(R.id.progressWithoutBg);
        progressBar.setColorSchemeResources(android.R.color.holo_red_light);

        // Runs on the thread pool, so loading is not queued behind other AsyncTasks on the default
        // serial executor.
        new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void refreshList() {

        // The 5dp disabled spacer footer is added only once, although refreshList is called on
        // every search reset and search toggle.
        if (lockedListView.getFooterViewsCount() == 0) {
            LinearLayout linearLayout = new LinearLayout(this);
            int footerHeight = TCommUtil.dip2px(this, 5);
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight));
            linearLayout.setEnabled(false);
            lockedListView.addFooterView(linearLayout, null, true);
        }

        //添加广告
        int adCacheTime = 30;
        AppLockConfigInfo info = AppLockConfigManager.getInstance().getConfigInfo();
        // With no config info, the ad cache time stays at 30.
        if (info == null) {
            adCacheTime = 30;
        } else {
            adCacheTime = info.getaThemeCacheTime();
        }

        boolean isNeedShowAdView = DisplayUtils.isWithinCacheTime(AppConstants.getThemeAdForLastTime,
                adCacheTime,
                this);
        // The ad row is used only when isWithinCacheTime passes and ThemeListAdManager holds a
        // loaded native ad that does not need a reload.
        if (isNeedShowAdView && ThemeListAdManager.getInstance().getNativeAd() != null && ThemeListAdManager.getInstance().getNativeAd().isAdLoaded() && !ThemeListAdManager.getInstance().isNeedsReload()) {
            // The placeholder is recognized elsewhere only by the app name "Foto_FaceBook_Ad". The
            // duplicate check below and the search filter both depend on that exact string.
            AppInfo adInfo = new AppInfo();
            adInfo.setAppName("Foto_FaceBook_Ad");
            adInfo.setPackageName("");

            // Needs more than 2 apps so that index 2 exists. The scan keeps repeated refreshes
            // from inserting a second ad. For example, with 10 apps the ad becomes the third of 11
            // rows, and the next refresh finds it and adds nothing.
            if (installedApps != null && installedApps.size() > 2) {
                boolean hasAd = false;
                for (int i = 0; i < installedApps.size(); i++) {
                    if (installedApps.get(i).getAppName().equals("Foto_FaceBook_Ad")) {
                       hasAd = true;
                       break;
                    }
                }
                if (!hasAd) {
                    installedApps.add(2, adInfo);
                }
            }

        }

        // The adapter is created on the first call, from LoadAppsTask.onPostExecute; later calls
        // only hand it the same list again.
        if (lockedAdapter == null) {
            lockedAdapter = new AppSelectAdapter(this, installedApps);
            lockedAdapter.setOnSelectChangeListener(new AppSelectAdapter.OnSelectChangeListener() {
                @Override
                public void onSelectChanged(AppInfo appInfo) {
                    // Toggles in the main list are saved only. Toggles in the search list also
                    // call refreshList so that the main list shows them.
                    saveSelection();
                }
            });
            lockedListView.setAdapter(lockedAdapter);
        } else {
            lockedAdapter.setApps(installedApps);
        }
    }

    /*
	 * Load all launcher apps
	 */
    public void loadInstalledApps() {

        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo info : infoList) {

            String pkgName = info.activityInfo.packageName;
            Logger.log(tag, pkgName);

            String appName = info.loadLabel(pm).toString();

            if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(appName)) {
                continue;
            }

            AppInfo appData = new AppInfo();
            appData.setPackageName(pkgName);
            appData.setAppName(appName.toString());

            // Prefixing ';' lets both stored forms match, and requiring a ';' on both sides keeps
            // one package from matching inside another. For example, "com.a;com.b;" becomes
            // ";com.a;com.b;", which contains ";com.b;" but not ";com.ab;".
            if ((";" + selectedPackages).contains(";" + pkgName + ";")) {
                appData.setSelectState(true);
            }

            // Section letter from the first character of the trimmed name: a digit gives '#', a
            // Chinese character gives its pinyin first letter, a letter is upper-cased, and
            // anything else gives '?'. For example, "9GAG" gives '#' and "maps" gives 'M'. A blank
            // name gives ' ', which is then classified like any other character.
            char indexChar = (appName.toString().trim().length() > 0) ? appName.toString().trim().charAt(0) : ' ';
            PinyinUtils.CharType ctype = PinyinUtils.getCharType(indexChar);

            if (ctype == PinyinUtils.CharType.NUM) {
                indexChar = '#';
            } else if (ctype == PinyinUtils.CharType.CHINESE) {
                indexChar = PinyinUtils.getFirstLetter(indexChar);
            } else if (ctype == PinyinUtils.CharType.ELSE) {
                indexChar = '?';
            } else if(ctype == PinyinUtils.CharType.ALPHABET) {
                indexChar = Character.toUpperCase(indexChar);
            }

            appData.indexChar = String.valueOf(indexChar);

            // The package equal to TCommUtil.getAppPackageNames(...), compared case-insensitively,
            // is left out of the list.
            if (!pkgName.equalsIgnoreCase(TCommUtil.getAppPackageNames(getApplicationContext()))) {
                installedApps.add(appData);
            }

        }

        // The first sort orders apps by index letter. Collections.sort is stable, so the second
        // sort, which puts selected apps first, keeps alphabetical order within each group. For
        // example, a selected "Zoom" ends up above an unselected "Alarm".
        Collections.sort(installedApps, new Comparator<Object>() {
            public int compare(Object lhs, Object rhs) {
                try {
                    if (lhs instanceof AppInfo && rhs instanceof AppInfo) {
                        AppInfo lhsApp = (AppInfo) lhs;
                        AppInfo rhsApp = (AppInfo) rhs;
                        return (lhsApp.indexChar).compareTo(rhsApp.indexChar);
                    }
                } catch (Throwable t) {
                    return 0;
                }
                return 0;
            }
        });

        Collections.sort(installedApps, new Comparator<Object>() {
            public int compare(Object lhs, Object rhs) {
                int value = 0;

                try {
                    if (lhs instanceof AppInfo && rhs instanceof AppInfo) {
                        AppInfo lhsApp = (AppInfo) lhs;
                        AppInfo rhsApp = (AppInfo) rhs;

                        if (lhsApp.isSelectState() && !rhsApp.isSelectState()) {
                            value = -1;
                        } else if (!lhsApp.isSelectState() && rhsApp.isSelectState()) {
                            value = 1;
                        }

                    }
                } catch (Throwable t) {
                    return 0;
                }
                return value;
            }
        });

    } 


    private void setupSearchButton() {
        ImageView searchButton = (ImageView) findViewById(R.id.tv_search_Notification);

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Search reads and saves installedApps, which LoadAppsTask fills and sorts on a
                // worker thread, so it opens only once refreshList has shown the loaded list.
                if (lockedAdapter == null) {
                    return;
                }
                titleBar.setVisibility(View.GONE);
                setupSearchBox();
                // Set before the keyboard opens so that a back press from now on closes search
                // rather than the screen.
                searching = true;
                showKeyboard();

                // The edit box is made focusable first; otherwise the focus requests that follow
                // would have no effect.
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                searchEdit.requestFocusFromTouch();
            }
        });
    }

    private void setupAppList() {

        appListView = (ListView) findViewById(R.id.lis_apps);
        appListView.setItemsCanFocus(true);
        appAdapter = new AppSearchAdapter(this, filteredApps);
        appAdapter.setOnSelectChangeListener(new AppSearchAdapter.OnSelectChangeListener() {
            @Override
            public void onSelectChanged(AppInfo appInfo) {
                saveSelection();
                refreshList();
            }
        });
        appListView.setAdapter(appAdapter);
    }

    protected void setupSearchBox() {
        searchBar = (FrameLayout) findViewById(R.id.app_search);
        searchBar.setVisibility(View.VISIBLE);

        ImageView btnClear = (ImageView) findViewById(R.id.iv_cancel);
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                searchBar.setVisibility(View.GONE);
                titleBar.setVisibility(View.VISIBLE);
                lockedListView.setVisibility(View.VISIBLE);
                searching = false;
                hideKeyboard();
            }
        });

        searchEdit = (EditText) findViewById(R.id.edt_search);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the text hides the search list and refreshes the main list, so toggles
                // made during search become visible there.
                if (s.length() == 0) {
                    filteredApps.clear();
                    appListView.setVisibility(View.INVISIBLE);
                    refreshList();
                    lockedListView.setVisibility(View.VISIBLE);
                } else {
                    filteredApps.clear();

                    // 按名称筛选应用，跳过广告项
                    for (int i = 0; i < installedApps.size(); i++) {
                        // Case-insensitive substring match; Locale.ENGLISH keeps lower-casing the
                        // same whatever the device locale. For example, "goo" matches "Google
                        // Maps". The ad placeholder is skipped even when its name matches.
                        if (installedApps.get(i).getAppName().toLowerCase(Locale.ENGLISH).contains(s.toString().toLowerCase(Locale.ENGLISH))) {
                            if (!installedApps.get(i).getAppName().equals("Foto_FaceBook_Ad")) {
                                filteredApps.add(installedApps.get(i));
                            }
                        }
                    }

                    // setupAppList always creates appAdapter first, so this check passes once
                    // onCreate has run.
                    if (appAdapter != null) {
                        appAdapter.setApps(filteredApps);
                        appListView.setVisibility(View.VISIBLE);                        
                        lockedListView.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void setupCancelButton() {
        ImageView btnCancel = (ImageView) findViewById(R.id.tv_cancel_Notification);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }



    /**
     * toggleSoftInput flips the keyboard, so if the keyboard is already showing, this can hide it.
     */
    private void showKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
                InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is active and a focused view with a window
        // token exists, so there is something to hide it from.
        if (imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void saveSelection() {

        // Starting with ';' produces the ";pkg1;pkg2;" form. For example, selecting a and c stores
        // ";a;c;", and selecting nothing stores ";".
        String packages = ";";
        for (int i = 0; i < installedApps.size(); i++) {

            packages = installedApps.get(i).isSelectState() ? (packages + installedApps.get(i).getPackageName() + ";" ): packages;
        }
        PrefsHelper.putString(AppConstants.selectedToLocked, packages);

        // The broadcast is sent after every save, including each single toggle.
        sendBroadcast(new Intent("SelectAppForLockDone"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always consumed here; every other key goes to the superclass.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searching) {
                searchEdit.setText("");
                searchBar.setVisibility(View.GONE);
                titleBar.setVisibility(View.VISIBLE);
                lockedListView.setVisibility(View.VISIBLE);
                searching = false;
            } else {
                exitActivity();
            }
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Leaves with the same fade-out as onBackPressed.
     */
    private void exitActivity() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before loading starts, so the spinner shows during the scan.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // Runs on the main thread once installedApps is filled and sorted; this is where
            // lockedAdapter is first created.
            refreshList();
        }


        @Override
        protected Void doInBackground(Void... params) {
            // The package scan and both sorts run off the main thread. Nothing reads installedApps
            // until refreshList creates lockedAdapter, and the search button waits for that
            // adapter.
            loadInstalledApps();
            return null;
        }
    }
}
