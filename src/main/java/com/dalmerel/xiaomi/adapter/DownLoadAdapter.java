/*
 * Fills a chapter list for downloading, where each row shows a chapter's name, its last update
 * time, a checkbox, and either a downloaded mark or its price. getView checks whether a local file
 * already exists for the chapter to choose the row's look. It records checked rows in a map keyed
 * by list position, and that same map instance goes to the OnCheckBox callback on every check and
 * uncheck.
 */
package com.dalmerel.xiaomi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.FileUtil;
import com.dalmerel.xiaomi.bean.BookindexInfo;
import com.dalmerel.xiaomi.inter.OnCheckBox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载适配器
 */
public class DownLoadAdapter extends BaseAdapter {

    private List<BookindexInfo.DataBean> list;
    /**
     * Keys are positions of currently checked rows, and each value is true; a key is present only
     * while its box is checked.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    private Context context;
    private String bookid;
    private OnCheckBox onCheckBox;

    public DownLoadAdapter(List<BookindexInfo.DataBean> list, Context context, String bookid, OnCheckBox onCheckBox) {
        this.list = list;
        this.bookid = bookid;
        this.context = context;
        this.onCheckBox = onCheckBox;
    }

    @Override
    public int getCount() {

        return list.size();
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
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle, and its child views are cached
        // in a ViewHolder tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.download_item, null);
            holder = new ViewHolder();
            holder.download_item_tv_title = (TextView) convertView.findViewById(R.id.download_item_tv_title);
            holder.download_item_tv_time = (TextView) convertView.findViewById(R.id.download_item_tv_time);
            holder.download_item_tv_mianfei = (TextView) convertView.findViewById(R.id.download_item_tv_mianfei);
            holder.cb = (CheckBox) convertView.findViewById(R.id.download_item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BookindexInfo.DataBean dataBean = list.get(position);
        String lastupdate = dataBean.getLastupdate();
        SimpleDateFormat myFmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // lastupdate holds whole seconds, and multiplying by 1000 gives the milliseconds Date
        // expects, e.g. "90" becomes 90000 ms. A null or non-numeric value makes Long.parseLong
        // throw.
        long seconds = Long.parseLong(lastupdate);
        Date date = new Date(1000 * seconds);
        holder.download_item_tv_time.setText(myFmt1.format(date));
        // For bookid "12" and chapter id "345", the name checked is "12_345.txt".
        String filename = bookid + "_" + dataBean.getChapterid() + ".txt";

        // Both branches set clickability, title text and colour, because a recycled view keeps
        // whatever the previous row left. A downloaded chapter is greyed out and its box cannot be
        // tapped.
        if (FileUtil.fileIsExists(filename, bookid)) {
            holder.download_item_tv_mianfei.setText("已下载");
            holder.download_item_tv_title.setText(dataBean.getChaptername());
            holder.download_item_tv_title.setTextColor(Color.parseColor("#999999"));
            holder.cb.setClickable(false);
        } else {
            holder.cb.setClickable(true);
            holder.download_item_tv_title.setText(dataBean.getChaptername());
            holder.download_item_tv_title.setTextColor(Color.parseColor("#000000"));
            // isvip must parse as an int: 1 shows the price followed by "点", and any other value
            // shows "免费".
            holder.download_item_tv_mianfei.setText(Integer.parseInt(dataBean.getIsvip()) == 1 ? dataBean.getPrice() + "点" : "免费");
        }

        // A fresh listener is attached on each bind so that it captures this row's position, not
        // the one the recycled view last showed.
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    map.put(position, true);
                    onCheckBox.onIsCheckBox(map);
                } else {
                    map.remove(position);
                    onCheckBox.onCheckBox(map);
                }
            }
        });

        // The listener is already attached, so this restore fires it whenever the box's state
        // changes, which re-puts or removes this same position and notifies the callback again.
        if (map != null && map.containsKey(position)) {
            holder.cb.setChecked(true);
        } else {
            holder.cb.setChecked(false);
        }

        return convertView;
    }

    class ViewHolder {
        TextView download_item_tv_title;
        TextView download_item_tv_time;
        TextView download_item_tv_mianfei;
        CheckBox cb;
    }
}
