/*
 * Shows the user's gift records from the book/mygift endpoint in a ListView through
 * DashangjiluAdapter. onCreate finds the list and wires the back control before getDashang runs,
 * because the response handler writes into that list.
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
import com.dalmerel.xiaomi.adapter.DashangjiluAdapter;
import com.dalmerel.xiaomi.bean.DashangBean;
import com.dalmerel.xiaomi.bean.Exceptions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class DashangActivity extends BaseActivity {

    private ListView dashang_lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashang);
        dashang_lv = (ListView) findViewById(R.id.dashang_lv);
        LinearLayout dashang_ll_fanhui = (LinearLayout) findViewById(R.id.dashang_ll_fanhui);
        dashang_ll_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getDashang();
    }

    /**
     * 获取打赏记录
     */
    private void getDashang() {
        // The stored "open_id" goes out as unionid when "wx_login" is true and as openid
        // otherwise; a missing id is sent as an empty string.
        String openid = (String) SPUtils.get(this, "open_id", "");
        String id = null;
        if ((Boolean) SPUtils.get(this, "wx_login", false)) {
            id = "unionid";
        } else {
            id = "openid";
        }
        String url = "http://api.bookhost.example/book/mygift?" + id + "=" + openid;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            // Network errors are ignored and the list stays empty.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // A parsed result of 1 fills the list; any other parsed result shows nothing. If
                // that parse throws, the reply is read again as Exceptions, and a result of 0
                // shows the no-records toast.
                try {
                    DashangBean dashangBean = new Gson().fromJson(response, DashangBean.class);
                    if(dashangBean.getResult() == 1){
                        dashang_lv.setAdapter(new DashangjiluAdapter(dashangBean.getData()));
                    }

                } catch (Exception e) {
                    try {
                        Exceptions exceptions = new Gson().fromJson(response, Exceptions.class);
                        if (exceptions.getResult() == 0) {
                            Toast.makeText(DashangActivity.this, "暂无记录", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e1) {
                        // 非JSON应答
                    }
                }
            }
        });
    }
}
