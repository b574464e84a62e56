/*
 * List adapter for waiting visitors: each row shows the visitor's name or code and the time waited
 * as minutes and seconds. The seconds come from secondMap when flag is set and the map has that
 * session, otherwise from the session's waittingTime string.
 */
package com.norvevik.customer.adapter.accepted;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvevik.customer.R;
import com.norvevik.customer.bean.accepted.AcceptedSessions;

import java.util.ArrayList;
import java.util.Map;

/**
 * 未接入(等待中)访客列表的adapter
 * 每行: 访客名字(没有名字显示编号)和已等待的时间(分秒)
 */
public class NotAcceptedAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AcceptedSessions> list = new ArrayList<AcceptedSessions>();
    //每个会话已等待的秒数(key: sessionId)
    private Map<String, Integer> secondMap;
    //true: secondMap里是每秒递增的等待时间; 否则用列表里的waittingTime
    private boolean flag;

    //构造方法
    public NotAcceptedAdapter(Context mContext) {
        this.mContext = mContext;
    }

    //更新数据: 复制一份, Fragment改它自己的列表后要等handler消息才通知ListView, 这期间条数不能变
    public void updateNotAccepted(ArrayList<AcceptedSessions> notAcceptedList) {
        this.list = new ArrayList<AcceptedSessions>(notAcceptedList);
    }

    /**
     * The map is held by reference, so later changes to its values show on the next redraw without
     * calling this again.
     */
    public void setSecondMap(Map<String, Integer> secondMap, boolean flag) {
        this.secondMap = secondMap;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_not_accepted, parent, false);
            holder.notAccep_visitorCode = (TextView) convertView.findViewById(R.id.notAccep_visitorCode);
            holder.notAccep_time = (TextView) convertView.findViewById(R.id.notAccep_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AcceptedSessions session = list.get(position);
        //有名字显示名字, 没有显示编号
        if (!TextUtils.isEmpty(session.getVisitorName())) {
            holder.notAccep_visitorCode.setText(session.getVisitorName());
        } else {
            holder.notAccep_visitorCode.setText(session.getVisitorCode());
        }
        int second;
        // When flag is true, secondMap must have been set or get throws NullPointerException; when
        // flag is false the map is never read, so it may be null.
        if (flag && secondMap.get(session.getSessionId()) != null) {
            second = secondMap.get(session.getSessionId());
        } else {
            // waittingTime must be a decimal integer string; null or other text makes parseInt
            // throw NumberFormatException and breaks the row.
            second = Integer.parseInt(session.getWaittingTime());
        }
        // Example: 125 seconds shows 2分5秒; seconds are not zero-padded, so 61 shows 1分1秒.
        holder.notAccep_time.setText(second / 60 + "分" + second % 60 + "秒");
        return convertView;
    }

    public class ViewHolder {
        public TextView notAccep_visitorCode;
        public TextView notAccep_time;
    }
}
