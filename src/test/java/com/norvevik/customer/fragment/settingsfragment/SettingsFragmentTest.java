/*
 * Walks one agent through the settings tab in a single test: the login time shown, switching state
 * and its effect on whom bob may transfer to, the password dialog's checks, and logout followed by
 * logging in again with the new password. The login time is checked against minutes taken just
 * before and just after login. After logging in again it advances the main looper so the first
 * screen's timer would have fired, then checks that a pushed leave-message still reaches the new
 * screen.
 */
package com.norvevik.customer.fragment.settingsfragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvevik.customer.R;
import com.norvevik.customer.Ui;
import com.norvevik.customer.WithStandIn;
import com.norvevik.customer.activity.InstantChat;
import com.norvevik.customer.activity.MainActivity;
import com.norvevik.customer.utils.SpTools;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import static com.norvevik.customer.StandIn.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab's login time, state, password change and logout. */
public class SettingsFragmentTest extends WithStandIn {

    @Test
    public void showsLoginSetsStateChangesPasswordAndLogsOut() throws Exception {
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // before and after bracket the login, so the shown date and time must equal one of these
        // two minutes.
        String before = minute.format(new Date());
        final InstantChat host = Ui.login("demo", "alice", "123456");
        String after = minute.format(new Date());
        Ui.click(host, R.id.ll_ic_settings);
        assertEquals("小爱", text(host, R.id.textView_name));
        String shown = text(host, R.id.tv_set_date) + " " + text(host, R.id.tv_set_time);
        assertTrue(shown, Arrays.asList(before, after).contains(shown));

        // busy, then offline: an offline agent is no longer offered to bob for transfers
        Map<String, String> asBob = standIn.agent("bob");
        Ui.click(host, R.id.ll_state);
        Dialog states = ShadowDialog.getLatestDialog();
        // The state dialog opens with online selected.
        assertTrue(states.findViewById(R.id.bt_online).isSelected());
        states.findViewById(R.id.bt_busy).performClick();
        Ui.waitFor("busy", () -> "繁忙".equals(text(host, R.id.tv_state)));
        assertFalse(states.isShowing());
        // A busy agent is still offered to bob; the check looks for the quoted name in the JSON
        // text of bob's list.
        assertTrue(transferable(asBob).contains("\"alice\""));
        Ui.click(host, R.id.ll_state);
        states = ShadowDialog.getLatestDialog();
        assertTrue(states.findViewById(R.id.bt_busy).isSelected());
        states.findViewById(R.id.bt_offline).performClick();
        Ui.waitFor("offline", () -> "离线".equals(text(host, R.id.tv_state)));
        // Once alice is offline, she is no longer in bob's transferable list.
        assertFalse(transferable(asBob).contains("\"alice\""));

        // the password: a mismatched confirmation and a short one are refused, a right one is changed
        Ui.click(host, R.id.rl_settings_password);
        Dialog password = ShadowDialog.getLatestDialog();
        // The confirmation differs from the new password, so the change is refused.
        changePassword(password, "123456", "abc_123", "abc_124");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        changePassword(password, "123456", "abc", "abc");
        // A new password of three characters is refused as too short.
        assertEquals("请输入新密码6-20位英文字母、数字和下划线！", ShadowToast.getTextOfLatestToast());
        changePassword(password, "123456", "abc_123", "abc_123");
        Ui.waitForToast("成功！");
        // A successful change closes the password dialog.
        assertFalse(password.isShowing());

        // logout ends the token and returns to the login screen, where the new password logs in
        Map<String, String> asAlice = form("companyCode", "demo", "userId", SpTools.getString(host, "userid", ""),
                "token", SpTools.getString(host, "token", ""));
        // The userid and token are read from SpTools before logout so the old token can be tried
        // afterwards.
        Ui.click(host, R.id.ll_set_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_logok).performClick();
        Ui.waitFor("the login screen", () -> shadowOf(host).peekNextStartedActivity() != null);
        final MainActivity login = Ui.next(host, MainActivity.class);
        assertTrue(host.isFinishing());
        // The heartbeat with the old token now comes back with an error code.
        assertEquals("00007", standIn.post("sendHeartbeat", asAlice).getString("errorCode"));
        Ui.destroy(host); // as Android does; a minute later the agent logs in again
        // Advances the main looper by one minute before the next login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Ui.type(login, R.id.et_gs_login, "demo");
        Ui.type(login, R.id.et_username_login, "alice");
        Ui.type(login, R.id.et_password_login, "abc_123");
        Ui.click(login, R.id.bt_dl_login);
        // Login succeeds with the new password only if the main screen is started.
        Ui.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        InstantChat again = Ui.next(login, InstantChat.class);

        // 3 minutes after the old screen's start, its timer must not rebind the push socket with the old token
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Gives background work a moment after the looper has advanced.
        Thread.sleep(500);
        standIn.visitor("leaveMessage", form("companyCode", "demo", "name", "Tom", "content", "请回电"));
        // The badge only becomes visible if the new screen's push link still receives the
        // leave-message.
        Ui.waitFor("the pushed badge", () -> again.findViewById(R.id.tv_message_number).getVisibility() == View.VISIBLE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String transferable(Map<String, String> as) throws IOException {
        // Returns the users array as JSON text, so callers can search it for a quoted name.
        return standIn.post("queryTransferableUsers", as).getJSONArray("users").toJSONString();
    }

    /**
     * Fills all three fields and taps OK each time, so one dialog can be reused across attempts.
     */
    private static void changePassword(Dialog dialog, String old, String neu, String confirm) {
        ((TextView) dialog.findViewById(R.id.et_oldpassword)).setText(old);
        ((TextView) dialog.findViewById(R.id.et_newpassword)).setText(neu);
        ((TextView) dialog.findViewById(R.id.et_confirmnewpassword)).setText(confirm);
        dialog.findViewById(R.id.bt_ok).performClick();
    }
}
