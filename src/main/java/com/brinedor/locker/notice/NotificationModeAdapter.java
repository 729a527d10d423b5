/*
 * List adapter that shows NotificationMode entries newest first, one row per entry with title,
 * text, time and app icon. The list is copied in the constructor and replaced by updateModes, and
 * getView maps each display position back to an index in that copy. When the privacy setting is
 * on, a row shows only the app name and a message count instead of the entry's text. A tap on a
 * row's right pane, sized to itemWidth, is passed on with its display position.
 */
package com.brinedor.locker.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class NotificationModeAdapter extends BaseAdapter  {
	private Context context = null;
	/**
	 * Private copy; changes to the caller's list show only after updateModes.
	 */
	ArrayList<NotificationMode> modes = new ArrayList<NotificationMode>();
	private int itemWidth = 0;
	public NotificationModeAdapter(Context context,ArrayList<NotificationMode> modes,int itemWidth) {
		super();
		this.context = context;
		if (modes != null) {
			this.modes.addAll(modes);
		}
		this.itemWidth =  itemWidth;
	}

	/**
	 * A null list keeps the current rows and skips the refresh.
	 */
	public void updateModes(ArrayList<NotificationMode> notifications) {
		if (notifications != null) {
			this.modes.clear();
			this.modes.addAll(notifications);
			notifyDataSetChanged();
		}
	}

	
	@Override
	public int getCount() {
		return modes != null ? modes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Id is the display position, which runs opposite to the index in modes.
		return position;
	}
	

	/**
	 * Set at the start of each getView and read by bindTime, so bindTime must only run inside
	 * getView after the holder is set.
	 */
	private ModeViewHolder currentHolder = null;
	

	
	@Override
	public View getView(final int position, View convertView, ViewGroup root) {
		if (convertView == null) {
			// Inflated against the list for its layout params but not attached; the list adds the
			// row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.view_notification_item, root, false);
			currentHolder = new ModeViewHolder();
			currentHolder.leftLayout = (RelativeLayout)convertView.findViewById(R.id.item_left);
			currentHolder.rightLayout = (RelativeLayout)convertView.findViewById(R.id.item_right);
			currentHolder.titleView = (TextView)convertView.findViewById(R.id.title);
			currentHolder.contentView = (TextView)convertView.findViewById(R.id.content);
			currentHolder.timeView = (TextView)convertView.findViewById(R.id.time);
			currentHolder.iconView =(ImageView)convertView.findViewById(R.id.applicationImage);
			convertView.setTag(currentHolder);
		}else{
			currentHolder = (ModeViewHolder) convertView.getTag();
		}
		
		
		//Left
		LinearLayout.LayoutParams layoutParamsL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		currentHolder.leftLayout.setLayoutParams(layoutParamsL);
		
		//Right
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		currentHolder.rightLayout.setLayoutParams(layoutParams);
		// Replaced on every bind so a recycled row reports its new position.
		currentHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, position);
				}
			}
		});
		
		// Items are shown newest first
		try {
			// With five entries, position 0 reads index 4, the last added, and position 4 reads
			// index 0.
			int i = modes.size() - 1 - position;
			NotificationMode mode = modes.get(i);
			// An unset setting counts as off.
			if(PrefsHelper.getSysconfigBoolean(context, AppConstants.privacyProtection, false)){
				// The count is actions plus one, so an entry with 2 actions shows 3.
				int length=mode.actions+1;
				String packageName=mode.packageName;
				String appName=DisplayUtils.getAppName(context, packageName);
				currentHolder.titleView.setText(appName!=null?appName:"");
				
				 // In simplified Chinese the singular string is used for every count; otherwise
				 // counts above 1 take the plural string.
				 if(TCommUtil.WTIsSimpleChinese())
					currentHolder.contentView.setText(length+" "+LockerApplication.getAppContext().getResources().getString(R.string.has_new_message));
				else{
					if(length>1){
						currentHolder.contentView.setText(length+" "+LockerApplication.getAppContext().getResources().getString(R.string.has_new_messages));
					}else{
						currentHolder.contentView.setText(length+" "+LockerApplication.getAppContext().getResources().getString(R.string.has_new_message));
					}
					
				}
			}else{
				currentHolder.titleView.setText(mode.title==null?"":mode.title);			
				currentHolder.contentView.setText(mode.content==null?"":mode.content);
			}
			bindTime(mode.eventTime);
			// Cleared first, so a recycled row shows no other app's icon when none is found.
			currentHolder.iconView.setImageDrawable(null);
			if(mode.packageName!=null){
				// An uninstalled package throws here and lands in the catch below, leaving the
				// icon empty.
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(mode.packageName, 0);
				Drawable iconDrawable = appInfo.loadIcon(context.getPackageManager());
				 if (iconDrawable != null) {
	                currentHolder.iconView.setImageDrawable(iconDrawable);
	             }
			}
		} catch (Exception e) {
			// Anything set on the row before the failure stays; the rest keeps the recycled row's
			// old values.
			e.printStackTrace();
		}

		return convertView;
	}
	
	private void bindTime(long when) {
        currentHolder.timeView.setText(formatTime(when));
    }


	/**
	 * Events from today show a 12-hour time, older ones only the date.
	 */
	private String formatTime(long when) {
        if (DateUtils.isToday(when)) {
            return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
        }

        return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_DATE);
    }
	
	/**
	 * Receives the display position, so index modes with size - 1 - position.
	 */
	public static interface ModeItemClickListener {
		public void onItemClick(View v, int position);
	}

	private ModeItemClickListener itemClickListener = null;

	public void setItemClickListener(ModeItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Stored in the row's tag so recycled rows skip the view lookups.
	 */
	static class ModeViewHolder {
		RelativeLayout leftLayout;
		RelativeLayout rightLayout;
		TextView titleView;
		TextView contentView;
		ImageView iconView;
		TextView timeView;
	}
	
}
