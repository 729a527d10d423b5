/*
 * setViewPager takes over the pager's page-change listener, builds one TextView tab per adapter
 * page, and forwards events to a listener set here. Page selection, from a swipe or from a tab tap
 * through setCurrentItem, goes through select. select marks and dims the tabs, scrolls the chosen
 * tab toward the centre, and invalidates so onDraw underlines it. The tabs do not follow adapter
 * changes by themselves: notifyDataSetChanged must be called again, and setViewPager needs the
 * pager's adapter to be set already.
 */
package com.brinedor.locker.wallpaper.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page title (styled titles kept), a tap selects the
 * page, and the selected tab is shown full-strength and underlined.
 */
public class WallpaperTabScrollView extends HorizontalScrollView {

    /** Tabs share the strip's width equally; any other type lets each tab wrap its title. */
    public static final int ALIGN_EQUAL = 2;

    private final LinearLayout tabsLayout;
    private final Paint indicatorPaint = new Paint();
    private int tabAlignType = 0;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Index of the underlined tab. onDraw reads it, so no underline is drawn unless it matches a
     * child.
     */
    private int selected = 0;

    public WallpaperTabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // A HorizontalScrollView is a ViewGroup and skips onDraw by default, which the underline
        // needs.
        setWillNotDraw(false);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(0xFFFFFFFF);
    }

    public void setTabAlignType(int type) {
        tabAlignType = type;
        // fillViewport stretches the tab row to the strip's width, which gives weight-1 tabs room
        // to share. Otherwise the row wraps its tabs and scrolls.
        setFillViewport(type == ALIGN_EQUAL);
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // This replaces any listener set on the pager directly. Other code should use
        // setOnPageChangeListener here instead.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Page changes are passed on to this listener after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Old tabs are always removed, so with no pager or no adapter the strip ends up empty.
        tabsLayout.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title gives an empty tab rather than failing.
            tab.setText(title == null ? "" : title);
            tab.setTextColor(0xFFFFFFFF);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            LinearLayout.LayoutParams params;
            if (tabAlignType == ALIGN_EQUAL) {
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            } else {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
            }
            tabsLayout.addView(tab, params);
        }
        // Restores the pager's current page as selected after a rebuild, since the new tabs start
        // unmarked.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            View tab = tabsLayout.getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1.0f : 0.55f);
        }
        // getChildAt returns null for an index outside the tabs, so an unknown position only
        // updates the marks and skips the scroll.
        final View tab = tabsLayout.getChildAt(position);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: a tab at left 300 and 100 wide in a 400-wide strip scrolls
                    // to 150, and a result below 0 is clamped to 0. Posting reads positions later,
                    // after tabs that were just added may have been laid out.
                    smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsLayout.getChildAt(selected);
        if (tab != null) {
            float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics());
            // The row sits at the start of the scrolled content, so the tab's left and right are
            // used directly. The result is a 3 dp white bar along the bottom edge.
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
