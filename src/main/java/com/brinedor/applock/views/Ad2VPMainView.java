/*
 * Shows up to two native ads, a Facebook NativeAd and an ad of type e, as swipeable ViewPager
 * pages over an inflated layout. loadAds asks MainWallAdManager to load everything, and its OK
 * events arrive on the main thread through EventBus. Each source is handled once: the ad is
 * fetched, bindAd wraps it in WallAdView or WallBaiduAdView, addPage places it in a tagged
 * container, and rebuildPages recreates the pager with any Facebook page first. The visible
 * container is registered for interaction after every load and swipe, and detaching logs the page
 * mix before releasing the ads.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cm.security.smart.applock.R;

import com.duapps.ad.e;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.ad.MainWallAdManager;
import com.brinedor.applock.ad.ViewPageIndicator;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.EventLogger;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Ad2VPMainView extends FrameLayout {
	
	/**
	 * Null until an ad binds, then rebuilt from scratch with a new adapter on each rebuildPages
	 * call.
	 */
	ViewPager pager;
	
	/**
	 * Holds the Facebook wall view; clicks are registered on its container page, not on this view.
	 */
	public WallAdView fbWallView;
	/**
	 * Facebook ad from the first matching OK event; registerAdView moves its interaction view, and
	 * detaching unregisters it.
	 */
	NativeAd nativeAd;
	
	public WallBaiduAdView baiduWallView;
	/**
	 * Ad of type e from the first BDU OK event; registerAdView calls b then a with the visible
	 * page.
	 */
	e baiduAd;
	
	/**
	 * Exists only while pageTwo is set; each rebuild removes it and makes a new one if needed.
	 */
	ViewPageIndicator pageIndicator = null;
	
	/**
	 * Position order of the containers: rebuildPages puts a Facebook container at pageOne, and the
	 * adapter and page listener index them as 0 and 1.
	 */
	FrameLayout pageOne = null;
	FrameLayout pageTwo = null;

	/**
	 * Arrival order: containerA gets the first ad, and containerB only a Facebook ad arriving
	 * after a non-Facebook first ad. Container tags record which source each holds.
	 */
	FrameLayout containerA = null;
	FrameLayout containerB = null;
	
	/**
	 * Each latch keeps only the first OK event of its source, so duplicate events cause no new
	 * views or rebuilds.
	 */
	boolean fbLoaded = false;
	boolean baiduLoaded = false;

	/**
	 * Both constructors call init, so inflation and the EventBus subscription happen once, at
	 * construction.
	 */
	public Ad2VPMainView(Context context) {
		super(context);
		
		init();
	}

	public Ad2VPMainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	public void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Pager and indicator are added later as extra children, drawn over this inflated layout.
		inflater.inflate(R.layout.view_main_wall_2_ad, this, true);
		
		try {
			// Only init subscribes, so after onDetachedFromWindow unregisters, reattaching brings
			// no more ad events; a failed registration is swallowed and no ads ever arrive.
			EventBus.getDefault().register(this);
		} catch (Throwable t) {
			// ignored
		}
	}

	public void loadAds() {
		// Starts loading only; results arrive as MessageEventBus posts to onMessageEvent.
		MainWallAdManager.getInstance().loadAll(AppLockService.instance);
	}
	
	// This method will be called when a MessageEvent is posted
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEventBus event) {
		
		// Name match ignores case and needs eventOK; fbLoaded makes repeats no-ops.
		if(!TextUtils.isEmpty(event.receiveName) && event.receiveName.equalsIgnoreCase("MainWallAd_FB") && event.type == event.eventOK && !fbLoaded) {
			fbLoaded = true;
			
			nativeAd = MainWallAdManager.getInstance().getFacebookAd();
			
			// A null ad from getFacebookAd matches no branch in bindAd, so no page appears, but
			// the ready event is still posted.
			this.bindAd(this.nativeAd, wallfbviewtag);
			
			MessageEventBus readyEvent = new MessageEventBus();
			// Posted after binding, so the rebuilt pager exists before subscribers react.
			readyEvent.receiveName = "Ad2VPMainView";
			readyEvent.type = readyEvent.eventOK;
			
			EventBus.getDefault().post(readyEvent);
			
			// The new pager starts at item 0, so pageOne is registered; after a
			// Baidu-then-Facebook sequence that is the Facebook container.
			this.showCurrentPage();
		}
		
		if(!TextUtils.isEmpty(event.receiveName) && event.receiveName.equalsIgnoreCase("MainWallAd_BDU") && event.type == event.eventOK && !baiduLoaded) {
			baiduLoaded = true;
			
			baiduAd = MainWallAdManager.getInstance().getBaiduAd();
		
			// With a Facebook ad already in containerA this ad is rejected by bindAd, though the
			// ready event is still posted.
			this.bindAd(baiduAd, wallduviewtag);
			
			MessageEventBus readyEvent = new MessageEventBus();
			readyEvent.receiveName = "Ad2VPMainView";
			readyEvent.type = readyEvent.eventOK;
			
			EventBus.getDefault().post(readyEvent);
			
			this.showCurrentPage();
		}
	}

	/**
	 * Tags on wall views and containers; every page decision here compares them ignoring case.
	 */
	final static String wallfbviewtag = "wallfbviewtag";
	final static String wallduviewtag = "wallduviewtag";
	
	/**
	 * Acceptance follows the tag argument while the view type follows the ad's runtime class.
	 * Example: Facebook first fills containerA with fb; a Baidu ad then fails all clauses and is
	 * dropped. Baidu first, then Facebook: A is du, tag is fb and B is null, so containerB gets
	 * the Facebook view.
	 */
	private void bindAd(Object ad, final String tag) {
		
		try {

			// The first ad always binds; afterwards only a Facebook ad may join a non-Facebook first page
			if(containerA == null || !((String)containerA.getTag()).equalsIgnoreCase(wallfbviewtag) && tag.equalsIgnoreCase(wallfbviewtag) && (containerB == null || !((String)containerB.getTag()).equalsIgnoreCase(wallfbviewtag))) {
			
				// A null ad matches neither branch and leaves the pages unchanged.
				if (ad instanceof NativeAd) {
					
					WallAdView wallAd = new WallAdView(this.getContext());
					wallAd.bindNativeAd(((NativeAd)ad));
					this.fbWallView = wallAd;
					
					// Remove it from parent first
					if(wallAd.getParent() != null) 
					((ViewGroup)wallAd.getParent()).removeView(wallAd);
					
					// The container receives its own copy of the tag in addPage; that copy is what
					// later checks read.
					wallAd.setTag(wallfbviewtag);
					
					this.addPage(wallAd, tag);
					
				} else if (ad instanceof e) {
					
					WallBaiduAdView wallAd = new WallBaiduAdView(this.getContext());
					wallAd.bindAd((e)ad);
					this.baiduWallView = wallAd;
					
					// Remove it from parent first
					if(wallAd.getParent() != null) 
					((ViewGroup)wallAd.getParent()).removeView(wallAd);

					wallAd.setTag(wallduviewtag);
					
					this.addPage(wallAd, tag);
				}
			}; 
		} catch (Throwable t) {
			// Exceptions are printed and swallowed, so a failed bind adds no page.
			t.printStackTrace();
		}
	}
	
	/**
	 * containerA takes the first view; containerB takes only a Facebook view following a
	 * non-Facebook containerA. Every call, even one that adds nothing, ends in a pager rebuild.
	 */
	private void addPage(View adView, final String tag) {
		
		try {
			
			if(containerA == null) {
				
				containerA = new FrameLayout(this.getContext());
				containerA.setTag(tag);
				containerA.addView(adView);
				
				if(tag.equalsIgnoreCase(wallfbviewtag)) {
					containerB = null;
				}
				
			} else if(containerA != null && tag.equalsIgnoreCase(wallfbviewtag) && containerA.getTag() instanceof String && !((String)containerA.getTag()).equalsIgnoreCase(wallfbviewtag)) {
				
				// Kept in arrival order here; rebuildPages puts this Facebook container in front.
				containerB = new FrameLayout(this.getContext());
				containerB.setTag(tag);
				containerB.addView(adView);
				
			}
			
			this.rebuildPages();
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Builds a new pager, adapter and indicator around the current containers instead of updating
	 * the old adapter.
	 */
	private void rebuildPages() {
		
		try {
			
			// Containers move to the new pager, whose instantiateItem addView would throw while
			// they still have the old pager as parent.
			if(pager != null && pager.getParent() != null) {
				((ViewGroup)pager.getParent()).removeView(pager);
				// Lets go of the pages, so that the new pager can show them
				pager.removeAllViews();
				pager = null;
			}
			
			if(pageIndicator != null && pageIndicator.getParent() != null) {
				((ViewGroup)pageIndicator.getParent()).removeView(pageIndicator);
				pageIndicator = null;
			}
			
			
			// A Facebook page, if any, always comes first
			pageOne = containerA;
			
			// Example: containerA du and containerB fb give pageOne containerB and pageTwo
			// containerA; with only containerA, pageTwo is null.
			if(containerB != null && containerB.getTag() instanceof String && ((String)containerB.getTag()).equalsIgnoreCase(wallfbviewtag)) {
				pageOne = containerB;
				pageTwo = containerA;
			} else {
				pageTwo = containerB;
			}
			
			pager = createPager(this.getContext());
			
			PagerAdapter adptr = this.getNewPagerAdapter();
			
			pager.setAdapter(adptr);
			
			LayoutParams pagerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			// With two pages the pager gets a 10dp bottom margin and a bottom-centered indicator;
			// with one, no indicator and no margin.
			if(pageTwo != null) {
				pageIndicator = new ViewPageIndicator(this.getContext());
				
				LayoutParams indicatorParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, TCommUtil.dip2px(this.getContext(), 20), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				
				this.addView(pageIndicator, indicatorParams);
				
				// Matches the fresh pager, which always opens at item 0.
				pageIndicator.setCurrentIndex(0);
				
				pagerParams.bottomMargin = TCommUtil.dip2px(this.getContext(), 10);
				
			} else {
				pagerParams.bottomMargin = 0;
			}
			
			pager.setLayoutParams(pagerParams);
			
			// Added last, so the pager draws above the indicator in this FrameLayout.
			this.addView(pager);
			
			// Makes the attached pager re-read the adapter's count.
			adptr.notifyDataSetChanged();
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Each rebuild gets a fresh pager; its selection listener re-registers the visible page and
	 * moves the indicator.
	 */
	private ViewPager createPager(final Context context) {
		
		ViewPager tempPager = new ViewPager(context);
		tempPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		tempPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Moves ad registration to the container just selected; positions other than 0 and 1
			// cannot occur with this adapter.
			@Override
			public void onPageSelected(int position) {
				
				try {
					
					if(position == 0) {
						//pageOne 
						registerAdView(pageOne);
					} else if(position == 1) {
						//pageTwo
						registerAdView(pageTwo);
					}
					
					if(pageIndicator != null) pageIndicator.setCurrentIndex(position);
					
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		return tempPager;
	}
	

	/**
	 * Registers the current item's container; with no pager yet, nothing happens.
	 */
	public void showCurrentPage() {
		
		try {
			
			if(pager != null) {
				
				if(pager.getCurrentItem() == 0) {
					this.registerAdView(pageOne);
				} else if(pager.getCurrentItem() == 1) {
					this.registerAdView(pageTwo);
				}
			}
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
	}
	
	/**
	 * Picks the ad from the container tag and registers the whole container. Because this runs on
	 * each load and swipe, the Facebook ad is unregistered first; the du branch calls b then
	 * a(pageView). A page without a String tag is skipped.
	 */
	private void registerAdView(View pageView) {
		
		try {
			
			if(pageView != null && pageView.getTag() instanceof String) {
				
				if(((String)pageView.getTag()).equalsIgnoreCase(wallfbviewtag)) {
					if(nativeAd != null) {
						nativeAd.unregisterView();
						
						nativeAd.registerViewForInteraction(pageView);
					}
				} else if(((String)pageView.getTag()).equalsIgnoreCase(wallduviewtag)) {
					if(baiduAd != null) {
						baiduAd.b();
						
						baiduAd.a(pageView);
					}
				}
				
				
			}
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Reads pageOne and pageTwo at call time; a container itself serves as its page key.
	 */
	private PagerAdapter getNewPagerAdapter() {
		return new PagerAdapter() {
	        @Override
	        public int getCount() {
	            
	        	// Counts 2 with both pages, 1 with only pageOne, 0 otherwise; pageTwo alone is
	        	// never counted.
	        	int pagecount = 0;
	        	if(pageOne != null) {
	        		pagecount = 1;
	        		
	        		if(pageTwo != null) {
	        			pagecount = 2;
	        		}
	        	}
	        	
	            return pagecount;
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            return view == object;
	        }
	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	        	
	        	try {
	        		
	        		// Removal is keyed on position and the current fields, not on the object
	        		// argument.
	        		if(position == 0) {
	        			if(pageOne != null)
	        			container.removeView(pageOne);
	        			
	        		} else if(position == 1) {
	        			
	        			if(pageTwo != null)
		        			container.removeView(pageTwo);
	        		}
	        		
	        	} catch (Throwable t) {
	        		t.printStackTrace();
	        	}
	        }

	        @Override
	        public Object instantiateItem(ViewGroup container, int position) {

	        	// Null is returned for a missing page or a failed addView.
	        	View page = null;
	        	
	        	try {
	        		
	        		
	        		if(position == 0) {
	        			if(pageOne != null) {
	        				container.addView(pageOne);
	        				page = pageOne;
	        			}
	        			
	        		} else if(position == 1) {
	        			if(pageTwo != null) {
	        				container.addView(pageTwo);
	        				page = pageTwo;
	        			}
	        		}
	        		
					
	        	} catch (Throwable t) {
	        		t.printStackTrace();
	        	}
	     
	            return page;
	        }
	    };
	}
	
	/**
	 * Uses the pager's attached children, not the containers. Two children log "FBAndBD". One
	 * child logs "FB" or "BD" from pageOne's tag. Zero logs nothing. Both Flurry and
	 * EventLogger get the event.
	 */
	private void reportAdType() {
		try {
			
			if(pager != null && pager.getChildCount() == 2) {
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("value", "FBAndBD");
				FlurryAgent.logEvent("MainWallAdType", params);
				EventLogger.logEventWithAttributes("MainWallAdType", params);
				
			} else if(pager != null && pager.getChildCount() == 1 && pageOne != null && pageOne.getTag() != null && pageOne.getTag() instanceof String) {
				
				if(((String)pageOne.getTag()).equalsIgnoreCase(wallfbviewtag)) {
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("value", "FB");
					FlurryAgent.logEvent("MainWallAdType", params);
					EventLogger.logEventWithAttributes("MainWallAdType", params);
					
				} else if(((String)pageOne.getTag()).equalsIgnoreCase(wallduviewtag)) {
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("value", "BD");
					FlurryAgent.logEvent("MainWallAdType", params);
					EventLogger.logEventWithAttributes("MainWallAdType", params);
					
				}
			}
			
			
		} catch (Throwable t) {
			// ignored
		}
		
	}

	@Override
	protected void onDetachedFromWindow() {
		// The report runs first while pages are still attached, then the subscription and ad
		// registrations are released; reattaching does not resubscribe.
		super.onDetachedFromWindow();
		
		try {
			
			reportAdType();
			
			EventBus.getDefault().unregister(this);
			
			if(nativeAd != null) {
				nativeAd.unregisterView();
			}
			
			if(baiduAd != null) {
				baiduAd.b();
			}
		} catch (Throwable t) {
			// ignored
		}
	}

}
