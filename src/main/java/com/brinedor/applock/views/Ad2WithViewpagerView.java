/*
 * Shows up to two native ads in a swipeable pager, and the ad tagged wallfbviewtag always takes
 * the first page. init registers on the EventBus and loadAds starts loading. The first OK event of
 * each source ("LockViewAd_FB" or "LockViewAd_BDU") passes the fetched ad through bindAd and then
 * addAdContainer, which wraps it in containerA or containerB and rebuilds the pager in setupPager.
 * onPageSelected and showCurrentPage register the ad on the page being shown. On detach the shown
 * ad mix is logged, bus and ad registrations are dropped, and all page and view references are
 * cleared.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cm.security.smart.applock.R;

import com.duapps.ad.e;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.ad.LockAdManager;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Ad2WithViewpagerView extends FrameLayout {

    /**
     * Replaced by a new instance on every setupPager call, and null until the first ad is bound.
     */
    ViewPager viewPager;

    /**
     * Created lazily in bindAd, reused for later binds, and set to null on detach.
     */
    public WallAdView fbAdView;
    public WallBaiduAdView baiduAdView;

    /**
     * Kept so that registerAdView and onDetachedFromWindow can register and release the ad's views
     * later.
     */
    NativeAd fbNativeAd;
    e baiduNativeAd;

    /**
     * These give the pager's page order. setupPager derives them from the containers, and the
     * adapter and page listener read them live.
     */
    FrameLayout firstPage = null;
    FrameLayout secondPage = null;

    /**
     * containerA wraps whichever ad came first and is tagged with its source. containerB exists
     * only when a wallfbviewtag ad arrives after the other one.
     */
    FrameLayout containerA = null;
    FrameLayout containerB = null;

    /**
     * Each flag is set once per source, so a repeated OK event neither binds nor announces the
     * same ad twice. Nothing resets them.
     */
    boolean fbLoaded = false;
    boolean baiduLoaded = false;

    public Ad2WithViewpagerView(Context context) {
        super(context);
        init();
    }

    public Ad2WithViewpagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout into this view and registers for bus events. If registration fails the
     * error is swallowed, onMessageEvent is never called and no ad is ever bound.
     */
    public void init() {

        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_wall_2_ad, this, true);

        try {
            EventBus.getDefault().register(this);
        } catch (Throwable e) {
        }
    }

    public void loadAds() {

        // Only starts loading. The results come back through onMessageEvent.
        LockAdManager.getInstance().loadAds(AppLockService.instance);
    }

    /**
     * Runs on the main thread because it adds views. For each source, the first OK event pulls the
     * ready ad from LockAdManager, shows it, posts an OK event named "Ad2WithViewpagerView" for
     * other listeners, and registers the page that is now current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus event) {
        if (!TextUtils.isEmpty(event.receiveName)
                && event.receiveName.equalsIgnoreCase("LockViewAd_FB")) {

            if (event.type == MessageEventBus.eventOK && !fbLoaded) {

                fbLoaded = true;
                fbNativeAd = LockAdManager.getInstance().getLockViewNativeAd();
                bindAd(fbNativeAd, "wallfbviewtag");

                MessageEventBus eventBus = new MessageEventBus();
                eventBus.receiveName = "Ad2WithViewpagerView";
                eventBus.type = MessageEventBus.eventOK;
                EventBus.getDefault().post(eventBus);

                // ViewPager does not call onPageSelected for the page it starts on, so without
                // this call the first page would never be registered.
                showCurrentPage();
            }

        }

        if (!TextUtils.isEmpty(event.receiveName)
                && event.receiveName.equalsIgnoreCase("LockViewAd_BDU")) {

            if (event.type == MessageEventBus.eventOK && !baiduLoaded) {

                baiduLoaded = true;
                baiduNativeAd = LockAdManager.getInstance().getBaiduAd();
                bindAd(baiduNativeAd, "wallduviewtag");

                MessageEventBus eventBus = new MessageEventBus();
                eventBus.receiveName = "Ad2WithViewpagerView";
                eventBus.type = MessageEventBus.eventOK;
                EventBus.getDefault().post(eventBus);

                showCurrentPage();
            }

        }
    }

    /**
     * Puts the ad into a reused view of the matching type and hands it to addAdContainer. Objects
     * of any other type are ignored, and every exception is printed and dropped.
     */
    private void bindAd(Object object, String tag) {
        try {

            // only the first ad, or a Facebook ad that is not shown yet, gets a page
            if (containerA != null
                    && (((String) containerA.getTag()).equalsIgnoreCase("wallfbviewtag")
                    || !tag.equalsIgnoreCase("wallfbviewtag")
                    || containerB != null
                    && ((String) containerB.getTag()).equalsIgnoreCase("wallfbviewtag"))) {
                return;
            }

            if (object instanceof NativeAd) {
                if (fbAdView == null) {
                    fbAdView = new WallAdView(getContext());
                }

                fbAdView.bindNativeAd((NativeAd) object);
                // A view can have only one parent, so it is detached before going into a new
                // container; addView would throw otherwise.
                if (fbAdView.getParent() != null) {
                    ((ViewGroup) fbAdView.getParent()).removeView(fbAdView);
                }
                fbAdView.setTag("wallfbviewtag");

                addAdContainer(fbAdView, tag);

            } else if (object instanceof e) {
                if (baiduAdView == null) {
                    baiduAdView = new WallBaiduAdView(getContext());
                }

                baiduAdView.bindAd((e) (object));
                if (baiduAdView.getParent() != null) {
                    ((ViewGroup) baiduAdView.getParent()).removeView(baiduAdView);
                }
                baiduAdView.setTag("wallduviewtag");

                addAdContainer(baiduAdView, tag);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * containerA holds whichever ad arrives first, tagged with its source. containerB is created
     * only for a Facebook ad that arrives after a non-Facebook one. Any
     * other ad is not placed, but the pager is still rebuilt.
     */
    private void addAdContainer(View ad, String tag) {

        try {

            // The first ad always lands in containerA, whatever its source.
            if (containerA == null) {
                containerA = new FrameLayout(getContext());
                containerA.setTag(tag);
                containerA.addView(ad);

                if (tag.equalsIgnoreCase("wallfbviewtag")) {
                    containerB = null;
                }
            } else {
                if (containerA != null) {
                    if (tag.equalsIgnoreCase("wallfbviewtag")) {
                        // For example, wallduviewtag first and then wallfbviewtag gives two
                        // containers. wallfbviewtag first gives one container, because bindAd
                        // returns early for the later ad.
                        if (containerA.getTag() instanceof String
                                && !((String) containerA.getTag())
                                .equalsIgnoreCase("wallfbviewtag")) {

                            containerB = new FrameLayout(getContext());
                            containerB.setTag(tag);
                            containerB.addView(ad);
                        }
                    }
                }
            }

            // Runs even when nothing new was placed, so the pager is always rebuilt from the
            // current containers.
            setupPager();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setupPager() {

        try {

            // A new pager and adapter are built for every added container, so the old pager is
            // removed to keep only one as a child, and lets go of its pages for the new one.
            if (viewPager != null && viewPager.getParent() != null) {
                ((ViewGroup) viewPager.getParent()).removeView(viewPager);
                viewPager.removeAllViews();
                viewPager = null;
            }

            // With containerA tagged wallduviewtag and containerB tagged wallfbviewtag, firstPage
            // is containerB and secondPage is containerA. With only containerA, firstPage is
            // containerA and secondPage is null.
            firstPage = containerA;

            if (containerB != null && containerB.getTag() instanceof String
                    && ((String) containerB.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                firstPage = containerB;
                secondPage = containerA;
            } else {
                secondPage = containerB;
            }

            viewPager = createPager(getContext());
            PagerAdapter pagerAdapter = getNewPagerAdapter();
            viewPager.setAdapter(pagerAdapter);

            // The pager is inset by 40dp on each side. setClipChildren(false) below stops this
            // frame from clipping the pager to its own bounds.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.rightMargin = DisplayUtils.dip2px(getContext(), 40);
            params.leftMargin = DisplayUtils.dip2px(getContext(), 40);
            viewPager.setLayoutParams(params);

            viewPager.setPageMargin(DisplayUtils.dip2px(getContext(), 2f));

            setClipChildren(false);

            setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            addView(viewPager);

            // Touches in the side margins land outside the pager, so no child takes them and they
            // reach this listener. It forwards them to the pager so that swipes started there
            // still move it. The event's x is passed on unchanged.
            setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    boolean ret = false;

                    try {
                        float touchedPos = event.getX();
                        // This is measured against the screen width, not this view's width, so the
                        // right-margin test assumes the view spans the screen. For example, on a
                        // 1080px screen at density 3, 40dp is 120px, so a release at x < 120 or x
                        // > 960 is forwarded as a cancel.
                        float rightDistance = DisplayUtils.getScreenWidth(getContext())
                                - touchedPos;

                        if (event.getAction() == MotionEvent.ACTION_UP
                                && (event.getX() < DisplayUtils.dip2px(getContext(), 40) ||
                                rightDistance < DisplayUtils.dip2px(getContext(), 40))) {
                            // releases on the side margins reach the pager as a cancel, which
                            // ends its drag but clicks nothing
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            ret = viewPager.dispatchTouchEvent(event);
                        } else {
                            ret = viewPager.dispatchTouchEvent(event);
                        }
                    } catch (Throwable e) {
                    }

                    return ret;
                }
            });

            pagerAdapter.notifyDataSetChanged();

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private ViewPager createPager(Context context) {
        ViewPager pager = new ViewPager(context);
        // A limit of 3 is above the two-page maximum, so both pages stay instantiated while
        // swiping.
        pager.setOffscreenPageLimit(3);

        pager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Registers the ad on the page just selected. Only positions 0 and 1 exist with at
                // most two pages.
                try {
                    if (position == 0) {
                        registerAdView(firstPage);
                    } else if (position == 1) {
                        registerAdView(secondPage);
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return pager;
    }

    /**
     * Public so that callers can re-register the visible page. It does nothing before the first
     * pager exists.
     */
    public void showCurrentPage() {

        try {
            if (viewPager != null && viewPager.getCurrentItem() == 0) {
                registerAdView(firstPage);
            } else if (viewPager != null && viewPager.getCurrentItem() == 1) {
                registerAdView(secondPage);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the ad by the view's tag rather than by page position, so the reordering in setupPager
     * does not matter. For wallfbviewtag, the ad's earlier view is unregistered before the new one
     * is registered. For wallduviewtag, baiduNativeAd's b() and then a(view) are called. Views
     * without a String tag are ignored.
     */
    private void registerAdView(View view) {

        try {
            if (view != null && view.getTag() instanceof String) {

                if (((String) view.getTag()).equalsIgnoreCase("wallfbviewtag")) {

                    if (fbNativeAd != null) {
                        fbNativeAd.unregisterView();
                        fbNativeAd.registerViewForInteraction(view);
                    }
                } else if (((String) view.getTag()).equalsIgnoreCase("wallduviewtag")) {

                    if (baiduNativeAd != null) {
                        baiduNativeAd.b();
                        baiduNativeAd.a(view);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each page object is the container view itself, and isViewFromObject compares by identity.
     */
    private PagerAdapter getNewPagerAdapter() {
        return new PagerAdapter() {

            @Override
            public int getCount() {

                // secondPage counts only when firstPage exists, so the count is 0, 1 or 2.
                int count = 0;

                if (firstPage != null) {

                    count = 1;

                    if (secondPage != null) {
                        count = 2;
                    }
                }

                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return (view == object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

                try {
                    if (position == 0) {
                        if (firstPage != null) {
                            container.removeView(firstPage);
                        }
                    } else if (position == 1) {
                        if (secondPage != null) {
                            container.removeView(secondPage);
                        }
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Relies on setupPager having emptied the old pager first. A container still attached
            // there would make addView throw, and then null is returned.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                Object result = null;

                try {

                    if (position == 0) {
                        if (firstPage != null) {
                            container.addView(firstPage);
                            result = firstPage;
                        }
                    } else if (position == 1) {
                        if (secondPage != null) {
                            container.addView(secondPage);
                            result = secondPage;
                        }
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return result;
            }
        };
    }

    /**
     * Uses the pager's child count, meaning the pages currently instantiated. Two logs FBAndBD,
     * one logs FB or BD by firstPage's tag, and any other count logs nothing. Each result goes to
     * both FlurryAgent and EventLogger.
     */
    private void reportAdType() {
        try {
            if (viewPager != null && viewPager.getChildCount() == 2) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("value", "FBAndBD");

                FlurryAgent.logEvent("LockWallAdType", map);
                EventLogger.logEventWithAttributes("LockWallAdType", map);
            } else if (viewPager != null && viewPager.getChildCount() == 1) {
                if (firstPage != null && firstPage.getTag() != null
                        && firstPage.getTag() instanceof String) {

                    if (((String) firstPage.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("value", "FB");
                        FlurryAgent.logEvent("LockWallAdType", map);
                        EventLogger.logEventWithAttributes("LockWallAdType", map);
                    } else if (((String) firstPage.getTag()).equalsIgnoreCase("wallduviewtag")) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("value", "BD");
                        FlurryAgent.logEvent("LockWallAdType", map);
                        EventLogger.logEventWithAttributes("LockWallAdType", map);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {

            // Must run before the fields below are cleared, because it reads viewPager and
            // firstPage.
            reportAdType();

            EventBus.getDefault().unregister(this);

            // Releases the views the ads were registered with.
            if (fbNativeAd != null) {
                fbNativeAd.unregisterView();
            }
            if (baiduNativeAd != null) {
                baiduNativeAd.b();
            }

            if (firstPage != null) {
                firstPage = null;
            }
            if (secondPage != null) {
                secondPage = null;
            }

            if (containerA != null) {
                containerA = null;
            }
            if (containerB != null) {
                containerB = null;
            }

            // Drops the bitmaps so the detached ad views stop holding the images.
            if (fbAdView != null) {
                fbAdView.getNativeAdImg().setImageBitmap(null);
                fbAdView = null;
            }
            if (baiduAdView != null) {
                baiduAdView.getNativeAdImg().setImageBitmap(null);
                baiduAdView = null;
            }

        } catch (Throwable e) {
        }
    }

}
