/*
 * Shows one book's subscription details: a chapter name, a time and a gold amount per row. The
 * book name comes from the constructor and is the same on every row. Rows are recycled through
 * convertView with a ViewHolder tag. Chapter name and gold are written only when non-null, while
 * time and book name are always written.
 */
package com.dalmerel.xiaomi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.bean.DingyueXiangBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DingyueXiangAdapter extends BaseAdapter {

    private List<DingyueXiangBean.DataBean> list;
    private Context context;
    /**
     * Fixed for the adapter's lifetime and written into every row, unlike the per-item fields.
     */
    private String bookname;

    public DingyueXiangAdapter(Context context, List<DingyueXiangBean.DataBean> list, String bookname) {
        this.context = context;
        this.bookname=bookname;
        this.list = list;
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

            // Inflated with the constructor's Context rather than the parent's, then tagged with
            // its holder for reuse.
            convertView= View.inflate(context, R.layout.activity_dingyuejilu_xiang,null);

            viewHolder=new ViewHolder();

            viewHolder.dingyuejilu_xiang_chname= (TextView) convertView.findViewById(R.id.dingyuejilu_xiang_chname);
            viewHolder.dingyuejilu_xiang_bkname= (TextView) convertView.findViewById(R.id.dingyuejilu_xiang_bkname);
            viewHolder.dingyuejilu_xiang_time= (TextView) convertView.findViewById(R.id.dingyuejilu_xiang_time);
            viewHolder.dingyuejilu_xiang_money= (TextView) convertView.findViewById(R.id.dingyuejilu_xiang_money);
            convertView.setTag(viewHolder);

        }else {

            viewHolder= (ViewHolder) convertView.getTag();

        }

        DingyueXiangBean.DataBean xiangBean = list.get(position);
        String chname = xiangBean.getChaptername();

        // A null chapter name leaves the text view untouched, so a recycled row keeps the previous
        // row's chapter name.
        if (chname!=null){


           viewHolder.dingyuejilu_xiang_chname.setText(chname);
        }

        // Shows date and minutes; acttime is whole seconds scaled by 1000, and a null or
        // non-numeric value throws in parseLong.
        SimpleDateFormat  myFmt1=new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String acttime=xiangBean.getActtime();
        //字符转成long
        long seconds=Long.parseLong(acttime);
        //参数为long
        Date date=new Date(seconds*1000);
        viewHolder.dingyuejilu_xiang_time.setText(myFmt1.format(date));


        String egold = xiangBean.getEgold();
        // As with the chapter name, a null egold leaves a recycled row showing its earlier amount.
        if (egold!=null){

            viewHolder.dingyuejilu_xiang_money.setText(egold);

        }

        viewHolder.dingyuejilu_xiang_bkname.setText(bookname);




        return convertView;
    }

    class ViewHolder{
        TextView dingyuejilu_xiang_chname,dingyuejilu_xiang_bkname,dingyuejilu_xiang_time,dingyuejilu_xiang_money;

    }

}
