/*
 * Verifies a phone number with an SMS code and then logs in with it. onCreate reads the phone
 * extra and the device identifiers, then sendSmsCode makes a six-digit code, saves it under the
 * "phone" key and asks the SMS gateway to text it. When the user taps the verify view, onClick
 * compares the typed code with the saved one. On a match, registerUser calls the login endpoint;
 * on success, registerUserInfo fetches the profile, saves it and finishes with result code 3. Each
 * network step starts only from the success callback of the step before it.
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
import android.widget.ImageView;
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
 * 手机自动生成验证码登录
 */

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Target number from the "phone" extra. It is the mobile in the SMS request and the openid in
     * both the login and the profile requests.
     */
    private String phone;
    private TextView phone_login_tv_fanhui;
    private ImageView phone_login_iv_fanhui;
    private TextView phone_login_tv_phone;
    private EditText phone_login_et_yanzhengma;
    /**
     * macAddress, deviceId and subscriberId are read once in onCreate. They are sent as the mac,
     * imei and imsi query parameters of the login URL.
     */
    private String macAddress;
    private String deviceId;
    private String subscriberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        // Device identifiers are captured before any request is made, so registerUser can put them
        // in its URL later.
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        macAddress= info.getMacAddress();
        deviceId = tm.getDeviceId();
        subscriberId = tm.getSubscriberId();
        initView();
        Bundle extras = getIntent().getExtras();
        phone = extras.getString("phone");
        // Runs only after phone is set, because the SMS URL embeds the number. A new code is sent
        // each time onCreate runs.
        sendSmsCode();
        // initView has already filled phone_login_tv_phone, so this setText does not hit a null
        // field.
        phone_login_tv_phone.setText(phone);
    }

    /**
     * The verify view is kept local because it is needed only for its click listener. Both back
     * views and the verify view route their clicks to onClick.
     */
    private void initView() {
        phone_login_tv_phone = (TextView) findViewById(R.id.phone_login_tv_phone);
        phone_login_tv_fanhui = (TextView) findViewById(R.id.phone_login_tv_fanhui);
        phone_login_iv_fanhui = (ImageView) findViewById(R.id.phone_login_iv_fanhui);
        phone_login_et_yanzhengma = (EditText) findViewById(R.id.phone_login_et_yanzhengma);
        TextView phone_login_tv_yanzheng = (TextView) findViewById(R.id.phone_login_tv_yanzheng);

        phone_login_tv_yanzheng.setOnClickListener(this);
        phone_login_tv_fanhui.setOnClickListener(this);
        phone_login_iv_fanhui.setOnClickListener(this);
    }

    /**
     * Generates a fresh code, saves it for onClick to compare and fires the SMS request. Each call
     * replaces the saved code, so only the latest one can pass.
     */
    private void sendSmsCode() {
        // nextInt(800000) yields 0..799999, so the code is always six digits: 0 gives 200000 and
        // 799999 gives 999999. This matches the six-character check in onClick.
        int randomPin = 200000 + new SecureRandom().nextInt(800000);
        // Saved under the "phone" key, which onClick reads back with the same key.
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
                            // Only response code 4085 gets feedback, a toast about the per-number
                            // send limit. Other codes and the error path leave the screen
                            // unchanged.
                            if (phoneInfo.getCode() == 4085) {
                                Toast.makeText(PhoneLoginActivity.this, "同一手机号验证码短信发送超出5条", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_login_iv_fanhui:
                finish();
                break;
            // Both back views simply close the activity without setting a result.
            case R.id.phone_login_tv_fanhui:
                finish();
                break;

            // Checks run in order: empty, then fewer than six characters, then a numeric match
            // against the saved code. A wrong code of valid length gets no message; for example,
            // saved 482913 and typed 482914 falls through to break.
            case R.id.phone_login_tv_yanzheng:
                String yanzhengma = phone_login_et_yanzhengma.getText().toString().trim();
                if (TextUtils.isEmpty(yanzhengma)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (yanzhengma.length() < 6) {
                        Toast.makeText(this, "请输入6位正确验证码", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        int sentCode = (int) SPUtils.get(this, "phone", 0);
                        if (Integer.parseInt(yanzhengma) == sentCode) {
                            registerUser(phone);
                        }
                    }
                }


                break;
        }
    }

    private void registerUser(final String phone) {

        // The phone number serves as the openid, and the device fields are appended as read in
        // onCreate. Any of them that is null becomes the text "null" through string concatenation.
        String url  = NetConstant.READING_LOGIN + "openid="+phone+"&imei="+deviceId+"&mac="+macAddress+"&imsi="+subscriberId;

        L.e("手机号一键登录地址"+url);

        OkHttpUtils
                .get()//
                .url(url)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(PhoneLoginActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e("手机号一键登录"+response);
                        // The response is first read in the generic Exceptions shape. Any result
                        // other than 1 shows an error toast and stops before LoginBean is parsed.
                        if (new Gson().fromJson(response, Exceptions.class).getResult() != 1) {
                            Toast.makeText(PhoneLoginActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        LoginBean loginBean = new Gson().fromJson(response, LoginBean.class);
                        //保存登录信息
                        SPUtils.put(PhoneLoginActivity.this, "is_login", true);
                        // is_login is set before the profile is fetched, so it stays true even if
                        // registerUserInfo later returns early on a non-1 result.
                        registerUserInfo(phone);

                        // open_id comes from the weixinid field of the login response, not from
                        // the phone. PinglunActivity sends this value when posting a review.
                        String openId = loginBean.data.personal_info.weixinid;
                        SPUtils.put(PhoneLoginActivity.this, "open_id", openId);

                    }
                });

    }

    /**
     * Chooses the query parameter from the wx_login flag: unionid when it is true, openid
     * otherwise. The phone number is the value either way.
     */
    private void registerUserInfo(final String openId) {
        String url;
        if ((boolean) SPUtils.get(this, "wx_login", false)) {
            url = "http://api.novel-reader.example/user/info?unionid=" + openId;
        } else {
            url = "http://api.novel-reader.example/user/info?openid=" + openId;
        }
        L.e("手机号一键登录用户信息地址"+url);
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
                        L.e("手机号一键登录用户信息"+response);
                        // Non-1 results end silently, and the activity stays open.
                        if (new Gson().fromJson(response, Exceptions.class).getResult() != 1) {
                            return;
                        }

                        UserInfo userInfo = new Gson().fromJson(response, UserInfo.class);
                        // The raw JSON is kept under user_info, and the uid is stored separately
                        // under user_id.
                        SPUtils.put(PhoneLoginActivity.this, "user_info", response);
                        SPUtils.put(PhoneLoginActivity.this, "user_id", userInfo.data.uid);
                        if (userInfo.result == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("result", response);
                            // Result code 3, with the raw profile JSON in the "result" extra,
                            // tells the caller the login finished.
                            setResult(3, intent);
                            finish();
                        }
                    }
                });

    }
}
