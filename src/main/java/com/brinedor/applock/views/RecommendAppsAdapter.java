/*
 * Adapts a list of AppsRecommendInfo to list rows. getView reuses recycled rows through a
 * RowHolder, fills in the logo, name and description, and wires a tap on the row to the
 * RecommendAppClickListener with that row's app. The list given is kept as is rather than copied,
 * and a null list is treated as empty.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.brinedor.applock.model.AppsRecommendInfo;

import java.util.ArrayList;

/**
 * Rows of recommended apps (logo, name, description), 90dp each. A tap on a row goes to the
 * click listener.
 */
public class RecommendAppsAdapter extends BaseAdapter {

    public interface RecommendAppClickListener {
        void onItemClick(AppsRecommendInfo recommendInfo);
    }

    /** Logo type N shows app_logo_N. */
    private static final int[] LOGOS = {
            R.drawable.app_logo_0, R.drawable.app_logo_1, R.drawable.app_logo_2,
            R.drawable.app_logo_3, R.drawable.app_logo_4, R.drawable.app_logo_5,
            R.drawable.app_logo_6, R.drawable.app_logo_7, R.drawable.app_logo_8,
            R.drawable.app_logo_9
    };

    private ArrayList<AppsRecommendInfo> apps;
    private LayoutInflater inflater;
    private RecommendAppClickListener clickListener;

    public RecommendAppsAdapter(Context context, ArrayList<AppsRecommendInfo> apps) {
        // A null list becomes an empty one, so getCount and getView never see null.
        this.apps = apps != null ? apps : new ArrayList<AppsRecommendInfo>();
        this.inflater = LayoutInflater.from(context);
    }

    public void setClickListener(RecommendAppClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the AppsRecommendInfo at the position; the position must be in range.
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // Views are looked up once per inflated row and kept in its tag; later binds of a recycled
        // row reuse them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recommend_app, parent, false);
            holder = new RowHolder();
            holder.logoView = (ImageView) convertView.findViewById(R.id.img_logo);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
            holder.contentView = (TextView) convertView.findViewById(R.id.txt_content);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        // final so the click listener below captures this position's app.
        final AppsRecommendInfo info = apps.get(position);
        int type = info.getAppLogoType();
        // Types outside 0 to 9 clear the image, so a recycled row does not keep the previous app's
        // logo.
        if (type >= 0 && type < LOGOS.length) {
            holder.logoView.setImageResource(LOGOS[type]);
        } else {
            holder.logoView.setImageDrawable(null);
        }
        holder.nameView.setText(info.getAppsName());
        holder.contentView.setText(info.getAppsContent());

        // Set on every bind, so a recycled row reports the app it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The listener is read at tap time, so one set later still applies; with none
                    // set, taps are dropped.
                    clickListener.onItemClick(info);
                }
            }
        });

        return convertView;
    }

    private static class RowHolder {
        ImageView logoView;
        TextView nameView;
        TextView contentView;
    }
}
