package com.norvevik.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.norvevik.customer.activity.InstantChat;
import com.norvevik.customer.activity.MainActivity;
import com.norvevik.customer.utils.net.ChatIntentServer;
import com.norvevik.customer.utils.net.VolleyContent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as Android and as the user: wait for the app's answers on the main looper,
 * open the activity an activity started, and create the push service that the app started.
 */
public final class Ui {

    private static final List<ServiceController<ChatIntentServer>> services = new ArrayList<>();
    private static final Map<Activity, ActivityController<?>> activities = new HashMap<>();

    private Ui() {
    }

    /** Runs the main looper until COND holds (Volley and the push service answer from their threads). */
    public static void waitFor(String what, Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(cond.call())) {
                    return;
                }
                startServices();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    public static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Creates and starts each ChatIntentServer the app asked for, as Android would. */
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ChatIntentServer.class.getName().equals(intent.getComponent().getClassName())) {
                ServiceController<ChatIntentServer> c = Robolectric.buildService(ChatIntentServer.class, intent);
                services.add(c.create().startCommand(0, services.size() + 1));
            }
        }
    }

    /** Destroys the push services (their socket is static) at the end of a test, and forgets its activities. */
    public static void stopServices() {
        for (ServiceController<ChatIntentServer> c : services) {
            c.destroy();
        }
        services.clear();
        activities.clear();
    }

    /** Destroys an activity that {@link #next} opened, as Android does once it has finished. */
    public static void destroy(Activity activity) {
        activities.remove(activity).destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity that FROM started last, which must be of class CLS. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        activities.put(controller.get(), controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Logs in through the login screen as a user would, opens the main screen it starts and waits
     * until the push server has bound the app's push socket to the agent.
     */
    public static InstantChat login(String company, String user, String password) {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.et_gs_login, company);
        type(main, R.id.et_username_login, user);
        type(main, R.id.et_password_login, password);
        click(main, R.id.bt_dl_login);
        waitFor("the main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        final List<Object> before = requests(); // earlier tests' requests stay unanswered in the static queue
        InstantChat chat = next(main, InstantChat.class);
        waitFor("the push socket bound to the agent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if ("pushUserInfo".equals(i.getAction()) && "1".equals(JSON.parseObject(i.getStringExtra("result"))
                            .getJSONObject("content").getString("result"))) {
                        return true;
                    }
                }
                return false;
            }
        });
        // the main screen's first loads answered, as a user sees its lists before tapping them (the
        // app lets a late first answer overwrite a newer pushed list)
        waitFor("the main screen's first loads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return before.containsAll(requests());
            }
        });
        return chat;
    }

    /** The requests that the app's Volley queue holds until their answers are delivered. */
    private static List<Object> requests() {
        try {
            Field queue = VolleyContent.class.getDeclaredField("mQueue");
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            queue.setAccessible(true);
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue.get(null));
            synchronized (requests) {
                return new ArrayList<Object>(requests);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
