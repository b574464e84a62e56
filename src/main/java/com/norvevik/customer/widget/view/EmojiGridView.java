/*
 * Makes a GridView measure itself tall enough for all its rows, so it never scrolls on its own and
 * its parent decides what is visible.
 */
package com.norvevik.customer.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView: 高度撑开, 显示全部行
 */
public class EmojiGridView extends GridView {

    public EmojiGridView(Context context) {
        super(context);
    }

    public EmojiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 keeps the size within the 30 bits a MeasureSpec holds for size,
        // and AT_MOST lets the grid report its full content height up to that.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
