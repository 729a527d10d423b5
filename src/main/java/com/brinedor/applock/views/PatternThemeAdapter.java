package com.brinedor.applock.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.comlib.TCommUtil;

import java.util.ArrayList;

/**
 * Pattern themes two per row, each an AppLockThemePatternItemView. Null entries are left out.
 */
public class PatternThemeAdapter extends BaseAdapter {

    public interface OnPatternItemClickListener {
        void onPatternItemClick(AppLockPatternThemeInfo theme, View view);
    }

    private final Context context;
    private final ArrayList<ArrayList<AppLockPatternThemeInfo>> rows = new ArrayList<ArrayList<AppLockPatternThemeInfo>>();
    private OnPatternItemClickListener listener;

    public PatternThemeAdapter(Context context, ArrayList<AppLockPatternThemeInfo> themes) {
        this.context = context;
        buildRows(themes);
    }

    public void setItemClickListener(OnPatternItemClickListener listener) {
        this.listener = listener;
    }

    public void setThemeList(ArrayList<AppLockPatternThemeInfo> themes) {
        buildRows(themes);
        notifyDataSetChanged();
    }

    private void buildRows(ArrayList<AppLockPatternThemeInfo> themes) {
        rows.clear();
        ArrayList<AppLockPatternThemeInfo> row = null;
        if (themes != null) {
            for (AppLockPatternThemeInfo theme : themes) {
                if (theme == null) {
                    continue;
                }
                if (row == null || row.size() == 2) {
                    row = new ArrayList<AppLockPatternThemeInfo>(2);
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
        ArrayList<AppLockPatternThemeInfo> row = rows.get(position);
        for (int i = 0; i < 2; i++) {
            AppLockThemePatternItemView itemView = (AppLockThemePatternItemView) container.getChildAt(i);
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

    private final AppLockThemePatternItemView.ItemClickListener itemListener = new AppLockThemePatternItemView.ItemClickListener() {
        @Override
        public void onItemClick(AppLockPatternThemeInfo info, View actionView) {
            if (listener != null) {
                listener.onPatternItemClick(info, actionView);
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
            AppLockThemePatternItemView itemView = new AppLockThemePatternItemView(context);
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
