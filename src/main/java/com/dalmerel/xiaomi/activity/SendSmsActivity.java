/*
 * Shows a ten-second countdown in a text view when the screen opens: the runnable is posted at
 * once, then reposts itself every second until the count reaches zero and the view is hidden.
 */
package com.dalmerel.xiaomi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dalmerel.xiaomi.R;

//发送验证码
public class SendSmsActivity extends BaseActivity{
    private int recLen = 10;
    private TextView txtView;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The count drops before it is shown, so the first tick reads 9S and the view hides
            // about nine seconds later, right after 0S is set.
            recLen--;
            txtView.setText(recLen+"S");
            if (recLen==0){
                txtView.setVisibility(View.GONE);
            }else {
                handler.postDelayed(this, 1000);
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms);
        txtView = (TextView) findViewById(R.id.txttime);
        handler.post(runnable);


    }
}
