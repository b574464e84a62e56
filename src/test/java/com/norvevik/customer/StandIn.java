/*
 * Starts a Python backend process on ports it picks, learns those ports from the first line the
 * process prints, and sets the JVM's https proxy and the push host/port properties to them. A test
 * then acts as a second client. post, visitor and get send requests through the backend, used as
 * an HTTP proxy on httpPort. push opens a socket to pushPort, and a daemon thread parses each
 * incoming line into a queue that await reads. start must come first, because every request
 * depends on the ports it reads; close stops the process, and a shutdown hook also closes it.
 */
package com.norvevik.customer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: runs the stand-in backend (stubs/backend.py) as a process and talks to it as a
 * second client. Each start is a fresh server; the push port stays the one first chosen in this
 * JVM, because URLConstants reads push.port once.
 */
public class StandIn implements Closeable {

    /**
     * The backend process; close destroys it and waits for it to exit.
     */
    private final Process process;
    /**
     * HTTP port the backend reported; request() uses it as the proxy port.
     */
    public final int httpPort;
    /**
     * Push port the backend reported; Push connects to it.
     */
    public final int pushPort;

    private StandIn(Process process, int httpPort, int pushPort) {
        this.process = process;
        this.httpPort = httpPort;
        this.pushPort = pushPort;
    }

    /**
     * Starts the stand-in on free ports and points https.proxyHost/Port and push.host/port at it;
     * the JVM trusts the stand-in's test certificate (stubs/standin.pem) for the app's https calls.
     */
    public static StandIn start() throws IOException, GeneralSecurityException {
        // The trust store is written only on the first start in a JVM; later starts find the
        // property set and reuse the file.
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            // Builds an in-memory PKCS12 store holding only the certificate from
            // stubs/standin.pem, then saves it under target/ so the javax.net.ssl properties can
            // name a file.
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            try (InputStream pem = new FileInputStream("stubs/standin.pem")) {
                trust.setCertificateEntry("stand-in", CertificateFactory.getInstance("X.509").generateCertificate(pem));
            }
            File file = new File("target/standin-trust.p12");
            try (OutputStream os = new FileOutputStream(file)) {
                trust.store(os, "stand-in".toCharArray());
            }
            // Names that file, its type and the password given to store() as the JVM's default
            // trust store.
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        // 0 on the first start lets the backend choose a port; afterwards the property holds the
        // earlier port, so each new backend listens where the app already points.
        String pushPort = System.getProperty("push.port", "0");
        // Runs in user.dir so the relative stubs/ paths resolve; the backend's stderr goes to the
        // JVM's stderr, while its stdout is read for the ready line.
        Process p = new ProcessBuilder("python3", "stubs/backend.py", "--http-port", "0", "--push-port", pushPort)
                .directory(new File(System.getProperty("user.dir")))
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the backend prints its first line, which must match exactly; e.g. "READY
        // http=51234 push=51235" gives httpPort 51234 and pushPort 51235.
        String line = out.readLine();
        Matcher m = line == null ? null : Pattern.compile("READY http=(\\d+) push=(\\d+)").matcher(line);
        // A null line (stdout closed) or any other text kills the process and fails the start.
        if (m == null || !m.matches()) {
            p.destroy();
            throw new IOException("stand-in did not start: " + line);
        }
        final StandIn s = new StandIn(p, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        // The hook closes the process if the JVM exits without close having been called.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                s.close();
            }
        }));
        System.setProperty("https.proxyHost", "127.0.0.1"); // https only: a plain http call of the app finds no backend
        System.setProperty("https.proxyPort", String.valueOf(s.httpPort));
        // The push host and port go into system properties for the app's URLConstants to read.
        System.setProperty("push.host", "127.0.0.1");
        System.setProperty("push.port", String.valueOf(s.pushPort));
        return s;
    }

    @Override
    public void close() {
        // Waits after destroy so the process has really exited before a later start; an interrupt
        // just ends the wait.
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException ignored) {
        }
    }

    /** form("k1", "v1", "k2", "v2", ...) */
    public static Map<String, String> form(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Reads pairs two at a time: a trailing key with no value is dropped, and a repeated key
        // keeps its last value in its first position; e.g. form("a","1","b") gives {a=1}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** POSTs the form to app.NAME.do, as the app does. */
    public JSONObject post(String name, Map<String, String> form) throws IOException {
        // request() sends every URL to the proxy on httpPort, so the backend receives the full URL
        // rather than a lookup of its host.
        return json("http://service.example/scsa/core/app." + name + ".do", form);
    }

    /** Logs agent USER of company demo in as another client: the form (companyCode, userId, token) of its calls. */
    public Map<String, String> agent(String user) throws IOException {
        // The reply must hold token and userInfo.userId; if userInfo is missing, getJSONObject
        // returns null and this throws NullPointerException.
        JSONObject login = post("login", form("companyCode", "demo", "loginName", user,
                "password", "e14fcd72fc01736928c70c08a0328de5", "loginSource", "3"));
        return form("companyCode", "demo", "userId", login.getJSONObject("userInfo").getString("userId"),
                "token", login.getString("token"));
    }

    /** Drives the visitor's side: ACTION is enter, say or leaveMessage. */
    public JSONObject visitor(String action, Map<String, String> form) throws IOException {
        // Takes the same proxy route as post, under the visitor/ path, and parses the reply as one
        // JSON object.
        return json("http://service.example/visitor/" + action, form);
    }

    /** GETs a URL through the stand-in (e.g. an uploaded file) and returns its bytes. */
    public byte[] get(String url) throws IOException {
        // A null form makes request() send a GET with no body.
        return request("GET", url, null);
    }

    private JSONObject json(String url, Map<String, String> form) throws IOException {
        // The reply is decoded as UTF-8 and parsed whole; error replies (status ≥ 400) are parsed
        // the same way.
        return JSON.parseObject(new String(request("POST", url, form), StandardCharsets.UTF_8));
    }

    private byte[] request(String method, String url, Map<String, String> form) throws IOException {
        // Each call opens a new connection, with the backend on httpPort acting as the HTTP proxy.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", httpPort));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
        c.setRequestMethod(method);
        if (form != null) {
            // Each pair is URL-encoded as UTF-8 and followed by '&', so the body ends with one
            // trailing '&'; e.g. {a=1, b=x y} gives a=1&b=x+y&.
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
            // setDoOutput must come before getOutputStream, and closing the stream ends the body
            // before the response is read.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 and above it reads the error stream, so the backend's error body comes
        // back instead of getInputStream throwing an IOException.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    /** Opens a push connection bound to an agent, like a second app would. */
    public Push push(String companyCode, String userId, String token) throws IOException {
        // The constructor connects and writes the pushUserInfo line, so the returned Push has
        // already sent its handshake.
        return new Push(companyCode, userId, token);
    }

    /** A raw push client: one JSON object per line. */
    public class Push implements Closeable {
        /**
         * Shared by the reader thread and the constructor's writer; closing it ends both.
         */
        private final Socket socket;
        /**
         * Holds every parsed line in arrival order; only await removes lines from it.
         */
        private final BlockingQueue<JSONObject> lines = new LinkedBlockingQueue<JSONObject>();

        Push(String companyCode, String userId, String token) throws IOException {
            socket = new Socket("127.0.0.1", pushPort);
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Reads until end of stream or a socket error, parsing each line as one JSON object.
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (String line; (line = in.readLine()) != null; ) {
                            lines.add(JSON.parseObject(line));
                        }
                    } catch (IOException ignored) {
                    }
                }
            });
            // A daemon thread, so a reader blocked on an open socket does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
            // The handshake is {methodName: pushUserInfo, content: {companyCode, userId, token}},
            // sent as one line ending in \n to fit the line-per-message format.
            JSONObject content = new JSONObject();
            content.put("companyCode", companyCode);
            content.put("userId", userId);
            content.put("token", token);
            JSONObject msg = new JSONObject();
            msg.put("methodName", "pushUserInfo");
            msg.put("content", content);
            // The writer is flushed but not closed, because closing it would close the socket's
            // output stream and with it the socket.
            Writer w = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            w.write(msg.toJSONString() + "\n");
            w.flush();
        }

        /** The next line whose methodName is METHOD (earlier other lines are dropped), or null on timeout. */
        public JSONObject await(String method, long timeoutMillis) throws InterruptedException {
            // The deadline is fixed once, and each poll waits only the time left; e.g. for 1000
            // ms, a non-matching line at 300 ms leaves about 700 ms of further waiting.
            long end = System.currentTimeMillis() + timeoutMillis;
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                JSONObject line = lines.poll(left, TimeUnit.MILLISECONDS);
                // Lines with another methodName are consumed and lost, so a later await cannot see
                // them.
                if (line != null && method.equals(line.getString("methodName"))) {
                    return line;
                }
            }
            // Returns null once time runs out, and at once if timeoutMillis ≤ 0, since then no
            // poll happens.
            return null;
        }

        @Override
        public void close() throws IOException {
            // Closing the socket makes the reader's readLine end or throw, which stops its thread.
            socket.close();
        }
    }
}
