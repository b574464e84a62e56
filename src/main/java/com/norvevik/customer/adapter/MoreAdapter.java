/*
 * Grid adapter for the chat's More panel: each cell shows the image id and caption of one MoreInfo
 * from the list the caller sets. getView reuses recycled cells through a ViewHolder stored as the
 * view's tag, so findViewById runs only when a cell is first inflated.
 */
package com.norvevik.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevik.customer.R;
import com.norvevik.customer.bean.chatbeen.MoreInfo;

import java.util.ArrayList;

/**
 * 聊天 [更多] 的格子: 图片和说明
 */
public class MoreAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MoreInfo> mMoreList = new ArrayList<MoreInfo>();

    public MoreAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setMoreInfo(ArrayList<MoreInfo> moreList) {
        // Replaces the list by reference; notifyDataSetChanged must follow for the grid to redraw.
        this.mMoreList = moreList;
    }

    @Override
    public int getCount() {
        return mMoreList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMoreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with attachToRoot false keeps the layout's own params and leaves
            // attaching the cell to the grid.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_more, parent, false);
            holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
            holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getImagId must return a valid drawable resource id, since it is handed straight to
        // setImageResource.
        holder.iv_more.setImageResource(mMoreList.get(position).getImagId());
        holder.tv_more.setText(mMoreList.get(position).getIdea());
        return convertView;
    }

    /**
     * Holds the cell's two views so a recycled cell skips the lookups.
     */
    public class ViewHolder {
        public ImageView iv_more;
        public TextView tv_more;
    }
}
