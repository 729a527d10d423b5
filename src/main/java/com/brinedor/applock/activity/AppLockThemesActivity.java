/*
 * Shows a full-screen screen of four lock-style pages in a ViewPager, with a
 * WallpaperTabScrollView tab strip bound to the pager. onCreate inflates the layout, makes the
 * cancel button act as back, builds the pager, and only then reads the "isFromAppLocker" extra.
 * onBackPressed always closes the screen with a fade-out. When that flag is set, it also starts
 * MainActivity in a new task. ThemePagerAdapter maps pages 0 to 3 to the pattern, number, custom
 * and recommended fragments and gives each page a colored title.
 */
package com.brinedor.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cm.security.smart.applock.R;

import com.brinedor.applock.views.AppLockCustomBtnThemeFramgent;
import com.brinedor.applock.views.AppLockNumBtnThemeFramgent;
import com.brinedor.applock.views.AppLockPatternThemeFramgent;
import com.brinedor.applock.views.AppLockRecommFramgent;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.wallpaper.views.WallpaperTabScrollView;

/**
 * 锁屏的样式选择界面
 */
public class AppLockThemesActivity extends FullscreenNeedPasswordActivity{

    private ImageView cancelButton;


    /**
     * Set in onCreate from the launching intent and cleared by onBackPressed the first time it is
     * used.
     */
    private boolean fromAppLocker = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_themes);

        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Paging does not depend on fromAppLocker, so building the pager before the extra is read
        // is harmless.
        initPager();

        try {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing extra yields false, so by default back only closes this screen.
                fromAppLocker = intent.getBooleanExtra("isFromAppLocker", false);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }



    private void initPager() {
        ThemePagerAdapter adapter = new ThemePagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        WallpaperTabScrollView indicator = (WallpaperTabScrollView) findViewById(R.id.indicator);
        indicator.setTabAlignType(WallpaperTabScrollView.ALIGN_EQUAL);
        indicator.setViewPager(pager);
        // The page-change callbacks are deliberately empty; page changes need no extra action
        // here.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Because getItemPosition returns POSITION_NONE, this notification makes the pager drop
        // its pages and rebuild each fragment through getItem.
        adapter.notifyDataSetChanged();

        indicator.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);

        // The activity is already finishing at this point, so MainActivity is started through the
        // application context, which needs FLAG_ACTIVITY_NEW_TASK.
        if (fromAppLocker) {
            try {
                // The flag is cleared before the launch, so a second back press cannot start
                // MainActivity again.
                fromAppLocker = false;
                Intent startMainAct = new Intent(this, MainActivity.class);
                startMainAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LockerApplication.getAppContext().startActivity(startMainAct);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    class ThemePagerAdapter extends FragmentStatePagerAdapter {
        public ThemePagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // getCount is 4, so the pager asks only for indexes 0 to 3; any other index would
            // return null.
            Fragment currentFragment = null;
            if (index == 0) {
                currentFragment = AppLockPatternThemeFramgent.newInstance(AppLockThemesActivity.this);
            } else if (index == 1) {
                currentFragment = AppLockNumBtnThemeFramgent.newInstance(AppLockThemesActivity.this);
            } else if (index == 2) {
                currentFragment = AppLockCustomBtnThemeFramgent.newInstance(AppLockThemesActivity.this);
            }else if (index == 3) {
                currentFragment = AppLockRecommFramgent.newInstance(AppLockThemesActivity.this);
            }
            return currentFragment;
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of branches in getItem and getPageTitle.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String diyTitle = getResources().getString(R.string.diy_password_button);
            String numberTitle = getResources().getString(R.string.number_password_button);
            // Position 0 uses the pattern_password_button string, to match getItem(0).
            String patternTitle = getResources().getString(R.string.pattern_password_button);
            String recommend = getResources().getString(R.string.recommend);

            // All four titles get the same foreground color, spanning the whole title.
            int color = getResources().getColor(R.color.app_lock_txt_color);

            // A position outside 0 to 3 gets an empty title.
            CharSequence style = "";
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            if (position == 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(patternTitle);
                builder.setSpan(colorSpan, 0, patternTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                style = builder;
            } else if (position == 1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(numberTitle);
                builder.setSpan(colorSpan, 0, numberTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                style = builder;
            } else if (position == 2) {
                SpannableStringBuilder builder = new SpannableStringBuilder(diyTitle);
                builder.setSpan(colorSpan, 0, diyTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                style = builder;
            } else if (position == 3) {
                SpannableStringBuilder builder = new SpannableStringBuilder(recommend);
                builder.setSpan(colorSpan, 0, recommend.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                style = builder;
            }

            return style;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so each notifyDataSetChanged rebuilds the
            // fragments instead of keeping them.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
