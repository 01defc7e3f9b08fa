/*
 * Lists subscription totals per book: the book name, the number of chapters bought and the total
 * chapter count. Rows are recycled through convertView with a ViewHolder tag. Each field is
 * written only when its value is non-null.
 */
package com.dalmerel.xiaomi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.bean.DingyueBean;

import java.util.List;

public class DingyuejiluAdapter extends BaseAdapter {

    private List<DingyueBean.DataBean> list;

    private Context context;
    public DingyuejiluAdapter(Context context, List<DingyueBean.DataBean> list) {
        this.context =context;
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

            // Inflated from the Context given to the constructor; later calls with this
            // convertView reuse the holder stored in its tag.
            convertView= View.inflate(context, R.layout.dingyuejilu_item,null);

            viewHolder=new ViewHolder();

            viewHolder.dingyue_jilu_yiding= (TextView) convertView.findViewById(R.id.dingyue_jilu_yiding);
            viewHolder.dingyue_jilu_bookname= (TextView) convertView.findViewById(R.id.dingyue_jilu_bookname);
            viewHolder.dingyue_jilu_keding= (TextView) convertView.findViewById(R.id.dingyue_jilu_keding);
            convertView.setTag(viewHolder);

        }else {

            viewHolder= (ViewHolder) convertView.getTag();

        }

        DingyueBean.DataBean dataBean = list.get(position);
        String bookname = dataBean.getBookname();

        // Skipping null values means a recycled row shows the previous book's text for any field
        // that is null here.
        if (bookname!=null){


            viewHolder.dingyue_jilu_bookname.setText(bookname);
        }

        String buynum = dataBean.getBuynum();
        if (buynum!=null){
            // buynum is wrapped as 已订阅：N章, e.g. "5" becomes 已订阅：5章.
            viewHolder.dingyue_jilu_yiding.setText("已订阅："+buynum+"章");
        }
        String totalchapter = dataBean.getTotalchapter();
        if (totalchapter!=null){

            // totalchapter is shown as raw text without the label that buynum gets.
            viewHolder.dingyue_jilu_keding.setText(totalchapter);

        }


        return convertView;
    }

    class ViewHolder{
        TextView dingyue_jilu_yiding,dingyue_jilu_bookname,dingyue_jilu_keding;

    }

}
