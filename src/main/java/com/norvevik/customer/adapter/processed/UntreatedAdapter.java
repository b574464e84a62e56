/*
 * Builds list rows from Messages for an AdapterView, one row per entry, in the same way as
 * ProcessedAdapter but with the item_fragment_untreated layout and its "2" view ids.
 * updateUntreated swaps in the backing list. getView recycles rows through a ViewHolder stored in
 * the view tag and writes a three-digit row number, name, topic, time and date into each one.
 */
package com.norvevik.customer.adapter.processed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvevik.customer.R;
import com.norvevik.customer.bean.Messages;

import java.util.ArrayList;

/**
 * 未办公adapter
 */
public class UntreatedAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Messages> list=new ArrayList<Messages>();
    //构造方法
    public UntreatedAdapter(Context mContext){
        this.mContext=mContext;
    }
   //更新数据
    public void updateUntreated(ArrayList<Messages> messageList){
        // Stores the given list reference without copying and without notifying the widget. The
        // caller must call notifyDataSetChanged for the new rows to appear.
        this.list=messageList;
    }

    @Override
    public int getCount() {
        return list.size()!=0?list.size():0;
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
        // Inflation and view lookups happen once per created row; recycled rows take their cached
        // holder back from getTag.
        if (convertView==null){
           holder=new ViewHolder();
           convertView= LayoutInflater.from(mContext).inflate(R.layout.item_fragment_untreated, null);
           holder.tv_number2_message=(TextView)convertView.findViewById(R.id.tv_number2_message);
           holder.tv_name2_message=(TextView)convertView.findViewById(R.id.tv_name2_message);
           holder.tv_theme2_message=(TextView)convertView.findViewById(R.id.tv_theme2_message);
           holder.tv_time2_message=(TextView)convertView.findViewById(R.id.tv_time2_message);
           holder.tv_data2_message=(TextView)convertView.findViewById(R.id.tv_data2_message);
            convertView.setTag(holder);
        }
        else {
            holder=(ViewHolder)convertView.getTag();
        }
        // createTime must hold a date, then a space, then a time of at least five characters.
        // Otherwise the strings[1] index or the substring below throws.
        String [] strings=list.get(position).getCreateTime().split(" ");
        // The digit count of the one-based number picks the padding: position 0 gives 001,
        // position 9 gives 010, position 99 gives 100.
        int p=String.valueOf(position+1).length();
         if(p==1){
             holder.tv_number2_message.setText("00"+(position+1));
        }
        else if(p==2){
             holder.tv_number2_message.setText("0"+(position+1));
         }
        else {
             holder.tv_number2_message.setText(""+(position+1));
        }
        holder.tv_name2_message.setText(list.get(position).getName());
        holder.tv_theme2_message.setText(list.get(position).getTopicName());
        // Cuts hh:mm:ss down to hh:mm.
        holder.tv_time2_message.setText(strings[1].substring(0,5));
        // Shows yyyy-MM-dd as yyyy.MM.dd.
        holder.tv_data2_message.setText(strings[0].replace("-","."));
        return convertView;
    }
    public class ViewHolder{
        public TextView tv_number2_message;
        public TextView tv_name2_message;
        public TextView tv_theme2_message;
        public TextView tv_time2_message;
        public TextView tv_data2_message;
    }
}
