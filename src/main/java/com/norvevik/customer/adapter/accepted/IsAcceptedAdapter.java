/*
 * List adapter for accepted visitor sessions: each row shows the visitor's name or code, the
 * latest message and an unread badge. State the caller sets before notifyDataSetChanged, the
 * current session id, its unread count and the reason flags, decides per row whether the badge
 * comes from that count or from the per-session integer in SpTools. contentMap keeps pushed
 * messages so they outlive list replacement. No method here resets a flag, so each stays in force
 * until the caller clears it.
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
import com.norvevik.customer.utils.SpTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已接入访客列表的adapter
 * 每行: 访客名字(没有名字显示编号)、最后一条消息、未读条数(大于0才显示)
 * 调用者先用setSeIdAndContent/setWds/setTotalContent说明是哪个会话和它的内容,
 * 再用下面五个标志说明这次刷新的原因
 */
public class IsAcceptedAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AcceptedSessions> list = new ArrayList<AcceptedSessions>();
    //每个会话推送来的最后一条消息(key: sessionId), 列表被替换后仍然显示
    private HashMap<String, String> contentMap = new HashMap<String, String>();
    //当前操作的会话
    private String seId;
    //该会话的未读条数
    private int totalContent;
    //点开了seId这一行: 它的未读条数清零
    private boolean tag;
    //seId推送来了新消息: 显示新消息和未读条数
    private boolean isPush;
    //从聊天页返回或列表被替换: 各行重新读取sp里的未读条数
    private boolean isTag;
    //接入新访客后重新获取了列表: 各行重新读取sp里的未读条数
    private boolean isRefresh;
    //从通知进入聊天后返回: 在后台时收到的消息存在sp的 sessionId+"countent" 里
    private boolean isNotice;

    //构造方法
    public IsAcceptedAdapter(Context mContext) {
        this.mContext = mContext;
    }

    //更新数据
    public void updateIsAccepted(ArrayList<AcceptedSessions> acceptedList) {
        // Copies the list, so the caller's later edits to its own list don't reach the rows until
        // this is called again.
        this.list = new ArrayList<AcceptedSessions>(acceptedList);
    }

    /**
     * Must be called before setWds, which files the message under whichever id is current at that
     * moment.
     */
    public void setSeIdAndContent(String seId) {
        this.seId = seId;
    }

    //推送来的消息, itp: "0"文字 "1"图片 "3"语音
    public void setWds(String wds, String itp) {
        // Example: itp "1" stores the placeholder [图片] instead of wds; any itp other than "1" or
        // "3", null included, stores wds as it is.
        if ("1".equals(itp)) {
            contentMap.put(seId, "[图片]");
        } else if ("3".equals(itp)) {
            contentMap.put(seId, "[语音]");
        } else {
            contentMap.put(seId, wds);
        }
    }

    public void setTotalContent(int totalContent) {
        this.totalContent = totalContent;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public void setIsPush(boolean isPush) {
        this.isPush = isPush;
    }

    public void setISTag(boolean isTag) {
        this.isTag = isTag;
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setisNotice(boolean isNotice) {
        this.isNotice = isNotice;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_is_accepted, parent, false);
            holder.isAccep_visitorCode = (TextView) convertView.findViewById(R.id.isAccep_visitorCode);
            holder.isAccep_content = (TextView) convertView.findViewById(R.id.isAccep_content);
            holder.isAccep_count = (TextView) convertView.findViewById(R.id.isAccep_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AcceptedSessions session = list.get(position);
        String sessionId = session.getSessionId();
        //有名字显示名字, 没有显示编号
        if (!TextUtils.isEmpty(session.getVisitorName())) {
            holder.isAccep_visitorCode.setText(session.getVisitorName());
        } else {
            holder.isAccep_visitorCode.setText(session.getVisitorCode());
        }
        int count;
        // The null check guards equals; a row takes totalContent only when tag or isPush is set
        // and its id equals seId. Example: isPush true, seId "a", totalContent 3: row "a" shows 3
        // and every other row shows its sp count.
        if ((tag || isPush) && sessionId != null && sessionId.equals(seId)) {
            //点开的这一行或来了推送的这一行, 用调用者给的条数
            count = totalContent;
        } else {
            //其他行, 以及isTag、isRefresh和新取到的列表: 用sp里保存的条数(进过聊天页的已被清零)
            count = SpTools.getInt(mContext, sessionId, 0);
        }
        // Read for every row but used only when isNotice is set and contentMap has nothing for the
        // row yet, so a pushed message is never replaced by the stored one.
        String countent = SpTools.getString(mContext, sessionId + "countent", "");
        if (isNotice && contentMap.get(sessionId) == null && !TextUtils.isEmpty(countent)) {
            //从通知返回: 在后台时收到的消息存在sp里
            contentMap.put(sessionId, countent);
        }
        //最后一条消息: 推送来的优先, 没有就用列表里的
        if (contentMap.get(sessionId) != null) {
            holder.isAccep_content.setText(contentMap.get(sessionId));
        } else {
            holder.isAccep_content.setText(session.getLastMessageContent());
        }
        // Zero or negative counts hide the badge with GONE, so it takes no space in the row.
        if (count > 0) {
            holder.isAccep_count.setVisibility(View.VISIBLE);
            holder.isAccep_count.setText("" + count);
        } else {
            holder.isAccep_count.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's three text views; stored as the row's tag for reuse.
     */
    public class ViewHolder {
        public TextView isAccep_visitorCode;
        public TextView isAccep_content;
        public TextView isAccep_count;
    }
}
