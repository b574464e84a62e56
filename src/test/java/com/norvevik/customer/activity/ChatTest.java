package com.norvevik.customer.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvevik.customer.R;
import com.norvevik.customer.StandIn;
import com.norvevik.customer.Ui;
import com.norvevik.customer.WithStandIn;
import com.norvevik.customer.commom.GroupMemberBean;
import com.norvevik.customer.fragment.FragmentMore;
import com.norvevik.customer.utils.ExpressionUtils;
import com.norvevik.customer.utils.SpTools;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen, its emoji units and its phrase filter. */
public class ChatTest extends WithStandIn {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SpTools.putInt(app, "expression", 600); // the keyboard height MainActivity saves: the panel's height
    }

    @Test
    public void chatsWithAnAcceptedVisitor() throws Exception {
        InstantChat main = Ui.login("demo", "alice", "123456");

        JSONObject visitor = standIn.visitor("enter", StandIn.form("companyCode", "demo", "visitorName", "Tom", "ip", "10.1.2.3"));
        String sid = visitor.getString("sessionId");
        Map<String, String> me = StandIn.form("companyCode", "demo", "userId", SpTools.getString(main, "userid", ""),
                "token", SpTools.getString(main, "token", ""), "sessionId", sid);
        assertEquals("1", standIn.post("acceptSession", me).getString("result"));
        standIn.visitor("say", StandIn.form("sessionId", sid, "wds", "在吗？"));

        Intent intent = new Intent(main, ChatActivity.class).putExtra("postUserinfo", sid)
                .putExtra("visitorCode", visitor.getString("visitorCode")).putExtra("ip", "10.1.2.3").putExtra("int", 2);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ListView rows = (ListView) chat.findViewById(R.id.listView_chat);
        Ui.waitFor("the history", () -> texts(rows).contains("在吗？"));

        // a text with an emoji from the panel, after the cursor
        EditText input = (EditText) chat.findViewById(R.id.tx_chat);
        input.setText("您好");
        input.setSelection(2);
        Ui.click(chat, R.id.img_expression);
        shadowOf((GridView) chat.findViewById(R.id.gridview_biaoqing)).performItemClick(0);
        assertEquals("您好[微笑]", input.getText().toString());
        Ui.click(chat, R.id.tx_send);
        assertEquals("", input.getText().toString());
        Ui.waitFor("the stand-in to hold the text", () -> chats(me).contains("1:0:您好[微笑]"));
        Spanned sent = (Spanned) row(rows, texts(rows).indexOf("您好[微笑]")).getText();
        assertEquals(1, sent.getSpans(0, sent.length(), ImageSpan.class).length);

        standIn.visitor("say", StandIn.form("sessionId", sid, "wds", "好的，谢谢"));
        Ui.waitFor("the visitor's reply", () -> texts(rows).contains("好的，谢谢"));

        // the phrase drawer: search, tap a title, then its content
        Ui.click(chat, R.id.im_commonlanguage);
        ExpandableListView phrases = (ExpandableListView) chat.findViewById(R.id.list);
        Ui.waitFor("the phrases", () -> phrases.getExpandableListAdapter() != null);
        Ui.type(chat, R.id.et_search, "shao");
        assertEquals("请稍等，我帮您查询一下。", usePhrase(chat, 1));

        Ui.click(chat, R.id.img_pl_push);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pl_ok).performClick();
        Ui.waitFor("the rating push", () -> chats(me).contains("1:5:"));
        List<String> shown = texts(rows);
        assertEquals("您推送了一个评价", shown.get(shown.size() - 1));
        // reopened, the history shows the rating as the same notice
        ListView reopened = (ListView) Robolectric.buildActivity(ChatActivity.class, intent).setup().get()
                .findViewById(R.id.listView_chat);
        Ui.waitFor("the rating in the history", () -> texts(reopened).contains("您推送了一个评价"));

        Ui.click(chat, R.id.img_pl_close);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定关闭对话", ((TextView) ask.findViewById(R.id.dialog_pl_content)).getText().toString());
        ask.findViewById(R.id.dialog_pl_ok).performClick();
        Ui.waitFor("the chat to close", chat::isFinishing);
        assertFalse(standIn.post("querySessionLists", me).getJSONArray("sessions").toJSONString().contains(sid));
    }

    @Test
    public void sendsBeforeAnyHistorySaysWhenASendFailsAndRedrawsTheMorePanelOnce() {
        Intent intent = new Intent(app, ChatActivity.class).putExtra("postUserinfo", "none");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        standIn.close(); // no such session, so no history; then the text cannot reach the backend
        Ui.type(chat, R.id.tx_chat, "您好");
        Ui.click(chat, R.id.tx_send);
        Ui.waitForToast("发送失败");

        Ui.click(chat, R.id.img_more);
        FragmentManager fm = chat.getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof FragmentMore) { // its view made again: still the 3 options and the blank cell
                fm.beginTransaction().detach(f).commitNow();
                fm.beginTransaction().attach(f).commitNow();
            }
        }
        assertEquals(4, ((GridView) chat.findViewById(R.id.gridview_more)).getAdapter().getCount());
    }

    @Test
    public void emojiCellsInsertAndDeleteWholeUnits() {
        ArrayList<String> page = ExpressionUtils.getExpressionList().get(0);
        assertEquals(40, page.size());
        assertEquals(Arrays.asList("", "", ""), page.subList(36, 39));
        assertEquals(36, ExpressionUtils.getExpressionMap().size());
        assertEquals(36, ExpressionUtils.getExpressionMap2().size());
        for (String name : page.subList(0, 36)) {
            String text = ExpressionUtils.getExpressionMap().get(name);
            assertTrue(text, text.matches("\\[[^\\[\\]]+\\]"));
            assertEquals(name, ExpressionUtils.getExpressionMap2().get(text));
            assertNotEquals(name, 0, app.getResources().getIdentifier(name, "mipmap", app.getPackageName()));
        }

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        Ui.click(chat, R.id.img_expression);
        GridView grid = (GridView) chat.findViewById(R.id.gridview_biaoqing);
        EditText input = (EditText) chat.findViewById(R.id.tx_chat);
        input.setText("ab");
        input.setSelection(1);
        shadowOf(grid).performItemClick(35);
        assertEquals("a[折磨]b", input.getText().toString());
        assertEquals(5, input.getSelectionStart());
        shadowOf(grid).performItemClick(37); // a blank cell
        assertEquals("a[折磨]b", input.getText().toString());
        shadowOf(grid).performItemClick(39); // delete: the whole emoji before the cursor
        assertEquals("ab", input.getText().toString());
        shadowOf(grid).performItemClick(39); // then one character
        assertEquals("b", input.getText().toString());
        shadowOf(grid).performItemClick(39); // nothing before the cursor
        assertEquals("b", input.getText().toString());
        input.setText("x]");
        input.setSelection(2);
        shadowOf(grid).performItemClick(39); // a "]" with no "[" is one character
        assertEquals("x", input.getText().toString());
    }

    @Test
    public void phraseFilterMatchesTextOrPinyinAndKeepsTitlesWithTheirContent() throws Exception {
        Map<String, String> bob = standIn.agent("bob");
        SpTools.putString(app, "companyCode", "demo");
        SpTools.putString(app, "userid", bob.get("userId"));
        SpTools.putString(app, "token", bob.get("token"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) chat.findViewById(R.id.list);
        Ui.waitFor("the phrases", () -> list.getExpandableListAdapter() != null);
        String all = "问候[欢迎, 稍等, Goodbye] 售后[退货, 发票]";
        assertEquals(all, shown(list));

        Ui.type(chat, R.id.et_search, "等"); // the title's text
        assertEquals("问候[稍等]", shown(list));
        Ui.type(chat, R.id.et_search, "tui"); // the title's pinyin
        assertEquals("售后[退货]", shown(list));
        Ui.type(chat, R.id.et_search, "gan"); // the content's pinyin
        assertEquals("问候[Goodbye]", shown(list));
        Ui.type(chat, R.id.et_search, "fa");
        assertEquals("售后[发票]", shown(list));
        assertEquals("发票会随商品一起寄出。", usePhrase(chat, 1));

        Ui.type(chat, R.id.et_search, "");
        assertEquals(all, shown(list));
        assertEquals("感谢您的咨询，再见！", usePhrase(chat, 3)); // only the first group is open: 问候, 欢迎, 稍等, Goodbye
    }

    /** "curcs:itp:wds" of each message the stand-in holds for the session. */
    private List<String> chats(Map<String, String> me) throws IOException {
        List<String> out = new ArrayList<>();
        JSONArray all = standIn.post("querySession", me).getJSONArray("chatDtos");
        for (int i = 0; i < all.size(); i++) {
            JSONObject c = all.getJSONObject(i);
            out.add(c.getString("curcs") + ":" + c.getString("itp") + ":" + c.getString("wds"));
        }
        return out;
    }

    /** The text line of row I of the chat list (the message's text or the notice line). */
    private static TextView row(ListView rows, int i) {
        View view = rows.getAdapter().getView(i, null, rows);
        TextView text = (TextView) view.findViewById(R.id.tv_chat_text);
        return text != null ? text : (TextView) view.findViewById(R.id.tv_chat_notice);
    }

    private static List<String> texts(ListView rows) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(row(rows, i).getText().toString());
        }
        return out;
    }

    /** The drawer's groups with their titles, e.g. "问候[稍等]". */
    private static String shown(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> titles = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                titles.add(((GroupMemberBean) adapter.getChild(g, c)).getName());
            }
            out.append(' ').append(((GroupMemberBean) adapter.getGroup(g)).getName()).append(titles);
        }
        return out.toString().trim();
    }

    /** Taps the title at flat position POS, then the content box it opens; returns the chat input. */
    private static String usePhrase(ChatActivity chat, int pos) {
        ExpandableListView list = (ExpandableListView) chat.findViewById(R.id.list);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        shadowOf(list).populateItems();
        View box = list.getChildAt(pos).findViewById(R.id.child_describe);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((EditText) chat.findViewById(R.id.tx_chat)).getText().toString();
    }
}
