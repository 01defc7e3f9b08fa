/*
 * Fetches a paged list of book entries for the stored user from the buylist endpoint, shows it in
 * an XListView, and opens DingyueXiangActivity for a tapped book. getdingyue loads the first page
 * and, only when the reply's result is 1, initAdapter binds the list and enables
 * pull-to-load-more. Each pull then runs loadDingyue, which appends the next page to the same data
 * list given to the adapter and refreshes the view. The count field is the page number both
 * requests share.
 */
package com.dalmerel.xiaomi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.adapter.DingyuejiluAdapter;
import com.dalmerel.xiaomi.bean.DingyueBean;
import com.dalmerel.xiaomi.bean.Exceptions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import me.maxwin.view.XListView;

import okhttp3.Call;

public class DingyueActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * loadDingyue appends into this same list that was handed to the adapter, then calls
     * notifyDataSetChanged; the click handler also reads rows from it.
     */
    private List<DingyueBean.DataBean> data;
    /**
     * Last page number requested; it starts at 0 and is pre-incremented as each URL is built, so
     * the first load asks for page 1 and the first load-more for page 2.
     */
    private int count = 0;
    private DingyuejiluAdapter adapter;
    private XListView dingyue_lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingyue);
        dingyue_lv = (XListView) findViewById(R.id.dingyue_lv);
        LinearLayout dingyue_ll_fanhui = (LinearLayout) findViewById(R.id.dingyue_ll_fanhui);
        dingyue_ll_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getdingyue();
    }

    private void getdingyue() {
        // The stored open_id is the value either way; the wx_login flag only picks the query
        // parameter name, unionid when true and openid otherwise.
        String open_id = (String) SPUtils.get(this, "open_id", "");
        String trim = "";
        if ((boolean) SPUtils.get(this, "wx_login", false)) {
            trim = "unionid";
        } else {
            trim = "openid";
        }

        String url = "http://api.bookstore.example/book/buylist?" + trim + "=" + open_id + "&page=" + ++count;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            DingyueBean dingyueBean = new Gson().fromJson(s, DingyueBean.class);
                            data = dingyueBean.getData();
                            // With any other result initAdapter is never called, so no adapter,
                            // load-more or click listener is set and the list stays empty.
                            if (dingyueBean.result == 1) {
                                initAdapter(data);
                            }
                        } catch (Exception e) {
                            // 无记录或非JSON应答时不显示列表
                        }
                    }
                });
    }

    /**
     * Called after the first successful page, so load-more and row clicks are switched on only
     * once data and the adapter exist.
     */
    private void initAdapter(List<DingyueBean.DataBean> dingyueBean) {
        adapter = new DingyuejiluAdapter(this, dingyueBean);
        dingyue_lv.setAdapter(adapter);
        dingyue_lv.setPullLoadEnable(true);
        // Pull-to-refresh stays off, matching the empty onRefresh.
        dingyue_lv.setPullRefreshEnable(false);
        dingyue_lv.setXListViewListener(this);
        // Positions are read one lower than the list reports, so the row at list position 1 maps
        // to data index 0.
        dingyue_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //传递ID
                String bookid = data.get(position - 1).getBookid();
                String bookname = data.get(position - 1).getBookname();
                // A row with a null id, or a null or empty name, does nothing when tapped.
                if (bookid != null && bookname != null && !bookname.equals("")) {
                    Intent intent = new Intent(DingyueActivity.this, DingyueXiangActivity.class);
                    intent.putExtra("bookid", bookid);
                    intent.putExtra("bookname", bookname);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        loadDingyue();

    }
    /**
     * 加载跟多数据
     */
    private void loadDingyue() {

        String open_id = (String) SPUtils.get(this, "open_id", "");
        String trim = "";
        if ((boolean) SPUtils.get(this, "wx_login", false)) {
            trim = "unionid";
        } else {
            trim = "openid";
        }
        // Same URL shape as getdingyue; with count at 1 after the first load this asks for page 2.
        String url = "http://api.bookstore.example/book/buylist?" + trim + "=" + open_id + "&page=" + ++count;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // 本页未取到，下次重取
                        count--;
                        dingyue_lv.stopLoadMore();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            DingyueBean dingyueBean = new Gson().fromJson(s, DingyueBean.class);
                            List<DingyueBean.DataBean> load_data = dingyueBean.getData();
                            if (dingyueBean.result == 1) {
                                // New rows go on the end of the list; the footer is stopped in
                                // both branches so loading is reset whatever the result.
                                data.addAll(load_data);
                                adapter.notifyDataSetChanged();
                                dingyue_lv.stopLoadMore();
                            } else {
                                dingyue_lv.stopLoadMore();
                            }
                        } catch (Exception e) {
                            try {
                                // Reached when the body does not parse as DingyueBean; it is
                                // reread as the simpler Exceptions shape, and a result of 0 is
                                // taken as the end of the records.
                                Exceptions exceptions = new Gson().fromJson(s, Exceptions.class);
                                int result = exceptions.getResult();
                                if (result == 0) {
                                    Toast.makeText(DingyueActivity.this, "没有更多记录了", Toast.LENGTH_SHORT).show();
                                    dingyue_lv.stopLoadMore();
                                }
                            } catch (Exception e1) {
                                // 非JSON应答
                                dingyue_lv.stopLoadMore();
                            }
                        }
                    }
                });
    }
}
