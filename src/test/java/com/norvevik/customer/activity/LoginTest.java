package com.norvevik.customer.activity;

import android.view.View;

import com.norvevik.customer.R;
import com.norvevik.customer.StandIn;
import com.norvevik.customer.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        Ui.stopServices();
        standIn.close();
    }

    @Test
    public void logsInWithTheRightPasswordOnly() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.type(main, R.id.et_gs_login, "demo");
        Ui.type(main, R.id.et_username_login, "alice");
        Ui.click(main, R.id.bt_dl_login);
        assertEquals("登录密码不能为空！", ShadowToast.getTextOfLatestToast());

        Ui.type(main, R.id.et_password_login, "654321");
        Ui.click(main, R.id.bt_dl_login);
        Ui.waitForToast("用户名或密码错误！");
        assertNull(shadowOf(main).getNextStartedActivity());

        Ui.type(main, R.id.et_password_login, "123456");
        Ui.click(main, R.id.bt_dl_login);
        Ui.waitFor("the main screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        InstantChat chat = Ui.next(main, InstantChat.class);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.viewpager_guest).getVisibility());
    }
}
