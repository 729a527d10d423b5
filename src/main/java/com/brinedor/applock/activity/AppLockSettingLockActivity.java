/*
 * Lets the user choose when locked apps lock again. The mode is stored as 0, 1 or 2 under
 * AppConstants.appLockMode, and for mode 2 a delay in milliseconds is stored under
 * AppConstants.appLockDelay. The every, screen-off and delay rows write the mode, then call
 * refreshLockState, which redraws all three radio images from prefs and shows the delay list only
 * for mode 2. Delay rows go through this activity's onClick, which moves the check mark directly
 * and saves the delay without re-reading prefs.
 */
package com.brinedor.applock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

public class AppLockSettingLockActivity extends FullscreenNeedPasswordActivity implements View.OnClickListener{

    private ImageView cancelButton;

    private RelativeLayout everyLayout;
    private RelativeLayout screenOffLayout;
    private RelativeLayout delayLayout;
    /**
     * Holds the five delay rows and is visible only while the stored mode is 2.
     */
    private LinearLayout delayOptionsLayout;


    private ImageView everyImage;
    private ImageView screenOffImage;
    private ImageView delayImage;

    /**
     * One check mark per delay option. hideDelayChecks keeps at most one of them visible.
     */
    private ImageView image30s;
    private ImageView image1m;
    private ImageView image3m;
    private ImageView image5m;
    private ImageView image10m;

    private RelativeLayout layout30s;
    private RelativeLayout layout1m;
    private RelativeLayout layout3m;
    private RelativeLayout layout5m;
    private RelativeLayout layout10m;

    /**
     * initViews must run first because every other init uses its fields. refreshLockState runs
     * last to draw the stored state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockapp_setting_lock);

        initViews();
        initCancelButton();
        initEveryClick();
        initScreenOffClick();
        initDelayOptionClicks();
        refreshLockState();
    }

    private void initViews(){
        everyLayout = (RelativeLayout)findViewById(R.id.rel_lock_every);
        screenOffLayout = (RelativeLayout)findViewById(R.id.rel_lock_screen_off);
        delayLayout = (RelativeLayout)findViewById(R.id.rel_lock_delay);
        delayOptionsLayout = (LinearLayout)findViewById(R.id.ll_lock_items);

        everyImage = (ImageView)findViewById(R.id.img_lock_every);
        screenOffImage = (ImageView)findViewById(R.id.img_lock_screen_off);
        delayImage = (ImageView)findViewById(R.id.img_lock_delay);

        image30s = (ImageView)findViewById(R.id.img_lock_30s);
        image1m = (ImageView)findViewById(R.id.img_lock_1m);
        image3m = (ImageView)findViewById(R.id.img_lock_3m);
        image5m = (ImageView)findViewById(R.id.img_lock_5m);
        image10m = (ImageView)findViewById(R.id.img_lock_10m);

        layout30s = (RelativeLayout)findViewById(R.id.rel_lock_30s);
        layout1m = (RelativeLayout)findViewById(R.id.rel_lock_1m);
        layout3m = (RelativeLayout)findViewById(R.id.rel_lock_3m);
        layout5m = (RelativeLayout)findViewById(R.id.rel_lock_5m);
        layout10m = (RelativeLayout)findViewById(R.id.rel_lock_10m);
    }


    /**
     * The delay row selects mode 2 and reveals the options. Each option row is handled by onClick
     * below.
     */
    private void initDelayOptionClicks(){
        delayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.putInt(AppConstants.appLockMode,2);
                refreshLockState();
            }
        });

        layout30s.setOnClickListener(this);
        layout1m.setOnClickListener(this);
        layout3m.setOnClickListener(this);
        layout5m.setOnClickListener(this);
        layout10m.setOnClickListener(this);

    }

    private void initScreenOffClick(){
        screenOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.putInt(AppConstants.appLockMode,1);
                refreshLockState();
            }
        });
    }

    private void initEveryClick(){
        everyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.putInt(AppConstants.appLockMode,0);
                refreshLockState();
            }
        });
    }



    private void initCancelButton() {
        cancelButton = (ImageView)findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Both the mode and the delay are read fresh from prefs, with mode defaulting to 0 and delay
     * to 30000. Any mode outside 0 to 2 leaves every image as it was.
     */
    private void refreshLockState(){

        int lockMode = PrefsHelper.getInt(AppConstants.appLockMode,0);

        if(lockMode == 0){
            everyImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_on));
            screenOffImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_off));
            delayImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_off));
            delayOptionsLayout.setVisibility(View.GONE);
        }else if(lockMode == 1){
            screenOffImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_on));
            everyImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_off));
            delayImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_off));
            delayOptionsLayout.setVisibility(View.GONE);
        }else if(lockMode == 2){
            screenOffImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_off));
            everyImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_off));
            delayImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_on));
            delayOptionsLayout.setVisibility(View.VISIBLE);

            // The stored delay must equal one of the five option values exactly to get a check
            // mark. For example, 60000*3 = 180000 selects the 3-minute row, while a value such as
            // 90000 leaves the marks unchanged.
            long lockDelay = PrefsHelper.getLong(AppConstants.appLockDelay,30000);

            if(lockDelay == 30000){
                hideDelayChecks();
                image30s.setVisibility(View.VISIBLE);
            }else if(lockDelay == 60000){
                hideDelayChecks();
                image1m.setVisibility(View.VISIBLE);
            }else if(lockDelay == 60000*3){
                hideDelayChecks();
                image3m.setVisibility(View.VISIBLE);
            }else if(lockDelay == 60000*5){
                hideDelayChecks();
                image5m.setVisibility(View.VISIBLE);
            }else if(lockDelay == 60000*10){
                hideDelayChecks();
                image10m.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Keeps the default back behaviour and adds the same fade-out transition as the parent
     * settings screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }


    /**
     * Only the delay is saved here, never the mode. These rows can be reached only when the list
     * is visible, which means mode 2 is already stored. Values match refreshLockState exactly:
     * 30000, 60000, 180000, 300000 and 600000 ms.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_lock_30s:
                hideDelayChecks();
                image30s.setVisibility(View.VISIBLE);
                PrefsHelper.putLong(AppConstants.appLockDelay,30000);
                break;
            case R.id.rel_lock_1m:
                hideDelayChecks();
                image1m.setVisibility(View.VISIBLE);

                PrefsHelper.putLong(AppConstants.appLockDelay,60000);
                break;
            case R.id.rel_lock_3m:
                hideDelayChecks();
                image3m.setVisibility(View.VISIBLE);

                PrefsHelper.putLong(AppConstants.appLockDelay,3*60000);
                break;
            case R.id.rel_lock_5m:
                hideDelayChecks();
                image5m.setVisibility(View.VISIBLE);

                PrefsHelper.putLong(AppConstants.appLockDelay,5*60000);
                break;
            case R.id.rel_lock_10m:
                hideDelayChecks();
                image10m.setVisibility(View.VISIBLE);
                PrefsHelper.putLong(AppConstants.appLockDelay,10*60000);
                break;
            default:
                break;
        }
    }


    /**
     * Clears all five check marks so that the one shown next is the only selection.
     */
    private void hideDelayChecks(){
        image30s.setVisibility(View.GONE);
        image1m.setVisibility(View.GONE);
        image3m.setVisibility(View.GONE);
        image5m.setVisibility(View.GONE);
        image10m.setVisibility(View.GONE);
    }



}
