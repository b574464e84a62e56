/*
 * Feeds an expandable list. Group rows come from mGroup, child rows from mChild at the same group
 * index, and mThrid gives a description for each child at the same group and child position. The
 * caller marks one child with setPosition, and getChildView then opens or closes a description box
 * under that child. It tracks the open box with the falt and chose flags and with "groupPosition"
 * and "childPosition" values written through SpTools. Tapping the open box passes its text to the
 * onCommonListener and closes the drawer's right-hand panel.
 */
package com.norvevik.customer.commom;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevik.customer.R;
import com.norvevik.customer.bean.chat.CommonLanguagePhrases;
import com.norvevik.customer.utils.SpTools;

import java.util.ArrayList;
import java.util.List;

public class MyExpandableAdapter extends BaseExpandableListAdapter {
    private static final String Tag = "MyExpandableAdapter";
    List<CommonLanguagePhrases> phrases;
    ArrayList<String> thrid;
    /**
     * True while a box opened by getChildView is showing; a later bind of the marked child, with
     * chose false and matching SpTools positions, closes the box and clears this.
     */
    private boolean falt = false;
    private Boolean agin=false;
    /**
     * Set right after a box opens so repeated binds of the marked child leave it as drawn; binding
     * any other child resets it.
     */
    private Boolean chose=false;
    private LayoutInflater mInflater;
    private List<GroupMemberBean> mGroup;
    private List<List<GroupMemberBean>> mChild;
    /**
     * Read only for the marked child, at mThrid.get(group).get(child), so its shape must cover
     * every position setPosition can mark.
     */
    private List<List<GroupMemberBean>> mThrid;
    private Context mContext;
    private onCommonListener listener;
    private DrawerLayout dl_drawerLayout;
    /**
     * -1 matches no row, since list positions start at 0, so no box shows until setPosition is
     * called.
     */
    public int  child_groupId= -1; //第二层开的groupposition
    public int  child_childId= -1; //第二层开的childposition



    public interface onCommonListener{
        public void onCommon(String s);
    }

    public MyExpandableAdapter(Context context, List<GroupMemberBean> group, List<List<GroupMemberBean>> child, List<List<GroupMemberBean>> thrid,onCommonListener l,DrawerLayout dl_drawerLayout) {
        this.mContext = context;
        this.mGroup = group;
        this.mChild = child;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mThrid=thrid;
        listener = l;
        this.dl_drawerLayout = dl_drawerLayout;
    }

    /**
     **刷新适配器内数据
     *
     * @param group
     * @param child
     * @param thrid
     */
    public void updateListView(List<GroupMemberBean> group, List<List<GroupMemberBean>> child, List<List<GroupMemberBean>> thrid) {
        // Keeps the passed references rather than copies, then notifyDataSetChanged makes the list
        // call the view methods again.
        this.mGroup = group;
        this.mChild = child;
        this.mThrid=thrid;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {

        return mGroup.size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return mGroup.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are the positions, so a group keeps its id only while it stays at the same
        // index in mGroup.
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if mChild has fewer inner lists than mGroup has entries; e.g. 3 groups but 2
        // child lists fails for group 2.
        return mChild.get(groupPosition).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChild.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups: child 2 of group 0 and child 2 of group 1 both report id
        // 2.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolderView groupHolderView = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group, null);
            groupHolderView = new GroupHolderView();
            convertView.setTag(groupHolderView);
            groupHolderView.group_logo = (ImageView) convertView.findViewById(R.id.group_logo);
            groupHolderView.group_title = (TextView) convertView.findViewById(R.id.group_title);
        } else {
            groupHolderView = (GroupHolderView) convertView.getTag();
        }
        groupHolderView.group_title.setText(mGroup.get(groupPosition).getName());
        // The open arrow is set first and swapped for the closed one when collapsed, so a recycled
        // row never keeps the arrow of the row it showed before.
        groupHolderView.group_logo.setImageResource(R.mipmap.open);
        if (!isExpanded) {
            groupHolderView.group_logo.setImageResource(R.mipmap.close);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildHolderView childHolderView = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.child, null);
            childHolderView = new ChildHolderView();
            convertView.setTag(childHolderView);
            childHolderView.child_iv_point = (ImageView) convertView.findViewById(R.id.child_iv_point);
            childHolderView.child_text = (TextView) convertView.findViewById(R.id.child_text);
            childHolderView.child_iv_message = (ImageView) convertView.findViewById(R.id.chile_iv_message);
            childHolderView.child_describe= (LinearLayout) convertView.findViewById(R.id.child_describe);
            childHolderView.child_tv_describe= (TextView) convertView.findViewById(R.id.child_tv_describe);
        } else {
            childHolderView = (ChildHolderView) convertView.getTag();
        }
        childHolderView.child_iv_point.setBackgroundResource(R.mipmap.point_normal);
        childHolderView.child_text.setText(mChild.get(groupPosition).get(childPosition).getName());

       // Only the child marked by setPosition can open its box; every other child takes the branch
       // that hides it.
       if (child_groupId==groupPosition && child_childId==childPosition){
           if (chose==true){
               // Returns with the row as already drawn; e.g. after child (1,2) opens, a redraw of
               // (1,2) with no other child bound in between keeps it open instead of toggling it
               // shut.
               return convertView;
           }else {
               // Toggle case: after (1,2) opens, binding another child resets chose, so the next
               // bind of (1,2) finds falt true and the stored positions equal to 1 and 2, and
               // closes the box.
               if (falt&& SpTools.getInt(mContext,"groupPosition",-1)==groupPosition
                       && SpTools.getInt(mContext,"childPosition",-1)==childPosition){
                   // 再次点击已展开的条目时收起描述框
                   childHolderView.child_iv_message.setBackgroundResource(R.mipmap.message_normal);
                   childHolderView.child_describe.setVisibility(View.GONE);
                   falt=false;
               }else{
                   // The positions stored here are what the close check above compares against on
                   // a later bind.
                   SpTools.putInt(mContext,"groupPosition",groupPosition);
                   SpTools.putInt(mContext,"childPosition",childPosition);
                   childHolderView.child_iv_message.setBackgroundResource(R.mipmap.message_press);
                   childHolderView.child_describe.setVisibility(View.VISIBLE);
                   childHolderView.child_tv_describe.setText(mThrid.get(groupPosition).get(childPosition).getName());
                   // Copied into a final local so the click handler sends the text shown at this
                   // bind, not whatever a recycled view holds later.
                   final String describeText=childHolderView.child_tv_describe.getText().toString();
                   childHolderView.child_describe.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           if (!TextUtils.isEmpty(describeText)){
                               listener.onCommon(describeText);
                           }
                           dl_drawerLayout.closeDrawer(Gravity.RIGHT);
                       }
                   });

                   falt=true;
                   chose=true;
               }
           }
       }else {
           childHolderView.child_iv_message.setBackgroundResource(R.mipmap.message_normal);
           childHolderView.child_describe.setVisibility(View.GONE);
           // Clearing this lets the next bind of the marked child reach the toggle check again.
           chose=false;
       }
        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * group holder
     */
    class GroupHolderView {
        TextView group_title;      // 组名
        ImageView group_logo;      //箭头logo
    }

    /**
     * child holder
     */
    class ChildHolderView {
        ImageView child_iv_point;   //中心点logo
        ImageView child_iv_message; //消息logo
        TextView child_text;        //用户姓名
        LinearLayout child_describe;  //描述框容器
        TextView child_tv_describe;   //描述框信息
    }

    /**设置标记*/
    public void setPosition(int child_group,int child_child){
        child_groupId=child_group; //第二层开的groupposition
        child_childId=child_child; //第二层开的childposition
    }
}
