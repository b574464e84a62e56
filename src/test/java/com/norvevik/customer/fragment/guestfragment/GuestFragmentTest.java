/*
 * Checks the Guests tab's two lists, waiting visitors and accepted sessions, against visitors that
 * enter and speak through standIn. The tests cover growing waiting times, acceptance by tapping a
 * row, unread counters that are set and cleared, and the main screen being rebuilt after a
 * configuration change. Rows are read through texts, which first fills the ListView's children,
 * and every check polls with Ui.waitFor because the lists change from background work. The rebuild
 * test finds NotAcceptedFragment's timer threads by scanning every thread's stack.
 */
package com.norvevik.customer.fragment.guestfragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevik.customer.R;
import com.norvevik.customer.Ui;
import com.norvevik.customer.WithStandIn;
import com.norvevik.customer.activity.ChatActivity;
import com.norvevik.customer.activity.InstantChat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.norvevik.customer.StandIn.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The Guests tab's waiting and accepted visitors. */
public class GuestFragmentTest extends WithStandIn {

    @Test
    public void waitingVisitorIsAcceptedAndCountsUnreadMessages() throws Exception {
        InstantChat host = Ui.login("demo", "alice", "123456");
        final ListView waiting = (ListView) host.findViewById(R.id.listView_fragment_notaccepted);
        final ListView accepted = (ListView) host.findViewById(R.id.listView_fragment_accepted);
        String tom = standIn.visitor("enter", form("companyCode", "demo", "visitorName", "Tom")).getString("sessionId");
        standIn.visitor("enter", form("companyCode", "demo", "visitorName", "Jerry"));

        // public_text_no shows the waiting list; its rows keep the order in which visitors
        // entered.
        Ui.click(host, R.id.public_text_no);
        Ui.waitFor("two waiting visitors", () -> texts(waiting, R.id.notAccep_visitorCode).equals(Arrays.asList("Tom", "Jerry")));
        final List<Integer> first = seconds(texts(waiting, R.id.notAccep_time));
        // Both rows' times must rise above their first readings, which shows a timer keeps
        // rewriting the waiting times.
        Ui.waitFor("growing waiting times", () -> {
            List<Integer> now = seconds(texts(waiting, R.id.notAccep_time));
            return now.get(0) > first.get(0) && now.get(1) > first.get(1);
        });

        // Tapping a waiting row starts ChatActivity for a result, carrying the session id in
        // postUserinfo.
        waiting.performItemClick(waiting.getChildAt(0), 0, 0);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(tom, started.getStringExtra("postUserinfo"));
        // Robolectric only records the start, so the chat is built from the recorded intent.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, started).setup();
        Ui.click(chat.get(), R.id.img_pl_back);
        // Hands the chat's result back to the host as its activity result, as a real return would.
        shadowOf(host).receiveResult(started, shadowOf(chat.get()).getResultCode(), shadowOf(chat.get()).getResultIntent());
        chat.pause().stop().destroy();

        // public_text_are shows the accepted list.
        Ui.click(host, R.id.public_text_are);
        Ui.waitFor("Tom accepted and Jerry still waiting", () ->
                texts(accepted, R.id.isAccep_visitorCode).equals(Arrays.asList("Tom"))
                        && texts(waiting, R.id.notAccep_visitorCode).equals(Arrays.asList("Jerry")));
        // A count view that is hidden reads as "", so no unread count is shown right after
        // acceptance.
        assertEquals(Arrays.asList(""), texts(accepted, R.id.isAccep_count));

        standIn.visitor("say", form("sessionId", tom, "wds", "在吗"));
        standIn.visitor("say", form("sessionId", tom, "wds", "我想问个问题"));
        // Two messages give a count of 2, and the content cell shows only the latest message.
        Ui.waitFor("two unread messages", () -> texts(accepted, R.id.isAccep_count).equals(Arrays.asList("2"))
                && texts(accepted, R.id.isAccep_content).equals(Arrays.asList("我想问个问题")));
    }

    @Test
    public void openingAnAcceptedChatClearsItsUnreadCount() throws Exception {
        // Tom is alice's before the app logs in, so no list the app loads can still show him waiting
        String tom = standIn.visitor("enter", form("companyCode", "demo", "visitorName", "Tom")).getString("sessionId");
        Map<String, String> alice = standIn.agent("alice");
        alice.put("sessionId", tom);
        standIn.post("acceptSession", alice);
        InstantChat host = Ui.login("demo", "alice", "123456");
        // The Guests fragment is taken as the first fragment the manager holds.
        Fragment guest = host.getSupportFragmentManager().getFragments().get(0); // its view made again counts no message twice
        // Detaching and attaching in one commitNow rebuilds the fragment's view at once.
        host.getSupportFragmentManager().beginTransaction().detach(guest).attach(guest).commitNow();
        final ListView accepted = (ListView) host.findViewById(R.id.listView_fragment_accepted);
        Ui.waitFor("Tom accepted", () -> texts(accepted, R.id.isAccep_visitorCode).equals(Arrays.asList("Tom")));
        standIn.visitor("say", form("sessionId", tom, "wds", "在吗"));
        Ui.waitFor("one unread message", () -> texts(accepted, R.id.isAccep_count).equals(Arrays.asList("1")));

        // Tapping an accepted row clears its count immediately, before the chat is even built.
        accepted.performItemClick(accepted.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList(""), texts(accepted, R.id.isAccep_count));
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(tom, started.getStringExtra("postUserinfo"));
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, started).setup();
        standIn.visitor("say", form("sessionId", tom, "wds", "还在吗"));
        // Messages that arrive while the chat is open update the content but not the count.
        Ui.waitFor("the message read in the chat", () -> texts(accepted, R.id.isAccep_content).equals(Arrays.asList("还在吗")));
        Ui.click(chat.get(), R.id.img_pl_back);
        shadowOf(host).receiveResult(started, shadowOf(chat.get()).getResultCode(), shadowOf(chat.get()).getResultIntent());
        chat.pause().stop().destroy();
        // Returning from the chat leaves the count empty.
        Ui.waitFor("no unread after the chat", () -> texts(accepted, R.id.isAccep_count).equals(Arrays.asList("")));

        standIn.visitor("say", form("sessionId", tom, "wds", "喂"));
        // The next message starts counting from 1 rather than adding to the earlier total.
        Ui.waitFor("counting again from one", () -> texts(accepted, R.id.isAccep_count).equals(Arrays.asList("1"))
                && texts(accepted, R.id.isAccep_content).equals(Arrays.asList("喂")));
    }

    @Test
    public void aTurnedMainScreenShowsItsOwnPagesAndStopsTheOldTimer() throws Exception {
        final Set<Thread> before = timers();
        ActivityController<InstantChat> main = Robolectric.buildActivity(InstantChat.class).setup();
        // A new NotAcceptedFragment thread must appear, meaning the first screen's waiting timer
        // is running.
        Ui.waitFor("the waiting timer", () -> !before.containsAll(timers()));
        final Set<Thread> old = timers();
        // old keeps only the threads started by this screen, so threads from other tests do not
        // matter.
        old.removeAll(before);
        main.recreate(); // the screen turns (no login: the lists load empty)
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // Every fragment left after recreation must have a view holding its own waiting list.
            assertNotNull(f + " is a tab showing its own pages", f.getView().findViewById(R.id.listView_fragment_notaccepted));
        }
        // The first screen's timer threads must all end after recreation.
        Ui.waitFor("the old timer stopped", () -> old.stream().noneMatch(Thread::isAlive));
    }

    /** The threads running NotAcceptedFragment's waiting timer. */
    private static Set<Thread> timers() {
        Set<Thread> out = new HashSet<>();
        // A thread matches when any stack frame's class name starts with NotAcceptedFragment's
        // name, which also catches nested classes such as NotAcceptedFragment$1.
        Thread.getAllStackTraces().forEach((t, stack) -> {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith(NotAcceptedFragment.class.getName())) {
                    out.add(t);
                }
            }
        });
        return out;
    }

    /** The texts of view ID in each row the list shows ("" where hidden). */
    private static List<String> texts(ListView list, int id) {
        // Without populateItems the ListView would have no child views to read.
        shadowOf(list).populateItems();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            // Rows whose view is not VISIBLE contribute "" instead of their text.
            out.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : "");
        }
        return out;
    }

    /** "1分5秒" -> 65 */
    private static List<Integer> seconds(List<String> times) {
        List<Integer> out = new ArrayList<>();
        for (String time : times) {
            // The pattern must match the whole string, so minutes and seconds must both be
            // present.
            Matcher m = Pattern.compile("(\\d+)分(\\d+)秒").matcher(time);
            // A time in another format fails, and the failure message is the text itself.
            assertEquals(time, true, m.matches());
            // Minutes times 60 plus seconds: "2分3秒" becomes 2*60+3 = 123.
            out.add(Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2)));
        }
        return out;
    }
}
