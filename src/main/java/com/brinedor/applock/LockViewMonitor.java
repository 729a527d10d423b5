/*
 * Keeps a per-day count of lock-view displays in prefs and starts it again from zero whenever the
 * local calendar day changes.
 */
package com.brinedor.applock;

import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts how often the lock view is shown per day (pref DayOpenCount, for the day in pref
 * RecordDate as yyyyMMdd).
 */
public class LockViewMonitor {

    private static LockViewMonitor instance;

    public static synchronized LockViewMonitor getInstance() {
        if (instance == null) {
            instance = new LockViewMonitor();
        }
        return instance;
    }

    private LockViewMonitor() {
    }

    public void onLockShown() {
        // A fixed locale keeps the stored day string in the same form whatever the device
        // language. For example, the first call on a new day stores that day, resets the count to
        // 0 and then adds one, giving 1.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(PrefsHelper.getString(AppConstants.recordDate, ""))) {
            PrefsHelper.putString(AppConstants.recordDate, today);
            PrefsHelper.putInt(AppConstants.dayOpenCount, 0);
        }
        PrefsHelper.putInt(AppConstants.dayOpenCount, PrefsHelper.getInt(AppConstants.dayOpenCount, 0) + 1);
    }
}
