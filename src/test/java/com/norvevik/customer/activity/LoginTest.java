package com.norvevik.customer.activity;

import android.view.View;
import android.widget.TextView;

import com.norvevik.customer.R;
import com.norvevik.customer.Ui;
import com.norvevik.customer.WithStandIn;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends WithStandIn {

    /** Issue 12: the login screen's checks, its error message, and remember + auto-login on the next start. */
    @Test
    public void logsInWithTheRightPasswordOnlyAndAgainByItself() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.type(main, R.id.et_gs_login, "demo");
        Ui.type(main, R.id.et_username_login, "alice");
        Ui.click(main, R.id.bt_dl_login);
        assertEquals("登录密码不能为空！", ShadowToast.getTextOfLatestToast());

        Ui.type(main, R.id.et_password_login, "654321");
        Ui.click(main, R.id.bt_dl_login);
        Ui.waitForToast("用户名或密码错误！");
        assertNull(shadowOf(main).getNextStartedActivity());

        Ui.click(main, R.id.ll_zd_login); // ticks auto-login and with it remember-password
        int ticked = main.getResources().getColor(R.color.textView_rmpasswrod);
        assertEquals(ticked, ((TextView) main.findViewById(R.id.tv_rmpassword)).getCurrentTextColor());
        assertEquals(ticked, ((TextView) main.findViewById(R.id.tv_zdpassword)).getCurrentTextColor());
        Ui.type(main, R.id.et_password_login, "123456");
        Ui.click(main, R.id.bt_dl_login);
        Ui.waitFor("the main screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        InstantChat chat = Ui.next(main, InstantChat.class);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.viewpager_guest).getVisibility());

        // the next start fills the saved user and logs in by itself with the saved MD5
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("demo", text(again, R.id.et_gs_login));
        assertEquals("alice", text(again, R.id.et_username_login));
        assertEquals("#&#&#&", text(again, R.id.et_password_login));
        Ui.waitFor("the automatic login", () -> shadowOf(again).peekNextStartedActivity() != null);
        Ui.next(again, InstantChat.class);
    }

    /** Issue 19: a failure code the screen has no message of its own for still lets the user log in again. */
    @Test
    public void anotherFailureCodeLeavesTheLoginButtonUsable() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] body = "{\"result\":\"0\",\"errorCode\":\"5\"}".getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.type(main, R.id.et_gs_login, "demo");
        Ui.type(main, R.id.et_username_login, "alice");
        Ui.type(main, R.id.et_password_login, "123456");
        Ui.click(main, R.id.bt_dl_login);
        Ui.waitForToast("登录失败！");
        server.stop(0);
        assertTrue(main.findViewById(R.id.bt_dl_login).isClickable());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
