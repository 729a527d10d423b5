/*
 * A ListView that owns a two-type adapter. setAppMap flattens a map of initial to apps into one
 * row list, each header Character followed by its apps. Headers are plain TextViews built here,
 * and app rows are built by com.brinedor.applock.AppListAdapter.appRow. An item click looks the
 * row up in the adapter and forwards only AppInfo rows to the listener.
 */
package com.brinedor.locker.notification.reminder;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.brinedor.locker.Utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * All apps grouped by initial, each group under a header row; the '%' group (recent apps) comes
 * first, the others in character order. A tap on an app row is handed to the click listener.
 */
public class SortAppsCustomizeView extends ListView {

    public interface OnClickViewListener {
        void onClickView(AppInfo model);
    }

    /**
     * Created once in init and exposed through getAppListAdatper so callers can feed it data.
     */
    private AppListAdapter appListAdapter;
    private OnClickViewListener clickListener;

    public SortAppsCustomizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        appListAdapter = new AppListAdapter(getContext());
        setAdapter(appListAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = appListAdapter.getItem(position);
                // The instanceof check keeps header rows from ever reaching the listener.
                if (item instanceof AppInfo && clickListener != null) {
                    clickListener.onClickView((AppInfo) item);
                }
            }
        });
    }

    public void setClickViewLisener(OnClickViewListener listener) {
        this.clickListener = listener;
    }

    public AppListAdapter getAppListAdatper() {
        return appListAdapter;
    }

    /**
     * Rows are either a Character (group header) or an AppInfo.
     */
    public static class AppListAdapter extends BaseAdapter {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_APP = 1;

        private Context context;
        /**
         * Replaced as a whole by setAppMap, never edited in place.
         */
        private List<Object> rows = new ArrayList<Object>();

        public AppListAdapter(Context context) {
            this.context = context;
        }

        public void setAppMap(HashMap<Character, List<AppInfo>> appMap) {
            List<Object> newRows = new ArrayList<Object>();
            if (appMap != null) {
                List<Character> keys = new ArrayList<Character>(appMap.keySet());
                // Characters sort by code point, so '#' and '%' come before 'A'. '%' is then moved
                // to the front, giving '%', '#', 'A', and so on.
                Collections.sort(keys);
                // Recent apps go first.
                if (keys.remove(Character.valueOf('%'))) {
                    // Reached only when remove found '%', so no recent header is added for an
                    // absent group.
                    keys.add(0, '%');
                }
                for (Character key : keys) {
                    List<AppInfo> apps = appMap.get(key);
                    // Null or empty groups are skipped, so no header appears without apps under
                    // it.
                    if (apps == null || apps.isEmpty()) {
                        continue;
                    }
                    newRows.add(key);
                    newRows.addAll(apps);
                }
            }
            // A null map leaves newRows empty, which clears the list.
            rows = newRows;
            notifyDataSetChanged();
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
        public int getViewTypeCount() {
            // Two view types make ListView recycle header views only into header rows and app
            // views only into app rows, which the cast in getView relies on.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof AppInfo ? TYPE_APP : TYPE_HEADER;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled per row, which disables header rows for
            // clicks and selection.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == TYPE_APP;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = rows.get(position);
            if (item instanceof Character) {
                // This cast holds because recycling is per view type, so any convertView here came
                // from a header row.
                TextView header = (TextView) convertView;
                if (header == null) {
                    header = new TextView(context);
                    int padH = DisplayUtils.dip2px(context, 16);
                    int padV = DisplayUtils.dip2px(context, 4);
                    header.setPadding(padH, padV, padH, padV);
                    header.setBackgroundColor(Color.parseColor("#FFE0E0E0"));
                    header.setTextColor(Color.parseColor("#FF212121"));
                    header.setTextSize(14);
                }
                char key = (Character) item;
                // The '%' key shows the recent-apps label instead of the raw character.
                header.setText(key == '%' ? context.getString(R.string.sort_recent_apps) : String.valueOf(key));
                return header;
            }

            // App rows, including reuse of convertView, are handled by the shared row builder in
            // the applock package.
            return com.brinedor.applock.AppListAdapter.appRow(context, convertView, parent, (AppInfo) item);
        }
    }
}
