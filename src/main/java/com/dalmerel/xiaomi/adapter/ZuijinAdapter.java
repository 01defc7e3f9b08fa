/*
 * Shows recently read books as rows with a cover, title, latest chapter, category, update time,
 * author, intro and status. The constructor reverses the given list in place, so its last entry
 * appears first. getView binds each DataBeans object's public fields onto a recycled row cached in
 * a ViewHolder tag, and covers are loaded by Picasso.
 */
package com.dalmerel.xiaomi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.bean.DataBeans;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZuijinAdapter extends BaseAdapter {
    private List<DataBeans> mDataset;
    public static List<Boolean> mChecked = new ArrayList<>();
    private Context mContext;

    /**
     * The list is kept by reference and reversed in place, so the caller's own list changes order
     * too; building a second adapter on the same list flips it back. The parameter is a raw List,
     * so its elements must be DataBeans or the assignment in getView throws ClassCastException.
     */
    public ZuijinAdapter(List dataset, Context context) {
        mDataset = dataset;
        Collections.reverse(mDataset);
        mContext = context;
    }


    @Override
    public int getCount() {
        return mDataset == null ? 0 : mDataset.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.book_zuijin, null);
            holder = new ViewHolder();
            holder.rack_recycle_iv = (ImageView) convertView.findViewById(R.id.zuijin_recycle_iv);
            holder.rack_recycle_title = (TextView) convertView.findViewById(R.id.zuijin_recycle_title);
            holder.rack_tv_zuixinzhangjie = (TextView) convertView.findViewById(R.id.zuijin_tv_zuixinzhangjie);
            holder.rack_tv_xiaoshuoleixin = (TextView) convertView.findViewById(R.id.zuijin_tv_xiaoshuoleixin);
            holder.rack_recycle_time = (TextView) convertView.findViewById(R.id.zuijin_recycle_time);
            holder.rack_tv_biming = (TextView) convertView.findViewById(R.id.zuijin_tv_biming);
            holder.rack_tv_xiaoshuojianjie = (TextView) convertView.findViewById(R.id.zuijin_tv_xiaoshuojianjie);
            holder.rack_tv_lianzai = (TextView) convertView.findViewById(R.id.zuijin_tv_lianzai);
            holder.book_rack_main = (LinearLayout) convertView.findViewById(R.id.zuijin_rack_main);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The bottom padding is applied only when binding position 0, and other positions leave
        // the row's padding as it is.
        if(position == 0){

            holder.book_rack_main.setPadding(0,0,0,px2dp(mContext,56));
        }
        DataBeans dataBean = mDataset.get(position);
        // The latest chapter is cleared with setText(null) when absent. The fields below are set
        // only when non-null and otherwise keep the recycled row's text.
        if(dataBean.lastchapter != null){
            holder.rack_tv_zuixinzhangjie.setText(dataBean.lastchapter);
        }else{
            holder.rack_tv_zuixinzhangjie.setText(null);
        }

        if(dataBean.lastupdate != null){
            // lastupdate is shown as plain text after "最近", without parsing.
            holder.rack_recycle_time.setText("最近"+dataBean.lastupdate);
        }
        if(dataBean.bookname != null){
            holder.rack_recycle_title.setText(dataBean.bookname);
        }
        if(dataBean.sortname != null){
            holder.rack_tv_xiaoshuoleixin.setText(dataBean.sortname);
        }
        if(dataBean.intro != null){
            holder.rack_tv_xiaoshuojianjie.setText(dataBean.intro);
        }
        if(dataBean.author != null){
            holder.rack_tv_biming.setText(dataBean.author);
        }

        // A null progress and the code "8" both show "连载", and any other value is shown as its raw
        // text.
        if(dataBean.progress == null){
            holder.rack_tv_lianzai.setText("连载");
        }else{
            if(dataBean.progress.equals("8")){
                holder.rack_tv_lianzai.setText("连载");
            }else{
                holder.rack_tv_lianzai.setText(dataBean.progress);
            }

        }

        Picasso.with(mContext).load(dataBean.cover).into(holder.rack_recycle_iv);
        return convertView;
    }

    /**
     * Divides by screen density and truncates, e.g. 56 at density 3.0 gives 18.67, returned as 18.
     * The result is passed to setPadding, which takes pixels.
     */
    private int px2dp(Context context, int pxVal) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxVal / scale);
    }

    static class ViewHolder {
        ImageView rack_recycle_iv;
        TextView rack_recycle_time, rack_recycle_title, rack_tv_zuixinzhangjie , rack_tv_xiaoshuoleixin , rack_tv_biming ,rack_tv_xiaoshuojianjie,rack_tv_lianzai;
        LinearLayout book_rack_main;
    }
}
