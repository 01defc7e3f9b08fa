/*
 * Shows the user's balance from the cached "user_info" JSON and lets them pick one of six tiers,
 * then pay for it through IAppPay. A tap on an icon saves the tier number to the "settings"
 * preference; the pay button reads it back and calls getSetting, which asks the API for a transid
 * and starts IAppPay with it. A payment status of 0 leads to registerUserInfo, which refetches and
 * caches user info and redraws the balance. If the "chongzhi" extra equals "id", it also returns
 * result code 13 and finishes. onDestroy clears "settings", so the chosen tier lives only as long
 * as this screen.
 */
package com.dalmerel.xiaomi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.L;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.Utils.StartUtils;
import com.dalmerel.xiaomi.bean.Exceptions;
import com.dalmerel.xiaomi.bean.SettingInfo;
import com.dalmerel.xiaomi.bean.UserInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import okhttp3.Call;

public class ChongzhiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Six tier icons; after any tier tap, exactly one of them shows its _click drawable and the
     * other five their normal one.
     */
    private ImageView chongzhi_iv_0, chongzhi_iv_1, chongzhi_iv_2, chongzhi_iv_3, chongzhi_iv_4, chongzhi_iv_5;
    private TextView chongzhi_yue;
    /**
     * Parsed once in onCreate from the cached JSON; initView reads data.egold from it, so
     * "user_info" must already hold a user-info reply when the screen opens.
     */
    private UserInfo userInfo;
    private ProgressDialog dialog;
    /**
     * Holds the transaction id from the last successful getpay reply; it is read only to build the
     * IAppPay parameter string.
     */
    private String transid;
    /**
     * Read from the "chongzhi" extra; after a successful payment it is compared with "id", so the
     * launching intent must supply it.
     */
    private String chongzhi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi);
        chongzhi = getIntent().getExtras().getString("chongzhi");
        userInfo = new Gson().fromJson((String) SPUtils.get(this, "user_info", ""), UserInfo.class);
        initView();
    }

    private void initView() {
        chongzhi_iv_0 = (ImageView) findViewById(R.id.chongzhi_iv_0);
        chongzhi_iv_1 = (ImageView) findViewById(R.id.chongzhi_iv_1);
        chongzhi_iv_2 = (ImageView) findViewById(R.id.chongzhi_iv_2);
        chongzhi_iv_3 = (ImageView) findViewById(R.id.chongzhi_iv_3);
        chongzhi_iv_4 = (ImageView) findViewById(R.id.chongzhi_iv_4);
        chongzhi_iv_5 = (ImageView) findViewById(R.id.chongzhi_iv_5);
        LinearLayout chongzhi_ll_fanhui = (LinearLayout) findViewById(R.id.chongzhi_ll_fanhui);
        LinearLayout chongzhi_ll_jilu = (LinearLayout) findViewById(R.id.chongzhi_ll_jilu);
        chongzhi_iv_0.setOnClickListener(this);
        chongzhi_iv_1.setOnClickListener(this);
        chongzhi_iv_2.setOnClickListener(this);
        chongzhi_iv_3.setOnClickListener(this);
        chongzhi_ll_fanhui.setOnClickListener(this);
        chongzhi_ll_jilu.setOnClickListener(this);
        chongzhi_iv_4.setOnClickListener(this);
        chongzhi_iv_5.setOnClickListener(this);
        chongzhi_yue = (TextView) findViewById(R.id.chongzhi_yue);
        TextView chongzhi_chongzhi = (TextView) findViewById(R.id.chongzhi_chongzhi);
        chongzhi_chongzhi.setOnClickListener(this);

        // The initial balance comes from the cached JSON; it is redrawn only after a successful
        // payment refetch.
        chongzhi_yue.setText(getMoneyType(userInfo.data.egold));
    }

    /**
     * 将钱数按每三位加上逗号
     */
    private String getMoneyType(String string) {
        // The "#,###" pattern groups the integer part in threes using the default locale's
        // separator, so "1234567" becomes "1,234,567" where that separator is a comma. Text that
        // is not an int, including "" or a value above 2147483647, makes parseInt throw
        // NumberFormatException.
        NumberFormat nf = new DecimalFormat("#,###");
        int d = Integer.parseInt(string);
        String str=nf.format(d);
        return str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chongzhi_ll_fanhui:
                finish();
                break;
            case R.id.chongzhi_ll_jilu:
                //充值记录
                StartUtils.startActivity(this, ChongzhiJiluActivity.class);
                break;
            case R.id.chongzhi_iv_0:
                // The tier goes to preferences instead of a field, and the pay button reads it
                // back from there; the values run "1" for icon 0 through "6" for icon 5.
                SPUtils.put(this, "settings", "1");
                // Each tier case sets its own icon to the _click drawable and resets all five
                // others, so a previous highlight never survives a new choice.
                chongzhi_iv_0.setImageResource(R.drawable.pay_icon1_click);

                chongzhi_iv_1.setImageResource(R.drawable.pay_icon2);
                chongzhi_iv_2.setImageResource(R.drawable.pay_icon3);
                chongzhi_iv_3.setImageResource(R.drawable.pay_icon4);
                chongzhi_iv_4.setImageResource(R.drawable.pay_icon5);
                chongzhi_iv_5.setImageResource(R.drawable.pay_icon6);
                break;
            case R.id.chongzhi_iv_1:
                SPUtils.put(this, "settings", "2");
                chongzhi_iv_1.setImageResource(R.drawable.pay_icon2_click);

                chongzhi_iv_0.setImageResource(R.drawable.pay_icon1);
                chongzhi_iv_2.setImageResource(R.drawable.pay_icon3);
                chongzhi_iv_3.setImageResource(R.drawable.pay_icon4);
                chongzhi_iv_4.setImageResource(R.drawable.pay_icon5);
                chongzhi_iv_5.setImageResource(R.drawable.pay_icon6);
                break;
            case R.id.chongzhi_iv_2:
                SPUtils.put(this, "settings", "3");
                chongzhi_iv_0.setImageResource(R.drawable.pay_icon1);
                chongzhi_iv_1.setImageResource(R.drawable.pay_icon2);

                chongzhi_iv_2.setImageResource(R.drawable.pay_icon3_click);
                chongzhi_iv_3.setImageResource(R.drawable.pay_icon4);
                chongzhi_iv_4.setImageResource(R.drawable.pay_icon5);
                chongzhi_iv_5.setImageResource(R.drawable.pay_icon6);
                break;
            case R.id.chongzhi_iv_3:
                SPUtils.put(this, "settings", "4");
                chongzhi_iv_0.setImageResource(R.drawable.pay_icon1);
                chongzhi_iv_1.setImageResource(R.drawable.pay_icon2);
                chongzhi_iv_2.setImageResource(R.drawable.pay_icon3);

                chongzhi_iv_3.setImageResource(R.drawable.pay_icon4_click);
                chongzhi_iv_4.setImageResource(R.drawable.pay_icon5);
                chongzhi_iv_5.setImageResource(R.drawable.pay_icon6);
                break;
            case R.id.chongzhi_iv_4:
                SPUtils.put(this, "settings", "5");
                chongzhi_iv_0.setImageResource(R.drawable.pay_icon1);
                chongzhi_iv_1.setImageResource(R.drawable.pay_icon2);
                chongzhi_iv_2.setImageResource(R.drawable.pay_icon3);
                chongzhi_iv_3.setImageResource(R.drawable.pay_icon4);

                chongzhi_iv_4.setImageResource(R.drawable.pay_icon5_click);
                chongzhi_iv_5.setImageResource(R.drawable.pay_icon6);
                break;
            case R.id.chongzhi_iv_5:
                SPUtils.put(this, "settings", "6");
                chongzhi_iv_0.setImageResource(R.drawable.pay_icon1);
                chongzhi_iv_1.setImageResource(R.drawable.pay_icon2);
                chongzhi_iv_2.setImageResource(R.drawable.pay_icon3);
                chongzhi_iv_3.setImageResource(R.drawable.pay_icon4);
                chongzhi_iv_4.setImageResource(R.drawable.pay_icon5);
                chongzhi_iv_5.setImageResource(R.drawable.pay_icon6_click);
                break;
            case R.id.chongzhi_chongzhi:
                //充值
                //获取充值档次
                String setting = (String) SPUtils.get(this, "settings", "");
                if (setting != "") {
                    // The tier is paired with the stored "open_id"; getSetting decides whether
                    // that value is sent as unionid or openid.
                    getSetting((String) SPUtils.get(this, "open_id", ""), setting);
                }
                break;
        }

    }

    /**
     * 获取transid
     */
    private void getSetting(String openId, String settingid) {
        String id = null;
        // The same stored value is sent under a parameter name chosen by the "wx_login" flag; for
        // example, wx_login true and tier 3 give ...getpay?settingid=3&unionid=<open_id>.
        if ((Boolean) SPUtils.get(this, "wx_login", false)) {
            id = "unionid";
        } else {
            id = "openid";
        }
        String url = "http://api.bookhost.example/recharge/getpay?settingid=" + settingid + "&" + id + "=" + openId;
        L.e(url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(ChongzhiActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);
                // The reply is first read only for its result, and anything but 1 ends with a
                // toast before the SettingInfo parse, which is needed only for data.transid.
                if (new Gson().fromJson(response, Exceptions.class).getResult() != 1) {
                    Toast.makeText(ChongzhiActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                SettingInfo settingInfo = new Gson().fromJson(response, SettingInfo.class);

                transid = settingInfo.data.transid;
                // IAppPay receives the order as a query-style string made of the transid from this
                // reply and the app id.
                String params = "transid=" + transid + "&appid=YOUR_APP_ID";
                IAppPay.startPay(ChongzhiActivity.this, params, new IPayResultCallback() {
                    @Override
                    public void onPayResult(int statuscode, String signvalue, String name) {
                        // Only status 0 triggers the refresh; any other status returns without a
                        // message and leaves the balance unchanged.
                        if (statuscode == 0) {
                            registerUserInfo((String) SPUtils.get(ChongzhiActivity.this, "open_id", ""));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 用户重新获取信息
     */
    private void registerUserInfo(String openId) {
        // Refetches the user record after payment, caches the raw reply under "user_info" for
        // other screens, and redraws the balance from its data.egold. The parameter name again
        // follows "wx_login". Network errors are ignored, so the old balance stays.
        String url = null;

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
                UserInfo userInfo = new Gson().fromJson(response, UserInfo.class);
                SPUtils.put(ChongzhiActivity.this, "user_info", response);
                chongzhi_yue.setText(getMoneyType(userInfo.getData().egold));

                // Only a caller that passed "chongzhi" = "id" gets a result; any other value keeps
                // the user on this screen after paying.
                if (chongzhi.equals("id")) {
                    Intent intent = new Intent();
                    intent.putExtra("ch", "ch");
                    // Result code 13 with the extra "ch" = "ch" tells the calling screen that a
                    // payment went through.
                    setResult(13, intent);
                    finish();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the key means the next time this screen opens, no tier is selected until an
        // icon is tapped again, matching the icons, which start unhighlighted.
        SPUtils.remove(this, "settings");
    }
}
