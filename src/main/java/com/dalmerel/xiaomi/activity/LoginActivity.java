/*
 * Signs a user in with phone and password through a chain of three asynchronous requests. login
 * returns an openid; registerUser exchanges it for the account record and saves is_login and
 * open_id; registerUserInfo fetches the profile, stores it as user_info and user_id, and hands the
 * raw JSON back to the calling screen. The other buttons open code login, registration or password
 * reset for a result, and onActivityResult passes whatever they return back up. The device
 * identifiers read in onCreate are sent with the requests, so they are set before any click can
 * happen.
 */
package com.dalmerel.xiaomi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.DeviceUtil;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.bean.LoginBean;
import com.dalmerel.xiaomi.bean.NamePwdLoginBean;
import com.dalmerel.xiaomi.bean.UserInfo;
import com.dalmerel.xiaomi.constant.NetConstant;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 手机号密码登录，成功后以"result"返回用户信息
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText login_et_phone;
    private EditText login_et_mima;
    /**
     * These three are read once in onCreate and reused by login and registerUser; subscriberId may
     * be null, which login replaces with the text "id".
     */
    private String macAddress;
    private String deviceId;
    private String subscriberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // getDeviceId and getSubscriberId need the READ_PHONE_STATE permission.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        macAddress = info.getMacAddress();
        deviceId = tm.getDeviceId();
        subscriberId = tm.getSubscriberId();
        initView();
    }

    private void initView() {
        LinearLayout login_ll_fanhui = (LinearLayout) findViewById(R.id.login_ll_fanhui);
        login_et_phone = (EditText) findViewById(R.id.login_et_phone);
        login_et_mima = (EditText) findViewById(R.id.login_et_mima);
        TextView login_tv_denglu = (TextView) findViewById(R.id.login_tv_denglu);
        TextView login_tv_yanzhengma = (TextView) findViewById(R.id.login_tv_yanzhengma);
        TextView login_tv_zhuce = (TextView) findViewById(R.id.login_tv_zhuce);
        TextView login_tv_wangji = (TextView) findViewById(R.id.login_tv_wangji);

        login_ll_fanhui.setOnClickListener(this);
        login_tv_denglu.setOnClickListener(this);
        login_tv_yanzhengma.setOnClickListener(this);
        login_tv_zhuce.setOnClickListener(this);
        login_tv_wangji.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // phone is read on every click, even for back, because both the password branch and the
        // code-login branch use it.
        String phone = login_et_phone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.login_ll_fanhui:
                finish();
                break;
            case R.id.login_tv_denglu:
                String mima = login_et_mima.getText().toString().trim();
                // The checks run after trim, so a field holding only spaces counts as empty.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mima)) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    login(phone, mima);
                }
                break;
            // The only check for code login is that the trimmed phone has exactly 11 characters;
            // with 10, for example, the toast shows and nothing opens.
            case R.id.login_tv_yanzhengma:
                //手机验证码登录
                if (phone.length() != 11) {
                    Toast.makeText(this, "请输入11位有效手机号", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, PhoneLoginActivity.class);
                    intent.putExtra("phone", phone);
                    // Request codes 1, 2 and 3 tell the three child screens apart, but
                    // onActivityResult treats all of them the same way.
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.login_tv_zhuce:
                startActivityForResult(new Intent(this, PhoneZhuceActivity.class), 2);
                break;
            case R.id.login_tv_wangji:
                startActivityForResult(new Intent(this, ModifyMimaActivity.class), 3);
                break;
        }
    }

    private void login(String username, String pwd) {
        // ua is brand/model/android/release; for example, brand A and model B on release 9 give
        // A/B/android/9.
        String msg = DeviceUtil.getPhoneBrand() + "/" + DeviceUtil.getPhoneModel() + "/android/" + DeviceUtil.getBuildVersion();
        // tm is the current time in whole seconds: integer division drops the milliseconds, so
        // 12345678999 ms becomes 12345678.
        OkHttpUtils.post()
                .url("http://api.bookapp.example/user/login")
                .addParams("username", username)
                .addParams("passwd", pwd)
                .addParams("ua", msg)
                .addParams("channel", "21020")
                .addParams("idfa", "id")
                .addParams("srv_ver", "1.0")
                .addParams("app_ver", "1.2")
                .addParams("imei", deviceId)
                .addParams("imsi", subscriberId == null ? "id" : subscriberId)
                .addParams("mac", macAddress)
                .addParams("tm", System.currentTimeMillis() / 1000 + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(LoginActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // result 1 means success, and data then holds the openid passed to
                        // registerUser; any other value shows the wrong phone or password toast.
                        NamePwdLoginBean namePwdLoginBean = new Gson().fromJson(response, NamePwdLoginBean.class);
                        if (namePwdLoginBean.getResult() == 1) {
                            registerUser(namePwdLoginBean.getData());
                        } else {
                            Toast.makeText(LoginActivity.this, "手机号或密码错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void registerUser(String openId) {
        // The query is built by plain concatenation onto READING_LOGIN, which already ends with ?,
        // and uses the device fields saved in onCreate.
        String url = NetConstant.READING_LOGIN + "openid=" + openId + "&imei=" + deviceId + "&mac=" + macAddress + "&imsi=" + subscriberId;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(LoginActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                LoginBean loginBean = new Gson().fromJson(response, LoginBean.class);
                // The openid saved and used next comes from personal_info.weixinid in this reply,
                // not from login's data, so the reply must contain both data and personal_info.
                String openid = loginBean.data.personal_info.weixinid;
                // is_login and open_id are saved before the profile request, so they stay set even
                // if that request fails.
                SPUtils.put(LoginActivity.this, "is_login", true);
                SPUtils.put(LoginActivity.this, "open_id", openid);
                registerUserInfo(openid);
            }
        });
    }

    private void registerUserInfo(String openId) {
        String url = "http://api.bookapp.example/user/info?openid=" + openId;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(LoginActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                UserInfo userInfo = new Gson().fromJson(response, UserInfo.class);
                // The raw JSON is kept as user_info; onActivityResult later reads it back as the
                // fallback result.
                SPUtils.put(LoginActivity.this, "user_info", response);
                SPUtils.put(LoginActivity.this, "user_id", userInfo.data.uid);
                Intent intent = new Intent();
                intent.putExtra("result", response);
                // RESULT_OK with the JSON under "result", followed by finish, ends the chain and
                // returns to the screen that opened login.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 验证码登录、注册、找回密码成功后把结果交回打开登录页的页面，没有"result"的交回已保存的用户信息
        if (data != null) {
            if (data.getStringExtra("result") == null) {
                // If no profile was ever saved, the fallback is the empty-string default.
                data.putExtra("result", (String) SPUtils.get(this, "user_info", ""));
            }
            // The child's resultCode is passed through unchanged, so this screen closes with
            // whatever code the child set.
            setResult(resultCode, data);
            finish();
        }
    }
}
