/*
 * Shows the apps over the caller's own list and lets the user pick them. getView builds each row
 * through the static appRow, which AppSelectAdapter also uses, and fits it with a click handler
 * that flips selectState on the shared AppInfo. The caller's objects therefore hold the choice
 * directly. notifyDataSetChanged redraws the lock marks, and the listener is told only that
 * something changed, not which app, so it must recount the selection itself.
 */
package com.brinedor.applock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.notification.reminder.AppInfo;

import java.util.ArrayList;

/**
 * Guide list of launcher apps (DefaultToSelectActivity). A tap on a row flips the app's
 * selectState and tells the listener, which recounts the selection.
 */
public class AppListAdapter extends BaseAdapter {

    public interface OnSelectChangedListener {
        void onSelectChanged();
    }

    private Context context;
    /**
     * Held by reference, not copied, so edits to the caller's list show after the next
     * notifyDataSetChanged; null is read by getCount as an empty list.
     */
    private ArrayList<AppInfo> apps;
    private OnSelectChangedListener listener;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot, not an app.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click handler below captures this row's app.
        final AppInfo app = apps.get(position);
        convertView = appRow(context, convertView, parent, app);
        // A new handler is set on every bind and replaces the one left by the row's former app, so
        // a recycled row never toggles a stale AppInfo.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.setSelectState(!app.isSelectState());
                // The redraw comes before the listener call, so the lock mark already matches when
                // the listener recounts.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * An item_app_select row (icon, name, lock mark) showing the app, made anew or reused.
     */
    public static View appRow(Context context, View convertView, ViewGroup parent, AppInfo app) {
        ViewHolder holder;
        // A new row is inflated once and its three views are looked up once into a ViewHolder
        // stored as the tag; a recycled row gets its holder back from the tag, so convertView must
        // be a row made here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_select, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.img_app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.txt_app_name);
            holder.select = (ImageView) convertView.findViewById(R.id.img_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageDrawable(DisplayUtils.getAppIcon(context, app.getPackageName()));
        holder.name.setText(app.getAppName());
        // All three views are set on every bind, so a reused row keeps nothing of its former app.
        holder.select.setImageResource(app.isSelectState() ? R.drawable.app_lock_on : R.drawable.app_lock_off);
        return convertView;
    }

    /**
     * Caches a row's child views so that binding skips findViewById.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView select;
    }
}
