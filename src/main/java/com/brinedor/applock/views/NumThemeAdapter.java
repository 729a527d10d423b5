package com.brinedor.applock.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.comlib.TCommUtil;

import java.util.ArrayList;

/**
 * Number themes two per row, each an AppLockThemeItemView. Null entries are left out.
 */
public class NumThemeAdapter extends BaseAdapter {

    public interface NumThemeClickListener {
        void onThemeClick(AppLockNumThemeInfo info, View view);
    }

    private final Context context;
    private final ArrayList<ArrayList<AppLockNumThemeInfo>> rows = new ArrayList<ArrayList<AppLockNumThemeInfo>>();
    private NumThemeClickListener listener;

    public NumThemeAdapter(Context context, ArrayList<AppLockNumThemeInfo> themes) {
        this.context = context;
        buildRows(themes);
    }

    public void setThemeClickListener(NumThemeClickListener listener) {
        this.listener = listener;
    }

    public void setThemes(ArrayList<AppLockNumThemeInfo> themes) {
        buildRows(themes);
        notifyDataSetChanged();
    }

    private void buildRows(ArrayList<AppLockNumThemeInfo> themes) {
        rows.clear();
        ArrayList<AppLockNumThemeInfo> row = null;
        if (themes != null) {
            for (AppLockNumThemeInfo theme : themes) {
                if (theme == null) {
                    continue;
                }
                if (row == null || row.size() == 2) {
                    row = new ArrayList<AppLockNumThemeInfo>(2);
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
        FrameLayout container = (FrameLayout) convertView;
        ArrayList<AppLockNumThemeInfo> row = rows.get(position);
        for (int i = 0; i < 2; i++) {
            AppLockThemeItemView itemView = (AppLockThemeItemView) container.getChildAt(i);
            if (i < row.size()) {
                itemView.setVisibility(View.VISIBLE);
                itemView.setModel(row.get(i));
            } else {
                // INVISIBLE keeps the row's height.
                itemView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private final AppLockThemeItemView.ItemClickListener itemListener = new AppLockThemeItemView.ItemClickListener() {
        @Override
        public void onItemClick(AppLockNumThemeInfo info, View actionView) {
            if (listener != null) {
                listener.onThemeClick(info, actionView);
            }
        }
    };

    /**
     * Two columns with 10 dp gaps; thumbnails 9:16.
     */
    private View createRowView() {
        FrameLayout container = new FrameLayout(context);
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float margin = TCommUtil.dip2px(context, 10.0F);
        float width = (screenWidth - margin * 3) / 2;
        float height = width * 16 / 9;
        for (int i = 0; i < 2; i++) {
            AppLockThemeItemView itemView = new AppLockThemeItemView(context);
            itemView.setItemLisener(itemListener);
            FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams((int) width, FrameLayout.LayoutParams.WRAP_CONTENT);
            itemParams.setMargins((int) (width * i + margin * (i + 1)), (int) margin, 0, 0);
            container.addView(itemView, itemParams);

            ImageView thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
            RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
            thumbParams.width = (int) width;
            thumbParams.height = (int) height;
            thumb.setLayoutParams(thumbParams);
        }
        return container;
    }
}
