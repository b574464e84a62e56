package com.norvevik.customer.activity;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvevik.customer.R;
import com.norvevik.customer.Ui;
import com.norvevik.customer.WithStandIn;
import com.norvevik.customer.utils.SpTools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.norvevik.customer.StandIn.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs, leave-message badge, background notification and expired token. */
public class InstantChatTest extends WithStandIn {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void badgeNotificationAndExpiredToken() throws Exception {
        final InstantChat chat = Ui.login("demo", "alice", "123456");
        int blue = app.getResources().getColor(R.color.pl_head);
        int gray = app.getResources().getColor(R.color.color_gray);
        assertEquals(blue, color(chat, R.id.tx_ic_guest));
        assertEquals(gray, color(chat, R.id.tx_ic_settings));
        assertFalse(chat.findViewById(R.id.ll_ic_guest).isEnabled());
        assertTrue(chat.findViewById(R.id.ll_ic_settings).isEnabled());

        // visitors' leave-messages raise the badge through the pushed amount
        final TextView badge = (TextView) chat.findViewById(R.id.tv_message_number);
        assertEquals(View.GONE, badge.getVisibility());
        standIn.visitor("leaveMessage", form("companyCode", "demo", "name", "Tom", "content", "请回电"));
        standIn.visitor("leaveMessage", form("companyCode", "demo", "name", "Ann", "content", "价格？"));
        Ui.waitFor("the badge at 2", () -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));

        // a visitor's message: no notification in the foreground, one that opens the chat in the background
        String sid = standIn.visitor("enter", form("companyCode", "demo", "visitorName", "Tom")).getString("sessionId");
        standIn.post("acceptSession", form("companyCode", "demo", "userId", SpTools.getString(chat, "userid", ""),
                "token", SpTools.getString(chat, "token", ""), "sessionId", sid));
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        standIn.visitor("say", form("sessionId", sid, "wds", "在吗"));
        Ui.waitFor("the pushed message", () -> pushes("pushSession") == 1);
        shadowOf(Looper.getMainLooper()).idle(); // delivers it
        assertNull(notes.getNotification(100));

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        standIn.visitor("say", form("sessionId", sid, "wds", "有人吗"));
        Ui.waitFor("the notification", () -> notes.getNotification(100) != null);
        Notification note = notes.getNotification(100);
        assertEquals("有人吗", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(sid, open.getStringExtra("postUserinfo"));

        // the same agent logs in elsewhere: the next call with the old token asks to log in again
        standIn.agent("alice");
        Ui.click(chat, R.id.ll_ic_settings);
        assertEquals(blue, color(chat, R.id.tx_ic_settings));
        assertEquals(gray, color(chat, R.id.tx_ic_guest));
        Ui.waitFor("the login-again dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.bt_stok) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_stok).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
        assertFalse(dialog.isShowing());
    }

    private static int color(InstantChat chat, int id) {
        return ((TextView) chat.findViewById(id)).getCurrentTextColor();
    }

    private int pushes(String action) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }
}
