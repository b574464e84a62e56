/*
 * Tests sending pictures and voice messages in a chat with a visitor, and opening pictures full
 * screen, with a fresh backend for each test. openChat logs the agent in through the UI, has a
 * visitor enter, accepts the session through the backend, and then builds ChatActivity with the
 * session's extras. waitForChats reads the stored messages back from the backend. Two nested
 * classes replace platform parts: FakeMediaStore answers MediaStore queries with files the test
 * wrote, and WritingMediaRecorder leaves bytes in the recording file so the upload has content to
 * compare. openChat sets sessionId, which agentForm sends, so openChat must run before either
 * helper.
 */
package com.norvevik.customer.activity;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvevik.customer.R;
import com.norvevik.customer.StandIn;
import com.norvevik.customer.Ui;
import com.norvevik.customer.WithStandIn;
import com.norvevik.customer.bean.accepted.ChatDtos;
import com.norvevik.customer.photoselector.ui.PhotoSelectorActivity;
import com.norvevik.customer.utils.SpTools;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures and voice in an open chat, against the stand-in. */
public class ChatMediaTest extends WithStandIn {

    /**
     * The application context, set before each test and used for intents, SpTools and resources.
     */
    private Context app;
    /**
     * Set by openChat; agentForm sends it with each backend call.
     */
    private String sessionId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void sendsTwoTickedPictures() throws Exception {
        // Two different PNGs from the app's resources give the uploads distinct bytes to compare.
        byte[][] pictures = {
                Files.readAllBytes(new File("src/main/res/mipmap/recorder.png").toPath()),
                Files.readAllBytes(new File("src/main/res/mipmap/cancel.png").toPath())};
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) { // the third is left unticked
            File f = new File(dir, "picture" + i + ".png");
            // i % 2 makes files 0 and 2 share bytes: 0→recorder.png, 1→cancel.png, 2→recorder.png.
            Files.write(f.toPath(), pictures[i % 2]);
            paths.add(f.getPath());
        }
        // FakeMediaStore reads this static list on every query, so the list must be set before the
        // provider is registered.
        FakeMediaStore.paths = paths;
        // Registering under MediaStore's authority makes MediaStore queries reach FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);

        ChatActivity chat = openChat();
        Ui.click(chat, R.id.img_more);
        GridView more = (GridView) chat.findViewById(R.id.gridview_more);
        // Item 0 of the more grid must start PhotoSelectorActivity for a result, which the next
        // lines check.
        more.performItemClick(more.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult picking = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName(), picking.intent.getComponent().getClassName());

        // The picker is built from the intent the chat started, as Android would open it.
        PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, picking.intent).setup().get();
        GridView photos = (GridView) picker.findViewById(R.id.gv_photos);
        assertEquals(3, photos.getAdapter().getCount());
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(110 * density), photos.getChildAt(0).getHeight()); // the cell's height, not its picture's
        // Ticks the first two photos; the third stays unticked, so exactly two messages must
        // follow.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        Ui.click(picker, R.id.tv_photo_send);
        assertTrue(picker.isFinishing());
        // The result is handed back by hand with the picker's code and intent, and the looper then
        // runs the chat's result handling.
        shadowOf(chat).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // both show in the chat
        ListView list = (ListView) chat.findViewById(R.id.listView_chat);
        // populateItems lays out the rows so that getChildAt returns views.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.iv_chat_image);
            assertEquals(View.VISIBLE, image.getVisibility());
            assertNotNull(image.getDrawable());
            // Rows keep the local paths in tick order, so row i holds picture i.
            assertEquals(paths.get(i), ((ChatDtos) list.getAdapter().getItem(i)).getSrc());
        }
        // a picture row opens full screen
        list.getChildAt(0).findViewById(R.id.iv_chat_image).performClick();
        ZoomImageActivity zoom = Ui.next(chat, ZoomImageActivity.class);
        assertEquals(paths.get(0), zoom.getIntent().getStringExtra("zoom"));
        // The drawable may be set after setup, so the test waits on the looper instead of checking
        // once.
        Ui.waitFor("the picture full screen", () -> ((ImageView) zoom.findViewById(R.id.zoomImageView_l)).getDrawable() != null);

        // the stand-in holds both messages, each with the URL of its upload
        JSONArray chats = waitForChats(2);
        // A set ignores the order in which the backend stored the two messages.
        Set<String> stored = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            JSONObject c = chats.getJSONObject(i);
            assertEquals("1", c.getString("itp"));
            // Downloads each src through the backend and turns the bytes into a string, so the set
            // compares contents rather than array identity.
            stored.add(Arrays.toString(standIn.get(c.getString("src"))));
        }
        assertEquals(new HashSet<>(Arrays.asList(Arrays.toString(pictures[0]), Arrays.toString(pictures[1]))), stored);
    }

    @Test
    @Config(shadows = WritingMediaRecorder.class)
    public void sendsAndPlaysAHeldVoiceMessageButNotATooShortOne() throws Exception {
        // Records every DataSource given to a player and reports each as 3000 ms long with no
        // preparation delay.
        final List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        ChatActivity chat = openChat();
        // After this click the record button must be visible.
        Ui.click(chat, R.id.img_recording);
        View button = chat.findViewById(R.id.id_recorder_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        ListView list = (ListView) chat.findViewById(R.id.listView_chat);

        // A 200 ms hold must be rejected: the dialog label shows the too-short text and no row is
        // added.
        hold(button, 200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("录音时间过短", ((TextView) dialog.findViewById(R.id.id_recorder_dialog_lable)).getText().toString());
        assertEquals(0, list.getAdapter().getCount());

        // A 2500 ms hold on the looper clock sends; the row appears at once, while the upload is
        // awaited through waitForChats.
        hold(button, 2500);
        assertEquals(1, list.getAdapter().getCount());
        JSONObject voice = waitForChats(1).getJSONObject(0);
        assertEquals("3", voice.getString("itp"));
        // wds must be "3", the same number the row shows below.
        assertEquals("3", voice.getString("wds"));
        String recorded = ((ChatDtos) list.getAdapter().getItem(0)).getSrc();
        // The uploaded bytes must equal the file WritingMediaRecorder wrote at the recorded path.
        assertArrayEquals(Files.readAllBytes(new File(recorded).toPath()), standIn.get(voice.getString("src")));

        // tapping the row plays the recording to its end
        shadowOf(list).populateItems();
        TextView row = (TextView) list.getChildAt(0).findViewById(R.id.tv_chat_voice);
        assertEquals("3″", row.getText().toString());
        // The click must play the local recording path, not the uploaded URL.
        row.performClick();
        assertEquals(Arrays.asList(DataSource.toDataSource(recorded)), played);
        assertTrue(row.isSelected());
        // Advancing 3100 ms passes the reported 3000 ms length, so playback completes and the row
        // is unmarked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertFalse(row.isSelected());

        // a second voice tapped while the first plays: only the second is marked
        hold(button, 2500);
        shadowOf(list).populateItems();
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.tv_chat_voice);
        TextView second = (TextView) list.getChildAt(1).findViewById(R.id.tv_chat_voice);
        first.performClick();
        second.performClick();
        // Tapping the second row while the first plays must unmark the first.
        assertFalse(first.isSelected());
        assertTrue(second.isSelected());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensAPictureAtASecureAddressOrAnUnreadablePath() {
        // One https address and one missing file; for both, the activity must set up without
        // throwing.
        for (String src : new String[]{"https://www.chatdesk.example/upload/a.jpg", "/no/such/picture.jpg"}) {
            Intent intent = new Intent(app, ZoomImageActivity.class).putExtra("zoom", src);
            assertNotNull(Robolectric.buildActivity(ZoomImageActivity.class, intent).setup().get());
        }
    }

    /** Logs alice in, lets a visitor enter, accepts the session and opens its chat as the app does. */
    private ChatActivity openChat() throws IOException {
        // Ui.login returns only after the push socket is bound and the main screen's first loads
        // have been answered.
        Ui.login("demo", "alice", "123456");
        // The visitor enters through the backend; its sessionId and visitorCode feed the accept
        // call and the chat intent.
        JSONObject entered = standIn.visitor("enter", StandIn.form("companyCode", "demo", "visitorName", "Tom", "ip", "10.0.0.7"));
        sessionId = entered.getString("sessionId");
        // Accepts as the logged-in agent, using the userid and token that login left in SpTools.
        assertEquals("1", standIn.post("acceptSession", agentForm()).getString("result"));
        SpTools.putInt(app, "expression", 600);
        Intent intent = new Intent(app, ChatActivity.class)
                .putExtra("postUserinfo", sessionId)
                .putExtra("visitorCode", entered.getString("visitorCode"))
                .putExtra("ip", "10.0.0.7")
                .putExtra("int", 1);
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        final ListView list = (ListView) chat.findViewById(R.id.listView_chat);
        // Waits on the looper until the list has an adapter, since the chat's history arrives
        // asynchronously.
        Ui.waitFor("the chat history", () -> list.getAdapter() != null);
        return chat;
    }

    private Map<String, String> agentForm() {
        // Reads userid and token from the app's preferences, so it depends on login having stored
        // them; otherwise both are empty strings.
        return StandIn.form("companyCode", "demo", "userId", SpTools.getString(app, "userid", ""),
                "token", SpTools.getString(app, "token", ""), "sessionId", sessionId);
    }

    private JSONArray waitForChats(final int count) {
        // A one-element array lets the lambda hand out its last reply.
        final JSONArray[] chats = new JSONArray[1];
        // Asks the backend with querySession on each loop of Ui.waitFor until at least COUNT
        // messages are stored.
        Ui.waitFor(count + " messages on the stand-in", () -> {
            chats[0] = standIn.post("querySession", agentForm()).getJSONArray("chatDtos");
            return chats[0].size() >= count;
        });
        // More than COUNT fails here, so an extra message, e.g. from the unticked picture, is
        // caught.
        assertEquals(count, chats[0].size());
        return chats[0];
    }

    /** Presses the button, holds it MILLIS on the looper's clock and lets go. */
    private static void hold(View button, long millis) {
        // Both events take their times from the looper's uptime, so down and up are exactly MILLIS
        // apart.
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // idleFor moves the looper clock forward and runs any delayed tasks posted during the
        // hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs what the release posted, such as adding the row or showing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's picture store: MediaStore's provider, answering with the files in PATHS. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; it must be set before
         * setupContentProvider.
         */
        static List<String> paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns follow the caller's projection, but each row holds only the path, so a
            // projection with any other column count makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query returns data; the other methods change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Robolectric's MediaRecorder writes nothing; this one leaves a few bytes on stop(). */
    @Implements(MediaRecorder.class)
    public static class WritingMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Keeps the shadow's own stop handling, then writes four bytes to the output path,
            // replacing any file there, so the upload has content.
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{1, 2, 3, 4});
            } catch (IOException e) {
                // A write failure fails the test instead of letting it go on with an empty
                // recording.
                throw new RuntimeException(e);
            }
        }
    }
}
