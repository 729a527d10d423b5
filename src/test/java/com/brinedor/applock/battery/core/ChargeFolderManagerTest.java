/*
 * Checks ChargeFolderManager.checkChargeFolder, which looks in a shared folder under the public
 * DCIM directory for subfolders named after packages. A subfolder of an installed sibling app sets
 * noOtherApp false and keeps this app from making its own; without one, this app makes its own
 * folder and noOtherApp becomes true. A subfolder whose package is not installed is deleted, and
 * the showLockScreen setting follows noOtherApp. The cached folder path is cleared around each
 * test so the check uses that test's storage.
 */
package com.brinedor.applock.battery.core;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Which sibling app owns the charging screen, decided by the shared charge folder. */
@RunWith(RobolectricTestRunner.class)
public class ChargeFolderManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File folder;

    @Before
    public void sharedFolderOnThisTestsStorage() {
        // The folder path is cached per process; Robolectric gives each test new storage.
        ReflectionHelpers.setStaticField(ChargeFolderManager.class, "cachedFolderPath", null);
        // Mounted external storage lets the shared folder be made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".brinedor_charge");
    }

    @After
    public void forgetThisTestsFolder() {
        // Cleared again so this test's path is not left cached for whatever runs next.
        ReflectionHelpers.setStaticField(ChargeFolderManager.class, "cachedFolderPath", null);
    }

    @Test
    public void siblingFolderPresentOrAbsentDecidesNoOtherApp() {
        install("com.brinedor.sibling");
        File sibling = new File(folder, "com.brinedor.sibling");
        // mkdirs returning true shows the folder was not there before.
        assertTrue(sibling.mkdirs());
        ChargeFolderManager.checkChargeFolder(app);
        assertFalse(ChargeFolderManager.noOtherApp);
        // With a sibling's folder present, this app makes no folder of its own.
        assertFalse(new File(folder, app.getPackageName()).exists());

        assertTrue(sibling.delete());
        ChargeFolderManager.checkChargeFolder(app);
        assertTrue(ChargeFolderManager.noOtherApp);
        // Once the sibling's folder is gone, the check makes this app's own folder.
        assertTrue(new File(folder, app.getPackageName()).isDirectory());
    }

    @Test
    public void uninstalledSiblingsFolderIsDroppedAndNoOtherAppGatesTheChargingScreen() {
        // Starts true so the false after the check shows the sibling turned it off.
        BatterySettings.saveSettingFlag(app, "showLockScreen", true);
        install("com.brinedor.sibling");
        new File(folder, "com.brinedor.sibling").mkdirs();
        ChargeFolderManager.checkChargeFolder(app);
        assertFalse(BatterySettings.getSettingFlag(app, "showLockScreen"));

        // Removing the package leaves its folder stale, so the next check deletes it.
        shadowOf(app.getPackageManager()).removePackage("com.brinedor.sibling");
        ChargeFolderManager.checkChargeFolder(app);
        assertFalse(new File(folder, "com.brinedor.sibling").exists());
        assertTrue(ChargeFolderManager.noOtherApp);
        assertTrue(BatterySettings.getSettingFlag(app, "showLockScreen"));

        // The own folder keeps the screen with this app on later starts.
        ChargeFolderManager.checkChargeFolder(app);
        assertTrue(ChargeFolderManager.noOtherApp);
    }

    /**
     * Installs an empty PackageInfo, enough for the package to count as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
