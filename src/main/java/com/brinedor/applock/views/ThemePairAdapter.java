/*
 * Groups theme items into rows of two for a list. buildRows packs the non-null themes, and getView
 * fills a two-slot row container, hiding an unused second slot. Subclasses only make and bind one
 * item view. Row and item sizes are computed from the screen width, so every row has the same
 * geometry.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.brinedor.comlib.TCommUtil;

import java.util.ArrayList;

/**
 * Themes two per row, each in an item view made by the subclass. Null entries are left out.
 */
abstract class ThemePairAdapter<T> extends BaseAdapter {

    protected final Context context;
    /**
     * Each inner list holds one or two themes; only the last row can hold one.
     */
    private final ArrayList<ArrayList<T>> rows = new ArrayList<ArrayList<T>>();

    ThemePairAdapter(Context context, ArrayList<T> themes) {
        this.context = context;
        buildRows(themes);
    }

    /** A new item view, its click listener set; it holds an img_thumb in a RelativeLayout. */
    protected abstract View createItemView();

    protected abstract void bindItemView(View itemView, T theme);

    protected void replaceThemes(ArrayList<T> themes) {
        buildRows(themes);
        notifyDataSetChanged();
    }

    /**
     * Nulls are skipped before pairing: [A, null, B, C] gives [[A, B], [C]]. A null or empty list
     * gives no rows.
     */
    private void buildRows(ArrayList<T> themes) {
        rows.clear();
        ArrayList<T> row = null;
        if (themes != null) {
            for (T theme : themes) {
                if (theme == null) {
                    continue;
                }
                if (row == null || row.size() == 2) {
                    row = new ArrayList<T>(2);
                    rows.add(row);
                }
                row.add(theme);
            }
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's list of one or two themes, not a single theme.
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createRowView();
        }
        // convertView always comes from createRowView, whose two children are the item views at
        // index 0 and 1.
        FrameLayout container = (FrameLayout) convertView;
        ArrayList<T> row = rows.get(position);
        for (int i = 0; i < 2; i++) {
            View itemView = container.getChildAt(i);
            if (i < row.size()) {
                itemView.setVisibility(View.VISIBLE);
                bindItemView(itemView, row.get(i));
            } else {
                // INVISIBLE keeps the row's height.
                itemView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Two columns with 10 dp gaps; thumbnails 9:16.
     */
    private View createRowView() {
        FrameLayout container = new FrameLayout(context);
        // With a 1080 px screen and 30 px margins (10 dp at density 3), width is (1080 - 90) / 2 =
        // 495 px and height is 495 * 16 / 9 = 880 px. Left margins of 30 and 495 + 60 = 555 leave
        // 30 px at the right edge too.
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float margin = TCommUtil.dip2px(context, 10.0F);
        float width = (screenWidth - margin * 3) / 2;
        float height = width * 16 / 9;
        for (int i = 0; i < 2; i++) {
            View itemView = createItemView();
            FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams((int) width, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Both items share one FrameLayout and are placed by their left margins; the top
            // margin gives the gap between rows.
            itemParams.setMargins((int) (width * i + margin * (i + 1)), (int) margin, 0, 0);
            container.addView(itemView, itemParams);

            ImageView thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
            // The cast to RelativeLayout.LayoutParams needs img_thumb to sit directly in a
            // RelativeLayout, as createItemView promises.
            RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
            thumbParams.width = (int) width;
            thumbParams.height = (int) height;
            thumb.setLayoutParams(thumbParams);
        }
        return container;
    }
}
