/*
 * Shows lock themes in a list inside a fragment: local themes from ThemeManager come first, then
 * recommended online themes merged in from a JSON list. loadRecommendData reads that JSON from the
 * AppPreferences cache and goes to the network only when there is no cache or it yields no themes.
 * With no connection it registers NetWorkReceiver and shows a network hint above the list. The
 * first connected broadcast while a retry is pending reloads the data and hides the hint. A
 * network response that adds themes replaces the cached JSON and unregisters the receiver, and
 * onDestroy tries to unregister it again, ignoring errors.
 */
package com.brinedor.applock.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.flurry.android.FlurryAgent;
import com.brinedor.applock.activity.TWebRedirectViewActivity;
import com.brinedor.applock.a.RecommThemeApi;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.Logger;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.AppPreferences;
import com.brinedor.locker.theme.ThemeAdapter;
import com.brinedor.locker.theme.ThemeManager;
import com.brinedor.locker.theme.views.model.ThemeInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class AppLockRecommFramgent extends Fragment {
    private final String logTag = "AppLockRecommFramgent";
    /**
     * Backing list shared with the adapter; local and online themes are appended to it, and
     * nothing in this class clears it.
     */
    private ArrayList<ThemeInfo> themeList = new ArrayList<>();

    private ListView listView;
    private ThemeAdapter adapter;
    private LinearLayout headerView;
    private BroadcastReceiver netReceiver;

    private ViewGroup rootView;
    private RelativeLayout networkLayout;
    /**
     * Whether the next connected broadcast should reload; set when loading finds no network and
     * cleared by the first connected broadcast.
     */
    private boolean needRetry = true;

    private Context context;
    private AppPreferences cacheManager;

    public static AppLockRecommFramgent newInstance(Context context) {
        AppLockRecommFramgent f = new AppLockRecommFramgent();
        // This context is replaced by the hosting activity in onCreateView.
        f.context = context;
        return f;
    }

    public AppLockRecommFramgent() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(logTag, "AppLockRecommFramgentonCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log(logTag, "AppLockRecommFramgentonCreateView");

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_app_lock_theme_lock, container, false);
        listView = (ListView) rootView.findViewById(R.id.theme_simple_list_view);
        networkLayout = (RelativeLayout) rootView.findViewById(R.id.network_layout);

        // The context must be set before the cache, the receiver and the list setup use it.
        context = getActivity();
        cacheManager = AppPreferences.getInstance(context);
        if (netReceiver == null) {
            netReceiver = new NetWorkReceiver();
        }
        // Order matters: setupListView creates headerView, and loadRecommendData resizes it
        // through updateNetworkLayout when offline.
        bindNetworkClick();
        setupListView();
        loadRecommendData();
        return rootView;
    }

    private void bindNetworkClick(){
        networkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the hint opens the system settings and hides the hint at once, without
                // checking whether a connection came up.
                Intent intent = new Intent("android.settings.SETTINGS");
                startActivity(intent);
                updateNetworkLayout(networkLayout, false);
            }
        });
    }

    /**
     * 显示/隐藏 网络提示
     */
    private void updateNetworkLayout(RelativeLayout networkLayout, boolean show) {
        // The hint's space comes from the list header's height: 56dp when the hint is shown, 0
        // when it is hidden.
        if(show){
            networkLayout.setVisibility(View.VISIBLE);
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
            lp.height = DisplayUtils.dip2px(context, 56);
            headerView.setLayoutParams(lp);
        }else {
            networkLayout.setVisibility(View.GONE);
            // This tests the field rather than the parameter; every call here passes the field, so
            // after the line above it is always GONE and the header collapses.
            if(this.networkLayout.getVisibility()==View.GONE){
                AbsListView.LayoutParams netlp = (AbsListView.LayoutParams) headerView.getLayoutParams();
                netlp.height = 0;
                headerView.setLayoutParams(netlp);
            }
        }
    }

    private void loadRecommendData() {
        // 1 get online theme list from cache
        JSONObject cachedOnlineLibJson = cacheManager.getJson(AppConstants.cacheAppThemeLockerOnlineLibJsonTag);
        // Stays true when there is no cache or the cached JSON adds no themes, and in that case
        // the network path runs.
        boolean needLoadThemes = true;

        if (cachedOnlineLibJson != null) {
            Logger.log(logTag, "AppLockRecommFramgentget data from Cache");
            needLoadThemes = !parseThemes(cachedOnlineLibJson);
        }

        // 2 get online theme list from network if no cached
        if (needLoadThemes) {
            // Offline: listen for Wi-Fi state, network state and connectivity broadcasts;
            // NetWorkReceiver calls this method again once connected.
            if (!TCommUtil.checkNetWorkConnection(context)) {
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(netReceiver, mFilter);
                updateNetworkLayout(networkLayout, true);
                needRetry = true;
            } else {
                String url = RecommThemeApi.getUrl();
                AsyncHttpClient client = new AsyncHttpClient();
                // Connect timeout of 20 * 1000 = 20000 ms.
                client.setConnectTimeout(20 * 1000);
                client.get(url, null, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // The response is cached only when the status is 200, the body is not null
                        // and it adds themes; otherwise the list keeps the local and any cached
                        // themes.
                        if (statusCode == 200) {
                            if (null != response) {
                                if (parseThemes(response)) {
                                    try {
                                        // On this path the receiver may never have been
                                        // registered, for example when the device was online from
                                        // the start, and unregistering an unregistered receiver
                                        // throws, so the error is ignored.
                                        context.unregisterReceiver(netReceiver);
                                    } catch (Exception ignore) {

                                    }
                                    // The old entry is removed first, then the fresh response is
                                    // stored with 600 as its lifetime argument.
                                    cacheManager.remove(AppConstants.cacheAppThemeLockerOnlineLibJsonTag);
                                    cacheManager.putJson(
                                            AppConstants.cacheAppThemeLockerOnlineLibJsonTag, response, 600);
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (errorResponse != null) {
                            Logger.log(logTag, "AppLockRecommFramgentonFailure errorResponse:" + errorResponse.toString());
                        }
                    }
                });
            }
        }
    }


    private void setupListView() {
        // The adapter is made only once, with the first view, and each new list view gets a
        // header, a footer and that adapter. Local themes go in first and online themes are
        // appended after them.
        if (adapter == null) {
            ArrayList<ThemeInfo> localThemes = ThemeManager.getInstance().getThemes();
            if (localThemes != null && localThemes.size() > 0) {
                themeList.addAll(localThemes);
            }
            adapter = new ThemeAdapter(context, themeList);
            adapter.setOnThemeItemClickListener(createItemListener());
        }
        // A new zero-height header is added each time the view is created, and the field points at
        // the newest one.
        headerView = new LinearLayout(context);
        AbsListView.LayoutParams lparam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
        headerView.setLayoutParams(lparam);
        headerView.setEnabled(false);
        listView.addHeaderView(headerView);

        LinearLayout footerView = new LinearLayout(context);
        int footerPadding = TCommUtil.dip2px(context, 10);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerPadding));
        footerView.setEnabled(false);
        // A 10dp footer that cannot be selected adds space below the last theme.
        listView.addFooterView(footerView, null, false);

        listView.setAdapter(adapter);

    }

    private boolean parseThemes(JSONObject json) {
        boolean isNeedCache;
        // mergeRecommThemes receives the current list together with the JSON, and whatever
        // non-empty list it returns is appended.
        ArrayList<ThemeInfo> themeListOnline = RecommThemeApi.mergeRecommThemes(themeList, json);
        if (themeListOnline != null && themeListOnline.size() > 0) {
            themeList.addAll(themeListOnline);
            // Creates the adapter if none exists yet, then hands it the full list.
            if (adapter == null) {
                adapter = new ThemeAdapter(context, themeList);
            }
            adapter.setThemeList(themeList);
            isNeedCache = true;
        } else {
            isNeedCache = false;
        }
        // True means at least one online theme was added. The cache path uses this to skip the
        // network, and the network path uses it to decide whether to cache.
        return isNeedCache;
    }

    public class NetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three registered actions pass this check, but only the connectivity action
            // changes anything.
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    || intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    || intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    if (TCommUtil.checkNetWorkConnection(context)) {
                        Logger.log(logTag, "AppLockRecommFramgent  有网络连接");
                        if (needRetry) {
                            loadRecommendData();
                            updateNetworkLayout(networkLayout, false);
                        }
                        // After the first connected broadcast further connected broadcasts do
                        // nothing, while broadcasts with no connection still show the hint.
                        needRetry = false;
                    } else {
                        Logger.log(logTag, "AppLockRecommFramgent  无网络连接");
                        updateNetworkLayout(networkLayout, true);
                    }
                }
            }
        }
    }


    private ThemeAdapter.OnThemeItemClickListener createItemListener() {
        return new ThemeAdapter.OnThemeItemClickListener() {
            @Override
            public void onThemeItemClick(ThemeInfo info) {
                // Opens the theme's appStoreUrl; an empty URL does nothing.
                openAppStore(info.appStoreUrl);
            }
        };
    }

    private void openAppStore(String appStoreUrl) {
        if (!TextUtils.isEmpty(appStoreUrl)) {
            // The URL goes to TWebRedirectViewActivity as the "webUriString" extra; the Flurry
            // event is logged first, and any exception from either call is printed and swallowed.
            Intent intent = new Intent(context, TWebRedirectViewActivity.class);
            intent.putExtra("webUriString", appStoreUrl);
            try {
                FlurryAgent.logEvent("recomendOtherAppInThemeList_素材主题推荐点击");
                getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDetach() {
        Logger.log(logTag, "AppLockRecommFramgentonDetach");

        super.onDetach();
        // Through reflection, sets the support Fragment's private mChildFragmentManager field to
        // null after detaching; any failure, including a missing field, is silently ignored.
        final String fildname = "mChildFragmentManager";

        try {
            Field childFMFiled = Fragment.class.getDeclaredField(fildname);
            childFMFiled.setAccessible(true);
            childFMFiled.set(this, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (Exception e) {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A receiver is created in every onCreateView, so this runs even when it was never
        // registered or was already unregistered, and the resulting exception is ignored.
        try {
            if (netReceiver != null) {
                context.unregisterReceiver(netReceiver);
            }
        } catch (Exception ignore) {

        }
    }


}
