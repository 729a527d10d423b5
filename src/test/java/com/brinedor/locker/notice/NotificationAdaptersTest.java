/*
 * Builds the two lock-screen list adapters, one over posted StatusBarNotifications and one over
 * saved NotificationMode records, from the same two messages, and reads their rows through
 * getView. Both lists are filled oldest first, and both adapters must show them reversed. With the
 * privacy preference on, the same adapter instances must swap the title for the app label and the
 * text for a message count. So the preference is read when a row is drawn, not when the adapter is
 * built.
 */
package com.brinedor.locker.notice;

import android.app.Application;
import android.app.Notification;
import android.graphics.Typeface;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinedor.applock.activity.InstalledApps;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;

/** Lock-screen notification rows, newest first; privacy mode shows only the app and a count. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAdaptersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rowsShowNewestFirstAndPrivacyModeHidesTheText() {
        // Registers the label Chat for the package the notifications use; privacy rows show this
        // label in place of the title.
        InstalledApps.install("com.example.chat", "Chat");

        ArrayList<StatusBarNotification> posted = new ArrayList<StatusBarNotification>();
        posted.add(posted("Old", "first", 0));
        posted.add(posted("Bob", "hello", 2));
        // The third argument, 100, is passed the same to both adapters.
        StatusBarNotificationAdapter statusBar = new StatusBarNotificationAdapter(app, posted, 100);

        ArrayList<NotificationMode> modes = new ArrayList<NotificationMode>();
        modes.add(mode("Old", "first", 0));
        modes.add(mode("Bob", "hello", 2));
        NotificationModeAdapter saved = new NotificationModeAdapter(app, modes, 100);

        for (BaseAdapter adapter : new BaseAdapter[]{statusBar, saved}) {
            // Row 0 is the one added last.
            assertRow(adapter, 0, "Bob", "hello");
            assertRow(adapter, 1, "Old", "first");
        }

        PrefsHelper.putBoolean(AppConstants.privacyProtection, true);
        // two actions count two messages; a saved row counts its actions plus one
        assertRow(statusBar, 0, "Chat", "2 new messages");
        // A posted row with no actions still counts one message, so its count is the action count
        // with a floor of one: 2 gives 2, 0 gives 1.
        assertRow(statusBar, 1, "Chat", "1 new message");
        // Saved rows add one to their actions: 2 actions give 3, and 0 give 1.
        assertRow(saved, 0, "Chat", "3 new messages");
        assertRow(saved, 1, "Chat", "1 new message");
    }

    /** A title posted as styled text shows like a plain one. */
    @Test
    public void styledTitleIsShown() {
        SpannableString title = new SpannableString("Bob");
        // The bold span covers all three characters, so the title reaches the adapter as a Spanned
        // rather than a String.
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ArrayList<StatusBarNotification> posted = new ArrayList<StatusBarNotification>();
        posted.add(posted(title, "hello", 0));
        assertRow(new StatusBarNotificationAdapter(app, posted, 100), 0, "Bob", "hello");
    }

    /**
     * Builds a notification for the chat package with the given title, text and number of reply
     * actions. The actions have no icon or intent, since only their count matters.
     */
    private StatusBarNotification posted(CharSequence title, String text, int actions) {
        Notification.Builder builder = new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(text);
        for (int i = 0; i < actions; i++) {
            builder.addAction(new Notification.Action.Builder(null, "Reply " + i, null).build());
        }
        // Arguments are the package, the op package, id 1, no tag, uid 10001, initial pid 0, the
        // notification, the current user, no group key and a post time of now.
        return new StatusBarNotification("com.example.chat", "com.example.chat", 1, null, 10001, 0,
                builder.build(), Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /**
     * Same message as posted(), in the saved form; actions is set directly as a count.
     */
    private static NotificationMode mode(String title, String content, int actions) {
        NotificationMode mode = new NotificationMode();
        mode.packageName = "com.example.chat";
        mode.title = title;
        mode.content = content;
        mode.actions = actions;
        mode.eventTime = System.currentTimeMillis();
        return mode;
    }

    private void assertRow(BaseAdapter adapter, int position, String title, String content) {
        // A null convertView makes the adapter inflate a fresh row; the FrameLayout only serves as
        // a parent for layout params.
        View row = adapter.getView(position, null, new FrameLayout(app));
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(content, ((TextView) row.findViewById(R.id.content)).getText().toString());
    }
}
