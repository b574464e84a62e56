/*
 * Checks that a visitor message pushed by the server appears in an agent's open chat. A visitor
 * enters through standIn and the agent logs in. The agent then takes the waiting session from the
 * not-accepted list, and the test builds ChatActivity from the intent the host started. Only once
 * that chat and the accepted list are ready does the visitor speak, and the test polls the chat
 * rows until one shows the text.
 */
package com.norvevik.customer.utils.net;

import android.widget.ListView;
import android.widget.TextView;

import com.norvevik.customer.R;
import com.norvevik.customer.Ui;
import com.norvevik.customer.WithStandIn;
import com.norvevik.customer.activity.ChatActivity;
import com.norvevik.customer.activity.InstantChat;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.norvevik.customer.StandIn.form;
import static org.robolectric.Shadows.shadowOf;

/** The push service carries the stand-in's pushes to the app's screens. */
public class ChatIntentServerTest extends WithStandIn {

    @Test
    public void pushedVisitorMessageShowsInTheOpenChat() throws Exception {
        String tom = standIn.visitor("enter", form("companyCode", "demo", "visitorName", "Tom")).getString("sessionId");
        InstantChat host = Ui.login("demo", "alice", "123456");

        // the agent takes the waiting visitor: the app accepts the session and opens its chat
        final ListView waiting = (ListView) host.findViewById(R.id.listView_fragment_notaccepted);
        final ListView accepted = (ListView) host.findViewById(R.id.listView_fragment_accepted);
        Ui.waitFor("the waiting visitor", () -> waiting.getAdapter() != null && waiting.getAdapter().getCount() == 1);
        // Robolectric does not lay out list rows by itself, so populateItems creates the child
        // views that getChildAt(0) needs for the click.
        shadowOf(waiting).populateItems();
        waiting.performItemClick(waiting.getChildAt(0), 0, 0);
        // The click starts the chat for a result rather than showing it, so the activity is built
        // here from that captured intent.
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        final ListView messages = (ListView) chat.findViewById(R.id.listView_chat);
        Ui.waitFor("the accepted session and its chat", () -> messages.getAdapter() != null
                && accepted.getAdapter() != null && accepted.getAdapter().getCount() == 1);

        // Sending only after the waits above means the chat is already open when the push arrives.
        standIn.visitor("say", form("sessionId", tom, "wds", "有人在吗"));
        Ui.waitFor("the pushed message in the chat", () -> {
            // Rows are populated again on every poll because new rows appear only after the push.
            shadowOf(messages).populateItems();
            for (int i = 0; i < messages.getChildCount(); i++) {
                TextView text = (TextView) messages.getChildAt(i).findViewById(R.id.tv_chat_text);
                // A row whose layout lacks tv_chat_text gives null here and is skipped.
                if (text != null && "有人在吗".equals(text.getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }
}
