/*
 * A tap reads total and available memory and shows the used percent. A worker thread then kills
 * the background processes of every other running package and reads available memory again. The
 * result is posted back to the main thread, where a ValueAnimator counts the shown percent down to
 * the new value. When the animation ends, it clears the busy flag and passes used megabytes after
 * and before to the ClearListener. The clearing flag is the only state shared across a run, and it
 * stops a second tap from starting another clean until the count-down has finished.
 */
package com.brinedor.locker.views;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.brinedor.applock.a.RunningProcessScanner;
import com.brinedor.applock.model.AndroidAppProcess;
import com.brinedor.locker.Utils.DisplayUtils;

import java.util.HashSet;
import java.util.List;

/**
 * Round memory gauge that cleans on click: it kills the background processes of the other
 * running apps, counts the used-memory percent down, then reports used MB after and before.
 */
public class MemoryClearWidget extends FrameLayout implements View.OnClickListener {

    public interface ClearListener {
        void onClearFinished(long usedMbAfter, long usedMbBefore);
    }

    /**
     * Divisor that turns the DisplayUtils memory values into whole megabytes, truncating any
     * remainder.
     */
    private static final long MB = 1024L * 1024L;

    private TextView percentText;
    private ClearListener clearListener;
    private boolean clearing = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only the XML constructor exists, so the widget is created by layout inflation, and it shows
     * the current percent at once.
     */
    public MemoryClearWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_memory_clear, this, true);
        percentText = (TextView) findViewById(R.id.txt_percent);
        setOnClickListener(this);
        long total = DisplayUtils.getTotalMemory(getContext());
        showPercent(usedPercent(total, DisplayUtils.getAvailMemory(getContext())));
    }

    public void setClearListener(ClearListener listener) {
        this.clearListener = listener;
    }

    /**
     * Starts a clean (the view may be null). The result always arrives later on the main thread,
     * so a listener set right after this call still receives it.
     */
    @Override
    public void onClick(View v) {
        if (clearing) {
            return;
        }
        // Set before any work and cleared only in onAnimationEnd, so taps during the thread run
        // and the 800 ms count-down are ignored.
        clearing = true;
        final Context context = getContext().getApplicationContext();
        final long total = DisplayUtils.getTotalMemory(context);
        final long availBefore = DisplayUtils.getAvailMemory(context);
        final int percentBefore = usedPercent(total, availBefore);
        showPercent(percentBefore);

        new Thread(new Runnable() {
            @Override
            public void run() {
                killBackgroundApps(context);
                final long availAfter = DisplayUtils.getAvailMemory(context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with 2048 MB total, 512 MB free before and 1024 MB after, the
                        // display goes from 75% to 50% and the listener gets 1024 and 1536.
                        animateDown(percentBefore, usedPercent(total, availAfter),
                                (total - availAfter) / MB, (total - availBefore) / MB);
                    }
                });
            }
        }).start();
    }

    private void animateDown(int fromPercent, int toPercent, final long usedMbAfter, final long usedMbBefore) {
        // The end value is capped at fromPercent, so the display never counts up. If memory use
        // grew during the clean, the number stays still, though the MB values passed on still show
        // the real change.
        ValueAnimator animator = ValueAnimator.ofInt(fromPercent, Math.min(fromPercent, toPercent));
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showPercent((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                clearing = false;
                if (clearListener != null) {
                    clearListener.onClearFinished(usedMbAfter, usedMbBefore);
                }
            }
        });
        animator.start();
    }

    private static void killBackgroundApps(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String ownPackage = context.getPackageName();
        // A set, so each package is killed once even when it runs several processes.
        HashSet<String> packages = new HashSet<String>();
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                // From Lollipop on, getRunningAppProcesses lists only this app.
                for (AndroidAppProcess process : RunningProcessScanner.listProcesses()) {
                    packages.add(process.getPackageName());
                }
            } else {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        // A process name such as pkg:service is cut at the colon to its package
                        // name.
                        packages.add(info.processName.split(":")[0]);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        for (String pkg : packages) {
            if (pkg != null && !pkg.equals(ownPackage)) {
                // Requires the KILL_BACKGROUND_PROCESSES permission.
                am.killBackgroundProcesses(pkg);
            }
        }
    }

    private static int usedPercent(long total, long avail) {
        // Guards the division when total memory is zero or unknown.
        if (total <= 0) {
            return 0;
        }
        // Integer arithmetic truncates: 1535 MB used of 2048 MB gives 74, not 75.
        return (int) (100 * (total - avail) / total);
    }

    private void showPercent(int percent) {
        percentText.setText(percent + "%");
    }
}
