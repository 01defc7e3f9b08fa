/*
 * Renders bookshelf entries (RackBookInfo.DataBean) into book_rack_recycle rows. Each row shows
 * the title, chapter count, category, intro, author, status and update time, and loads the cover
 * with Picasso. A position's view is built and bound once, then kept in map and returned unchanged
 * on later calls. The download text view carries its position as its tag and passes clicks to the
 * RackClick given to the constructor, so the receiver can tell the row from the clicked view.
 * mChecked is static and the constructor appends to it, so every adapter instance shares it.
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
import com.dalmerel.xiaomi.bean.RackBookInfo;
import com.dalmerel.xiaomi.inter.RackClick;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 书架
 */

public class BookRackAdapter extends BaseAdapter {

    private List<RackBookInfo.DataBean> mDataset;
    /**
     * Cache of built rows by position, never cleared, so a cached row is not rebound and the
     * adapter must be recreated to show changed data.
     */
    HashMap<Integer, View> map = new HashMap<Integer, View>();
    private Context mContext;
    // 用来存放选择框的状态
    public static List<Boolean> mChecked = new ArrayList<Boolean>();

    /**
     * The raw List is stored without a check; its elements are later cast to RackBookInfo.DataBean
     * in getView.
     */
    public BookRackAdapter(List dataset, Context context,RackClick rackClick) {
        mDataset = dataset;
        mContext = context;
        this.rackClick=rackClick;
        // With a null dataset nothing is appended, and getCount() returns 0.
        if (mDataset != null) {
            for (int i = 0; i < mDataset.size(); i++) {
                // Entries are appended, never reset, e.g. building two adapters over 3 books
                // leaves 6 entries in the shared static list.
                mChecked.add(false);
            }
        }
    }
private RackClick rackClick;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;

        // 每个位置的视图只创建一次并缓存在map中
        if (convertView == null || !map.containsKey(position)) {

            // A new row is inflated whenever this position has no cached view; a passed-in
            // convertView is never reused for binding.
            view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.book_rack_recycle,null);
            //初始化记录
            holder = new ViewHolder();
            holder.rack_recycle_iv = (ImageView) view.findViewById(R.id.rack_recycle_iv);
            holder.rack_recycle_title = (TextView) view.findViewById(R.id.rack_recycle_title);
            holder.rack_tv_xiazai = (TextView) view.findViewById(R.id.rack_tv_xiazai);
            holder.rack_tv_zuixinzhangjie = (TextView) view.findViewById(R.id.rack_tv_zuixinzhangjie);
            holder.rack_tv_xiaoshuoleixin = (TextView) view.findViewById(R.id.rack_tv_xiaoshuoleixin);
            holder.rack_recycle_time = (TextView) view.findViewById(R.id.rack_recycle_time);
            holder.rack_tv_biming = (TextView) view.findViewById(R.id.rack_tv_biming);
            holder.rack_tv_xiaoshuojianjie = (TextView) view.findViewById(R.id.rack_tv_xiaoshuojianjie);
            holder.rack_tv_lianzai = (TextView) view.findViewById(R.id.rack_tv_lianzai);
            holder.book_rack_main= (LinearLayout) view.findViewById(R.id.book_rack_main);
            // Only the row at position 0 gets bottom padding, computed by px2dp from 56.
            if(position==0){
                holder.book_rack_main.setPadding(0,0,0,px2dp(mContext,56));
            }
            RackBookInfo.DataBean myBookInfo = mDataset.get(position);

            // lastupdate holds whole seconds, so it is multiplied by 1000 for Date; a null or
            // non-numeric value makes Long.parseLong throw.
            SimpleDateFormat myFmt1 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            String lastupdate=myBookInfo.lastupdate;
            //字符转成long
            long seconds=Long.parseLong(lastupdate);
            //参数为long
            Date date=new Date(seconds*1000);
            //输出结果
            holder.rack_tv_zuixinzhangjie.setText(myBookInfo.chapters+"章");
            holder.rack_recycle_time.setText("更新于"+myFmt1.format(date));
            holder.rack_recycle_title.setText(myBookInfo.bookname);
            holder.rack_tv_xiaoshuoleixin.setText(myBookInfo.sortname);
            holder.rack_tv_xiaoshuojianjie.setText(myBookInfo.intro);
            holder.rack_tv_biming.setText(myBookInfo.author);
            // A progress of "8" is shown as 连载 and any other value as its raw text; a null
            // progress would throw on equals.
            if(myBookInfo.progress.equals("8")){
                holder.rack_tv_lianzai.setText("连载");
            }else {
                holder.rack_tv_lianzai.setText(myBookInfo.progress);
            }

            // Picasso loads the cover asynchronously into the ImageView, so the row returns before
            // the image appears.
            Picasso.with(mContext).load(myBookInfo.cover).into(holder.rack_recycle_iv);

                map.put(position, view);
                view.setTag(holder);


        }else{

            view=map.get(position);
            holder= (ViewHolder) view.getTag();
        }
        // The tag and listener are set on every call, cached or not, so the clicked view always
        // carries its row position.
        holder.rack_tv_xiazai.setTag(position);


        holder.rack_tv_xiazai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                rackClick.rackClick(view);
            }
        });


        return view;
    }
    /**
     * Divides pixels by the screen density, e.g. 56 at density 2.0 gives 28, truncated by the int
     * cast.
     */
    private int px2dp(Context context, int pxVal)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxVal / scale);
    }

    /**
     * Stored as the row view's tag so a cached row's widgets are reached without another
     * findViewById.
     */
    static class ViewHolder {
        LinearLayout book_rack_main;
        ImageView rack_recycle_iv;
        TextView rack_recycle_title,rack_recycle_time,rack_tv_xiazai,rack_tv_zuixinzhangjie,rack_tv_xiaoshuoleixin,rack_tv_biming,rack_tv_xiaoshuojianjie,rack_tv_lianzai;
    }

}
