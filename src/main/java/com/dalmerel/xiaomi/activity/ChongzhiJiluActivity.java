/*
 * Loads the user's records from the recharge/getsetting endpoint (page 1 only) and shows them in a
 * ListView through ChongzhijiluAdapter. The request runs right after initView has found the list,
 * since the response handler writes into that field. The back control only finishes the screen.
 */
package com.dalmerel.xiaomi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.adapter.ChongzhijiluAdapter;
import com.dalmerel.xiaomi.bean.ChongzhijiluInfo;
import com.dalmerel.xiaomi.bean.Exceptions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ChongzhiJiluActivity extends BaseActivity implements View.OnClickListener {

    private ListView chongzhi_jilu_lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi_jilu);
        initView();
        getChongzhiJilu();
    }

    private void getChongzhiJilu() {
        // The stored "open_id" is sent as unionid when "wx_login" is true and as openid otherwise;
        // a missing id is sent as an empty string.
        String openid = (String) SPUtils.get(this, "open_id", "");
        String id = null;
        if ((Boolean) SPUtils.get(this, "wx_login", false)) {
            id = "unionid";
        } else {
            id = "openid";
        }
        String url = "http://api.bookhost.example/recharge/getsetting?" + id + "=" + openid + "&page=1";

        // Network errors are ignored and the list simply stays empty.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // The reply is read as the full record type first. A result of 1 fills the list,
                // and any other parsed result shows nothing. If that parse throws, the reply is
                // read again as Exceptions, and a result of 0 shows the no-records toast.
                try {
                    ChongzhijiluInfo chongzhijiluInfo = new Gson().fromJson(response, ChongzhijiluInfo.class);
                    if (chongzhijiluInfo.getResult() == 1) {
                        chongzhi_jilu_lv.setAdapter(new ChongzhijiluAdapter(chongzhijiluInfo.getData()));
                    }

                } catch (Exception e) {
                    try {
                        Exceptions exceptions = new Gson().fromJson(response, Exceptions.class);
                        if (exceptions.getResult() == 0) {
                            Toast.makeText(ChongzhiJiluActivity.this, "暂无记录", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e1) {
                        // 非JSON应答
                    }
                }

            }
        });


    }

    private void initView() {
        LinearLayout chongzhi_jilu_ll_fanhui = (LinearLayout) findViewById(R.id.chongzhi_jilu_ll_fanhui);
        chongzhi_jilu_lv = (ListView) findViewById(R.id.chongzhi_jilu_lv);

        chongzhi_jilu_ll_fanhui.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chongzhi_jilu_ll_fanhui:
                finish();
                break;
        }

    }
}
