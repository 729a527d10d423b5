/*
 * Registers number theme 27 as downloaded, then merges a server list of ids 0, 27 and 29 and
 * checks per id which entry wins. Id 0 keeps the installed object itself with fromType 1, id 27
 * keeps its local iconUrl, and id 29, which the device lacks, takes the server entry with fromType
 * 0 and the server's icon.
 */
package com.brinedor.applock.a;

import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.model.AppLockNumThemeInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

/** Merging a server list keeps the installed entry (bundled, or downloaded before this start) of a theme the device has. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListMergeTest {

    /**
     * The two %d slots set the first two ids; only the third entry has a fixed id and icon, so it
     * is the one the device never has.
     */
    private static final String LIST = "{status:1,data:[{themeId:%d},{themeId:%d,iconUrl:'http://x/b.jpg'},{themeId:29,iconUrl:'http://x/c.jpg'}]}";

    @Test
    public void installedThemesKeepTheirEntryAndOthersComeFromTheServer() throws Exception {
        ThemeManager themes = ThemeManager.getInstance();
        themes.loadThemes();
        AppLockNumThemeInfo number = new AppLockNumThemeInfo();
        number.themeId = 27;
        number.iconUrl = "icon.jpg";
        themes.addNumTheme(number);
        // loadThemes runs again after addNumTheme so the added theme is part of the installed list
        // the merge reads.
        themes.loadThemes();

        List<AppLockNumThemeInfo> numbers = ThemeListParser.parseThemeList(themes.getNumThemes(), new JSONObject(String.format(LIST, 0, 27)));
        assertSame(themes.getNumTheme(0), numbers.get(0));
        assertEquals(1, numbers.get(0).fromType);
        assertEquals("icon.jpg", numbers.get(1).iconUrl);
        assertEquals(0, numbers.get(2).fromType);
        assertEquals("http://x/c.jpg", numbers.get(2).iconUrl);
    }
}
