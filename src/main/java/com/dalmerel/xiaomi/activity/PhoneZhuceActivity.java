/*
 * First step of phone registration. It checks the typed number and opens the verification screen
 * with it. When that screen returns data, it passes the result back to the screen that opened this
 * one and closes, so both screens unwind in turn.
 */
package com.dalmerel.xiaomi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmerel.xiaomi.R;

/**
 * 手机注册：输入手机号，下一步到验证码页面
 */
public class PhoneZhuceActivity extends BaseActivity implements View.OnClickListener {

    private EditText phone_zhuce_et_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_zhuce);
        phone_zhuce_et_phone = (EditText) findViewById(R.id.phone_zhuce_et_phone);
        LinearLayout phone_zhuce_ll_fanhui = (LinearLayout) findViewById(R.id.phone_zhuce_ll_fanhui);
        TextView phone_zhuce_tv_xiayibu = (TextView) findViewById(R.id.phone_zhuce_tv_xiayibu);
        phone_zhuce_ll_fanhui.setOnClickListener(this);
        phone_zhuce_tv_xiayibu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_zhuce_ll_fanhui:
                finish();
                break;
            case R.id.phone_zhuce_tv_xiayibu:
                String phone = phone_zhuce_et_phone.getText().toString().trim();
                // Only the trimmed length is checked: exactly 11 characters passes, while 12, for
                // example, shows the toast.
                if (phone.length() != 11) {
                    Toast.makeText(this, "请输入11位有效手机号", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, PhoneZhuceYanzheng.class);
                    intent.putExtra("phone", phone);
                    // Request code 1 is the only one used here, so onActivityResult does not check
                    // it.
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册并登录成功，结果交回上一页
        if (data != null) {
            setResult(resultCode, data);
            finish();
        }
    }
}
