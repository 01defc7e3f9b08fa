/*
 * Lets the user set a new password for the phone number passed in the "phone" extra, then logs
 * them in and caches their profile. After both fields pass validation, findPwd posts mobile and
 * pwd to user/findpwd. A result of 1 leads to registerUsers, which calls the login URL, sets
 * "is_login" and stores "open_id". registerUserInfo then stores "user_id" and "user_info", returns
 * result code 3 and finishes. Each step starts inside the previous step's response callback, so
 * they always run in this order, and a failure at any step stops the chain silently.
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
import com.dalmerel.xiaomi.bean.Exceptions;
import com.dalmerel.xiaomi.bean.LoginBean;
import com.dalmerel.xiaomi.bean.UserInfo;
import com.dalmerel.xiaomi.constant.NetConstant;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ChongzhiMimaActivity extends BaseActivity implements View.OnClickListener {

    private EditText chongzhi_mima_et_mima, chongzhi_mima_queren_et_mima;
    /**
     * Must come from the launching intent; it is sent as the mobile for the reset, then reused as
     * the openid for login and the user-info lookup.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi_mima);
        phone = getIntent().getExtras().getString("phone");
        initView();
    }

    private void initView() {
        LinearLayout chongzhi_mima_ll_fanhui = (LinearLayout) findViewById(R.id.chongzhi_mima_ll_fanhui);
        chongzhi_mima_et_mima = (EditText) findViewById(R.id.chongzhi_mima_et_mima);
        chongzhi_mima_queren_et_mima = (EditText) findViewById(R.id.chongzhi_mima_queren_et_mima);
        TextView chongzhi_mima_tv_queren = (TextView) findViewById(R.id.chongzhi_mima_tv_queren);
        chongzhi_mima_tv_queren.setOnClickListener(this);

        chongzhi_mima_ll_fanhui.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.chongzhi_mima_ll_fanhui:
                finish();
                break;
            case R.id.chongzhi_mima_tv_queren:
                String mima = chongzhi_mima_et_mima.getText().toString().trim();

                String queren_mima = chongzhi_mima_queren_et_mima.getText().toString().trim();
                // Both fields are trimmed before checking, so "abc123 " counts as "abc123"; each
                // must have at least 6 characters, and they must match. Any failed check shows a
                // toast and breaks out of the switch without sending a request.
                if (TextUtils.isEmpty(mima) || mima.length() < 6) {
                    Toast.makeText(this, "请输入至少6位有效密码", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(queren_mima) || queren_mima.length() < 6) {
                    Toast.makeText(this, "请输入至少6位有效密码", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!mima.equals(queren_mima)) {
                    Toast.makeText(this, "您两次输入的密码不一致哦", Toast.LENGTH_SHORT).show();
                    break;
                }
                findPwd(phone, mima);


                break;
        }

    }

    private void findPwd(final String phone, String mima) {
        String url = "http://api.bookhost.example/user/findpwd";
        OkHttpUtils.post().url(url).addParams("mobile", phone).addParams("pwd", mima).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // The reply is read with the PhoneZhuceYanzheng.Zhuce type, and only its result is
                // used; anything but 1 ends the flow with no message.
                PhoneZhuceYanzheng.Zhuce zhuce = new Gson().fromJson(response, PhoneZhuceYanzheng.Zhuce.class);
                if (zhuce.getResult() == 1) {
                    //获取个人信息
                    registerUsers(phone);
                }

            }
        });
    }

    private void registerUsers(final String phone) {
        // The phone number is appended as the openid parameter to the NetConstant.READING_LOGIN
        // prefix.
        String url = NetConstant.READING_LOGIN + "openid=" + phone;

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                LoginBean loginBean = new Gson().fromJson(response, LoginBean.class);
                SPUtils.put(ChongzhiMimaActivity.this, "is_login", true);

                // registerUserInfo takes the phone number directly rather than the stored
                // "open_id", so calling it before the put below does not change its request.
                registerUserInfo(phone);

                // The personal_info.weixinid from the login reply becomes the cached "open_id"
                // that other screens read for their requests.
                String openid = loginBean.data.personal_info.weixinid;
                SPUtils.put(ChongzhiMimaActivity.this, "open_id", openid);

            }
        });
    }

    /**
     * 用户重新获取信息
     */
    private void registerUserInfo(String openId) {
        String url = null;

        // The parameter name follows the "wx_login" flag, as in the other screens' user-info
        // requests.
        if ((Boolean) SPUtils.get(this, "wx_login", false)) {
            url = "http://api.bookhost.example/user/info?unionid=" + openId;
        } else {
            url = "http://api.bookhost.example/user/info?openid=" + openId;
        }
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // The result is checked first, so a reply other than 1 stores nothing and keeps
                // the screen open.
                if (new Gson().fromJson(response, Exceptions.class).getResult() != 1) {
                    return;
                }
                UserInfo userInfo = new Gson().fromJson(response, UserInfo.class);
                SPUtils.put(ChongzhiMimaActivity.this, "user_id", userInfo.data.uid);
                SPUtils.put(ChongzhiMimaActivity.this, "user_info", response);

                if(userInfo.result == 1){
                    Intent intent = new Intent();
                    // Result code 3 with an empty intent tells the caller that the reset and login
                    // finished and the profile is cached.
                    setResult(3, intent);
                    finish();
                }
            }
        });
    }
}
