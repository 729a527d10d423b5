/*
 * Turns a flat list of custom themes into rows of at most two and serves those rows to a list
 * view. The constructor groups the input once into `rows`. `getView` then either builds a new
 * two-slot row view or reuses a recycled one through its tagged `RowHolder`, and fills both slots
 * from that row. Every item view reports clicks to one shared inner listener, which passes each
 * click on to whatever `ThemeClickListener` is set when the click happens.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.comlib.TCommUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows custom themes two per row.
 */
public class CustomThemeAdapter extends BaseAdapter {

    /**
     * Callback for a tap on one theme, receiving the tapped theme and the view that was clicked.
     */
    public interface ThemeClickListener {
        void onThemeClick(AppLockCustomThemeInfo info, View v);
    }

    /**
     * One entry per displayed row, each holding zero to two themes in left-to-right order.
     */
    private List<ArrayList<AppLockCustomThemeInfo>> rows;
    private Context context;
    private LayoutInflater inflater;
    private ThemeClickListener listener;

    /**
     * This can be set before or after rows are drawn, because the shared `itemListener` reads this
     * field on every click instead of copying it.
     */
    public void setItemListener(ThemeClickListener listener) {
        this.listener = listener;
    }

    public CustomThemeAdapter(Context context,
            ArrayList<AppLockCustomThemeInfo> listData) {
        this.context = context;
        rows = new ArrayList<>();
        inflater = LayoutInflater.from(context);

        // The rows are built only here, so later changes to `listData` do not reach the adapter.
        buildRows(listData);
    }


    private void buildRows(ArrayList<AppLockCustomThemeInfo> listData) {
        if (rows != null) {
            rows.clear();
        }

        if (listData != null && listData.size() > 0) {
            // For example, 5 themes give ceil(5 / 2.0) = 3 rows holding indexes [0,1], [2,3] and
            // [4].
            int rowCount = (int) Math.ceil((float) listData.size() / 2);
            for (int i = 0; i < rowCount; i++) {

                ArrayList<AppLockCustomThemeInfo> items = new ArrayList<>(2);
                for (int j = 0; j < 2; j++) {
                    int position = i*2 + j;

                    if (position < listData.size()) {
                        AppLockCustomThemeInfo item = listData.get(position);
                        // A null theme is dropped, so its row shrinks; if index 2 is null, row 1
                        // becomes [3] and theme 3 moves into the left slot.
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }

                // A row is added even when both of its themes were null; `bindRow` then hides both
                // slots.
                rows.add(items);
            }
        }
    }

    @Override
    public int getCount() {
        return rows != null ? rows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // This returns the whole row list rather than a single theme, and `getView` relies on
        // that.
        return rows != null ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        List<AppLockCustomThemeInfo> items = (List<AppLockCustomThemeInfo>) getItem(position);

        // A new row view is built only when nothing can be recycled; a recycled view already
        // carries its holder in its tag.
        if (convertView == null) {
            holder = new RowHolder();
            convertView = createRowView(holder);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }


        if (items != null) {
            bindRow(holder, items);
        }

        return convertView;
    }

    /**
     * One instance serves every item view, and it drops clicks while no `ThemeClickListener` is
     * set.
     */
    private AppLockCustomThemeItemView.ItemClickListener itemListener = new AppLockCustomThemeItemView.ItemClickListener() {
        @Override
        public void onItemClick(AppLockCustomThemeInfo model, View view) {
            if (listener != null) {
                listener.onThemeClick(model, view);
            }
        }
    };


    private View createRowView(RowHolder holder) {

        FrameLayout container = new FrameLayout(context);

        AppLockCustomThemeItemView leftView = new AppLockCustomThemeItemView(context);
        AppLockCustomThemeItemView rightView = new AppLockCustomThemeItemView(context);

        leftView.setItemLisener(itemListener);
        rightView.setItemLisener(itemListener);

        holder.leftItem = leftView;
        holder.rightItem = rightView;

        container.addView(leftView, 0);
        container.addView(rightView, 1);

        float sideMargin = TCommUtil.dip2px(context, 0.0F);  // left and right margin
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        float midMargin = TCommUtil.dip2px(context, 10.0F); // middle margin

        // If `dip2px` gives 30px for 10dp on a 1080px-wide screen, each thumbnail is (1080 - 0 -
        // 90) / 2 = 495px wide and 495 × 1.7777778 ≈ 880px tall.
        float ivThemeWidth = (screenWidth - 2 * sideMargin - midMargin * 3) / 2;
        float ivThemeHeight = ivThemeWidth * 1.7777778f;

        for (int i = 0; i < container.getChildCount(); i++) {
            AppLockCustomThemeItemView itemView = (AppLockCustomThemeItemView) container.getChildAt(i);
            FrameLayout.LayoutParams itemParams = (FrameLayout.LayoutParams) itemView.getLayoutParams();

            itemParams.width = (int) ivThemeWidth;
            // With those numbers the left item starts at 30px and the right item at 495 + 60 =
            // 555px, both 30px from the top.
            int leftM = (int)(ivThemeWidth * i + midMargin * (i + 1) + sideMargin);
            int topM = (int) midMargin;
            itemParams.setMargins(leftM, topM, 0, 0);
            itemView.setLayoutParams(itemParams);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.img_thumb);
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

            imageParams.width = (int) ivThemeWidth;
            imageParams.height = (int) ivThemeHeight;

            imageView.setLayoutParams(imageParams);
        }

        return container;
    }

    private void bindRow(RowHolder holder, List<AppLockCustomThemeInfo> items) {
        if (items == null || holder == null) {
            return;
        }

        // `INVISIBLE` rather than `GONE` keeps the missing slot's space, so a lone theme stays in
        // the left column.
        holder.leftItem.setVisibility(items.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.rightItem.setVisibility(items.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        if (items.size() > 1) {
            holder.rightItem.setModel(items.get(1));
            holder.leftItem.setModel(items.get(0));
        } else if (items.size() > 0) {
            holder.leftItem.setModel(items.get(0));
        }

    }

    /**
     * Holds the two item views of one row so that recycled rows can be rebound without searching
     * the view tree.
     */
    private static class RowHolder {
        public AppLockCustomThemeItemView leftItem;
        public AppLockCustomThemeItemView rightItem;
    }
}
