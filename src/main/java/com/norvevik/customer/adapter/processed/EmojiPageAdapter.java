/*
 * Pager adapter over a list of ready-made page views: instantiateItem adds the view at a position
 * to the pager and returns that same view as the page key, isViewFromObject compares the two by
 * identity, and destroyItem removes the view again.
 */
package com.norvevik.customer.adapter.processed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情分页的ViewPager适配器, 每页一个表情格子
 */
public class EmojiPageAdapter extends PagerAdapter {
    private Context mContext;
    private List<View> mList = new ArrayList<View>();

    public EmojiPageAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setEmojiPager(List<View> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so it must be removed before it is added again, which
        // destroyItem does.
        container.addView(mList.get(position));
        return mList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
