/*
 * Shows the graphic password themes held by ThemeManager in a list and opens a details screen when
 * one is tapped. onCreateView takes the host activity as context, registers a broadcast receiver,
 * wires a network banner that opens system Settings, then builds the list. The adapter and
 * themeList are made once and outlive each recreated view, while the header and footer are new for
 * each view. The header's height follows the banner: 56 dp while it is shown, zero once it is
 * hidden. onDestroy unregisters the receiver and onDetach clears the child fragment manager by
 * reflection.
 */
package com.brinedor.applock.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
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
import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 密码主题图形主题
 *
 */
public class GiftCustomBtnThemeFramgent extends Fragment {
    private final String tag = "GiftCustomBtnThemeFramgent";

    /**
     * Set by newInstance, then replaced by the host activity in onCreateView before the receiver
     * is registered, so registering and unregistering use the same context.
     */
    private Context context;

    private ListView listView;

    private LinearLayout headerView;

    private ViewGroup rootView;

    private CustomThemeAdapter adapter;

    /**
     * One list for the fragment's whole life: filled once from ThemeManager and passed to the
     * adapter that is made with it.
     */
    private ArrayList<AppLockCustomThemeInfo> themeList;

    private CustomThemeAdapter.ThemeClickListener itemClickListener;

    private RelativeLayout networkLayout;

    private BroadcastReceiver receiver;

    public GiftCustomBtnThemeFramgent() {
        themeList = new ArrayList<>();
    }

    /**
     * The given context is only used until onCreateView; a fragment the system recreates through
     * the no-argument constructor has none until then.
     */
    public static GiftCustomBtnThemeFramgent newInstance(Context context) {
        GiftCustomBtnThemeFramgent fragment = new GiftCustomBtnThemeFramgent();
        fragment.context = context;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_app_lock_custom_theme, container, false);

        listView = (ListView) rootView.findViewById(R.id.theme_simple_list_view);

        networkLayout = (RelativeLayout) rootView.findViewById(R.id.network_layout);

        context = getActivity();

        registerReceiver();

        setupNetworkClick();

        setupList();


        return rootView;

    }

    private void setupNetworkClick() {
        //设置网络图标点击事件

        networkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);

                // The banner is hidden and the header shrunk at once, without checking whether a
                // network came back.
                updateNetworkLayout(networkLayout, false);


            }
        });


    }

    /**
     * The casts below hold because setupList gave headerView AbsListView.LayoutParams, and
     * setupList must have run or headerView is null. Hiding zeroes the header only when
     * networkLayout is gone, which the line before makes true whenever layout is networkLayout, as
     * in every call here.
     */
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

    protected Class<?> detailsActivity() {
        return GiftThemeDetailsActivity.class;
    }

    private void createItemListener() {

        itemClickListener = new CustomThemeAdapter.ThemeClickListener() {
            @Override
            public void onThemeClick(AppLockCustomThemeInfo info, View view) {

                // A null theme does nothing.
                if (info != null) {


                    Intent intent = new
                            Intent(context, detailsActivity());
                    // This list sends type 2, and isFromGift unless it opens the app-lock details; the
                    // number list sends type 0.
                    intent.putExtra("type", 2);
                    // 封装用户选中密码图形主题的属性

                    intent.putExtra("themeId", info.themeId);
                    intent.putExtra("isFromGift", detailsActivity() == GiftThemeDetailsActivity.class);


                    // Calling overridePendingTransition right after startActivity applies the
                    // fade_in and hold animations to this launch.
                    getActivity().startActivity(intent);

                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.hold);


                }
            }
        };

    }

    /**
     * 初始化主题列表
     */
    private void setupList() {
        // Each new list view gets its own header and footer and the fragment's one adapter; the
        // adapter is made, and seeded from ThemeManager, only with the first view.
        if (context == null) {
            context = getActivity();
        }

        //添加顶部和底部
        headerView = new LinearLayout(context);
        // The header starts at zero height, so it takes no space until the banner is shown.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
        headerView.setLayoutParams(params);
        headerView.setEnabled(false);
        listView.addHeaderView(headerView);


        LinearLayout bottomLayout = new LinearLayout(context);
        int height = TCommUtil.dip2px(context, 10.0F);
        bottomLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        bottomLayout.setEnabled(false);
        // The footer adds a 10 dp gap below the last row and is passed as not selectable.
        listView.addFooterView(bottomLayout, null, false);


        if (adapter == null) {
            //组装数据
            ArrayList<AppLockCustomThemeInfo> customThemeArray = ThemeManager.getInstance().getCustomThemes();


            // A null or empty result leaves themeList empty; the adapter is still made over it.
            if (customThemeArray != null && customThemeArray.size() > 0) {

                themeList.addAll(customThemeArray);
            }
            adapter = new CustomThemeAdapter(context, themeList);

            // The listener is built and set only together with the adapter, so every later view
            // shares it.
            createItemListener();

            adapter.setItemListener(itemClickListener);
        }
        listView.setAdapter(adapter);

    }

    /**
     * Registered once, with the first view, and only with a non-null context. onDestroy
     * unregisters it and ignores the exception raised if it never was.
     */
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

        try {
            context.unregisterReceiver(receiver);


        } catch (Exception e) {

        }
    }

    @Override
    public void onDetach() {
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
            // usePasswordThemeDone only redraws the rows from the current themeList;
            // passwordThemeDownloadDone is accepted but changes nothing here.
            if (intent.getAction().equals(AppConstants.usePasswordThemeDone)) {
                adapter.notifyDataSetChanged();

            } else if (intent.getAction().equals(AppConstants.passwordThemeDownloadDone)) {

            }
        }
    }
}
