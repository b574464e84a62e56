/*
 * Grid adapter for the emoji panel: each cell shows the mipmap resource whose name is the list
 * entry at that position. The list is swapped whole by setEmojiList and read by position in
 * getView, so the caller must call notifyDataSetChanged afterwards for the grid to redraw.
 */
package com.norvevik.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvevik.customer.R;

import java.util.ArrayList;

/**
 * 表情格子: 每格显示同名的 mipmap, 空白格不显示
 */
public class EmojiAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mEmojiList = new ArrayList<String>();

    public EmojiAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setEmojiList(ArrayList<String> emojiList) {
        this.mEmojiList = emojiList;
    }

    @Override
    public int getCount() {
        return mEmojiList.size();
    }

    @Override
    public Object getItem(int position) {
        return mEmojiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_emoji, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_emoji);
        String name = mEmojiList.get(position);
        // Blank cells must clear the image, because a recycled view may still show the emoji of
        // the cell it held before.
        if (TextUtils.isEmpty(name)) {
            imageView.setImageDrawable(null);
        } else {
            // getIdentifier resolves the name at run time, so every non-empty entry must match a
            // mipmap resource name; a name with no match yields id 0.
            imageView.setImageResource(mContext.getResources().getIdentifier(name, "mipmap", mContext.getPackageName()));
        }
        return convertView;
    }
}
