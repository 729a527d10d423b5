package com.brinedor.locker.notification.reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Index letters of app names and the grouping of the pick-by-initial list. */
@RunWith(RobolectricTestRunner.class)
public class PinyinUtilsTest {

    @Test
    public void firstLetterIsTheUpperCaseLetterOrThePinyinInitial() {
        // The first and last character of each initial's range in GB2312 level 1.
        String chinese = "啊澳芭怖擦错搭堕蛾贰发咐噶过哈祸击骏喀阔垃络妈穆拿诺哦沤啪瀑期群然弱撒所塌唾挖误昔迅压孕匝座";
        String initials = "AABBCCDDEEFFGGHHJJKKLLMMNNOOPPQQRRSSTTWWXXYYZZ";
        for (int i = 0; i < chinese.length(); i++) {
            assertEquals(chinese.substring(i, i + 1), initials.charAt(i), PinyinUtils.getFirstLetter(chinese.charAt(i)));
        }
        String other = "aqZ微信7@亍";
        String expected = "AQZWX###";
        for (int i = 0; i < other.length(); i++) {
            assertEquals(other.substring(i, i + 1), expected.charAt(i), PinyinUtils.getFirstLetter(other.charAt(i)));
        }
    }

    @Test
    public void appsAreGroupedByIndexCharElseNameInitialInInputOrder() {
        AppInfo whatsapp = app("WhatsApp", null);
        AppInfo wechat = app("微信", null);
        AppInfo qq = app(" qq", "");
        AppInfo weather = app("1Weather", null);
        AppInfo noName = app(null, null);
        AppInfo indexed = app("Alpha", "Z");
        HashMap<Character, List<AppInfo>> groups = AppSortHelper.groupByInitial(
                new ArrayList<AppInfo>(Arrays.asList(whatsapp, qq, wechat, weather, indexed, noName)));
        assertEquals(Arrays.asList('#', 'Q', 'W', 'Z'), new ArrayList<Character>(new java.util.TreeSet<Character>(groups.keySet())));
        assertEquals(Arrays.asList(whatsapp, wechat), groups.get('W'));
        assertEquals(Arrays.asList(qq), groups.get('Q'));
        assertEquals(Arrays.asList(weather, noName), groups.get('#'));
        assertEquals(Arrays.asList(indexed), groups.get('Z'));
    }

    private static AppInfo app(String name, String indexChar) {
        AppInfo app = new AppInfo();
        app.setAppName(name);
        app.indexChar = indexChar;
        return app;
    }
}
