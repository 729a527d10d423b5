/*
 * Shows the number password themes in a list and opens a details screen when one is tapped.
 * onCreateView builds the list from ThemeManager's themes but keeps it hidden, then loadThemes
 * fills it. A cached JSON reply from AppPreferences is used if it parses to at least one theme.
 * Otherwise an offline device gets a network banner and a connectivity receiver that retries once,
 * and an online one fetches the theme list over HTTP and caches a good reply. applyThemes is the
 * path that replaces themeList, copies it into ThemeManager's current number themes and shows the
 * list, while a second receiver swaps in a single theme when its download finishes.
 */
package com.brinedor.applock.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.activity.GiftThemeDetailsActivity;
import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.applock.a.ThemeListParser;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.views.CustomStyleDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class GiftNumThemeFramgent extends Fragment {
    private final String tag = "GiftNumThemeFramgent";

    /**
     * Set by newInstance, then replaced by the host activity in onCreateView before either
     * receiver is registered, so registering and unregistering use the same context.
     */
    private Context context;

    private ListView listView;

    private LinearLayout headerView;

    private ViewGroup rootView;

    private NumThemeAdapter adapter;

    private ArrayList<AppLockNumThemeInfo> themeList;

    private NumThemeAdapter.NumThemeClickListener itemClickListener;

    /**
     * Holds the fetched theme-list JSON under cacheAppNumThemeOnlineLibJsonTagOut; loadThemes
     * reads it first and onSuccess rewrites it.
     */
    private com.brinedor.locker.config.AppPreferences dataCache;

    private CustomStyleDialog dialog;

    private RelativeLayout networkLayout;

    private BroadcastReceiver netWorkReceiver;

    /**
     * True from the constructor and again each time loadThemes finds no network; NetWorkReceiver
     * reloads only while it is true and then sets it false. Trace: the device is offline at start,
     * so needFetch is true and the receiver is registered; on the first connected broadcast
     * loadThemes runs and needFetch becomes false, so later broadcasts do nothing even if that
     * fetch fails.
     */
    private boolean needFetch;

    private BroadcastReceiver receiver;

    public GiftNumThemeFramgent() {
        themeList = new ArrayList<>();
        needFetch = true;
        dialog = null;


    }

    /**
     * The given context is only used until onCreateView; a fragment the system recreates through
     * the no-argument constructor has none until then.
     */
    public static GiftNumThemeFramgent newInstance(Context context) {
        GiftNumThemeFramgent fragment = new GiftNumThemeFramgent();
        fragment.context = context;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_app_lock_num_theme, container, false);

        listView = (ListView) rootView.findViewById(R.id.theme_simple_list_view);

        networkLayout = (RelativeLayout) rootView.findViewById(R.id.network_layout);

        context = getActivity();

        // AppPreferences needs the context set just above, and loadThemes uses dataCache, so it
        // must come after this.
        dataCache = com.brinedor.locker.config.AppPreferences.getInstance(context);

        // Created with the first view but registered only when loadThemes finds no network.
        if (netWorkReceiver == null) {
            netWorkReceiver = new NetWorkReceiver();
        }

        registerReceiver();

        setupNetworkClick();

        setupList();

        // loadThemes runs after setupList because applyThemes, even from the cache, uses the
        // adapter and listView that setupList sets.
        loadThemes();


        return rootView;

    }

    private void setupNetworkClick() {
        //设置网络图标点击事件

        networkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);

                //手动隐藏网络
                updateNetworkLayout(networkLayout, false);


            }
        });


    }

    private void setupList() {
        // Each new list view gets its own header and footer and the fragment's one adapter; the
        // adapter is made, and seeded from ThemeManager, only with the first view.
        if (context == null) {
            context = getActivity();
        }

        //添加顶部和底部
        headerView = new LinearLayout(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
        headerView.setLayoutParams(params);
        headerView.setEnabled(false);
        listView.addHeaderView(headerView);


        LinearLayout bottomLayout = new LinearLayout(context);
        int height = TCommUtil.dip2px(context, 10.0F);
        bottomLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        bottomLayout.setEnabled(false);
        listView.addFooterView(bottomLayout, null, false);

        if (adapter == null) {
            ArrayList<AppLockNumThemeInfo> numThemeList = com.brinedor.applock.ThemeManager.getInstance().getNumThemes();

            if (numThemeList != null && numThemeList.size() > 0) {


                themeList.addAll(numThemeList);


                // ThemeManager's current number list is made to mirror themeList; applyThemes and
                // the download receiver keep it that way.
                if (ThemeManager.getInstance().getCurrentNumThemes() != null) {
                    ThemeManager.getInstance().getCurrentNumThemes().clear();
                    ThemeManager.getInstance().getCurrentNumThemes().addAll(themeList);
                }
            }

            adapter = new NumThemeAdapter(context, themeList);


            createItemListener();
            adapter.setThemeClickListener(itemClickListener);
        }
        listView.setAdapter(adapter);


        // The list stays hidden until applyThemes gets a non-empty result or the request fails,
        // so local themes alone are shown only then.
        listView.setVisibility(View.GONE);//开始时隐藏

    }

    private void updateNetworkLayout(RelativeLayout layout, boolean visible) {

        if (visible) {
            layout.setVisibility(View.VISIBLE);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
            params.height = DisplayUtils.dip2px(context, 56.0F);
            headerView.setLayoutParams(params);

        } else {
            layout.setVisibility(View.GONE);
            if (networkLayout.getVisibility() == View.GONE) {
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
                params.height = 0;
                headerView.setLayoutParams(params);
            }

        }

    }


    /**
     * 拉取主题
     */
    private void loadThemes() {
        JSONObject cacheJson = dataCache.getJson(com.brinedor.locker.config.AppConstants.cacheAppNumThemeOnlineLibJsonTagOut);

        boolean needLoadThemes = true;

        if (cacheJson != null) {

            Log.v(tag, "GiftNumThemeFramgentget data from Cache");

            // applyThemes returns true only when parsing gives at least one theme, so an unusable
            // cache falls through to the network path.
            needLoadThemes = !applyThemes(cacheJson);

        }

        if (!needLoadThemes) {
            return;
        }

        //检查有无网络

        boolean netWorkIsWorking = TCommUtil.checkNetWorkConnection(context);

        // Offline: the list is not shown, the banner appears with a 56 dp header, and
        // netWorkReceiver waits for Wi-Fi or connectivity changes. This branch registers it again
        // each time it runs.
        if (!netWorkIsWorking) {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            context.registerReceiver(netWorkReceiver, intentFilter);

            updateNetworkLayout(networkLayout, true);

            needFetch = true;


        } else {


            String themeUrl = ThemeListParser.getThemeListUrl();

            AsyncHttpClient client = new AsyncHttpClient();
            // 20000 ms, a 20 second limit on connecting.
            client.setConnectTimeout(20000);
            // By default the loopj client runs these callbacks on the looper of the thread that
            // made the request, here the main thread, so they can touch views.
            client.get(themeUrl, null, new JsonHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                    // A non-200 status, a null body, or a reply that parses to no themes leaves
                    // the list hidden and the cache untouched.
                    if (statusCode == 200 && response != null) {
                        if (applyThemes(response)) {
                            try {
                                // Unregistering throws when the network receiver was never
                                // registered, as when the device was online from the start; the
                                // catch ignores it.
                                context.unregisterReceiver(netWorkReceiver);
                            } catch (Exception e) {
                            }
                            //拉取完数据,就更新本地主题数据

                            //删除旧的Json数据
                            dataCache.remove(com.brinedor.locker.config.AppConstants.cacheAppNumThemeOnlineLibJsonTagOut);
                            //设置10分钟的缓存机制
                            dataCache.putJson(com.brinedor.locker.config.AppConstants.cacheAppNumThemeOnlineLibJsonTagOut, response, 10 * 60);
                        }
                    }

                }

                // Failures show the themes held so far: the banner stays hidden and needFetch is
                // unchanged.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null) {
                        Log.v(tag, "GiftNumThemeFramgentonFailure errorResponse:" + errorResponse.toString());

                    }
                    listView.setVisibility(View.VISIBLE);
                }

                // An error status whose body is empty or not JSON comes here.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    listView.setVisibility(View.VISIBLE);
                }
            });
        }


    }

    /**
     * Parses json with ThemeListParser, which also receives the current themeList. A null or empty
     * result returns false and changes nothing. Otherwise themeList is refilled in place, so it
     * stays the object the adapter was made with; ThemeManager's current list is then copied from
     * it, the adapter is given it, and the list is shown.
     */
    private boolean applyThemes(JSONObject json) {
        //解析json文件
        boolean isUpdate = false;

        ArrayList<AppLockNumThemeInfo> allThemes = ThemeListParser.parseThemeList(themeList, json);

        if (allThemes != null && allThemes.size() > 0) {

            themeList.clear();
            themeList.addAll(allThemes);

            if (ThemeManager.getInstance().getCurrentNumThemes() != null) {

                ThemeManager.getInstance().getCurrentNumThemes().clear();
                ThemeManager.getInstance().getCurrentNumThemes().addAll(themeList);

            }

            if (themeList.size() > 0) {

                adapter.setThemes(themeList);

                listView.setVisibility(View.VISIBLE); //显示

                isUpdate = true;
            }
        }

        return isUpdate;


    }

    protected Class<?> detailsActivity() {
        return GiftThemeDetailsActivity.class;
    }

    private void createItemListener() {

        itemClickListener = new NumThemeAdapter.NumThemeClickListener() {
            @Override
            public void onThemeClick(AppLockNumThemeInfo info, View view) {

                if (info != null) {

                    Intent intent = new
                            Intent(context, detailsActivity());
                    // Unlike the graphic list, no isFromGift extra is sent.
                    intent.putExtra("type", 0);
                    // 封装用户选中密码图形主题的属性

                    intent.putExtra("themeId", info.themeId);

                    getActivity().startActivity(intent);

                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.hold);


                } else {

                    Log.v(tag, "GiftNumThemeFramgent   onclick:info:" + info);
                }


            }
        };

    }

    private void registerReceiver() {
        if (receiver != null) {
            return;
        }
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.usePasswordThemeDone);
        intentFilter.addAction(AppConstants.passwordThemeDownloadDone);

        if (context != null) {
            context.registerReceiver(receiver, intentFilter);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //注销 广播
        try {
            // Both calls share one try, so if the first throws, the second is skipped. The second
            // throws whenever netWorkReceiver was never registered or was already unregistered in
            // onSuccess.
            context.unregisterReceiver(receiver);
            context.unregisterReceiver(netWorkReceiver);

        } catch (Exception e) {

        }
    }

    @Override
    public void onDetach() {
        Log.v(tag, "GiftNumThemeFramgentonDetach");

        super.onDetach();

        //通过反射清空mChildFragmentManager
        try {
            // Sets the support Fragment's private mChildFragmentManager to null after detach; if
            // the field is missing or cannot be set, the error is ignored and the fragment keeps
            // its manager.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException | IllegalAccessException e) {

        } catch (Exception e) {

        }
    }

    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConstants.usePasswordThemeDone)) {
                // Redraws the rows from the current themeList without changing it.
                adapter.notifyDataSetChanged();

            } else if (intent.getAction().equals(AppConstants.passwordThemeDownloadDone)) {
                //当主题下载完毕,更新主题列表

                int downloadThemeId = intent.getIntExtra("downloadThemeId", -1);
                if (downloadThemeId > 0) {
                    //更新某一个id主题列表

                    AppLockNumThemeInfo downloadDoneTheme = ThemeManager.getInstance().getNumTheme(downloadThemeId);

                    // A theme ThemeManager does not know changes nothing.
                    if (downloadDoneTheme == null) {

                        return;
                    }

                    // The first entry with the same themeId is replaced and the adapter refreshed.
                    // With no match themeList is unchanged, yet ThemeManager's current list is
                    // still rebuilt from it below.
                    for (int i = 0; i < themeList.size(); ++i) {

                        AppLockNumThemeInfo theme = themeList.get(i);
                        if (theme.themeId == downloadDoneTheme.themeId) {

                            themeList.set(i, downloadDoneTheme);
                            adapter.setThemes(themeList);

                            break;
                        }
                    }


                    if (ThemeManager.getInstance().getCurrentNumThemes() != null) {

                        ThemeManager.getInstance().getCurrentNumThemes().clear();
                        ThemeManager.getInstance().getCurrentNumThemes().addAll(themeList);


                    }
                }
            }
        }
    }

    /**
     * 网络连接监听
     */
    public class NetWorkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ||
                    intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
                    intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                // Only the connectivity broadcast passes here, since this string is the value of
                // ConnectivityManager.CONNECTIVITY_ACTION; the two Wi-Fi actions reach this method
                // but do nothing.
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {

                    boolean isNetConnected = TCommUtil.checkNetWorkConnection(context);

                    if (isNetConnected) {

                        Log.v(tag, "GiftNumThemeFramgent" + "  有网络连接");


                        //重新下载数据
                        if (needFetch) {

                            // loadThemes checks the cache again before fetching, and the banner is
                            // hidden afterwards.
                            loadThemes();

                            updateNetworkLayout(networkLayout, false);
                        }

                        needFetch = false;


                    } else {

                        Log.e(tag, "GiftNumThemeFramgent" + "  无网络连接");
                    }
                }


            }


        }
    }
}
