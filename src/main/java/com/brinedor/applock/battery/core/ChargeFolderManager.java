package com.brinedor.applock.battery.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Uses a shared folder of per-package directories to set noOtherApp, which gates the charging
 * lock screen through BatterySettings.getSettingFlag.
 */
public class ChargeFolderManager {
    private static String folderName = ".brinedor_charge";
    private static String cachedFolderPath = null;
    public static boolean noOtherApp = false;

    /**
     * noOtherApp becomes true, and this package's directory is created, only when hasOtherAppFolder
     * returns false. Errors leave noOtherApp unchanged.
     */
    public static void checkChargeFolder(Context context) {
        try{
            if (hasOtherAppFolder(context)) {
                noOtherApp = false;
            } else {
                noOtherApp = true;
                createPackageFolder(context);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

    }


    /**
     * Returns the folder path and creates the directory if it is missing. With external storage
     * mounted, the path is .brinedor_charge under the public DCIM directory; otherwise it is the
     * app's private Download directory. The first path found is cached for the process. On error
     * null is returned and the cache is left as it was.
     */
    private static String getChargeFolder(Context packageContext) {
        String folderPath = null;

        try {
            if (cachedFolderPath != null && cachedFolderPath.length() > 0) {
                File especificDirectory = new File(cachedFolderPath);

                if (!especificDirectory.exists())
                    especificDirectory.mkdirs();

                folderPath = cachedFolderPath;
            } else {
                boolean externalExist = Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED);
                if (externalExist) {

                    folderPath = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM).toString()
                            + "/" + folderName + "/";
                    File especificDirectory = new File(folderPath);

                    if (!especificDirectory.exists())
                        especificDirectory.mkdirs();

                } else {

                    folderPath = packageContext.getDir("Download",
                            Context.MODE_WORLD_READABLE).getAbsolutePath();
                    File especificDirectory = new File(folderPath);

                    if (!especificDirectory.exists())
                        especificDirectory.mkdirs();

                }

                cachedFolderPath = folderPath;
            }
        }catch (Throwable e){
            e.printStackTrace();
            folderPath = null;
        }


        return folderPath;
    }

    /**
     * Walks the folder entries and deletes plain files. Returns false when the folder cannot be
     * listed or is empty. Also returns false when the first directory met is this package's own,
     * or belongs to an uninstalled package, which is then deleted. Returns true when an installed
     * other package's directory is met or no directory decides. File.list gives no order, so which
     * directory comes first is not fixed. A null path makes new File throw, which is caught, so
     * the result is true.
     */
    private static boolean hasOtherAppFolder(Context context) {
        boolean hasOtherPaths = true;

        try {
            String filePath = getChargeFolder(context);

            File especificDirectory = new File(filePath);

            String[] fileList = especificDirectory.list();

            if (fileList == null) {
                return false;
            }

            if (fileList.length == 0) {
                return false;
            }

            for (int i = 0; i < fileList.length; i++) {
                String fileName = fileList[i];

                // The folder path is resolved again for each entry. After the first call it comes
                // from the cache.
                File file = new File(getChargeFolder(context), fileName);

                if (file.exists() & file.isFile()) {
                    file.delete();
                } else {
                    if (file.isDirectory()) {
                        if (!fileName.equalsIgnoreCase(context.getPackageName())) {
                            if (!isPackageInstalled(context, fileName)) {

                                if ((file.exists())) {
                                    file.delete();
                                }
                                return false;
                            } else {
                                break;
                            }
                        } else {
                            return false;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hasOtherPaths;
    }

    private static void createPackageFolder(Context context) {
        try {
            File mypackageFolder = new File(getChargeFolder(context), context.getPackageName());
            if (!mypackageFolder.exists()) {
                mypackageFolder.mkdirs();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 判断某个应用程序是否安装.
     *
     * @param context
     *            the context
     * @param packagename
     *            e.g. com.android.vending
     * @return true installed.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        // A null name, or any package the package manager cannot find, counts as not installed.
        if (packagename != null) {
            PackageInfo info;
            try {
                info = context.getPackageManager().getPackageInfo(packagename,
                        0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                info = null;
            }

            // 判断是否安装
            if (info != null)
                return true;
        }
        return false;
    }

}
