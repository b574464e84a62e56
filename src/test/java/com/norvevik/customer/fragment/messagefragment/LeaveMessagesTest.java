/*
 * Exercises the Messages tab: its untreated and processed pages, the date-range dialog, both
 * detail screens, handling a message with a remark, and what the app shows from its cache once
 * standIn is closed. setUp logs in and leaves three messages across two days, keeping their ids in
 * msgIds in creation order. Pages are told apart by their list's adapter class instead of their
 * pager position, and each row is flattened to a string of five cells joined by spaces. Detail
 * screens are started for a result, so tests build them from the recorded intent and pass their
 * result back to the main screen.
 */
package com.norvevik.customer.fragment.messagefragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvevik.customer.R;
import com.norvevik.customer.StandIn;
import com.norvevik.customer.Ui;
import com.norvevik.customer.WithStandIn;
import com.norvevik.customer.activity.InstantChat;
import com.norvevik.customer.activity.MessageProcesseddetail;
import com.norvevik.customer.activity.MessageUntreateddetail;
import com.norvevik.customer.adapter.processed.ProcessedAdapter;
import com.norvevik.customer.adapter.processed.UntreatedAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Messages tab's two pages, the date filter, the detail, handling and the cache. */
public class LeaveMessagesTest extends WithStandIn {

    /**
     * Cells of an untreated row in the order rows joins them: number, name, topic, time of day,
     * date.
     */
    private static final int[] UNTREATED_ROW = {R.id.tv_number2_message, R.id.tv_name2_message,
            R.id.tv_theme2_message, R.id.tv_time2_message, R.id.tv_data2_message};
    /**
     * The same five cells, in the same order, for a processed row.
     */
    private static final int[] PROCESSED_ROW = {R.id.tv_number_message, R.id.tv_name_message,
            R.id.tv_theme_message, R.id.tv_time_message, R.id.tv_data_message};

    /**
     * The main screen logged in by setUp, which every page lookup and tap goes through.
     */
    private InstantChat chat;
    /**
     * Ids of the messages left in setUp: index 0 is Ann's, 1 Ben's, 2 Cid's.
     */
    private final List<String> msgIds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        chat = Ui.login("demo", "alice", "123456");
        // three visitors on two days
        leave("Ann", "报价", "2024-03-04 09:05:59");
        leave("Ben", "售后", "2024-03-05 14:20:31");
        leave("Cid", "退货", "2024-03-05 16:00:00");
    }

    @Test
    public void listsBothPagesAndFiltersByDate() throws Exception {
        // a second agent handles Ben's message first, so both pages have rows
        Map<String, String> bob = standIn.agent("bob");
        // Index 1 is Ben's message, so his is the one handled before the app looks.
        bob.put("msgId", msgIds.get(1));
        bob.put("remark", "ok");
        // bob handles it through standIn, so it is the only row on the processed page.
        standIn.post("handleLeaveMessage", bob);

        Ui.click(chat, R.id.ll_ic_message);
        waitForPages();
        // The untreated page lists the newest first and numbers rows from 001; the processed page
        // also starts at 001.
        assertEquals(Arrays.asList("001 Cid 退货 16:00 2024.03.05", "002 Ann 报价 09:05 2024.03.04"),
                rows(page(UntreatedAdapter.class), UNTREATED_ROW));
        assertEquals(Arrays.asList("001 Ben 售后 14:20 2024.03.05"), rows(page(ProcessedAdapter.class), PROCESSED_ROW));

        // only 5 March
        final ListView before = page(UntreatedAdapter.class);
        // the date icon of the Messages tab (the hidden Guest tab has one too)
        ((View) chat.findViewById(R.id.viewpager_message).getParent()).findViewById(R.id.public_img_date).performClick();
        // The date icon's click shows the range dialog as the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((DatePicker) dialog.findViewById(R.id.dp_birth_start)).updateDate(2024, 2, 5);
        ((DatePicker) dialog.findViewById(R.id.dp_birth_end)).updateDate(2024, 2, 5);
        // Both pickers are set to the same day (DatePicker months start at zero, so 2 is the third
        // month), which keeps only that day's messages.
        dialog.findViewById(R.id.btn_birth_sure).performClick();
        // The filtered pages come with a new untreated list, so waiting for a list other than
        // before avoids reading the old rows.
        Ui.waitFor("the filtered pages", () -> page(UntreatedAdapter.class) != before && pagesShown());
        // Confirming closes the range dialog.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("001 Cid 退货 16:00 2024.03.05"), rows(page(UntreatedAdapter.class), UNTREATED_ROW));
        assertEquals(Arrays.asList("001 Ben 售后 14:20 2024.03.05"), rows(page(ProcessedAdapter.class), PROCESSED_ROW));
    }

    @Test
    public void handlesAMessageAndShowsItFromTheCacheOffline() throws Exception {
        Ui.click(chat, R.id.ll_ic_message);
        waitForPages();

        // open Cid's message
        tapRow(page(UntreatedAdapter.class), 0);
        // The tap starts the untreated detail for a result, and the intent is kept to hand the
        // result back later.
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MessageUntreateddetail.class.getName(), started.intent.getComponent().getClassName());
        final MessageUntreateddetail detail = Robolectric.buildActivity(MessageUntreateddetail.class, started.intent)
                .setup().get();
        // sv_detail only becomes visible once the detail has loaded.
        Ui.waitFor("the untreated detail", () -> detail.findViewById(R.id.sv_detail).getVisibility() == View.VISIBLE);
        assertEquals("未处理", text(detail, R.id.tv_handleState_message));
        assertEquals("2024-03-05 16:00:00", text(detail, R.id.tv_createTime_message));
        assertEquals("Cid", text(detail, R.id.tv_callername_message));
        assertEquals("content of Cid", text(detail, R.id.et_content_message));

        // handle it with a remark; the list reloads without it
        String from = minute();
        // Submitting with a remark handles the message and finishes the detail.
        Ui.type(detail, R.id.et_remark_message, "called back");
        Ui.click(detail, R.id.tv_ok_message);
        Ui.waitFor("the detail to close", detail::isFinishing);
        // from and to bracket the handling, so the handled time must equal one of these two
        // minutes.
        String to = minute();
        // Passing the detail's result back is what makes the untreated page reload without Cid.
        shadowOf(chat).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Ui.waitFor("the reloaded list", () -> page(UntreatedAdapter.class).getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("001 Ben 售后 14:20 2024.03.05", "002 Ann 报价 09:05 2024.03.04"),
                rows(page(UntreatedAdapter.class), UNTREATED_ROW));

        // pull to refresh the processed page (the refresh listener the pull calls)
        final ListView processed = page(ProcessedAdapter.class);
        // Finds the fragment whose view holds this processed list and calls its onRefresh
        // directly.
        for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.listView_processed) == processed) {
                ((ProcessedFragment) f).onRefresh();
            }
        }
        // After the refresh Cid's handled message is the only processed row.
        Ui.waitFor("the refreshed processed page", () -> processed.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("001 Cid 退货 16:00 2024.03.05"), rows(processed, PROCESSED_ROW));
        MessageProcesseddetail done = openProcessed(processed, from, to);

        // offline: the lists and the detail seen before come from the cache
        standIn.close();
        // Switching to Guests and back reloads the tab, now from the cache because standIn is
        // closed.
        Ui.click(chat, R.id.ll_ic_guest);
        Ui.click(chat, R.id.ll_ic_message);
        waitForPages();
        assertEquals(Arrays.asList("001 Ben 售后 14:20 2024.03.05", "002 Ann 报价 09:05 2024.03.04"),
                rows(page(UntreatedAdapter.class), UNTREATED_ROW));
        assertEquals(Arrays.asList("001 Cid 退货 16:00 2024.03.05"), rows(page(ProcessedAdapter.class), PROCESSED_ROW));
        // Cid's processed detail was opened once online, so it loads from the cache and its error
        // panel stays hidden.
        MessageProcesseddetail cached = openProcessed(page(ProcessedAdapter.class), from, to);
        assertEquals(View.GONE, cached.findViewById(R.id.rl_error).getVisibility());

        // a detail never seen shows the error panel
        tapRow(page(UntreatedAdapter.class), 1);
        // Row 1 is Ann's detail, never opened online, so offline it can only show the error panel.
        final MessageUntreateddetail unseen = Robolectric.buildActivity(MessageUntreateddetail.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        Ui.waitFor("the error panel", () -> unseen.findViewById(R.id.rl_error).getVisibility() == View.VISIBLE);
        // With the error panel shown, the OK button that would submit a handling is hidden.
        assertEquals(View.GONE, unseen.findViewById(R.id.tv_ok_message).getVisibility());
    }

    @Test
    public void failuresShowTheErrorPanelAlone() {
        // a detail the server doesn't know
        for (Class<? extends Activity> cls : Arrays.<Class<? extends Activity>>asList(
                MessageUntreateddetail.class, MessageProcesseddetail.class)) {
            // msgId "0" matches none of the messages standIn holds, so each detail screen must end
            // on its error panel.
            final Activity d = Robolectric.buildActivity(cls, new Intent(chat, cls).putExtra("msgId", "0")).setup().get();
            Ui.waitFor("the error panel", () -> d.findViewById(R.id.rl_error).getVisibility() == View.VISIBLE);
            // The loading panel is hidden once the error panel shows.
            assertEquals(View.GONE, d.findViewById(R.id.rl_loading).getVisibility());
        }
        // the first load offline, with no cache: no list to pull under the error panel
        standIn.close();
        // The first open of the tab happens offline with no cache, so both pages fail.
        Ui.click(chat, R.id.ll_ic_message);
        final ViewGroup pager = (ViewGroup) chat.findViewById(R.id.viewpager_message);
        // Both pager children must exist and show their error panels.
        Ui.waitFor("the error panels", () -> pager.getChildCount() == 2
                && pager.getChildAt(0).findViewById(R.id.rl_error).getVisibility() == View.VISIBLE
                && pager.getChildAt(1).findViewById(R.id.rl_error).getVisibility() == View.VISIBLE);
        for (int i = 0; i < 2; i++) {
            // The pull-to-refresh layout is hidden on both pages, leaving the error panel alone.
            assertEquals(View.GONE, pager.getChildAt(i).findViewById(R.id.number_swiperefreshlayout).getVisibility());
        }
    }

    /** Opens row 0 of the processed page and checks Cid's handled detail. */
    private MessageProcesseddetail openProcessed(ListView processed, String from, String to) {
        // Row 0 is Cid's message, the only processed one in this test.
        tapRow(processed, 0);
        final MessageProcesseddetail d = Ui.next(chat, MessageProcesseddetail.class);
        Ui.waitFor("the processed detail", () -> d.findViewById(R.id.sv_detail).getVisibility() == View.VISIBLE);
        assertEquals("已处理", text(d, R.id.tv_handleState_message));
        assertEquals("Cid", text(d, R.id.tv_callername_message));
        assertEquals("called back", text(d, R.id.et_remark_message));
        assertEquals("alice", text(d, R.id.tv_userid_detail));
        String handled = text(d, R.id.tv_process_message);
        // The handled time must equal the minute taken just before or just after handling, which
        // allows the clock to pass a minute boundary in between.
        assertTrue(handled, handled.equals(from) || handled.equals(to));
        return d;
    }

    private void leave(String name, String topic, String createTime) throws Exception {
        // createTime is sent explicitly, so the dates and times the pages show are fixed.
        JSONObject r = standIn.visitor("leaveMessage", StandIn.form("companyCode", "demo", "name", name,
                "address", "addr", "telephone", "010", "email", "e@x", "phone", "139", "content", "content of " + name,
                "topicName", topic, "createTime", createTime));
        // Ids are appended in call order, which fixes msgIds' indexes.
        msgIds.add(r.getString("msgId"));
    }

    private static String minute() {
        // The pattern stops at minutes, like the handled time on the detail screen.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private void waitForPages() {
        // Waits until both pages are found through their adapters and visible parents.
        Ui.waitFor("both pages", this::pagesShown);
    }

    private boolean pagesShown() {
        return page(UntreatedAdapter.class) != null && page(ProcessedAdapter.class) != null;
    }

    /** The list of the Messages tab's page whose adapter is of class TYPE. */
    private ListView page(Class<?> type) {
        ViewGroup pager = (ViewGroup) chat.findViewById(R.id.viewpager_message);
        // A missing pager counts as no page yet, so pagesShown stays false instead of failing.
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            // Both pages use the id listView_processed, so the adapter class is what tells them
            // apart.
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listView_processed);
            // A list whose parent is hidden, as under an error panel, is skipped; when no page
            // matches, the method returns null.
            if (list != null && type.isInstance(list.getAdapter())
                    && ((View) list.getParent()).getVisibility() == View.VISIBLE) {
                return list;
            }
        }
        return null;
    }

    private static List<String> rows(ListView list, int[] ids) {
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // Adds a single space before every cell except the first, so a row has no leading
                // space.
                row.append(row.length() == 0 ? "" : " ").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static void tapRow(ListView list, int i) {
        shadowOf(list).populateItems();
        // Passes the adapter's own item id for the row, as a real tap would.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
    }

    private static String text(Activity activity, int id) {
        // Fails with ClassCastException if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
