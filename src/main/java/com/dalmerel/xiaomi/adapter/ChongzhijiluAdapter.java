/*
 * Lists top-up records in reverse of the order they were passed in. Each row shows the purchase
 * date, the money amount and the gold count. Rows are recycled through convertView, and a
 * ViewHolder tag avoids repeated view lookups.
 */
package com.dalmerel.xiaomi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.bean.ChongzhijiluInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChongzhijiluAdapter extends BaseAdapter {

    private List<ChongzhijiluInfo.DataBean> list;


    public ChongzhijiluAdapter(List<ChongzhijiluInfo.DataBean> list) {
        this.list = list;
        // Reverses the caller's list in place, so [a, b, c] shows as c, b, a and the caller's list
        // is also left reversed; a null list throws here.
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

        // Only a fresh row is inflated and tagged; a recycled one keeps its holder and is fully
        // rebound below.
        if (convertView==null){

            convertView=View.inflate(parent.getContext(), R.layout.chongzhijilu_item,null);

            viewHolder=new ViewHolder();

            viewHolder.chongzhijilu_tv_num= (TextView) convertView.findViewById(R.id.chongzhijilu_tv_num);
            viewHolder.chongzhijilu_tv_time= (TextView) convertView.findViewById(R.id.chongzhijilu_tv_time);
            viewHolder.chongzhijilu_tv_money= (TextView) convertView.findViewById(R.id.chongzhijilu_tv_money);

            convertView.setTag(viewHolder);

        }else {

            viewHolder= (ViewHolder) convertView.getTag();

        }

        ChongzhijiluInfo.DataBean item = list.get(position);
        // Only the day is shown; buytime is whole seconds, multiplied by 1000 for Date, and a
        // non-numeric value throws in parseLong.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String acttime = item.getBuytime();
        //字符转成long
         long seconds=Long.parseLong(acttime);
        //参数为long
        Date date=new Date(seconds*1000);
        //输出结果
        viewHolder.chongzhijilu_tv_time.setText(sdf.format(date));

        // The money string is shown as given, while the gold count gets a fixed Chinese label in
        // front.
        viewHolder.chongzhijilu_tv_money.setText(item.getMoney());
        viewHolder.chongzhijilu_tv_num.setText("充值金币数量："+item.getEgold());
        return convertView;
    }

    class ViewHolder{
        TextView chongzhijilu_tv_time,chongzhijilu_tv_money,chongzhijilu_tv_num;

    }

}
