/*
 * Checks a phone number by SMS code before opening the password reset screen. The get-code button
 * needs an 11-character number; it then starts a countdown on handler and calls sendSmsCode, which
 * saves a random six-digit code in preferences and sends it by SMS. The confirm button compares
 * the typed code with that saved value and, on a match, opens ChongzhiMimaActivity. When that
 * screen returns with data, this one finishes with result code 2.
 */
package com.dalmerel.xiaomi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.bean.PhoneInfo;
import com.dalmerel.xiaomi.constant.StartActivityConstant;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.security.SecureRandom;
import java.util.Random;

import okhttp3.Call;

public class ModifyMimaActivity extends BaseActivity implements View.OnClickListener{

    private EditText modify_mima_phone;
    private EditText modify_mima_yanzhengma;
    private TextView modify_mima_jishi;
    private String phone;
    /**
     * Seconds left before another code can be requested; it is reset to 120 whenever it reaches 0.
     */
    private long recLen=120;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mima);
        initView();
    }
    private void initView(){
        modify_mima_jishi = (TextView) findViewById(R.id.modify_mima_jishi);
        modify_mima_phone = (EditText) findViewById(R.id.modify_mima_phone);
        modify_mima_yanzhengma = (EditText) findViewById(R.id.modify_mima_yanzhengma);
        TextView modify_mima_queding = (TextView) findViewById(R.id.modify_mima_queding);
        LinearLayout modify_mima_ll_fanhui = (LinearLayout) findViewById(R.id.modify_mima_ll_fanhui);

        modify_mima_ll_fanhui.setOnClickListener(this);
        modify_mima_jishi.setOnClickListener(this);
        modify_mima_queding.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.modify_mima_ll_fanhui:
                finish();
                break;
            case R.id.modify_mima_jishi:
                phone = modify_mima_phone.getText().toString().trim();
                // Only the length is checked: empty input or any length other than 11 is rejected.
                if(TextUtils.isEmpty(phone)||phone.length()!=11){
                    Toast.makeText(ModifyMimaActivity.this,"请输入11位有效手机号",Toast.LENGTH_SHORT).show();
                }else {
                    // The button stays disabled until runnable re-enables it at the end of the
                    // countdown, so no second code can be requested while it runs.
                    handler.post(runnable);
                    sendSmsCode(phone);
                    modify_mima_jishi.setEnabled(false);
                }
                break;
            case R.id.modify_mima_queding:
                String yanzhengma = modify_mima_yanzhengma.getText().toString().trim();
                // A six-character code that does not match does nothing and shows no message.
                if(TextUtils.isEmpty(yanzhengma)||yanzhengma.length()!=6){
                    Toast.makeText(ModifyMimaActivity.this,"请输入6位有效验证码",Toast.LENGTH_SHORT).show();
                }else {
                    // Compare with the code stored when the SMS was requested
                    int sentCode = (int) SPUtils.get(ModifyMimaActivity.this, "phone", 0);
                    if(Integer.parseInt(yanzhengma)==sentCode){
                        Intent intent = new Intent(ModifyMimaActivity.this,ChongzhiMimaActivity.class);
                        intent.putExtra("phone",phone);
                        startActivityForResult(intent, StartActivityConstant.CHONGZHI_MIMA);
                    }
                }
                break;
        }
    }
    Handler handler =new Handler();
    /**
     * Each run takes one second off recLen and posts itself again after 1000 ms. Starting from
     * 120, the first run shows 119. The run that reaches 0 resets recLen to 120, shows the retry
     * text and re-enables the button instead of posting again.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recLen--;
            if (recLen == 0) {
                recLen = 120;
                modify_mima_jishi.setText("重新获取");
                modify_mima_jishi.setEnabled(true);
            } else {
                modify_mima_jishi.setText(recLen + "秒后 重新获取");
                handler.postDelayed(this,1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown run so none fires after the activity is destroyed.
        handler.removeCallbacks(runnable);
    }

    private void sendSmsCode(String phone) {
            Random random = new SecureRandom();
            // nextInt(800000) gives 0 to 799999, so the code runs from 200000 to 999999 and always
            // has six digits, which matches the length check in onClick. It is saved before the
            // request is sent, so it is the value checked even if sending fails.
            int randomPin = random.nextInt(800000)+200000;
            SPUtils.put(ModifyMimaActivity.this,"phone",randomPin);
            String url="http://106.ihuyi.com/webservice/sms.php?method=Submit&account=YOUR_SMS_ACCOUNT" +
                    "&password=YOUR_SMS_PASSWORD&mobile="+phone+"" +
                    "&content=您的验证码是："+randomPin+"。请不要把验证码泄露给其他人。&format=json";
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {


                        }

                        @Override
                        public void onResponse(String response, int id) {
                            PhoneInfo phoneInfo = new Gson().fromJson(response,PhoneInfo.class);
                            // Response code 4085 is shown as more than five SMS sent to the same
                            // number. Other codes and network errors are not reported.
                            if(phoneInfo.getCode()==4085){
                                Toast.makeText(ModifyMimaActivity.this,"同一手机号验证码短信发送超出5条",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a return from ChongzhiMimaActivity that carries data closes this screen, with
        // result code 2, whatever resultCode was.
        if(data!=null){
            if(requestCode==StartActivityConstant.CHONGZHI_MIMA){
                Intent intent = new Intent();
                setResult(2,intent);
                finish();
            }
        }
    }
}
