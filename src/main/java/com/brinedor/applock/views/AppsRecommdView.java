/*
 * Builds a closable panel listing other apps to install. Construction inflates the layout and
 * wires the close button. It then fills a list of up to ten fixed recommendations and wires the
 * dismiss text of the no-network tip. Each candidate is added only if its package is not
 * installed, and the list is sized to show every remaining row. Tapping a row opens its link
 * through a redirect activity and logs the package when the network is up, or shows the tip when
 * offline. Closing is reported through RecommdListener; the view does not remove itself.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.applock.activity.TWebRedirectViewActivity;
import com.brinedor.applock.model.AppsRecommendInfo;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

public class AppsRecommdView extends FrameLayout {

    private ImageView cancelButton;
    private ListView appsList;
    /**
     * Built once in loadRecommendApps, and the list is not rebuilt in this class, so an app
     * installed later stays listed until a new view is made.
     */
    private RecommendAppsAdapter adapter;
    private RecommdListener listener;
    /**
     * Offline tip; an offline tap shows it, and the cancel text or the close button hides it.
     */
    private RelativeLayout tipLayout;
    private TextView cancelText;

    public void setAppsRecommdListener(RecommdListener recommdListener) {
        listener = recommdListener;
    }

    public AppsRecommdView(Context context) {
        super(context);
        initViews();
    }

    public AppsRecommdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void initViews(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_apps_recommd, this, true);

        Fabric.with(getContext(), new Crashlytics());

        cancelButton = (ImageView)view.findViewById(R.id.img_cancel);
        appsList = (ListView)view.findViewById(R.id.lis_recommed_apps);
        tipLayout = (RelativeLayout)view.findViewById(R.id.rel_tip);
        cancelText = (TextView)view.findViewById(R.id.txt_cacel);

        // Listeners are attached only after every lookup, because each setup call uses the fields
        // assigned above.
        setCloseClickListener();
        loadRecommendApps();
        setCancelClickListener();
    }

    private void setCancelClickListener() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(GONE);
            }
        });
    }

    /**
     * Builds one entry per recommended app in a fixed order. Each entry has a logo type numbered 0
     * to 9 in build order, a localized name and description from resources, a package name and a
     * link.
     */
    private void loadRecommendApps(){
        ArrayList<AppsRecommendInfo> mAppsRecommendList = new ArrayList<>();

        AppsRecommendInfo batterySaver = new AppsRecommendInfo();
        batterySaver.setAppLogoType(0);
        batterySaver.setAppsName(getResources().getString(R.string.battery_saver_name));
        batterySaver.setAppsContent(getResources().getString(R.string.battery_saver_content));
        batterySaver.setPackName("cm.du.go.battery.saver");
        batterySaver.setUrl("https://ad.apps.fm/lUFx5teewz8n23GdX8PeuKxsiyXYDKqCWbGo6dDpMMmi2YeLOaRg3pGQAih3Bj_IVRu_-xNMW17LQ3h8Nk6cT4hdQ8-4N5v0QwGvy6A3d5I");
        // The entry is skipped when its package is already installed, and the same check repeats
        // for each entry below, so the list holds between zero and ten items.
        if(!DisplayUtils.isAppInstalled(getContext(),"cm.du.go.battery.saver")){
            mAppsRecommendList.add(batterySaver);
        }

        AppsRecommendInfo pipLauncher = new AppsRecommendInfo();
        pipLauncher.setAppLogoType(1);
        pipLauncher.setAppsName(getResources().getString(R.string.pip_launcher_name));
        pipLauncher.setAppsContent(getResources().getString(R.string.pip_launcher_content));
        pipLauncher.setPackName("cm.theme.wallpaper.hola.launcher");
        pipLauncher.setUrl("https://ad.apps.fm/pCn-eBJ9ZgmlkFgT0seRuBsSn3abSYn_pva0dqrMCA7mJL5wrwDIrdSxEnjZW69yYhvB07oSDwqxVbIn4PYQb_2dht_aOgobS597zIAdZWcK7TLzfTqRm2BjyVT4kc4Q");
        if(!DisplayUtils.isAppInstalled(getContext(),"cm.theme.wallpaper.hola.launcher")){
            mAppsRecommendList.add(pipLauncher);
        }

        AppsRecommendInfo youMakeup = new AppsRecommendInfo();
        youMakeup.setAppLogoType(2);
        youMakeup.setAppsName(getResources().getString(R.string.you_makeup_name));
        youMakeup.setAppsContent(getResources().getString(R.string.you_makeup_content));
        youMakeup.setPackName("com.brinedor.makeup");
        youMakeup.setUrl("https://ad.apps.fm/E-lM9IZiKLXLElXKXhUK3a5px440Px0vtrw1ww5B54wEot9AKV-CB_9-QlTlpPNqAZn88c0wSI_iDVEG3ycvoMexH0ncRW_pse3tmKkFayA");
        if(!DisplayUtils.isAppInstalled(getContext(),"com.brinedor.makeup")){
            mAppsRecommendList.add(youMakeup);
        }

        AppsRecommendInfo beautyCam = new AppsRecommendInfo();
        beautyCam.setAppLogoType(3);
        beautyCam.setAppsName(getResources().getString(R.string.beauty_cam_name));
        beautyCam.setAppsContent(getResources().getString(R.string.beauty_cam_content));
        beautyCam.setPackName("com.brinedor.selfieplus");
        beautyCam.setUrl("https://ad.apps.fm/UPpAHcdj9N4pWUWepVzSE65px440Px0vtrw1ww5B54wcQmnejlN_3kHJaupFshwG2cFMmg-d6o8Rr9TODR2WQCBh4b7sAqFdateSex4YxXA");
        if(!DisplayUtils.isAppInstalled(getContext(),"com.brinedor.selfieplus")){
            mAppsRecommendList.add(beautyCam);
        }

        AppsRecommendInfo photoCollage = new AppsRecommendInfo();
        photoCollage.setAppLogoType(4);
        photoCollage.setAppsName(getResources().getString(R.string.photo_collage_name));
        photoCollage.setAppsContent(getResources().getString(R.string.photo_collage_content));
        photoCollage.setPackName("com.instamag.activity");
        photoCollage.setUrl("https://ad.apps.fm/p1uPYvNXSXerDoY-jQaYYq5px440Px0vtrw1ww5B54z_bcrsCgDc_LYJQVS16x9E-f3DOj4t5-QK7E_zJoIi0R21Z1UMC5gNFJTnFUp5SCo");
        if(!DisplayUtils.isAppInstalled(getContext(),"com.instamag.activity")){
            mAppsRecommendList.add(photoCollage);
        }

        AppsRecommendInfo fotoRus = new AppsRecommendInfo();
        fotoRus.setAppLogoType(5);
        fotoRus.setAppsName(getResources().getString(R.string.foto_rus_name));
        fotoRus.setAppsContent(getResources().getString(R.string.foto_rus_content));
        fotoRus.setPackName("com.wantu.activity");
        fotoRus.setUrl("https://ad.apps.fm/auJsnBccfV0qtJ5Z6N8p5a5px440Px0vtrw1ww5B54wLfq3VBNgmwhxnPcrIn7YpfqpMAkSI4EBLsdxo50rrksonR6vuRYvpnh2kQxrwHu0");
        if(!DisplayUtils.isAppInstalled(getContext(),"com.wantu.activity")){
            mAppsRecommendList.add(fotoRus);
        }

        AppsRecommendInfo instaBeauty = new AppsRecommendInfo();
        instaBeauty.setAppLogoType(6);
        instaBeauty.setAppsName(getResources().getString(R.string.insta_beauty_name));
        instaBeauty.setAppsContent(getResources().getString(R.string.insta_beauty_content));
        instaBeauty.setPackName("com.brinedor.fotobeauty");
        instaBeauty.setUrl("https://ad.apps.fm/M6VWXEboPuwubQJg1EFln65px440Px0vtrw1ww5B54yRq5yycRabt2HbxOm1c-vvPuXwvaT3DymA4dGz7y1U-cngV1lG1bzpeUqTYhE5nOg");
        if(!DisplayUtils.isAppInstalled(getContext(),"com.brinedor.fotobeauty")){
            mAppsRecommendList.add(instaBeauty);
        }

        AppsRecommendInfo pipCamera = new AppsRecommendInfo();
        pipCamera.setAppLogoType(7);
        pipCamera.setAppsName(getResources().getString(R.string.pip_camera_name));
        pipCamera.setAppsContent(getResources().getString(R.string.pip_camera_content));
        pipCamera.setPackName("com.pipcamera.activity");
        pipCamera.setUrl("https://ad.apps.fm/OVM7ILGVnN2ck_ruFBKMb65px440Px0vtrw1ww5B54xNK9z491D6XdiiT2B2I3T7pO-bCMT7D-CRniR3W054PYhdQ8-4N5v0QwGvy6A3d5I");
        if(!DisplayUtils.isAppInstalled(getContext(),"com.pipcamera.activity")){
            mAppsRecommendList.add(pipCamera);
        }

        AppsRecommendInfo kuviVideo = new AppsRecommendInfo();
        kuviVideo.setAppLogoType(8);
        kuviVideo.setAppsName(getResources().getString(R.string.kuvi_video_name));
        kuviVideo.setAppsContent(getResources().getString(R.string.kuvi_video_content));
        kuviVideo.setPackName("com.brinedor.videoeditor");
        kuviVideo.setUrl("https://ad.apps.fm/rK-tF1sx8rCbgpakpFZMBa5px440Px0vtrw1ww5B54xOo5hN7oifMFJV1CrIlUKXOpU8857GoNw3y7al4_iD-Tq6908hq8iX2TIQDJtJUQg");
        if(!DisplayUtils.isAppInstalled(getContext(),"com.brinedor.videoeditor")){
            mAppsRecommendList.add(kuviVideo);
        }

        AppsRecommendInfo mobileSecurity = new AppsRecommendInfo();
        mobileSecurity.setAppLogoType(9);
        mobileSecurity.setAppsName(getResources().getString(R.string.mobile_security_name));
        mobileSecurity.setAppsContent(getResources().getString(R.string.mobile_security_content));
        mobileSecurity.setPackName("cm.security.booster.applock");
        mobileSecurity.setUrl("https://ad.apps.fm/Fwcaxuz313uh0w-LEofpYWCayLcG5WuVSIJTXmcu-4dpGHCyBdUw-gSGSxszKaIPmbSJzSq8ZAhvp3RWMnnCwvqQvW16dUEaxnb9xF17JP3O0WbEg59B4_REjBA_DY5h");
        if(!DisplayUtils.isAppInstalled(getContext(),"cm.security.booster.applock")){
            mAppsRecommendList.add(mobileSecurity);
        }

        // Gives the list a fixed height of 90dp per row so every row fits. For example, 4
        // uninstalled apps at density 2 give 4 * 180 = 720px, and an empty list gets height 0. The
        // cast requires the list's parent to supply LinearLayout params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)appsList.getLayoutParams();
        // When params are null, the height step is skipped and the list keeps its layout size.
        if (params != null){
            params.height = mAppsRecommendList.size() * DisplayUtils.dip2px(getContext(), 90.0F);
            appsList.setLayoutParams(params);
        }

        adapter = new RecommendAppsAdapter(getContext(), mAppsRecommendList);
        adapter.setClickListener(new RecommendAppsAdapter.RecommendAppClickListener() {
            @Override
            public void onItemClick(AppsRecommendInfo recommendInfo) {
                // Any exception in the click path is swallowed, so a failed tap does nothing
                // further.
                try{
                    // Only with a connected network is the link opened and the tapped package
                    // logged under ReAppClick to both analytics sinks. Offline, a separate event
                    // is logged and the tip is shown instead.
                    if (TCommUtil.checkNetWorkConnection(getContext())){
                        openUrl(recommendInfo.getUrl());

                        // This local map shadows the outer layout params and carries only the
                        // package name as the event attribute.
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("packName", recommendInfo.getPackName());
                        FlurryAgent.logEvent("ReAppClick", params);
                        EventLogger.logEventWithAttributes("ReAppClick", params);
                    }else {
                        FlurryAgent.logEvent("ReAppClickNoNet");
                        EventLogger.logEvent("ReAppClickNoNet");
                        tipLayout.setVisibility(VISIBLE);
                    }
                }catch (Exception ex){

                }
            }
        });

        appsList.setAdapter(adapter);
    }

    /**
     * Does nothing for a null or empty link. Otherwise it starts the redirect activity with the
     * link under the extra key webUriString. NEW_TASK lets a non-activity context start it, and
     * CLEAR_TASK clears that task before the activity starts.
     */
    private void openUrl(String urlString){
        if (!TextUtils.isEmpty(urlString)) {
            Intent intent = new Intent(getContext(), TWebRedirectViewActivity.class);
            intent.putExtra("webUriString", urlString);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // A failed start is printed and ignored, so the click handler still goes on to log the
            // tap.
            try {
                getContext().startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void setCloseClickListener(){
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the tip so it is not left showing, then reports the close with jump false
                // and leaves removing the panel to the listener.
                if (tipLayout!=null) {
                    tipLayout.setVisibility(GONE);
                }

                if (listener != null) listener.onClosed(false);
            }
        });
    }

    public interface RecommdListener {
        /**
         * The close button is the only caller in this class, and it passes false.
         */
        void onClosed(boolean jump);
    }


}
