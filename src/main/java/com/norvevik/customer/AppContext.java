/*
 * Registers the application context: on process start it stores itself in mAppContext, initialises
 * the Volley request helper with this instance, then hands the application context to the
 * crash-handler singleton.
 */
package com.norvevik.customer;

import android.app.Application;
import android.content.Intent;

import com.norvevik.customer.utils.CrashException;
import com.norvevik.customer.utils.net.ChatIntentServer;
import com.norvevik.customer.utils.net.VolleyContent;

public class AppContext extends Application {
    AppContext mAppContext;
    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = this;
        //初始化volley
        VolleyContent.init(this);
        //初始化CrashException
        CrashException crashException = CrashException.getInstance();
        crashException.init(getApplicationContext());
    }

    /**
     * 启动服务
     */
    private void initService(){
        // Reads mAppContext, which is set only in onCreate, so this must run after onCreate.
        Intent intent=new Intent(mAppContext, ChatIntentServer.class);
        startService(intent);
    }
}
