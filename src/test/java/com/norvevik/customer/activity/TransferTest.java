/*
 * Drives the logged-in agent's screens under Robolectric to check three flows: blocking a visitor
 * from the chat's More panel, sending a session to another agent and reacting to that agent's
 * answer, and answering requests that another agent sends. In each test one agent works through
 * the UI, while a second agent acts only through standIn calls and listens on a push channel, so
 * the assertions compare what the screens show with what standIn returns or pushes. Server answers
 * arrive asynchronously, so every tap that reaches standIn is followed by Ui.waitFor,
 * Ui.waitForToast or Ui.next.
 */
package com.norvevik.customer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvevik.customer.R;
import com.norvevik.customer.StandIn;
import com.norvevik.customer.Ui;
import com.norvevik.customer.WithStandIn;
import com.norvevik.customer.bean.accepted.TransferContent;
import com.norvevik.customer.utils.SpTools;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.norvevik.customer.StandIn.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Block a visitor, transfer a session, answer transfer requests (two agents of demo). */
public class TransferTest extends WithStandIn {

    @Test
    public void blocksAVisitorForThreeDays() throws Exception {
        // The visitor enters with an IP, and the later entry that must be refused repeats that
        // same IP.
        standIn.visitor("enter", form("companyCode", "demo", "visitorCode", "v7", "visitorName", "Tom", "ip", "10.0.0.7"));
        ChatActivity chat = openWaitingChat(Ui.login("demo", "alice", "123456"));

        Ui.click(chat, R.id.img_more);
        // tapMore asserts that the grid is shown, which is why img_more is clicked first.
        stopActivity stop = tapMore(chat, "阻止", stopActivity.class);
        Ui.type(stop, R.id.et_message, "spam");
        Ui.click(stop, R.id.tv_sure); // no duration: asked for one
        assertEquals("请选择阻止时间！", ShadowToast.getTextOfLatestToast());
        // bnG is the own-duration choice, so submitting without typing days is refused.
        Ui.click(stop, R.id.bnG);
        Ui.click(stop, R.id.tv_sure); // own duration with no days: asked for them
        assertEquals("请输入阻止天数！", ShadowToast.getTextOfLatestToast());
        Ui.type(stop, R.id.et_message, "");
        // bnB is the choice that the success dialog later reports as three days.
        Ui.click(stop, R.id.bnB);
        Ui.click(stop, R.id.tv_sure); // no remark: asked for one, and nothing is blocked
        assertEquals("请输入备注内容！", ShadowToast.getTextOfLatestToast());
        // The half-second pause lets any request from the refused submits land, so the entry that
        // follows still getting result 1 shows nothing was blocked.
        Thread.sleep(500);
        assertEquals(1, standIn.visitor("enter", form("companyCode", "demo", "visitorCode", "v7")).getIntValue("result"));
        Ui.type(stop, R.id.et_message, "spam");
        Ui.click(stop, R.id.tv_sure);
        // The latest dialog is only accepted once it holds tv_dialog_message, so an earlier or
        // different dialog is not mistaken for the success dialog.
        Ui.waitFor("the duration dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_message) != null);
        Dialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("成功阻止该用户，阻止时间为三天", text(shown.findViewById(R.id.tv_dialog_message)));
        assertEquals("blocked", standIn.visitor("enter",
                form("companyCode", "demo", "visitorCode", "v7", "ip", "10.0.0.7")).getString("errorCode"));
        // The dialog is closed and the block screen left before the panel is used again.
        shown.findViewById(R.id.tv_dialog_back).performClick();
        Ui.click(stop, R.id.image_back);

        // The More panel is not reopened here; tapMore's isShown check requires it to still be
        // open in the chat.
        stop = tapMore(chat, "阻止", stopActivity.class);
        Ui.click(stop, R.id.bnB);
        Ui.type(stop, R.id.et_message, "again");
        Ui.click(stop, R.id.tv_sure);
        assertEquals("不能重复阻止！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transfersASessionToAnotherAgent() throws Exception {
        // bob's map holds his credentials as form fields, and the same map feeds both the push
        // subscription and the calls that answer for him.
        Map<String, String> bob = standIn.agent("bob");
        StandIn.Push bobPush = standIn.push("demo", bob.get("userId"), bob.get("token"));
        // The sessionId is kept so the push bob receives and bob's session list can be matched
        // against it.
        String sessionId = standIn.visitor("enter", form("companyCode", "demo", "visitorName", "Ann")).getString("sessionId");
        InstantChat main = Ui.login("demo", "alice", "123456");
        ChatActivity chat = openWaitingChat(main);

        Ui.click(chat, R.id.img_more);
        changeActivity change = tapMore(chat, "转接", changeActivity.class);
        ListView users = (ListView) change.findViewById(R.id.listView_change);
        // The list must load exactly one agent; pressing OK before any row is chosen is refused
        // with a toast.
        Ui.waitFor("the transferable agents", () -> users.getAdapter() != null && users.getAdapter().getCount() == 1);
        Ui.click(change, R.id.btn_change_ok);
        assertEquals("请选择客服发起转接", ShadowToast.getTextOfLatestToast());
        // populateItems makes Robolectric create the row views, without which getChildAt(0) would
        // find nothing.
        shadowOf(users).populateItems();
        assertEquals("bob", text(users.getChildAt(0).findViewById(R.id.tv_name)));
        users.performItemClick(users.getChildAt(0), 0, 0);

        askTransfer(change);
        // Waits up to 20000 ms for the request on bob's channel; its userId is the asking agent,
        // whom bob's answers are addressed to.
        JSONObject asked = bobPush.await("pushInitiateTransferRequert", 20000).getJSONObject("content");
        assertEquals(sessionId, asked.getString("sessionId"));
        // A second OK while the first request is still unanswered is refused rather than sent
        // again.
        Ui.click(change, R.id.btn_change_ok);
        assertEquals("您已经跟客服发起转接请求，请等待处理！！", ShadowToast.getTextOfLatestToast());

        // Answer "0" is a rejection: a toast reports failure and the transfer screen stays open,
        // so the same screen can ask again.
        answer(bob, sessionId, asked.getString("userId"), "0");
        Ui.waitForToast("转接至客服小波转接失败！");
        assertFalse(change.isFinishing());

        askTransfer(change);
        bobPush.await("pushInitiateTransferRequert", 20000);
        // Answer "1" is an acceptance: both the transfer screen and the chat finish, and the
        // session then shows up in bob's own list.
        answer(bob, sessionId, asked.getString("userId"), "1");
        Ui.waitForToast("转接至客服小波已经转接成功！");
        assertTrue(change.isFinishing());
        assertTrue(chat.isFinishing());
        JSONObject session = standIn.post("querySessionLists", bob).getJSONArray("sessions").getJSONObject(0);
        assertEquals(sessionId, session.getString("sessionId"));
        assertEquals("2", session.getString("st"));
    }

    @Test
    public void answersTransferRequests() throws Exception {
        InstantChat main = Ui.login("demo", "alice", "123456");
        Map<String, String> bob = standIn.agent("bob");
        StandIn.Push bobPush = standIn.push("demo", bob.get("userId"), bob.get("token"));
        // Takes the first user bob may transfer to as alice's id, so it depends on alice being the
        // only transferable agent.
        String alice = standIn.post("queryTransferableUsers", bob).getJSONArray("users").getJSONObject(0).getString("userId");

        // requestFrom makes bob hold a new session and ask alice to take it, which pushes a
        // request to the app.
        String first = requestFrom(bob, alice, "Ann");
        View banner = main.findViewById(R.id.ll_transfer_message);
        // The banner on the main screen only appears once the pushed request arrives.
        Ui.waitFor("the transfer banner", () -> banner.getVisibility() == View.VISIBLE);
        Ui.click(main, R.id.ll_transfer_message);
        TransferMessageActivity requests = Ui.next(main, TransferMessageActivity.class);
        ListView list = (ListView) requests.findViewById(R.id.lv_transfer_message);
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("客服小波给您发来转接请求", text(list.getChildAt(0).findViewById(R.id.tv_nickName)));
        // Accepting opens the chat for that session and sends confirmResult "1" back to bob.
        list.getChildAt(0).findViewById(R.id.tv_message_ok).performClick();
        ChatActivity chat = Ui.next(requests, ChatActivity.class);
        assertEquals(first, chat.getIntent().getStringExtra("postUserinfo"));
        assertEquals("1", bobPush.await("pushTranferConfirmResult", 20000).getJSONObject("content").getString("confirmResult"));
        // The same list instance empties once the answer is processed, so the adapter drops
        // answered requests.
        Ui.waitFor("the answered request to go", () -> list.getCount() == 0);

        // Opened this time from the date icon while no request is pending, so the list starts
        // empty and rows can only come from pushes.
        main.findViewById(R.id.public_img_date).performClick();
        requests = Ui.next(main, TransferMessageActivity.class);
        ListView open = (ListView) requests.findViewById(R.id.lv_transfer_message);
        assertEquals(0, open.getCount());
        requestFrom(bob, alice, "Ben");
        Ui.waitFor("the pushed request", () -> open.getCount() == 1);
        String kept = requestFrom(bob, alice, "Cy");
        Ui.waitFor("the second request", () -> open.getCount() == 2);
        shadowOf(open).populateItems();
        // Rejects the first row, Ben's, through the confirmation dialog's positive button; Cy's
        // request must be the one left.
        open.getChildAt(0).findViewById(R.id.tv_message_back).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the list draws a row after the tap and before the answer comes
        open.post(() -> open.getAdapter().getView(1, null, open));
        Ui.waitFor("the rejected request to go", () -> open.getCount() == 1);
        // The remaining item's sessionId shows which row was removed, independent of how rows are
        // drawn.
        assertEquals(kept, ((TransferContent) open.getAdapter().getItem(0)).getSessionId());
        assertEquals("0", bobPush.await("pushTranferConfirmResult", 20000).getJSONObject("content").getString("confirmResult"));
    }

    /** Taps the waiting visitor on the Guests tab (which accepts it) and opens that chat. */
    private static ChatActivity openWaitingChat(InstantChat main) {
        ListView waiting = (ListView) main.findViewById(R.id.listView_fragment_notaccepted);
        // Waits for exactly one waiting row, so the test relies on a single visitor having
        // entered.
        Ui.waitFor("the waiting visitor", () -> waiting.getAdapter() != null && waiting.getAdapter().getCount() == 1);
        shadowOf(waiting).populateItems();
        waiting.performItemClick(waiting.getChildAt(0), 0, 0);
        ListView accepted = (ListView) main.findViewById(R.id.listView_fragment_accepted);
        // Acceptance is seen when the accepted list holds one row.
        Ui.waitFor("the accepted session", () -> accepted.getAdapter() != null && accepted.getAdapter().getCount() == 1);
        // the More panel is as high as the keyboard the login screen measured
        SpTools.putInt(main, "expression", 600);
        // Ui.next returns the ChatActivity that the tap started.
        return Ui.next(main, ChatActivity.class);
    }

    /** Taps the cell LABEL of the chat's open More panel, which starts a screen of class CLS. */
    private static <T extends Activity> T tapMore(ChatActivity chat, String label, Class<T> cls) {
        GridView grid = (GridView) chat.findViewById(R.id.gridview_more);
        assertTrue(grid.isShown());
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (label.equals(text(grid.getChildAt(i).findViewById(R.id.tv_more)))) {
                // Both position and id are passed as i, which is enough for the grid's click
                // listener.
                grid.performItemClick(grid.getChildAt(i), i, i);
                return Ui.next(chat, cls);
            }
        }
        // Reached when no visible cell carries the label, so a renamed or missing action fails
        // here.
        throw new AssertionError("no cell " + label);
    }

    /** With an agent chosen: OK, then 发送 in the dialog; waits for the request to be sent. */
    private static void askTransfer(changeActivity change) {
        Ui.click(change, R.id.btn_change_ok);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text names bob, so this helper only fits a test where bob is the chosen
        // agent.
        assertEquals("是否向bob发起转接请求", text(dialog.findViewById(R.id.tv_dialog_message)));
        // tv_dialog_close is the dialog's send button, as the Javadoc's 发送 describes.
        dialog.findViewById(R.id.tv_dialog_close).performClick();
        Ui.waitForToast("您已经发起转接成功");
    }

    /** A visitor enters, agent AGENT takes the session and asks agent TARGET to take it over. */
    private String requestFrom(Map<String, String> agent, String target, String visitorName) throws Exception {
        String sessionId = standIn.visitor("enter", form("companyCode", "demo", "visitorName", visitorName)).getString("sessionId");
        // The agent must first accept the session through acceptSession before it can ask another
        // agent to take it over.
        assertEquals("1", standIn.post("acceptSession", with(agent, "sessionId", sessionId)).getString("result"));
        Map<String, String> ask = with(agent, "sessionId", sessionId);
        ask.put("targetUserId", target);
        assertEquals("1", standIn.post("initiateTransferRequert", ask).getString("result"));
        return sessionId;
    }

    /**
     * Sends the answer to the asking agent through sendTranferConfirmResult; the tests use "1" to
     * accept and "0" to reject.
     */
    private void answer(Map<String, String> agent, String sessionId, String asker, String confirm) throws Exception {
        Map<String, String> f = with(agent, "sessionId", sessionId);
        f.put("targetUserId", asker);
        f.put("confirmResult", confirm);
        assertEquals("1", standIn.post("sendTranferConfirmResult", f).getString("result"));
    }

    /**
     * Builds a form from form(), the agent's entries and one extra pair, where value replaces any
     * agent entry under the same key.
     */
    private static Map<String, String> with(Map<String, String> agent, String key, String value) {
        Map<String, String> f = form();
        f.putAll(agent);
        f.put(key, value);
        return f;
    }

    /**
     * Fails with ClassCastException if the view found is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
