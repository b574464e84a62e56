/*
 * Keeps one TCP connection to the push server and turns each non-blank line it receives into a
 * broadcast whose action is the line's JSON methodName, with the whole line in the "result" extra.
 * Connecting, sending and closing all run in order on one static single-thread executor, which is
 * the only thread that touches the socket, writer and queue. senMsg queues a message and writes it
 * once a writer exists; a service start connects only when not connected, while connectServer
 * always replaces the connection.
 */
package com.norvevik.customer.utils.net;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norvevik.customer.config.URLConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 推送服务: 连接推送服务器, 一行一条JSON(UTF-8)
 * 收到的每一行按methodName发广播, "result"里是整行内容
 */
public class ChatIntentServer extends Service {

    /**
     * 连接和发送都在这个线程里依次执行, 不占主线程
     */
    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set in onCreate; while it is null, ReadThread drops incoming lines because it has nothing to
     * broadcast with.
     */
    private static Context mContext;
    private static Socket mSocket;
    private static BufferedWriter mWriter;
    //连接建立前发送的消息, 连上后发出
    private static final LinkedList<String> mWaitMsgs = new LinkedList<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //已经连着就不重连, 以免丢掉已绑定的用户
                if (mSocket == null) {
                    connect(URLConstants.HOST, URLConstants.PORT);
                }
            }
        });
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and so reconnects.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
        super.onDestroy();
    }

    /**
     * 连接推送服务器, 替换旧的连接
     */
    public static void connectServer(final String host, final int port) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                close();
                connect(host, port);
            }
        });
    }

    /**
     * 发送一行消息, 未连接时连上后再发
     */
    public static void senMsg(final String msg) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mWaitMsgs.add(msg);
                sendWaitMsgs();
            }
        });
    }

    private static void connect(String host, int port) {
        try {
            Socket socket = new Socket();
            // Ten-second connect timeout; on failure mSocket stays null and queued messages keep
            // waiting.
            socket.connect(new InetSocketAddress(host, port), 10 * 1000);
            mSocket = socket;
            mWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            // Each connection gets its own ReadThread holding its socket, so the thread can later
            // tell whether it is still the current one.
            new ReadThread(socket).start();
            sendWaitMsgs();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void sendWaitMsgs() {
        if (mWriter == null) {
            return;
        }
        try {
            while (!mWaitMsgs.isEmpty()) {
                // A message leaves the queue only after it is written and flushed, so one that
                // fails stays at the head and goes out again after the next connection.
                mWriter.write(mWaitMsgs.getFirst());
                mWriter.write("\n");
                mWriter.flush();
                mWaitMsgs.removeFirst();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure drops the connection; queued messages then wait until connectServer
            // or a service start connects again.
            close();
        }
    }

    private static void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mSocket = null;
        mWriter = null;
    }

    /**
     * 读取推送, 每行转成广播
     */
    private static class ReadThread extends Thread {
        private final Socket socket;

        ReadThread(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are skipped, and a line that is not a JSON object or has no
                    // methodName is logged or ignored without ending the loop.
                    if (TextUtils.isEmpty(line.trim())) {
                        continue;
                    }
                    try {
                        String methodName = JSON.parseObject(line).getString("methodName");
                        if (!TextUtils.isEmpty(methodName) && mContext != null) {
                            Intent intent = new Intent(methodName);
                            intent.putExtra("result", line);
                            mContext.sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                // An IOException on a socket already closed by close() is how this loop normally
                // ends, so it is not logged.
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
            //连接断开, 下次connectServer或启动服务时重连
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Closes only if this thread's socket is still the current one, so a newer
                    // connection made by connectServer is left alone.
                    if (mSocket == socket) {
                        close();
                    }
                }
            });
        }
    }
}
