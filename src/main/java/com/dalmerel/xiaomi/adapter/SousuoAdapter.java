/*
 * Binds book search results to rows with a cover image, title, latest chapter, status, intro and
 * author. getView reuses recycled rows through a ViewHolder tag and hands cover loading to
 * Picasso, which fills the image view asynchronously.
 */
package com.dalmerel.xiaomi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.bean.SousuoInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SousuoAdapter extends BaseAdapter {

    private List<SousuoInfo.DataBean> data;
    private Context context;

    public SousuoAdapter(List<SousuoInfo.DataBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView never reads from it.
        return data==null? 0: data.size();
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflation uses the parent's context, while the Picasso call below uses the context
            // passed to the constructor.
            convertView = View.inflate(parent.getContext(), R.layout.book_sousuo_item, null);
            viewHolder = new ViewHolder();
            viewHolder.sousuo_item_title = (TextView) convertView.findViewById(R.id.sousuo_item_title);
            viewHolder.sousuo_item_tv_zuixinzhangjie = (TextView) convertView.findViewById(R.id.sousuo_item_tv_zuixinzhangjie);
            viewHolder.sousuo_item_tv_lianzai = (TextView) convertView.findViewById(R.id.sousuo_item_tv_lianzai);
            viewHolder.sousuo_item_tv_xiaoshuojianjie = (TextView) convertView.findViewById(R.id.sousuo_item_tv_xiaoshuojianjie);
            viewHolder.sousuo_item_iv = (ImageView) convertView.findViewById(R.id.sousuo_item_iv);
            viewHolder.sousuo_item_tv_biming = (TextView) convertView.findViewById(R.id.sousuo_item_tv_biming);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SousuoInfo.DataBean dataBean = data.get(position);
        // Status "8" is shown as "连载", and any other status is shown as its raw text. equals is
        // called on the status itself, so the status must not be null here.
        if(dataBean.getStatus().equals("8")){
            viewHolder.sousuo_item_tv_lianzai.setText("连载");
        }else{
            viewHolder.sousuo_item_tv_lianzai.setText(dataBean.getStatus());
        }
        // Picasso starts an asynchronous load for this URL. A new request into the same ImageView
        // replaces the pending one, so a recycled row does not end up showing the earlier row's
        // cover.
        Picasso.with(context).load(dataBean.getPic()).into(viewHolder.sousuo_item_iv);
        viewHolder.sousuo_item_title.setText(dataBean.getBookname());
        // The latest chapter name is shown after the prefix "最新章节：".
        viewHolder.sousuo_item_tv_zuixinzhangjie.setText("最新章节："+dataBean.getChaptername());
        viewHolder.sousuo_item_tv_xiaoshuojianjie.setText(dataBean.getIntro());
        viewHolder.sousuo_item_tv_biming.setText(dataBean.getAuthor());

        return convertView;
    }


    class ViewHolder {
        ImageView sousuo_item_iv;
        TextView sousuo_item_title;
        TextView sousuo_item_tv_zuixinzhangjie;
        TextView sousuo_item_tv_lianzai;
        TextView sousuo_item_tv_xiaoshuojianjie;
        TextView sousuo_item_tv_biming;

    }

}
