/*
 * Item click listener that forwards a click to onNoDoubleClick only when more than one second has
 * passed since the last forwarded click.
 */
package com.norvevik.customer.utils;

import android.view.View;
import android.widget.AdapterView;

/**
 * 防止列表条目被连续点击: 距上次点击不到 MIN_CLICK_DELAY_TIME 毫秒的点击被忽略
 */
public abstract class NoDoubleClickListener implements AdapterView.OnItemClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // Ignored clicks don't move lastClickTime, so taps at 0, 600 and 1100 ms forward the first
        // and third; a gap of exactly 1000 ms is ignored.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(parent, view, position, id);
        }
    }

    public abstract void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id);
}
