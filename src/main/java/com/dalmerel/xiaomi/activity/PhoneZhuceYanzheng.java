/*
 * Registers a phone number: it texts a six-digit code, checks that code and a password, creates
 * the account, then logs in and loads the profile. onCreate reads the phone extra and the device
 * identifiers, sends the first code and starts a countdown that keeps the resend view disabled. On
 * confirm, onClick compares the typed code with the one saved under the "phone" key. A match leads
 * to registerUser, whose success calls registerUsers to log in, whose success in turn calls
 * registerUserInfo. The chain ends with result code 3 and finish, and onDestroy removes any
 * pending countdown step.
 */
package com.dalmerel.xiaomi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.L;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.bean.Exceptions;
import com.dalmerel.xiaomi.bean.LoginBean;
import com.dalmerel.xiaomi.bean.PhoneInfo;
import com.dalmerel.xiaomi.bean.UserInfo;
import com.dalmerel.xiaomi.constant.NetConstant;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.security.SecureRandom;

import okhttp3.Call;

/**
 * 手机注册验证码页面
 */

public class PhoneZhuceYanzheng extends BaseActivity implements View.OnClickListener {

    /**
     * Resend view. It is disabled while the countdown runs and re-enabled by the runnable when
     * recLen reaches zero.
     */
    private TextView phone_zhuce_yanzheng_tv_huoquyanzhengma;
    private String phone;
    private EditText phone_zhuce_yanzheng_yanzhengma;
    private EditText phone_zhuce_yanzheng_mima;
    /**
     * Identifiers read in onCreate and sent as imei, mac and imsi in the login URL built by
     * registerUsers.
     */
    private String deviceId;
    private String macAddress;
    private String subscriberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_zhuce_yanzheng);

        Bundle extras = getIntent().getExtras();
        // phone is read first because sendSmsCode and initView both use it.
        phone = extras.getString("phone");

        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
         macAddress= info.getMacAddress();
         deviceId = tm.getDeviceId();
         subscriberId = tm.getSubscriberId();
        L.e(phone);
        // The first code is sent before the views exist, which works because sendSmsCode touches
        // no views, only a toast in its callback.
        sendSmsCode();

        // initView must come before the runnable is posted, since run writes to the resend view.
        // The view is disabled first so it cannot be tapped during the first countdown.
        initView();
        phone_zhuce_yanzheng_tv_huoquyanzhengma.setEnabled(false);
        handler.post(runnable);

    }



    private void initView() {
        TextView phone_zhuce_yanzheng_shoujihao = (TextView) findViewById(R.id.phone_zhuce_yanzheng_shoujihao);
        phone_zhuce_yanzheng_tv_huoquyanzhengma = (TextView) findViewById(R.id.phone_zhuce_yanzheng_tv_huoquyanzhengma);
        phone_zhuce_yanzheng_shoujihao.setText(phone);
        phone_zhuce_yanzheng_yanzhengma = (EditText) findViewById(R.id.phone_zhuce_yanzheng_yanzhengma);
        LinearLayout phone_zhuce_yanzheng_ll_fanhui = (LinearLayout) findViewById(R.id.phone_zhuce_yanzheng_ll_fanhui);
        phone_zhuce_yanzheng_mima = (EditText) findViewById(R.id.phone_zhuce_yanzheng_mima);
        TextView phone_zhuce_yanzheng_queding = (TextView) findViewById(R.id.phone_zhuce_yanzheng_queding);

        phone_zhuce_yanzheng_queding.setOnClickListener(this);
        phone_zhuce_yanzheng_ll_fanhui.setOnClickListener(this);
        phone_zhuce_yanzheng_tv_huoquyanzhengma.setOnClickListener(this);

    }

    /**
     * Created during construction on the main thread, so run and its postDelayed repeats execute
     * there and may update views.
     */
    Handler handler = new Handler();
    /**
     * Seconds left. run decrements before checking, so the first immediate run shows 119, and the
     * value is reset to 120 once it hits 0.
     */
    private long recLen = 120;
    /**
     * Trace: post runs at once and shows 119, then the runnable reposts itself every 1000 ms. The
     * 120th run sees 0, shows the resend text, enables the view and stops reposting, about 119
     * seconds after the start.
     */
    Runnable runnable = new Runnable() {   // 验证码倒计时，每秒更新一次
        @Override
        public void run() {
            recLen--;
            if (recLen == 0) {
                recLen = 120;
                phone_zhuce_yanzheng_tv_huoquyanzhengma.setText("重新获取");
                phone_zhuce_yanzheng_tv_huoquyanzhengma.setEnabled(true);
            } else {
                phone_zhuce_yanzheng_tv_huoquyanzhengma.setText(recLen + "秒后 重新获取");
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback keeps a queued run from touching views after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_zhuce_yanzheng_ll_fanhui:
                finish();
                break;
            // Disabling the view before posting means a second tap cannot post the runnable again
            // while one is counting. Each tap sends a new code that replaces the saved one.
            case R.id.phone_zhuce_yanzheng_tv_huoquyanzhengma:
                phone_zhuce_yanzheng_tv_huoquyanzhengma.setEnabled(false);
                handler.post(runnable);
                sendSmsCode();
                break;
            case R.id.phone_zhuce_yanzheng_queding:
                String yanzhengma = phone_zhuce_yanzheng_yanzhengma.getText().toString().trim();
                String mima = phone_zhuce_yanzheng_mima.getText().toString().trim();
                // The code must be exactly six characters and the password at least six. For
                // example, code 123456 with password abc12 fails the password check and shows the
                // password toast. A wrong code that passes both checks gives no message.
                if (!TextUtils.isEmpty(yanzhengma) && yanzhengma.length() == 6) {
                    if (!TextUtils.isEmpty(mima) && mima.length() >= 6) {
                        int sentCode = (int) SPUtils.get(this, "phone", 0);
                        if (Integer.parseInt(yanzhengma) == sentCode) {
                            registerUser(phone, mima);
                        }
                    } else {
                        Toast.makeText(this, "请输入6位有效账户密码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请输入6位有效验证码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //手机号注册
    private void registerUser(final String phone, String mima) {
        // Posts mobile and pwd as form fields. Result 1 goes on to log in with the same number,
        // result 0 means the number is already registered, and any other value is ignored.
        String url = "http://api.novel-reader.example/user/register";
        OkHttpUtils
                .post()//
                .url(url)//
                .addParams("mobile", phone)//
                .addParams("pwd", mima)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        // Parsed into the inner Zhuce model, whose data field is a plain string.
                        Zhuce zhuce = new Gson().fromJson(response, Zhuce.class);
                        if (zhuce.getResult() == 1) {
                            registerUsers(phone);
                        }else if (zhuce.result == 0) {
                            Toast.makeText(PhoneZhuceYanzheng.this, "您的手机号已注册", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    private void registerUsers(final String phone) {

        // Same login URL form as in PhoneLoginActivity, with the phone number as the openid and
        // the identifiers read in onCreate.
        String url = NetConstant.READING_LOGIN + "openid="+phone+"&imei="+deviceId+"&mac="+macAddress+"&imsi="+subscriberId;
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
                        L.e(response);
                        // is_login is saved and the profile request started before open_id is
                        // stored from the weixinid field.
                        LoginBean loginBean = new Gson().fromJson(response, LoginBean.class);
                        //保存登录信息
                        SPUtils.put(PhoneZhuceYanzheng.this, "is_login", true);
                        registerUserInfo(phone);

                        String openId = loginBean.data.personal_info.weixinid;
                        SPUtils.put(PhoneZhuceYanzheng.this, "open_id", openId);

                    }
                });

    }

    /**
     * Uses unionid when wx_login is true and openid otherwise, with the phone number as the value.
     */
    private void registerUserInfo(final String openId) {
        String url;
        if ((boolean) SPUtils.get(this, "wx_login", false)) {
            url = "http://api.novel-reader.example/user/info?unionid=" + openId;
        } else {
            url = "http://api.novel-reader.example/user/info?openid=" + openId;
        }
        L.e(url);
        OkHttpUtils
                .get()//
                .url(url)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.e(e.toString()+"   "+id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        // Only result 1 continues; other values return and leave the activity
                        // open.
                        if (new Gson().fromJson(response, Exceptions.class).getResult() != 1) {
                            return;
                        }
                        UserInfo userInfo = new Gson().fromJson(response, UserInfo.class);
                        // Keeps the raw profile JSON under user_info and the uid under user_id.
                        SPUtils.put(PhoneZhuceYanzheng.this, "user_info", response);
                        SPUtils.put(PhoneZhuceYanzheng.this, "user_id", userInfo.data.uid);
                        if (userInfo.result == 1) {
                            Intent intent = new Intent();
                            // Finishes with result code 3 and an intent without extras, whereas
                            // PhoneLoginActivity also passes the profile JSON.
                            setResult(3, intent);
                            finish();
                        }
                    }
                });
    }

    /**
     * 调取接口，实现短信验证码获取
     */

    private void sendSmsCode() {
        // 200000 plus 0..799999 keeps the code within 200000..999999. It therefore always has the
        // exactly six digits the confirm check requires.
        int randomPin = 200000 + new SecureRandom().nextInt(800000);
        // Each send overwrites the saved code, so after a resend only the newest code matches.
        SPUtils.put(this, "phone", randomPin);
        String url = "http://106.ihuyi.com/webservice/sms.php?method=Submit&account=YOUR_SMS_ACCOUNT&password" +
                "=YOUR_SMS_PASSWORD&mobile=" + phone + "&content=您的验证码是：" + randomPin + "。请不要把验证码泄露给其他人。&format=json";
            OkHttpUtils.get()//
                    .url(url)//
                    .build()//
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            L.e(response);
                            PhoneInfo phoneInfo = new Gson().fromJson(response, PhoneInfo.class);
                            // Only code 4085 produces feedback, a toast about the per-number send
                            // limit; the error path is empty.
                            if (phoneInfo.getCode() == 4085) {
                                Toast.makeText(PhoneZhuceYanzheng.this, "同一手机号验证码短信发送超出5条", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
    }

    /**
     * Gson model for the register response: an int result that registerUser branches on, a message
     * and a data string.
     */
    class Zhuce{

        private int result;
        private String msg;
        private String data;

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "Zhuce{" +
                    "result=" + result +
                    ", msg='" + msg + '\'' +
                    ", data='" + data + '\'' +
                    '}';
        }
    }
}
