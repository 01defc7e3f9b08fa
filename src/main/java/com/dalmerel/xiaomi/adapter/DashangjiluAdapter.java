/*
 * Lists reward records in reverse of the order they were passed in. Each row shows the book name,
 * the message, the date and the total gold. Rows are recycled through convertView, and a
 * ViewHolder tag carries the looked-up text views. All four fields are rebound on each call, so
 * recycled rows never keep stale text.
 */
package com.dalmerel.xiaomi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.bean.DashangBean;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DashangjiluAdapter extends BaseAdapter {

    private List<DashangBean.DataBean> list;


    public DashangjiluAdapter(List<DashangBean.DataBean> list) {
        this.list = list;
        // Reversal is done in place on the caller's list, so its last record shows first and the
        // caller sees the new order too; a null list throws here.
        Collections.reverse(this.list);


    }


    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder= null;

        if (convertView==null){

            convertView=View.inflate(parent.getContext(), R.layout.dashangjilu_item,null);

            viewHolder=new ViewHolder();

            viewHolder.dashang_tv_title= (TextView) convertView.findViewById(R.id.dashang_tv_title);
            viewHolder.dashang_tv_msg= (TextView) convertView.findViewById(R.id.dashang_tv_msg);
            viewHolder.dashang_tv_time= (TextView) convertView.findViewById(R.id.dashang_tv_time);
            viewHolder.dashang_tv_num= (TextView) convertView.findViewById(R.id.dashang_tv_num);

            convertView.setTag(viewHolder);

        }else {

            viewHolder= (ViewHolder) convertView.getTag();

        }

        DashangBean.DataBean item = list.get(position);
        viewHolder.dashang_tv_title.setText(item.getBookname());
        viewHolder.dashang_tv_msg.setText(item.getMsg());

        // acttime is taken as whole seconds and scaled by 1000 for Date, and only the day is
        // printed; a non-numeric value throws in parseLong.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String acttime = item.getActtime();
        //字符转成long
         long seconds=Long.parseLong(acttime);
        //参数为long
        Date date=new Date(seconds*1000);
        //输出结果

        viewHolder.dashang_tv_time.setText(sdf.format(date));


        // totalegold is shown as raw text with no label or unit added.
        viewHolder.dashang_tv_num.setText(item.getTotalegold());

        return convertView;
    }

    class ViewHolder{
        TextView dashang_tv_title,dashang_tv_msg,dashang_tv_time,dashang_tv_num;

    }

}
