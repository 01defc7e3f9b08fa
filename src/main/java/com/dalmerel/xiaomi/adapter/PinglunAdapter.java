/*
 * Binds a list of comment entries to rows showing the poster's name, the post time, the comment
 * text and the reply count. getCount treats a null list as empty, and getView reuses recycled rows
 * through a ViewHolder tag.
 */
package com.dalmerel.xiaomi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.bean.PinglunBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PinglunAdapter extends BaseAdapter {
    private Context context;
    private List<PinglunBean.DataBean> lists;

    public PinglunAdapter(Context context, List<PinglunBean.DataBean> data) {
        this.context = context;
        lists = data;

    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked to read from it.
        return lists == null ? 0 : lists.size();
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
        ViewHolder viewHolder;
        // Only a missing convertView causes inflation, and the holder tag lets later binds skip
        // findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.pinglun_item, null);
            viewHolder = new ViewHolder();
            viewHolder.pinglun_item_name= (TextView) convertView.findViewById(R.id.pinglun_item_name);
            viewHolder.pinglun_item_time = (TextView) convertView.findViewById(R.id.pinglun_item_time);
            viewHolder.pinglun_item_context = (TextView) convertView.findViewById(R.id.pinglun_item_context);
            viewHolder.pinglun_item_huiying = (TextView) convertView.findViewById(R.id.pinglun_item_huiying);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PinglunBean.DataBean dataBean = lists.get(position);
        String name = dataBean.getName();
        // Each field is set only when non-null, so a null field leaves whatever text the recycled
        // row last displayed.
        if(name!=null){
            viewHolder.pinglun_item_name.setText(name);
        }
        // The pattern has no year and formats in the device's default time zone.
        SimpleDateFormat myFmt1 = new SimpleDateFormat("MM-dd HH:mm");
        String posttime = dataBean.getPosttime();
        if(posttime!=null){
            // posttime is in seconds, and times 1000 gives Date's milliseconds, e.g. "60" is 60000
            // ms, shown after "更新于". Non-numeric text makes parseLong throw.
            long seconds = Long.parseLong(posttime);
            Date date = new Date(1000 * seconds);
            viewHolder.pinglun_item_time.setText("更新于"+myFmt1.format(date)+"");
        }
        String title = dataBean.getTitle();
        if(title!=null){
            viewHolder.pinglun_item_context.setText(title);
        }
        String replies = dataBean.getReplies();
        if(replies!=null){
            // A replies value of "3" is shown as "回应(3)".
            viewHolder.pinglun_item_huiying.setText("回应("+replies+")");
        }

        return convertView;
    }

    class ViewHolder {
        private TextView pinglun_item_name;
        private TextView pinglun_item_time;
        private TextView pinglun_item_context;
        private TextView pinglun_item_huiying;
    }
}
