/*
 * List adapter that shows status bar notifications newest first, reading title and text from each
 * notification's extras along with its post time. The list is copied in the constructor and
 * replaced by updateNotifications, and getView maps each display position back to an index in that
 * copy. With the privacy setting on, a row shows only the app name and a count taken from the
 * notification's actions. Icons come from AppIconLoader, and a tap on the right pane, sized to
 * itemWidth, is passed on with its display position.
 */
package com.brinedor.locker.notice;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.format.DateUtils;
import android.util.Log;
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
import com.brinedor.locker.Utils.AppIconLoader;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class StatusBarNotificationAdapter extends BaseAdapter  {
	private Context context = null;
	/**
	 * Private copy, replaced only through updateNotifications.
	 */
	ArrayList<StatusBarNotification> notifications = new ArrayList<StatusBarNotification>();
	private int itemWidth = 0;
	public StatusBarNotificationAdapter(Context context,ArrayList<StatusBarNotification> notifications,int itemWidth) {
		super();
		this.context = context;
		if (notifications != null) {
			this.notifications.addAll(notifications);
		}
		this.itemWidth =  itemWidth;
	}

	/**
	 * A null list keeps the current rows but still refreshes the view, unlike the NotificationMode
	 * adapter's update.
	 */
	public void updateNotifications(ArrayList<StatusBarNotification> notifications) {
		if (notifications != null) {
			this.notifications.clear();
			this.notifications.addAll(notifications);
		}
		notifyDataSetChanged();
	}

	
	@Override
	public int getCount() {
		return notifications != null ? notifications.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Display position, opposite to the index in notifications.
		return position;
	}
	

	/**
	 * Set by getView and read by bindTime; valid only during a getView call.
	 */
	private StatusBarViewHolder currentHolder = null;
	
	
	/**
	 * NewApi is silenced because extras and actions on Notification need API 19.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup root) {
		if (convertView == null) {
			// Not attached here; the list adds the returned row.
			convertView = LayoutInflater.from(context).inflate(R.layout.view_notification_item, root, false);
			currentHolder = new StatusBarViewHolder();
			currentHolder.leftLayout = (RelativeLayout)convertView.findViewById(R.id.item_left);
			currentHolder.rightLayout = (RelativeLayout)convertView.findViewById(R.id.item_right);
			currentHolder.titleView = (TextView)convertView.findViewById(R.id.title);
			currentHolder.contentView = (TextView)convertView.findViewById(R.id.content);
			currentHolder.timeView = (TextView)convertView.findViewById(R.id.time);
			currentHolder.iconView =(ImageView)convertView.findViewById(R.id.applicationImage);
			convertView.setTag(currentHolder);
		}else{
			currentHolder = (StatusBarViewHolder) convertView.getTag();
		}
		
		
		//Left
		LinearLayout.LayoutParams layoutParamsL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		currentHolder.leftLayout.setLayoutParams(layoutParamsL);
		
		//Right
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		currentHolder.rightLayout.setLayoutParams(layoutParams);
		// New listener per bind, carrying this row's position.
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
			// Three notifications: position 0 shows index 2, the newest, and position 2 shows
			// index 0.
			int i = notifications.size() - 1 - position;
			StatusBarNotification sbNotification = notifications.get(i);
			// Read before the privacy check, so even a hidden row needs extras; a failure here
			// skips the rest of the bind.
			Bundle	extras	=	sbNotification.getNotification().extras;	
			CharSequence	notificationTitle	=	extras.getCharSequence(Notification.EXTRA_TITLE);	
			CharSequence	notificationText	=	extras.getCharSequence(Notification.EXTRA_TEXT);	
			if(PrefsHelper.getSysconfigBoolean(context, AppConstants.privacyProtection, false)){
				// No actions or an empty array count as 1; three actions show 3.
				int length=1;
				Notification.Action[] actions_big=sbNotification.getNotification().actions;
				if(actions_big==null||actions_big.length==0){
					length=1;
				}else{
					length=actions_big.length;
				}
				String packageName=sbNotification.getPackageName();
				String appName=DisplayUtils.getAppName(context, packageName);
				// An empty or null app name shows an empty title, not a recycled row's old one.
				currentHolder.titleView.setText(appName!=null?appName:"");
				
				 // Simplified Chinese uses the singular string for any count; other locales switch
				 // to the plural above 1.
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
				// A null title or text shows as empty, since TextView treats null as empty text.
				currentHolder.titleView.setText(notificationTitle);			
				currentHolder.contentView.setText(notificationText);
			}
			bindTime(sbNotification.getPostTime());
			// The loader gets the whole notification, not just the package name.
			Drawable iconDrawable = AppIconLoader.loadAppIcon(context,context.getPackageManager(), sbNotification);
            // A null icon clears the one a recycled row still shows.
            currentHolder.iconView.setImageDrawable(iconDrawable);
		} catch (Exception e) {
			// Logged at verbose level; the row keeps whatever was set before the failure.
			Log.v("SwipeAdapter", "SwipeAdapter--" + e.getMessage());
		}

		return convertView;
	}
	
	private void bindTime(long when) {
        currentHolder.timeView.setText(formatTime(when));
    }


	/**
	 * Today's posts show the time, older posts the date.
	 */
	private String formatTime(long when) {
        if (DateUtils.isToday(when)) {
            return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
        }

        return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_DATE);
    }
	
	/**
	 * Gets the display position; the notification is at size - 1 - position.
	 */
	public static interface StatusBarItemClickListener {
		public void onItemClick(View v, int position);
	}

	private StatusBarItemClickListener itemClickListener = null;

	public void setItemClickListener(StatusBarItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Cached in the row's tag so recycled rows skip the lookups.
	 */
	static class StatusBarViewHolder {
		RelativeLayout leftLayout;
		RelativeLayout rightLayout;
		TextView titleView;
		TextView contentView;
		ImageView iconView;
		TextView timeView;
	}
	
}
