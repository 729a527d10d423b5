/*
 * Fragment listing themes, with online themes merged in front of the local ones from ThemeManager.
 * A list header holds a locker on/off switch row and a no-network row. onCreateView finds the
 * views, registers a theme-event receiver and builds the list, then calls loadThemes. loadThemes
 * merges online themes from cached JSON; failing that it fetches them over HTTP, or, when offline,
 * shows the network row and waits for a connectivity broadcast to try again. themeList is shared
 * by the adapter, the merge code and both receivers. The header is 56dp tall while a row is shown
 * and 0 once both rows are gone.
 */
package com.brinedor.locker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.AppPreferences;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.service.LockerService;
import com.brinedor.locker.switchbutton.SwitchButton;
import com.brinedor.locker.theme.ThemeAdapter;
import com.brinedor.locker.theme.ThemeDetailsActivity;
import com.brinedor.locker.theme.ThemeJsonParser;
import com.brinedor.locker.theme.ThemeManager;
import com.brinedor.locker.theme.views.model.ThemeInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class MagThemeFramgent extends Fragment {

    private ViewGroup rootView;
    private final String tag = "MagThemeFramgent";

    /**
     * Set by newInstance, then replaced by getActivity() in each onCreateView; used for
     * registering receivers and sending broadcasts.
     */
    private Context context;
    private ListView themeListView;
    private ThemeAdapter themeAdapter;

    private RelativeLayout switchLayout;
    private SwitchButton switchButton;
    private RelativeLayout networkLayout;

    private LinearLayout headerView;

    /**
     * The adapter holds this same list; online themes are inserted at index 0, ahead of the local
     * ones.
     */
    private ArrayList<ThemeInfo> themeList = new ArrayList<ThemeInfo>();
    /**
     * Starts true so that the first connectivity broadcast that finds a network calls loadThemes;
     * NetWorkReceiver sets it false after that.
     */
    private boolean waitingForNetwork = true;

    private AppPreferences cacheManager;

    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver themeReceiver;
    private boolean switchChecked;

    /**
     * The context stored here is only used until onCreateView replaces it with getActivity().
     */
    public static MagThemeFramgent newInstance(Context context) {
        MagThemeFramgent magThemeFramgent = new MagThemeFramgent();
        magThemeFramgent.context = context;
        return magThemeFramgent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(tag, "MagThemeFramgent" + "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(tag, "MagThemeFramgent" + "onCreateView");
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_instamag_theme,
                container, false);

        themeListView = (ListView) rootView.findViewById(R.id.theme_instamag_list_view);
        switchButton = (SwitchButton) rootView.findViewById(R.id.switch_view);
        switchLayout = (RelativeLayout) rootView.findViewById(R.id.switch_layout);
        networkLayout = (RelativeLayout) rootView.findViewById(R.id.network_layout);

        context = getActivity();
        cacheManager = AppPreferences.getInstance(context);
        // Kept across views, so that onDestroy unregisters the one loadThemes registered.
        if (networkReceiver == null) {
            networkReceiver = new NetWorkReceiver();
        }

        registerChangeReceiver();

        setupListView();

        loadThemes();

        return rootView;
    }

    private void registerChangeReceiver() {
        // Registered once per instance; it reads the view fields, which each onCreateView sets
        // anew, and onDestroy unregisters it.
        if (themeReceiver != null) {
            return;
        }
        themeReceiver = new Receiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(AppConstants.themeUseAction);
        mFilter.addAction(AppConstants.themeDeleteAction);
        mFilter.addAction(AppConstants.themeDownloadSuccessAction);
        // lockerOpenKey serves both as a preference key and as a broadcast action; on that action
        // the receiver reads the preference again.
        mFilter.addAction(AppConstants.lockerOpenKey);

        // With no context the receiver is created but not registered, and later calls see it as
        // non-null and skip registration.
        if ( context != null ) {
            context.registerReceiver(themeReceiver, mFilter);
        }

    }

    private void setupNetworkClick() {
        networkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the general settings screen and hides the network row at once, without
                // waiting for a connection.
                Intent wifiSettingsIntent = new Intent("android.settings.SETTINGS");
                startActivity(wifiSettingsIntent);

                setLayoutVisible(networkLayout, false);
            }
        });
    }


    private void setupSwitch() {
        // Defaults to on when nothing is stored; the switch row is visible only while the stored
        // value is off.
        switchChecked = PrefsHelper.getBoolean(AppConstants.lockerOpenKey, true);
        switchButton.setChecked(switchChecked);

        if (switchChecked) {
            setLayoutVisible(switchLayout, false);
        } else {
            setLayoutVisible(switchLayout, true);
        }

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean(AppConstants.lockerOpenKey, isChecked);

                // Turning on restarts the service (stop, then start) and hides the row; turning
                // off only stops it and leaves the row as it is.
                if (isChecked) {
                    LockerService.stopLocker(context);
                    LockerService.startLocker(context);
                    setLayoutVisible(switchLayout, false);
                } else {
                    LockerService.stopLocker(context);
                }
            }
        });
    }

    /**
     * Uses headerView, so it can only run after setupListView has built it. Example: hiding
     * switchLayout while networkLayout is VISIBLE keeps the header at 56dp; hiding the second row
     * too drops it to 0.
     */
    private void setLayoutVisible(RelativeLayout view, boolean isShow) {
        if (isShow) {                            //设置可见
            view.setVisibility(View.VISIBLE);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
            params.height = DisplayUtils.dip2px(context, 56);
            headerView.setLayoutParams(params);
        } else {                                                    //设置不可见

            view.setVisibility(View.GONE);

            if (switchLayout.getVisibility() == View.GONE && networkLayout.getVisibility() == View.GONE) {

                AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
                params.height = 0;
                headerView.setLayoutParams(params);
            }
        }
    }

    private void loadThemes() {

        boolean hasLoadedCachedThemes = false;
//        判断手机网络是否可用，不可用，不加载

        JSONObject jsonObject = cacheManager.getJson(AppConstants.cacheThemeOnlineLibJsonTag);
        // Cached JSON that adds no themes counts as not loaded, so the method falls through to the
        // connection check and the request.
        if (jsonObject != null) {
            Log.v(tag, "MagThemeFramgent" + "get data from Cache");
            hasLoadedCachedThemes = mergeOnlineThemes(jsonObject);
        }

        if (!hasLoadedCachedThemes) {
            // Offline: registers networkReceiver for wifi and connectivity changes and shows the
            // network row; NetWorkReceiver calls this method again once a connection appears.
            if (!TCommUtil.checkNetWorkConnection(context)) {       // 无网络就不加载
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");//wifi状态变化的Action
                mFilter.addAction("android.net.wifi.STATE_CHANGE");//网络状态变化的Action
                mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

                context.registerReceiver(networkReceiver, mFilter);

                setLayoutVisible(networkLayout, true);
                waitingForNetwork = true;
            } else {

                // Other listeners get a start broadcast now, then a success or failure broadcast
                // from the callbacks below.
                Intent intent = new Intent(AppConstants.themeListStartDownloadAction);
                context.sendBroadcast(intent);

                Log.v(tag, "MagThemeFramgent" + "get data from server");
                String requestUrl = ThemeJsonParser.getRequestUrl();

                AsyncHttpClient themeListAsyncHttpClient = new AsyncHttpClient();
                themeListAsyncHttpClient.setConnectTimeout(20000);
                themeListAsyncHttpClient.get(requestUrl, null, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject object) {
                        // Only a 200 with a body is merged. A merge that adds nothing sends no
                        // broadcast and leaves the cache, the network row and the receiver
                        // untouched.
                        if (statusCode == 200 && object != null) {
                            boolean merged = mergeOnlineThemes(object);

                            if (merged ) {
                                Intent intent = new Intent(AppConstants.themeListDownloadSuccessAction);
                                context.sendBroadcast(intent);

                                setLayoutVisible(networkLayout, false);
                                try {
                                    // networkReceiver is not registered when the device was online
                                    // from the start, so the exception from unregistering is
                                    // swallowed.
                                    context.unregisterReceiver(networkReceiver);
                                }catch(Exception e){
                                }
                                // Removing first and then putting replaces any earlier JSON under
                                // the same tag.
                                cacheManager.remove(AppConstants.cacheThemeOnlineLibJsonTag);
                                cacheManager.putJson(AppConstants.cacheThemeOnlineLibJsonTag, object, 600);     // save json data into cache

                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        if (errorResponse != null) {
                            Log.v(tag, "MagThemeFramgent" + "onFailure errorResponse:"
                                    + errorResponse.toString());
                        }
                        //通知下载失败
                        Intent intent = new Intent(AppConstants.themeListDownloadFailAction);
                        // A failure changes no view and schedules no retry; it only sends the
                        // failure broadcast.
                        context.sendBroadcast(intent);
                    }
                });
            }
        }
    }


    private void setupListView() {

        // onCreateView can run again for this instance with a new list view and switch, so each
        // one gets its own header, footer, listeners and adapter. Local themes are added to
        // themeList only the first time, while there is no adapter yet.
        ArrayList<ThemeInfo> themes = ThemeManager.getInstance().getThemes();
        if (themeAdapter == null && themes != null && themes.size() > 0) {
            themeList.addAll(themes);
        }

        // The header starts at height 0; setLayoutVisible enlarges it when the switch row or
        // network row is shown.
        headerView = new LinearLayout(context);
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 0);
        headerView.setLayoutParams(headerParams);
        headerView.setEnabled(false);
        themeListView.addHeaderView(headerView);

        LinearLayout footerView = new LinearLayout(context);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, TCommUtil.dip2px(context, 10));
        footerView.setLayoutParams(layoutParams);
        footerView.setEnabled(false);
        // A 10dp spacer at the list end that cannot be selected.
        themeListView.addFooterView(footerView, null, false);


        // setupSwitch may call setLayoutVisible, which uses headerView, so it has to follow the
        // header's creation.
        setupSwitch();
        setupNetworkClick();

        // The adapter is given themeList itself; later changes reach it through setThemeList or
        // notifyDataSetChanged.
        themeAdapter = new ThemeAdapter(context, themeList);
        themeAdapter.setOnThemeItemClickListener(createItemClickListener());

        themeListView.setAdapter(themeAdapter);
    }

    /**
     * Parses the JSON against the current themeList and puts whatever it returns at the front;
     * returns true only when at least one theme was added. Needs themeAdapter, which setupListView
     * creates before loadThemes runs.
     */
    private boolean mergeOnlineThemes(JSONObject jsonObject) {
        boolean result = false;
        ArrayList<ThemeInfo> onlineThemes = ThemeJsonParser.parseThemes(themeList, jsonObject);
        if (onlineThemes != null && onlineThemes.size() > 0) {
            themeList.addAll(0, onlineThemes);
            themeAdapter.setThemeList(themeList);
            result = true;
        }

        return result;
    }

    private ThemeAdapter.OnThemeItemClickListener createItemClickListener() {
        return new ThemeAdapter.OnThemeItemClickListener() {
            @Override
            public void onThemeItemClick(ThemeInfo info) {
                // A null item is only logged.
                if (info != null) {
                    Intent intent = new Intent(context, ThemeDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ThemeInfo", info);
                    intent.putExtras(bundle);
                    // fade_in plays for the details screen and hold for this one.
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.hold);
                } else {
                    Log.v(tag, "MagThemeFramgent" + "   onclick:info:" + info);
                }
            }
        };
    }

    @Override
    public void onDetach() {
        Log.v(tag, "MagThemeFramgent" + "onDetach");
        super.onDetach();

        // Sets the support Fragment's private mChildFragmentManager to null by reflection after
        // detach; any failure, including a missing field, is ignored.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws; the exception is swallowed here.
        try {
            context.unregisterReceiver(themeReceiver);
            context.unregisterReceiver(networkReceiver);
        }catch (Exception e) {
        }
    }

    /**
     * manage receiver of downloading theme,applying theme and deleting theme
     *
     */
    public class Receiver extends BroadcastReceiver {

        /**
         * Theme use only redraws the list. A successful download replaces the entry with the same
         * themeId by ThemeManager's current copy. Delete does nothing. lockerOpenKey brings the
         * switch and its row in line with the stored preference.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConstants.themeUseAction)) {
                themeAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals(AppConstants.themeDownloadSuccessAction)) {
                if ( intent.hasExtra(AppConstants.themeIdExtra) ) {
                    int id = intent.getIntExtra(AppConstants.themeIdExtra, -1);
                    // Ids of 0 or less, including the -1 default, are skipped; only the first
                    // entry with a matching themeId is replaced.
                    if ( id > 0 ) {
                        ThemeInfo newTheme = ThemeManager.getInstance().getThemeById(id);
                        if ( newTheme != null ) {
                            for(int index = 0; index<themeList.size(); index++) {
                                ThemeInfo oldTheme = themeList.get(index);
                                int oldId = oldTheme.themeId;
                                if (oldId == newTheme.themeId) {
                                    themeList.set(index, newTheme);
                                    themeAdapter.setThemeList(themeList);
                                    break;
                                }
                            }
                        }
                    }
                }

            } else if (intent.getAction().equals(AppConstants.themeDeleteAction)) {
            } else if (intent.getAction().equals(AppConstants.lockerOpenKey)) {
                // Reads the same preference with the same default of on as setupSwitch, so both
                // paths show the row under the same rule.
                switchChecked = PrefsHelper.getBoolean(AppConstants.lockerOpenKey, true);
                if (switchChecked) {
                    setLayoutVisible(switchLayout, false);
                    switchButton.setChecked(switchChecked);
                } else {
                    setLayoutVisible(switchLayout, true);
                    switchButton.setChecked(switchChecked);
                }
            }
        }
    }

    /**
     * manage receiver of the change of network's connection
     *
     */
    public class NetWorkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The two wifi actions pass this check but do nothing; only CONNECTIVITY_ACTION goes
            // on to test the network.
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    || intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    || intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    if (TCommUtil.checkNetWorkConnection(context)) {
                        Log.v(tag, "MagThemeFramgent" + "  有网络连接");
                        // loadThemes runs only on the first connected broadcast; the flag then
                        // stays false, so later broadcasts only log.
                        if (waitingForNetwork) {
                            loadThemes();
                        }
                        waitingForNetwork = false;

                    } else {
                        Log.e(tag, "MagThemeFramgent" + "  无网络连接");
                    }
                }

            }
        }
    }
}
