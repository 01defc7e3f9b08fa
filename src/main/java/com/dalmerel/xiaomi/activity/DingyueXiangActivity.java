/*
 * Shows the per-chapter records of one book, paged from the buylistchapter endpoint, in an
 * XListView. onCreate reads bookid and bookname from the launching intent; initView wires the list
 * and back button and calls getdingyue for page 1, which builds the adapter with the book name.
 * Later load-more pulls run loadDingyue, which appends the next page to the same data list and
 * refreshes the view. The count field is the page number shared by both requests.
 */
package com.dalmerel.xiaomi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.adapter.DingyueXiangAdapter;
import com.dalmerel.xiaomi.bean.DingyueXiangBean;
import com.dalmerel.xiaomi.bean.Exceptions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import me.maxwin.view.XListView;

import okhttp3.Call;

public class DingyueXiangActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView pager_news_lv;
    private List<DingyueXiangBean.DataBean> data;
    private int count = 0;
    private DingyueXiangAdapter adapter;
    /**
     * Both come from intent extras set by the caller; bookid goes into every request URL and
     * bookname is handed to the adapter.
     */
    private String bookid;
    private String bookname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingyue_xiang);
        // getExtras() must be non-null, so the activity has to be started with extras, as
        // DingyueActivity's row click does.
        bookid = getIntent().getExtras().getString("bookid");
        bookname = getIntent().getExtras().getString("bookname");
        initView();
    }

    private void initView() {
        pager_news_lv = (XListView) findViewById(R.id.pager_news_lv);
        // Unlike DingyueActivity, load-more is enabled here before the first page has arrived.
        pager_news_lv.setPullLoadEnable(true);
        pager_news_lv.setPullRefreshEnable(false);
        pager_news_lv.setXListViewListener(this);
        LinearLayout dingyue_xiang_ll_fanhui = (LinearLayout) findViewById(R.id.dingyue_xiang_ll_fanhui);
        dingyue_xiang_ll_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getdingyue();
    }

    private void getdingyue() {
        // The wx_login flag only chooses the parameter name, unionid when true and openid
        // otherwise; the stored open_id is the value in both cases.
        String open_id = (String) SPUtils.get(this, "open_id", "");
        String trim = "";
        if ((boolean) SPUtils.get(this, "wx_login", false)) {
            trim = "unionid";
        } else {
            trim = "openid";
        }

        // count goes from 0 to 1 here, so the first request is page 1 for this bookid.
        String url = "http://api.bookstore.example/book/buylistchapter?" + trim + "=" + open_id + "&page=" + ++count + "&bookid=" + bookid;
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
                            DingyueXiangBean dingyueXiangBean = new Gson().fromJson(s, DingyueXiangBean.class);
                            data = dingyueXiangBean.getData();
                            // A reply that parses is bound to the list directly; a parse failure
                            // instead shows the no-record toast.
                            initAdapter(data);
                        } catch (Exception e) {
                            Toast.makeText(DingyueXiangActivity.this, "暂无订阅记录", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Creates the adapter over the first page's list, which loadDingyue later extends in place.
     */
    private void initAdapter(List<DingyueXiangBean.DataBean> dingyuexiangbean) {
        adapter = new DingyueXiangAdapter(this, dingyuexiangbean, bookname);
        pager_news_lv.setAdapter(adapter);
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
        // With count at 1 after the first load, this asks for page 2 of the same book.
        String url = "http://api.bookstore.example/book/buylistchapter?" + trim + "=" + open_id + "&page=" + ++count + "&bookid=" + bookid;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // 本页未取到，下次重取
                        count--;
                        pager_news_lv.stopLoadMore();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            DingyueXiangBean dingyueXiangBean = new Gson().fromJson(s, DingyueXiangBean.class);
                            List<DingyueXiangBean.DataBean> load_data = dingyueXiangBean.getData();
                            // Rows are appended only when result is 1 and the page is not empty;
                            // each of these branches stops the load-more footer so the list can be
                            // pulled again.
                            if (dingyueXiangBean.getResult() == 1) {
                                if (load_data.size() > 0) {
                                    data.addAll(load_data);
                                    adapter.notifyDataSetChanged();
                                    pager_news_lv.stopLoadMore();
                                } else {
                                    pager_news_lv.stopLoadMore();
                                }

                            } else {
                                pager_news_lv.stopLoadMore();
                            }
                        } catch (Exception e) {
                            try {
                                // A body that does not fit DingyueXiangBean is reread as
                                // Exceptions, where result 0 means there are no more records.
                                Exceptions exceptions = new Gson().fromJson(s, Exceptions.class);
                                int result = exceptions.getResult();
                                if (result == 0) {
                                    Toast.makeText(DingyueXiangActivity.this, "没有更多记录了", Toast.LENGTH_SHORT).show();
                                    pager_news_lv.stopLoadMore();
                                }
                            } catch (Exception e1) {
                                // 非JSON应答
                                pager_news_lv.stopLoadMore();
                            }
                        }
                    }
                });
    }
}
