/*
 * Prompt for one package, given in the "pkg" extra, asking whether to lock it. It shows the app's
 * icon and a reminder with the app name in blue. OK adds the package to the ";"-separated
 * selectedToLocked preference (skipping uninstalled packages), broadcasts "SelectAppForLockDone"
 * and closes; cancel just closes.
 */
package com.brinedor.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.activity.FullscreenActivity;

import java.util.ArrayList;

public class UserInstallAppActivity extends FullscreenActivity {
    /**
     * Static, so it outlives each instance. loadSelectedPackages clears and refills it from the
     * preference on every setupViews, so entries from an earlier prompt are not carried over.
     */
    private static ArrayList<String> selectedPackages = new ArrayList<>();
    private TextView titleText;
    private TextView cancelText;
    private TextView okText;
    private ImageView appIconView;
    private Context context;

    private String packageName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinstallapp);
        setupViews();
        setupButtons();
    }

    private void setupViews() {
        titleText = (TextView) findViewById(R.id.txt_title);
        cancelText = (TextView) findViewById(R.id.txt_cacel);
        okText = (TextView) findViewById(R.id.txt_ok);
        appIconView = (ImageView) findViewById(R.id.img_app);
        context = this;
        // Loaded before the buttons are wired, so OK adds to the stored selection rather than
        // replacing it.
        loadSelectedPackages();

        Bundle bundle = getIntent().getExtras();
        packageName = bundle.getString("pkg");
        String appName = DisplayUtils.getAppName(context, packageName);


        try {
            // If the package cannot be found, the stack trace is printed and the icon view keeps
            // its layout default.
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            appIconView.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The app name is the single format argument of the installed_lock_reminder string.
        String reminder = String.format(getResources().getString(R.string.installed_lock_reminder), appName);
        // Colors the first occurrence of appName in the formatted text blue.
        int start = reminder.indexOf(appName);
        int end = start + appName.length();

        SpannableStringBuilder builder = new SpannableStringBuilder(reminder);
        builder.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleText.setText(builder);
    }

    private void setupButtons() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contains check prevents a second copy when the package is already selected.
                if (!selectedPackages.contains(packageName)) {
                    selectedPackages.add(packageName);
                }

                saveSelectedPackages();

                finish();
                overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
            }
        });
    }

    private void loadSelectedPackages() {
        if (selectedPackages != null)
            selectedPackages.clear();

        String apps = PrefsHelper.getString(AppConstants.selectedToLocked, "");
        String[] appArray = apps.split(";");

        for (int i = 0; i < appArray.length; i++) {
            String pkg = appArray[i];
            if (!pkg.equals("")) {
                if (DisplayUtils.isAppInstalled(this, pkg))
                    selectedPackages.add(pkg);
            }
        }
    }


    private void saveSelectedPackages() {
        // The value starts with ";", so ["a.b"] gives ";a.b;". Readers split on ";" and skip the
        // empty first piece, and only installed packages are written.
        String selectedAppsStr = ";";


        for (int i = 0; i < selectedPackages.size(); i++) {
            String item = selectedPackages.get(i);
            if (DisplayUtils.isAppInstalled(context, selectedPackages.get(i)))
                selectedAppsStr += item + ";";
        }

        PrefsHelper.putString(AppConstants.selectedToLocked, selectedAppsStr);
        sendBroadcast(new Intent("SelectAppForLockDone"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
