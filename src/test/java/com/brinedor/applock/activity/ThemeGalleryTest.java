/*
 * Exercises the theme galleries against a LocalServer that answers the theme list JSON and theme
 * zip paths: AppLockThemesActivity with its four tabs, GiftThemesActivity, the details screens
 * they start, and the recommended list whose last entry opens TWebRedirectViewActivity. Items are
 * picked from ViewPager pages by Screens.item with a test on each item's model, clicked, and the
 * started intent is checked or replayed into the next activity. Lists and downloads finish off the
 * main thread, so every step that depends on them goes through LocalServer.await. Downloader state
 * is read from a private clients list by reflection.
 */
package com.brinedor.applock.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.applock.LocalServer;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.a.GiftThemeApi;
import com.brinedor.applock.a.PatternThemeDownloader;
import com.brinedor.applock.a.ThemeDownloadManager;
import com.brinedor.applock.a.ThemeListParser;
import com.brinedor.applock.views.AppLockCustomThemeItemView;
import com.brinedor.applock.views.AppLockThemeItemView;
import com.brinedor.applock.views.AppLockThemePatternItemView;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.theme.ThemeAdapter;
import com.brinedor.locker.theme.views.model.ThemeInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cm.security.smart.applock.R;

import static com.brinedor.applock.LocalServer.await;
import static com.brinedor.applock.Screens.find;
import static com.brinedor.applock.Screens.item;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The theme galleries: the app's, the overlay's gift themes and their recommended themes. */
@RunWith(RobolectricTestRunner.class)
public class ThemeGalleryTest {

    /**
     * The locker list's entry becomes the online row after the local locker themes on the
     * recommended tab.
     */
    private static final String LOCKER = "/applocker/theme/theme_locker_list_out.json";

    @Test
    public void eachTabShowsItsListAndAThemeOpensItsDetails() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // Pattern list has themes 4 and 22, number list 0 and 21, locker list 31.
            server.put("/applocker/theme/theme_pattern_list_out.json", "{status:1,data:[{themeId:4},{themeId:22}]}");
            server.put("/applocker/theme/theme_num_list_out.json", "{status:1,data:[{themeId:0},{themeId:21}]}");
            server.put(LOCKER, "{status:1,data:[{themeId:31}]}");
            AppLockThemesActivity gallery = Robolectric.buildActivity(AppLockThemesActivity.class).setup().get();
            ViewPager pager = gallery.findViewById(R.id.pager);
            // The indicator's first child holds the tab views, in pager order.
            ViewGroup tabs = (ViewGroup) ((ViewGroup) gallery.findViewById(R.id.indicator)).getChildAt(0);
            assertEquals("Pattern", ((TextView) tabs.getChildAt(0)).getText().toString());

            tabs.getChildAt(0).performClick();
            // Tab 0 lists patterns; theme 22 opens details with type 1.
            Intent pattern = details(item(pager, AppLockThemePatternItemView.class, v -> v.getModel().themeId == 22), 1, 22);
            Activity details = Robolectric.buildActivity(AppLockThemeDetailsActivity.class, pattern).setup().get();
            // Theme 22 has not been downloaded, so details offer Download.
            assertEquals("Download", ((Button) details.findViewById(R.id.btn_down_or_use)).getText().toString());

            tabs.getChildAt(1).performClick();
            // Clicking a tab moves the pager to its page.
            assertEquals(1, pager.getCurrentItem());
            details(item(pager, AppLockThemeItemView.class, v -> v.getModel().themeId == 21), 0, 21);

            tabs.getChildAt(2).performClick();
            // Tab 2 lists custom themes with type 2; the default true makes a missing isFromGift
            // extra fail.
            Intent custom = details(item(pager, AppLockCustomThemeItemView.class, v -> v.getModel().themeId == 8), 2, 8);
            assertFalse(custom.getBooleanExtra("isFromGift", true));

            tabs.getChildAt(3).performClick();
            // The locker ThemeManager is a different class from the applock one imported above;
            // its local themes plus the one online entry give the count awaited.
            int locker = com.brinedor.locker.theme.ThemeManager.getInstance().getThemes().size();
            await(() -> recommended(gallery) != null && recommended(gallery).getCount() == locker + 1);
        }
    }

    @Test
    public void giftListOpensDetailsThatDownloadAndUseTheTheme() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The zip is served first so its URL can be written into the list JSON.
            server.put("/45.zip", LocalServer.themeZip());
            server.put("/applocker/theme/theme_num_list_out.json", "{status:1,data:[{themeId:45,zipUrl:'" + server.url("/45.zip") + "'}]}");
            // Current type is number, matching the number theme about to be applied.
            PrefsHelper.putInt(AppConstants.appLockCurrentPasswordType, 0);
            GiftThemeDetailsActivity number = giftDetails(item(gift().findViewById(R.id.pager), AppLockThemeItemView.class, v -> v.getModel().themeId == 45));
            Button button = number.findViewById(R.id.btn_down_or_use);
            button.performClick();
            // The first click downloads; the button turns to Use once the download completes,
            // polled because it runs off the main thread.
            await(() -> "Use".equals(button.getText().toString()));
            assertTrue(ThemeManager.getInstance().isNumThemeDownloaded(45));
            // The second click applies: theme 45 becomes the current password id and a toast
            // confirms it.
            button.performClick();
            assertEquals(45, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1));
            assertEquals("Theme applied", ShadowToast.getTextOfLatestToast());

            // With a custom current type, the custom theme's button does not apply at once: it
            // starts the DIY password screen for theme 8.
            PrefsHelper.putInt(AppConstants.appLockCurrentPasswordType, 2);
            GiftThemeDetailsActivity custom = giftDetails(item(gift().findViewById(R.id.pager), AppLockCustomThemeItemView.class, v -> v.getModel().themeId == 8));
            custom.findViewById(R.id.btn_down_or_use).performClick();
            Intent diy = shadowOf(custom).getNextStartedActivity();
            assertEquals(GiftThemeToDIYPasswordActivity.class.getName(), diy.getComponent().getClassName());
            assertEquals(8, diy.getIntExtra("themeId", -1));
        }
    }

    @Test
    public void giftDetailsAskBeforeCancellingARunningDownloadAndStartNoSecond() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.put("/46.zip", LocalServer.themeZip());
            // Marked slow so the download is still running when the button is clicked a second
            // time.
            server.slow.add("/46.zip");
            JSONObject list = new JSONObject("{status:1,data:[{themeId:46,zipUrl:'" + server.url("/46.zip") + "'}]}");
            // The lists are filled straight from the parsed JSON, so details for theme 46 find it
            // both as a number theme and as a pattern theme.
            ThemeManager.getInstance().getCurrentNumThemes().addAll(ThemeListParser.parseThemeList(new ArrayList<>(), list));
            ThemeManager.getInstance().getPatternThemeList().addAll(GiftThemeApi.mergePatternThemes(null, list));
            // Once as a number theme and once as a pattern theme.
            for (int type : new int[] {0, 1}) {
                Intent intent = new Intent().putExtra("type", type).putExtra("themeId", 46);
                GiftThemeDetailsActivity details = Robolectric.buildActivity(GiftThemeDetailsActivity.class, intent).setup().get();
                Button button = details.findViewById(R.id.btn_down_or_use);
                View progress = details.findViewById(R.id.round_corner_progressbar);
                button.performClick();
                await(() -> progress.getVisibility() == View.VISIBLE);
                // A click during the download asks first with a dialog and must not start another:
                // both downloaders together hold one download.
                button.performClick();
                assertEquals(1, running(ThemeDownloadManager.getInstance()) + running(PatternThemeDownloader.getInstance()));
                // Confirming cancels; the progress bar hides and the button offers Download again.
                ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
                await(() -> progress.getVisibility() == View.INVISIBLE);
                assertEquals("Download", button.getText().toString());
            }
            // Neither cancelled download leaves theme 46 marked as downloaded.
            assertFalse(ThemeManager.getInstance().isNumThemeDownloaded(46));
            assertFalse(ThemeManager.getInstance().isPatternThemeDownloaded(46));
        }
    }

    @Test
    public void aRecommendedThemeOpensItsStorePage() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.put(LOCKER, "{status:1,data:[{themeId:32,appStoreUrl:'market://details?id=com.example.theme32'}]}");
            AppLockThemesActivity gallery = Robolectric.buildActivity(AppLockThemesActivity.class).setup().get();
            ((ViewGroup) ((ViewGroup) gallery.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(3).performClick();
            assertEquals("market://details?id=com.example.theme32", tapLastRecommended(gallery));
            // The gift gallery shows the same recommended entry and opens the same store URL.
            assertEquals("market://details?id=com.example.theme32", tapLastRecommended(gift()));
        }
    }

    @Test
    public void aListWhoseViewIsMadeAgainShowsItsThemesAgain() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.put("/applocker/theme/theme_pattern_list_out.json", "{status:1,data:[{themeId:4},{themeId:22}]}");
            server.put("/applocker/theme/theme_num_list_out.json", "{status:1,data:[{themeId:0},{themeId:21}]}");
            server.put(LOCKER, "{status:1,data:[{themeId:31}]}");
            AppLockThemesActivity gallery = Robolectric.buildActivity(AppLockThemesActivity.class).setup().get();
            // Every page of the app gallery, then page 1 of the gift gallery.
            for (int page = 0; page < 4; page++) {
                remade(gallery, page);
            }
            remade((FragmentActivity) gift(), 1);
        }
    }

    /** Takes a page's view down and makes it again, the fragment kept (as on the back stack): the new list shows the same rows. */
    private static void remade(FragmentActivity screen, int page) {
        ViewPager pager = screen.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        Fragment list = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        // The row count is taken only once the list has loaded, then compared after the view is
        // made again.
        await(() -> rows(list) > 0);
        int rows = rows(list);
        FragmentManager fragments = screen.getSupportFragmentManager();
        // Detach destroys the fragment's view but keeps the fragment, and attach makes a new view;
        // executePendingTransactions runs each at once so the two happen in order.
        fragments.beginTransaction().detach(list).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(list).commit();
        fragments.executePendingTransactions();
        // The new view's list must come back with the same number of rows.
        await(() -> rows(list) == rows);
    }

    private static int rows(Fragment page) {
        // Only the first ListView in the page is counted; a hidden list or one without an adapter
        // counts as 0, so await keeps polling.
        ListView list = find(page.getView(), ListView.class).get(0);
        // The list carries header views, so its adapter is a HeaderViewListAdapter and the wrapped
        // adapter is counted to leave the headers out.
        return list.isShown() && list.getAdapter() != null ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : 0;
    }

    private static Activity gift() {
        return Robolectric.buildActivity(GiftThemesActivity.class).setup().get();
    }

    /**
     * Clicks the item and checks that the started intent targets AppLockThemeDetailsActivity with
     * the given type and theme; the -1 defaults make a missing extra fail.
     */
    private static Intent details(View item, int type, int themeId) {
        item.performClick();
        Intent details = shadowOf((Activity) item.getContext()).getNextStartedActivity();
        assertEquals(AppLockThemeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(type, details.getIntExtra("type", -1));
        assertEquals(themeId, details.getIntExtra("themeId", -1));
        return details;
    }

    /** The downloads a theme downloader holds. */
    private static int running(Object downloader) throws Exception {
        // clients is private, so it is read by reflection; a null list counts as no download
        // running.
        Field clients = downloader.getClass().getDeclaredField("clients");
        clients.setAccessible(true);
        List<?> list = (List<?>) clients.get(downloader);
        return list == null ? 0 : list.size();
    }

    private static GiftThemeDetailsActivity giftDetails(View item) {
        item.performClick();
        // The gift item's intent is replayed to build its GiftThemeDetailsActivity.
        Intent intent = shadowOf((Activity) item.getContext()).getNextStartedActivity();
        return Robolectric.buildActivity(GiftThemeDetailsActivity.class, intent).setup().get();
    }

    /**
     * The first ListView under the pager whose wrapped adapter is a ThemeAdapter; null while none
     * has loaded.
     */
    private static ThemeAdapter recommended(Activity screen) {
        for (ListView list : find(screen.findViewById(R.id.pager), ListView.class)) {
            if (((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof ThemeAdapter) {
                return (ThemeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            }
        }
        return null;
    }

    /** Waits for the online entry after the local themes, taps its row: the URL of the web page it opens. */
    private static String tapLastRecommended(Activity screen) {
        // Polls until the last row is theme 32, since the online entry arrives after the local
        // themes are shown.
        await(() -> recommended(screen) != null && ((ThemeInfo) recommended(screen).getItem(recommended(screen).getCount() - 1)).themeId == 32);
        ThemeAdapter adapter = recommended(screen);
        // getView builds a fresh row for the last position and its click is performed, without
        // going through the list's own views.
        adapter.getView(adapter.getCount() - 1, null, null).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(TWebRedirectViewActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("webUriString");
    }
}
