package com.brinedor.applock.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.applock.LocalServer;
import static com.brinedor.applock.Screens.find;
import static com.brinedor.applock.Screens.item;
import com.brinedor.applock.views.AppLockCustomThemeItemView;
import com.brinedor.applock.views.AppLockThemeItemView;
import com.brinedor.applock.views.AppLockThemePatternItemView;
import com.brinedor.locker.theme.ThemeAdapter;
import com.brinedor.locker.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the theme gallery's four tabs, each with its list; a tap on a theme opens its details. */
@RunWith(RobolectricTestRunner.class)
public class AppLockThemesActivityTest {

    @Test
    public void eachTabShowsItsListAndAThemeOpensItsDetails() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.put("/applocker/theme/theme_pattern_list_out.json", "{status:1,data:[{themeId:4},{themeId:22}]}");
            server.put("/applocker/theme/theme_num_list_out.json", "{status:1,data:[{themeId:0},{themeId:21}]}");
            server.put("/applocker/theme/theme_locker_list_out.json", "{status:1,data:[{themeId:31,appStoreUrl:'market://details?id=x'}]}");
            AppLockThemesActivity activity = Robolectric.buildActivity(AppLockThemesActivity.class).setup().get();
            ViewPager pager = activity.findViewById(R.id.pager);
            ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
            assertEquals("Pattern", ((TextView) tabs.getChildAt(0)).getText().toString());

            tabs.getChildAt(0).performClick();
            View pattern = item(pager, AppLockThemePatternItemView.class, v -> v.getModel().themeId == 22);
            assertDetails(activity, pattern, 1, 22);

            tabs.getChildAt(1).performClick();
            assertEquals(1, pager.getCurrentItem());
            assertDetails(activity, item(pager, AppLockThemeItemView.class, v -> v.getModel().themeId == 21), 0, 21);

            tabs.getChildAt(2).performClick();
            Intent custom = assertDetails(activity, item(pager, AppLockCustomThemeItemView.class, v -> v.getModel().themeId == 8), 2, 8);
            assertFalse(custom.getBooleanExtra("isFromGift", true));

            tabs.getChildAt(3).performClick();
            int locker = ThemeManager.getInstance().getThemes().size();
            LocalServer.await(() -> find(pager, ListView.class).stream()
                    .anyMatch(l -> l.getAdapter() != null && l.getAdapter().getCount() == locker + 1 + 2));
        }
    }

    private static Intent assertDetails(AppLockThemesActivity activity, View item, int type, int themeId) {
        item.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppLockThemeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(type, details.getIntExtra("type", -1));
        assertEquals(themeId, details.getIntExtra("themeId", -1));
        return details;
    }
}
