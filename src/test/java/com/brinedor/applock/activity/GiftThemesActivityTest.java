package com.brinedor.applock.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.brinedor.applock.LocalServer;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.views.AppLockCustomThemeItemView;
import com.brinedor.applock.views.AppLockThemeItemView;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cm.security.smart.applock.R;

import static com.brinedor.applock.Screens.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the gift themes (from the overlay) list the current password's kind; a theme is downloaded and used, a DIY one made. */
@RunWith(RobolectricTestRunner.class)
public class GiftThemesActivityTest {

    @Test
    public void giftListOpensDetailsThatDownloadAndUseTheTheme() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.files.put("/45.zip", LocalServer.themeZip());
            server.put("/applocker/theme/theme_num_list_out.json", "{status:1,data:[{themeId:45,zipUrl:'" + server.url("/45.zip") + "'}]}");
            PrefsHelper.putInt(AppConstants.appLockCurrentPasswordType, 0);
            GiftThemeDetailsActivity number = details(item(gallery(), AppLockThemeItemView.class, v -> v.getModel().themeId == 45));
            Button button = number.findViewById(R.id.btn_down_or_use);
            button.performClick();
            LocalServer.await(() -> number.getString(R.string.use_it).equals(button.getText().toString()));
            assertTrue(ThemeManager.getInstance().isNumThemeDownloaded(45));
            button.performClick();
            assertEquals(45, PrefsHelper.getInt2(AppConstants.appLockCurrentPasswordId, -1));
            assertEquals(number.getString(R.string.succ_use_pass_theme), ShadowToast.getTextOfLatestToast());

            PrefsHelper.putInt(AppConstants.appLockCurrentPasswordType, 2);
            GiftThemeDetailsActivity custom = details(item(gallery(), AppLockCustomThemeItemView.class, v -> v.getModel().themeId == 8));
            custom.findViewById(R.id.btn_down_or_use).performClick();
            Intent diy = shadowOf(custom).getNextStartedActivity();
            assertEquals(GiftThemeToDIYPasswordActivity.class.getName(), diy.getComponent().getClassName());
            assertEquals(8, diy.getIntExtra("themeId", -1));
        }
    }

    private static ViewPager gallery() {
        return Robolectric.buildActivity(GiftThemesActivity.class).setup().get().findViewById(R.id.pager);
    }

    private static GiftThemeDetailsActivity details(android.view.View item) {
        item.performClick();
        Intent intent = shadowOf((android.app.Activity) item.getContext()).getNextStartedActivity();
        return Robolectric.buildActivity(GiftThemeDetailsActivity.class, intent).setup().get();
    }
}
