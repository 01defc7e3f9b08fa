/*
 * Shows the review list for one book with pull-to-refresh and paging, and posts a new review.
 * onCreate reads the bookid and chid extras, and initView wires the XListView to this activity and
 * loads page 1. Refresh reloads page 1 into a new adapter, while load-more asks for the next page
 * and appends it to data. Tapping the publish view sends the typed text and closes the page when
 * the server returns result 1.
 */
package com.dalmerel.xiaomi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.adapter.PinglunAdapter;
import com.dalmerel.xiaomi.bean.Pinglun;
import com.dalmerel.xiaomi.bean.PinglunBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import me.maxwin.view.XListView;

import okhttp3.Call;

/**
 * 发表评论页面
 */
public class PinglunActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private String chid;
    private String bookid;
    private EditText pinglun_et_text;
    private XListView pinglun_lv;
    /**
     * Current list contents. Each successful refresh replaces it, and each successful load-more
     * grows it.
     */
    private List<PinglunBean.DataBean> data;
    /**
     * Number of the last requested page: 1 after a refresh, then 2, 3 and so on as more pages are
     * requested.
     */
    private int count = 1;
    /**
     * Built only in initAdapter, so loadPinglun relies on a refresh having succeeded first.
     */
    private PinglunAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinglun);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        bookid = extras.getString("bookid");
        chid = extras.getString("chid");
        initView();

    }
    private void initView() {
        LinearLayout pinglun_ll_fanhui;
        TextView pinglun_tv_fabiao;

        pinglun_ll_fanhui = (LinearLayout) findViewById(R.id.pinglun_ll_fanhui);
        pinglun_tv_fabiao = (TextView) findViewById(R.id.pinglun_tv_fabiao);
        pinglun_et_text = (EditText) findViewById(R.id.pinglun_et_text);//输入的评论内容
        pinglun_lv = (XListView) findViewById(R.id.pinglun_lv);
        pinglun_lv.setPullRefreshEnable(true);
        pinglun_lv.setPullLoadEnable(true);
        pinglun_lv.setXListViewListener(this);
        // The first load starts here, before the click listeners are set.
        getpinglun();

        pinglun_ll_fanhui.setOnClickListener(this);
        pinglun_tv_fabiao.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pinglun_ll_fanhui:
                finish();
                break;
            case R.id.pinglun_tv_fabiao:
                String pingluntext = pinglun_et_text.getText().toString().trim();
                // The text is trimmed first, so blank or whitespace-only input shows a toast and
                // sends nothing.
                if (TextUtils.isEmpty(pingluntext)) {
                    Toast.makeText(this, "请输入评论", Toast.LENGTH_SHORT).show();
                    return;
                }
                reviews(pingluntext);
                break;
        }
    }

    private void reviews(String title) {
        String url = "http://api.novel-reader.example/chapter/reviews";
        String id;
        // The id parameter name follows wx_login: unionid when true, openid otherwise. Its value
        // is the saved open_id, or an empty string if none was saved.
        if ((boolean) SPUtils.get(this, "wx_login", false)) {
            id = "unionid";
        } else {
            id = "openid";
        }
        OkHttpUtils
                .post()//
                .url(url)//
                .addParams(id, (String) SPUtils.get(this, "open_id", ""))
                .addParams("bookid", bookid)
                .addParams("title", title)
                .build()//

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A response Gson cannot parse lands in the catch and shows the failure
                        // toast. A parsed result other than 1 shows nothing, and the page stays
                        // open.
                        try {
                            Pinglun pinglun = new Gson().fromJson(response, Pinglun.class);
                            if (pinglun.result == 1) {
                                Toast.makeText(PinglunActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                            Toast.makeText(PinglunActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        getpinglun();
    }

    @Override
    public void onLoadMore() {
        loadPinglun();
    }

    private void getpinglun() {
        // Resetting count makes the next load-more ask for page 2.
        count = 1;
        // Apart from the page number, the only difference from the loadPinglun request is
        // preid=1&nextid=0 here versus preid=0&nextid=1 there.
        String url = "http://api.novel-reader.example/book/reviewslist?bookid=" + bookid + "&preid=1&nextid=0&page=" + count;
        OkHttpUtils
                .get()//
                .url(url)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            PinglunBean pinglunBean = new Gson().fromJson(response, PinglunBean.class);
                            // data is assigned before result is checked, so the field changes even
                            // when no new adapter is built.
                            data = pinglunBean.getData();
                            if (pinglunBean.getResult() == 1) {
                                initAdapter(data);
                                pinglun_lv.stopRefresh();
                            }
                        } catch (Exception e) {

                        }

                    }
                });
    }

    private void loadPinglun() {
        // ++count advances the page before the request, whatever the response. For example, after
        // a refresh the first load-more asks for page 2.
        String url = "http://api.novel-reader.example/book/reviewslist?bookid=" + bookid + "&preid=0&nextid=1&page=" + ++count;
        OkHttpUtils
                .get()//
                .url(url)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            PinglunBean pinglunBean = new Gson().fromJson(response, PinglunBean.class);
                            List<PinglunBean.DataBean> dataNext = pinglunBean.getData();
                            // Only a non-empty page with result 1 is appended. If no refresh has
                            // succeeded, data or adapter is still null, and the resulting
                            // exception goes to the catch, which stops the loading footer.
                            if (pinglunBean.getResult() == 1 && dataNext.size() > 0) {
                                data.addAll(dataNext);
                                adapter.notifyDataSetChanged();
                                pinglun_lv.stopLoadMore();
                            }
                        } catch (Exception e) {
                            pinglun_lv.stopLoadMore();
                        }

                    }
                });
    }

    private void initAdapter(List<PinglunBean.DataBean> data) {
        // A fresh adapter is built on every successful refresh, replacing the previous one on the
        // list.
        adapter = new PinglunAdapter(PinglunActivity.this, data);
        pinglun_lv.setAdapter(adapter);

    }
}
