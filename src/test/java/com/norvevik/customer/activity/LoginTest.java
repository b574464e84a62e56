package com.norvevik.customer.activity;

import android.view.View;
import android.widget.TextView;

import com.norvevik.customer.R;
import com.norvevik.customer.Ui;
import com.norvevik.customer.WithStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends WithStandIn {

    /** The login screen's checks, its error message, and remember + auto-login on the next start. */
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

    /** A failure code the screen has no message of its own for still lets the user log in again. */
    @Test
    public void anotherFailureCodeLeavesTheLoginButtonUsable() throws Exception {
        ServerSocket server = answering("{\"result\":\"0\",\"errorCode\":\"5\"}");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.type(main, R.id.et_gs_login, "demo");
        Ui.type(main, R.id.et_username_login, "alice");
        Ui.type(main, R.id.et_password_login, "123456");
        Ui.click(main, R.id.bt_dl_login);
        Ui.waitForToast("登录失败！");
        server.close();
        assertTrue(main.findViewById(R.id.bt_dl_login).isClickable());
    }

    /** A proxy for one call: like the stand-in, it ends the CONNECT in TLS with its certificate, then answers BODY. */
    private static ServerSocket answering(final String body) throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get("stubs/standin.pem")), StandardCharsets.US_ASCII);
        byte[] key = Base64.getMimeDecoder().decode(pem.replaceAll("(?s).*-----BEGIN PRIVATE KEY-----|-----END PRIVATE KEY-----.*", ""));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("stand-in", KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(key)), "-".toCharArray(),
                new Certificate[]{CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "-".toCharArray());
        final SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket plain = server.accept()) {
                skipHead(plain.getInputStream());
                plain.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, plain.getPort(), false);
                secure.setUseClientMode(false);
                skipHead(secure.getInputStream());
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                secure.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
                        + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                secure.getOutputStream().write(bytes);
                secure.getOutputStream().flush();
            } catch (IOException ignored) {
            }
        }).start();
        return server;
    }

    /** Reads a request's line and headers, up to the empty line. */
    private static void skipHead(InputStream in) throws IOException {
        for (int n = 0, c; n < 4 && (c = in.read()) >= 0; ) {
            n = c == (n % 2 == 0 ? '\r' : '\n') ? n + 1 : (c == '\r' ? 1 : 0);
        }
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
