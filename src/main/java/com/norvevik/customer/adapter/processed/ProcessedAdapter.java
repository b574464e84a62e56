/*
 * Feeds an AdapterView such as a ListView with one row per Messages item. The owner hands over a
 * list through updatePocessed, and the framework then calls getCount, getItem and getView. getView
 * inflates item_frgament_processed only for a fresh row and caches its five TextViews in a
 * ViewHolder kept as the view tag. It then fills the row with a zero-padded number, the name, the
 * topic, and the date and time cut out of createTime.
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
 * 已办公——adapter
 */
public class ProcessedAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Messages> list=new ArrayList<Messages>();
    public ProcessedAdapter(Context mContext){
        this.mContext=mContext;
    }

    //更新数据
    public void updatePocessed(ArrayList<Messages> data){
        this.list=data;
    }

    @Override
    public int getCount() {
        return list.size()>0?list.size():0;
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
        // Only a fresh row inflates the layout and runs findViewById; a recycled convertView
        // reuses the holder saved in its tag.
        if (convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_frgament_processed, null);
            holder.tv_number_message=(TextView)convertView.findViewById(R.id.tv_number_message);
            holder.tv_name_message=(TextView)convertView.findViewById(R.id.tv_name_message);
            holder.tv_theme_message=(TextView)convertView.findViewById(R.id.tv_theme_message);
            holder.tv_time_message=(TextView)convertView.findViewById(R.id.tv_time_message);
            holder.tv_data_message=(TextView)convertView.findViewById(R.id.tv_data_message);
            convertView.setTag(holder);
        }
        else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Splits createTime on a space into a date part and a time part. With no space, strings[1]
        // below throws.
        String [] strings=list.get(position).getCreateTime().split(" ");
        // Pads the one-based row number to three digits by its digit count: position 4 shows 005,
        // 41 shows 042, 149 shows 150 with no padding.
        int p=String.valueOf(position+1).length();
        if(p==1){
            holder.tv_number_message.setText("00"+(position+1));
        }
        else if(p==2){
            holder.tv_number_message.setText("0"+(position+1));
        }
        else {
            holder.tv_number_message.setText(""+(position+1));
        }
        holder.tv_name_message.setText(list.get(position).getName());
        holder.tv_theme_message.setText(list.get(position).getTopicName());
        // Takes the first five characters of the time part, so hh:mm:ss shows as hh:mm. A shorter
        // time part throws.
        holder.tv_time_message.setText(strings[1].substring(0,5));
        // Swaps dashes for dots, so yyyy-MM-dd shows as yyyy.MM.dd.
        holder.tv_data_message.setText(strings[0].replace("-","."));
        return convertView;
    }
    public class ViewHolder{
        public TextView tv_number_message;
        public TextView tv_name_message;
        public TextView tv_theme_message;
        public TextView tv_time_message;
        public TextView tv_data_message;
    }

}
