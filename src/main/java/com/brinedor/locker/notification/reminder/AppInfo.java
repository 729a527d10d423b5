/*
 * Mutable bean: packageName, appName and selectState go through accessors, while indexChar is a
 * public field that the grouping code reads directly. The no-argument constructor leaves
 * everything null or false until setters run.
 */
package com.brinedor.locker.notification.reminder;

/**
 * An installed app in the lock lists: package, label, whether it is selected for locking, and the
 * index letter the lists are sorted and grouped by.
 */
public class AppInfo {

    private String packageName;
    private String appName;
    /**
     * Selection flag for the lock lists; false until set.
     */
    private boolean selectState;

    /** Index letter as a one-character string ("A".."Z", "#", "?"). */
    public String indexChar;

    public AppInfo() {
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isSelectState() {
        return selectState;
    }

    public void setSelectState(boolean selectState) {
        this.selectState = selectState;
    }
}
