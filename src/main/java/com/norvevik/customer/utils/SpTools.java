/*
 * Static helpers that read and write string, boolean and int values in one private
 * SharedPreferences file named by MyConstants.SPFILENAME; each getter returns its default when the
 * key is absent.
 */
package com.norvevik.customer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvevik.customer.config.MyConstants;

/**
 * 保存配置信息: 一个SharedPreferences文件, 名字是 MyConstants.SPFILENAME
 */
public class SpTools {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(MyConstants.SPFILENAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // commit() writes synchronously and returns only once the value is stored; its boolean
        // result is ignored here.
        getSp(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }
}
