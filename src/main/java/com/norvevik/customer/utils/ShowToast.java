/*
 * Shows a short toast with the given text.
 */
package com.norvevik.customer.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示提示
 */
public class ShowToast {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
