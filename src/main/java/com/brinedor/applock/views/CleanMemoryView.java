/*
 * Lists running apps as an icon grid, kills their background processes when the clean button is
 * pressed, animates the grid away, reports the memory freed and then shows an ad card. The
 * constructor's startScan thread fills pkgList and iconList and then posts back to the main looper
 * to attach the adapter and enable the button. A clean click starts killProcesses on its own
 * thread and begins a handler chain: message 1 hides the list, message 2 shows the result and
 * slides the header up, and message 3 attaches the ad layout. EventBus ad-load events set flags
 * that showAdView reads to choose what fills homeWallView.
 */
package com.brinedor.applock.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.crashlytics.android.Crashlytics;
import com.duapps.ad.e;
import com.facebook.ads.NativeAd;
import com.brinedor.adbuttonlib.THomewallView;
import com.brinedor.applock.a.RunningProcessScanner;
import com.brinedor.applock.activity.TWebRedirectViewActivity;
import com.brinedor.applock.ad.CleanMemoryAdManager;
import com.brinedor.applock.model.AndroidAppProcess;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.Utils.DisplayUtils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleanMemoryView extends FrameLayout{

    private GridView appsGrid;
    private TextView appsCountText;
    private TextView releaseSizeText;
    private TextView processCountText;
    /**
     * Written by the scan thread and read on the main thread and by killProcesses; startScan keeps
     * the clean button unclickable until this list is filled.
     */
    private ArrayList<String> pkgList;
    /**
     * Kept aligned with pkgList: loadIcons adds exactly one drawable per package, in the same
     * order, so index i of both lists refers to the same app.
     */
    private ArrayList<Drawable> iconList;
    private Button cleanButton;
    private RelativeLayout loadingLayout;
    RunningAppsAdapter adapter;
    private RelativeLayout topLayout;
    private LinearLayout appsCountLayout;
    private LinearLayout processCountLayout;
    private RelativeLayout rocketLayout;
    private RelativeLayout rootLayout;
    private ImageView backButton;
    private ImageView bottomButton;
    private View adView;
    THomewallView homeWallView;
    private FBWallAdView fbWallAdView;
    private BDWallAdView bdWallAdView;
    private e bdAd;
    private NativeAd nativeAd;
    /**
     * The loaded flags record which ads are ready; the shown flags record what showAdView actually
     * put on screen, so repeated events do not re-add the same ad and onDetachedFromWindow can log
     * which kind was displayed.
     */
    private boolean fbAdLoaded = false;
    private boolean bdAdLoaded = false;
    /**
     * Sampled once in initViews; when false, showAdView hides the wall every time it runs, for the
     * life of this view.
     */
    private boolean networkConnected;
    private boolean homeAdReturned = false;
    private boolean serverAdShown = false;
    private boolean bdAdShown = false;
    private boolean fbAdShown = false;
    /**
     * Set only after showAdView passes its network check; after that, ad events that arrive late
     * call showAdView again so the new ad replaces what is on screen.
     */
    private boolean adLayoutShown = false;
    /**
     * Available memory when the scan started; showReleaseResult subtracts it from a fresh reading
     * and divides by 1024 twice to show MB.
     */
    private long initialMemory = 0;
    private static boolean isLollipop;

    static {
        // Chooses the process source in getPkgList: RunningProcessScanner on API 21 and above,
        // ActivityManager.getRunningAppProcesses below that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            isLollipop = true;
        else
            isLollipop = false;
    }



    /**
     * Both constructors run the full setup, so creating the view also starts a scan thread and ad
     * requests.
     */
    public CleanMemoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public CleanMemoryView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The order matters: the view lookups must finish before setListeners and startScan use them,
     * and initAdViews must create homeWallView before any ad event can reach showAdView.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_clean_memory, this, true);
        cleanButton = (Button) findViewById(R.id.btn_savePower);
        appsGrid = (GridView) findViewById(R.id.gv_runningApps);
        appsCountText = (TextView) findViewById(R.id.tv_appsCount);
        releaseSizeText = (TextView) findViewById(R.id.tv_real_release_size);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        processCountLayout = (LinearLayout) findViewById(R.id.ll_process_count);
        rocketLayout = (RelativeLayout) findViewById(R.id.rl_release_complete_rocket);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        appsCountLayout = (LinearLayout) findViewById(R.id.ll_appsCount);
        rootLayout = (RelativeLayout) findViewById(R.id.rlRoot);
        backButton = (ImageView) findViewById(R.id.iv_back);
        processCountText = (TextView) findViewById(R.id.rnt_process_count_text);
        bottomButton = (ImageView) findViewById(R.id.iv_bottomBtn);

        // Exceptions are swallowed, so if EventBus registration fails no ad events arrive, and the
        // view shows only the fallback or nothing.
        try {
            Fabric.with(getContext(), new Crashlytics());
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }catch (Exception e){
        }

        networkConnected = TCommUtil.checkNetWorkConnection(getContext());
        fbWallAdView = new FBWallAdView(getContext());
        bdWallAdView = new BDWallAdView(getContext());
        initAdViews();
        setListeners();
        startScan();
        // Ads are requested last, after both wall views and homeWallView exist, so any load event
        // finds them ready to bind.
        CleanMemoryAdManager.getInstance().initAds(getContext());
    }

    /**
     * Delivered on the main thread. The FB event always binds and can replace a BD or server ad
     * already shown. The BD event binds only while no FB ad has loaded, giving FB priority. The
     * type 5 home event only sets a flag that the next showAdView reads. Example: BD loads after
     * the layout appears and is shown; when FB then loads, adLayoutShown is true and fbAdShown is
     * false, so showAdView swaps in FB and logs Facebook_replaceBD.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus messageEventBus) {
        if ( !TextUtils.isEmpty(messageEventBus.receiveName) && messageEventBus.receiveName.equalsIgnoreCase("CleanMemoryView_FB") && messageEventBus.type == MessageEventBus.eventOK){
            fbAdLoaded = true;
            if (fbWallAdView != null) {
                nativeAd = CleanMemoryAdManager.getInstance().getFbAd();
                fbWallAdView.bindAd(nativeAd);
                if (adLayoutShown && !fbAdShown) {
                    showAdView();
                }
            }

        }else if ( !TextUtils.isEmpty(messageEventBus.receiveName) && messageEventBus.receiveName.equalsIgnoreCase("CleanMemoryViewAd_BD") && messageEventBus.type == MessageEventBus.eventOK) {
            bdAdLoaded = true;
            if (bdWallAdView != null && !fbAdLoaded) {
                bdAd = CleanMemoryAdManager.getInstance().getBdAd();
                bdWallAdView.bindAd(bdAd);
                if (adLayoutShown && !fbAdShown && !bdAdShown) {
                    showAdView();
                }
            }

        }else if ( !TextUtils.isEmpty(messageEventBus.receiveName) && messageEventBus.receiveName.equalsIgnoreCase("CleanMemoryViewAd_Home") && messageEventBus.type == 5) {
            homeAdReturned = true;
        }
    }


    /**
     * Clears homeWallView and refills it in priority order: FB, then BD, then the server ad if its
     * event has arrived. With nothing ready the wall is hidden. Without network it returns before
     * setting adLayoutShown, so later events never call it again.
     */
    private void showAdView(){
        if (!networkConnected) {
            homeWallView.setVisibility(View.GONE);
            return;
        }
        adLayoutShown = true;
        LinearLayout.LayoutParams adLayoutP = (LinearLayout.LayoutParams) homeWallView.getLayoutParams();
        homeWallView.removeAllViews();
        homeWallView.clearAdViews();
        homeWallView.setVisibility(View.VISIBLE);
        // No network ad is loaded: the wall gets a fixed 300 by 210 dp box for the server ad, and
        // it stays hidden until homeAdReturned is true.
        if (!fbAdLoaded && !bdAdLoaded){
            adLayoutP.height = DisplayUtils.dip2px(getContext(), 210.0F);
            adLayoutP.width = DisplayUtils.dip2px(getContext(), 300.0F);
            homeWallView.setLayoutParams(adLayoutP);
            if (homeAdReturned){
                serverAdShown = true;
                homeWallView.onAdInReterund(true);
            }
            else {
                homeWallView.setVisibility(View.GONE);
            }
        }
        else {
            // For a loaded network ad the wall drops its own background and click handling and
            // wraps the ad view at full width; clicks are left to the view registered with the ad.
            homeWallView.setBackgroundDrawable(null);
            homeWallView.setClickable(false);
            adLayoutP.width = LinearLayout.LayoutParams.MATCH_PARENT;
            adLayoutP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            homeWallView.setLayoutParams(adLayoutP);

            if (fbAdLoaded){
                fbAdShown = true;
                homeWallView.addAdView(fbWallAdView);
                fbWallAdView.registerAdView(nativeAd);
                try {
                    HashMap<String, String> attributes = new HashMap<>();
                    // The log type records whether FB replaced a BD ad that was already on screen.
                    if (bdAdShown){
                        attributes.put("type", "Facebook_replaceBD");
                    }
                    else {
                        attributes.put("type", "Facebook");
                    }
                    EventLogger.logEventWithAttributes("ShowCleanMemoryView_New_展示广告",attributes);

                } catch (Throwable e) {
                }
            }else if (bdAdLoaded){
                bdAdShown = true;
                homeWallView.addAdView(bdWallAdView);
                bdWallAdView.registerView(bdAd);
                try {
                    HashMap<String, String> attributes = new HashMap<>();
                    attributes.put("type", "Baidu");
                    EventLogger.logEventWithAttributes("ShowCleanMemoryView_New_展示广告",attributes);

                } catch (Throwable e) {
                }

            }
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button does nothing locally; it posts a type 9 message named
                // CleanMemoryView and leaves the reaction to subscribers.
                MessageEventBus message = new MessageEventBus();
                message.receiveName = "CleanMemoryView";
                message.type = 9;
                org.greenrobot.eventbus.EventBus.getDefault().post(message);
            }
        });


        cleanButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    EventLogger.logEvent("ShowCleanMemoryView_New_Click");
                }catch (Throwable e){
                }
                // Killing runs off the main thread, and the animation and handler chain do not
                // wait for it to finish.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        killProcesses();
                    }
                });
                t.start();

                // Disabling the button stops a second click from starting another kill thread and
                // handler chain.
                cleanButton.setBackgroundResource(R.drawable.release_complete_bg);
                cleanButton.setClickable(false);

                animateGridItems();

                Message msg = Message.obtain();
                msg.what = 1;
                // The delay grows with the column count: with 4 columns, message 1 fires after 250
                // × 3 = 750 ms.
                handler.sendMessageDelayed(msg, 250L * (appsGrid.getNumColumns() - 1));
            }
        });

    }

    /**
     * A HashSet removes duplicates, so the result has no fixed order. Below API 21, process names
     * such as pkg:remote are cut at the colon, so each app appears only once.
     */
    private ArrayList<String> getPkgList() {

        HashSet<String> pgkSet = new HashSet<String>();
        ArrayList<String> pkgList = new ArrayList<String>();

        ActivityManager mActivityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (isLollipop) {
            for (AndroidAppProcess info : RunningProcessScanner.listProcesses()) {
                String pkg = info.getPackageName();
                pgkSet.add(pkg);
            }
        } else {
            for (ActivityManager.RunningAppProcessInfo info : mActivityManager.getRunningAppProcesses()) {
                String pkg = info.processName;
                pgkSet.add(pkg.split(":")[0]);
            }
        }



        for (String pkg : pgkSet) {
            // The filter matches by substring, not by equality, so any package whose name contains
            // this app's own package or one of the listed names is left out.
            if (!pkg.contains(DisplayUtils.getAppPackageName(getContext())) && !pkg.contains("cm.security.smart.applock") &&!pkg.contains("com.brinedor.applock") &&!pkg.contains("com.solo.cm.go.locker")&&!pkg.contains("com.brinedor.locker") && !pkg.contains("cm.du.go.battery.saver") && !pkg.contains("cm.security.booster.applock")) {
                pkgList.add(pkg);
            }
        }

        return pkgList;
    }

    /**
     * A package with no installed app gets the launcher icon, so the list keeps one entry per
     * package and stays aligned with pkgList.
     */
    private ArrayList<Drawable> loadIcons(ArrayList<String> pkgList) {

        ArrayList<Drawable> iconList = new ArrayList<Drawable>();

        for (String pkg : pkgList) {

            try {
                Drawable icon = getContext().getPackageManager().getApplicationIcon(pkg);
                iconList.add(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                iconList.add(getContext().getResources().getDrawable(R.drawable.ic_launcher));
            }
        }

        return iconList;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering and logging share one try, so a failure while unregistering also skips the
        // log. The log fires only when neither network ad was shown, and its type is Server or
        // Local.
        try {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
            if (!fbAdShown && !bdAdShown){
                HashMap<String, String> attributes = new HashMap<>();
                if (serverAdShown){
                    attributes.put("type", "Server");
                }
                else {
                    attributes.put("type", "Local");
                }
                EventLogger.logEventWithAttributes("ShowCleanMemoryView_New_展示广告",attributes);

            }
        } catch (Throwable e) {
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the view; messages 1 to 3 run the result sequence in order.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    hideMainViews();
                    Message resultMsg = Message.obtain();
                    resultMsg.what = 2;
                    // Leaves 1200 ms between hiding the list and showing the result.
                    handler.sendMessageDelayed(resultMsg, 1200);
                    break;
                case 2:
                    showReleaseResult();
                    break;
                case 3:

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.topMargin = DisplayUtils.dip2px(getContext(), 100.0F);

                    // A view that already has a parent cannot be added again, so adView is
                    // detached first in case message 3 is handled more than once.
                    if (adView.getParent() != null) {
                        rootLayout.removeView(adView);
                    }

                    processCountLayout.setVisibility(View.GONE);
                    rocketLayout.setVisibility(View.VISIBLE);
                    // The wall is filled before the ad layout is added, 100 dp below the top and
                    // centred horizontally.
                    showAdView();
                    rootLayout.addView(adView, params);
                    break;
                default:
                    break;
            }
        }
    };

    private void hideMainViews() {
        appsCountLayout.setVisibility(View.GONE);
        appsGrid.setVisibility(View.GONE);
        appsCountText.setVisibility(View.GONE);
        cleanButton.setVisibility(GONE);
        bottomButton.setVisibility(GONE);
    }

    /**
     * Runs on the worker thread started by the clean click. It asks the system to kill each
     * package's background processes, which requires the KILL_BACKGROUND_PROCESSES permission, and
     * does nothing when the list is null or empty.
     */
    private void killProcesses() {
        ActivityManager mActivityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (pkgList != null && pkgList.size() > 0) {
            for (String pkg : pkgList) {
                mActivityManager.killBackgroundProcesses(pkg);
            }
        }
    }

    private void startScan() {
        long availMemory = DisplayUtils.getAvailMemory(getContext());
        long totalMemory = DisplayUtils.getTotalMemory(getContext());
        // Percent of memory in use, using integer division: with a total of 4000 and 1000
        // available, 100 × 3000 / 4000 = 75.
        long percent = (int)(100 * (totalMemory - availMemory) / totalMemory);
        processCountText.setText(String.valueOf(percent));
        initialMemory = availMemory;

        loadingLayout.setVisibility(View.VISIBLE);
        appsCountLayout.setVisibility(View.INVISIBLE);
        appsGrid.setVisibility(View.GONE);
        cleanButton.setBackgroundResource(R.drawable.release_complete_bg);
        cleanButton.setClickable(false);
        // The package and icon lookups run off the main thread, and only the UI update is posted
        // to the main looper. The adapter is set only when there is at least one icon, but the
        // count, the grid and an enabled button are still shown when the list is empty. If the
        // posted block throws, the loading view stays visible and the button stays disabled.
        Thread loadAndScanThread = new Thread() {
            @Override
            public void run() {
                pkgList = getPkgList();
                iconList = loadIcons(pkgList);
                Handler mHandler = new Handler(getContext().getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (null != iconList && iconList.size() > 0) {
                                adapter = new RunningAppsAdapter();
                                appsGrid.setAdapter(adapter);
                            }

                            loadingLayout.setVisibility(View.GONE);
                            appsCountText.setText(String.valueOf(pkgList.size()));
                            appsCountLayout.setVisibility(View.VISIBLE);
                            appsGrid.setVisibility(View.VISIBLE);
                            cleanButton.setBackgroundResource(R.drawable.add_button);
                            cleanButton.setClickable(true);

                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        loadAndScanThread.start();
    }

    /**
     * Each cell shows only the icon at its position: getItem returns null and every id is 0.
     */
    class RunningAppsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return iconList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycles cells through the ViewHolder stored in the tag, and sets the icon as the
         * background, using the launcher icon when the entry is null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.item_battery_apps, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_runningApps);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (iconList.get(position) != null) {
                holder.icon.setBackgroundDrawable(iconList.get(position));
            } else {
                holder.icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_launcher));
            }

            return convertView;
        }

    }

    private static class ViewHolder {
        ImageView icon;
    }

    private void animateItem(View view, int pos) {
        // Each item slides left by three times its own width while fading out over 500 ms.
        float transOffset = -view.getWidth() * 3;

        int columnCount = appsGrid.getNumColumns();
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(view, "translationX", 0, transOffset).setDuration(500);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(500);

        // Only the slide is staggered, by 250 ms per row from the second row to the fifth. With 4
        // columns, position 9 is in the third row and starts after 500 ms. Rows from the sixth on
        // get no delay, and the fade is never delayed.
        if (pos >= columnCount) {

            if (pos < columnCount * 2) {
                transAnim.setStartDelay(250);
            } else if (pos < columnCount * 3) {
                transAnim.setStartDelay(500);
            } else if (pos < columnCount * 4) {
                transAnim.setStartDelay(750);
            } else if (pos < columnCount * 5) {
                transAnim.setStartDelay(1000);
            }
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(transAnim, alphaAnim);
        set.start();
    }

    private void animateGridItems() {

        // Walks only the grid's current child views, so pos is the child index, which equals the
        // adapter position only when the grid is scrolled to the top.
        for (int i = 0; i <= appsGrid.getChildCount() - 1; i++) {
            View view = appsGrid.getChildAt(i);
            animateItem(view, i);
        }
    }

    private void showReleaseResult() {
        // The header slides up by its height minus 110 dp, which leaves a 110 dp strip visible.
        int dis = topLayout.getHeight() - DisplayUtils.dip2px(getContext(), 110.0F);

        long nowMemory = DisplayUtils.getAvailMemory(getContext());
        // If available memory rose by 52,428,800 bytes, this gives 50. A zero or negative result
        // is shown as 10MB.
        long releaseMemory = (nowMemory - initialMemory) / 1024 / 1024;

        StringBuffer result = new StringBuffer();



        result.append(String.valueOf(releaseMemory <= 0 ? 10 : releaseMemory)).append("MB");
        releaseSizeText.setText(result);

        ObjectAnimator translationUpAnim = ObjectAnimator.ofFloat(topLayout, "translationY", 0f, -dis).setDuration(800);

        translationUpAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // When the slide finishes, message 3 brings in the ad layout.
            @Override
            public void onAnimationEnd(Animator animation) {
                Message msg = Message.obtain();
                msg.what = 3;
                handler.sendMessage(msg);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(translationUpAnim);
        set.start();
    }

    private void initAdViews(){
        // Inflated without a parent; it is added to rootLayout only when message 3 runs.
        adView = View.inflate(getContext(), R.layout.view_clean_ad, null);
        homeWallView = (THomewallView) adView.findViewById(R.id.thome_wall_view);
        homeWallView.setAdPosition(1);

        TextView junkToRecommendStore = (TextView) adView.findViewById(R.id.tv_junk_to_recommend_store);
        junkToRecommendStore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the companion package if it is installed. Otherwise, if the store package
                // com.android.vending is present, it opens the redirect activity in a fresh task.
                // If neither is installed, the click does nothing.
                if (DisplayUtils.isAppInstalled(getContext(),"cm.du.go.battery.saver")){
                    DisplayUtils.launchApp(getContext(), "cm.du.go.battery.saver");
                }
                else if (DisplayUtils.isAppInstalled(getContext(),"com.android.vending")) {
                    Intent intent = new Intent(getContext(), TWebRedirectViewActivity.class);
                    intent.putExtra("webUriString","https://ad.apps.fm/DMOF1mfa5B8lV-spbrowdaxsiyXYDKqCWbGo6dDpMMmi2YeLOaRg3pGQAih3Bj_Il08-3XAOwFHtjOTdK_IZJrFyhDw879odR8r7Fm8PFs8");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    try {
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        TextView checkDownload = (TextView) adView.findViewById(R.id.tv_re_supper_clean_down);
        checkDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the redirect activity whether or not any package is installed, and
                // swallows any error from starting it.
                Intent intent = new Intent(getContext(), TWebRedirectViewActivity.class);
                intent.putExtra("webUriString", "https://ad.apps.fm/rfau001kUonmXCF-DNO5d7o7QfypaP0Jq7Agnq0HDYnD8QvtBCzBKTDQLwzxrtdxb2tP1Zmfn6DaRMnZRbm36uSEfGSrY25VZXUksPUg-LgdtWdVDAuYDRSU5xVKeUgq");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch (Throwable e) {
                }

            }
        });
    }
}
