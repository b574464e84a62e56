/*
 * Process-wide uncaught-exception handler kept as one instance: init stores the context and
 * installs it, keeping the handler that was there before. On a crash it writes the stack trace to
 * a timestamped .log file in crash/ under the app's files dir, then passes the exception on to
 * that earlier handler.
 */
package com.norvevik.customer.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常捕获: 把崩溃的堆栈保存到应用自己的目录 crash/ 下, 再交给原来的处理器
 */
public class CrashException implements Thread.UncaughtExceptionHandler {

    private static final CrashException INSTANCE = new CrashException();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashException() {
    }

    public static CrashException getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Stops a second init from saving this handler as its own predecessor, which would make
        // uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(mContext.getFilesDir(), "crash");
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".log";
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)))) {
            ex.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
