/*
 * onCreate fills the wallpaper list from the assets once, before the adapter is attached, so the
 * grid and the viewer intent always see the same fixed list. Tapping a cell sends the whole list
 * plus the tapped model to WallpaperImageShowActivity. The local-wallpaper row opens
 * LocalWallpaperSelectorActivity, and the cancel icon acts as back. Opening the viewer and leaving
 * this screen use paired fade animations.
 */
package com.brinedor.locker.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.brinedor.locker.Utils.DisplayOptions;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.activity.FullscreenActivity;
import com.brinedor.locker.activity.LocalWallpaperSelectorActivity;
import com.brinedor.locker.wallpaper.model.WallpaperModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Wallpaper grid: the bundled theme wallpapers (assets/theme_N/wallpaper.jpg). A tap opens the
 * viewer; the top row picks a picture from the device.
 */
public class WallpaperActivity extends FullscreenActivity {

    /**
     * Ordered by theme number, and grid positions index straight into this list.
     */
    private final ArrayList<WallpaperModel> wallpapers = new ArrayList<WallpaperModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        loadBundledWallpapers();

        GridView gridView = (GridView) findViewById(R.id.grid_wallpaper);
        gridView.setAdapter(new WallpaperGridAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WallpaperActivity.this, WallpaperImageShowActivity.class);
                // Both extras rely on WallpaperModel being Serializable; the list is sent as an
                // ArrayList, so it is serialized whole.
                intent.putExtra("wallpaperItems", wallpapers);
                intent.putExtra("wallpaper", wallpapers.get(position));
                startActivity(intent);
                // Fades the viewer in while this screen holds still. onBackPressed uses the
                // reverse pair.
                overridePendingTransition(R.anim.fade_in, R.anim.hold);
            }
        });

        RelativeLayout localLayout = (RelativeLayout) findViewById(R.id.rel_local_wallpaper);
        localLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WallpaperActivity.this, LocalWallpaperSelectorActivity.class));
            }
        });

        ImageView cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Every assets folder theme_N holding a wallpaper.jpg, by N.
     */
    private void loadBundledWallpapers() {
        ArrayList<String> folders = new ArrayList<String>();
        try {
            // Lists the assets root. A failing or null listing throws into the catch below and
            // keeps whatever folders were already collected.
            for (String entry : getAssets().list("")) {
                // Some hosts (Robolectric) list the nested paths, "theme_0/wallpaper.jpg".
                String name = entry.split("/")[0];
                // A name is kept once, and only if it is theme_ followed by digits and holds a
                // wallpaper.jpg. Files and other folders at the root are skipped.
                if (name.matches("theme_\\d+") && !folders.contains(name)
                        && Arrays.asList(getAssets().list(name)).contains("wallpaper.jpg")) {
                    folders.add(name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(folders, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // substring(6) drops the six characters of theme_ and compares numbers, so
                // theme_10 follows theme_2, where a string sort would put it first.
                return Integer.valueOf(a.substring(6)).compareTo(Integer.valueOf(b.substring(6)));
            }
        });
        for (String folder : folders) {
            WallpaperModel model = new WallpaperModel();
            model.thumb_url = "assets://" + folder + "/wallpaper.jpg";
            model.pic_url = model.thumb_url;
            wallpapers.add(model);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    private class WallpaperGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wallpapers.size();
        }

        @Override
        public Object getItem(int position) {
            return wallpapers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the previous cell view. New cells crop their image into a full-width row 180
            // dp tall.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(WallpaperActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        DisplayUtils.dip2px(WallpaperActivity.this, 180)));
            }
            // Runs for every bind, so a recycled cell is loaded again with the image of its new
            // position.
            ImageLoader.getInstance().displayImage(wallpapers.get(position).thumb_url, imageView,
                    DisplayOptions.getDefaultOptions());
            return imageView;
        }
    }
}
