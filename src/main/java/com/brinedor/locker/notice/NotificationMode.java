/*
 * Plain mutable holder with public fields; code that fills or reads it works on the fields
 * directly.
 */
package com.brinedor.locker.notice;

/**
 * One notification shown on the lock screen list.
 */
public class NotificationMode {
    /** How many more notifications the same app posted (the list shows actions + 1). */
    public int actions;
    public String packageName;
    public String title;
    public String content;
    public long eventTime;
}
