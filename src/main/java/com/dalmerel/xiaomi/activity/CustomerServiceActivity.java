/*
 * Shows the customer service layout; its only behavior is that tapping the back row closes the
 * screen.
 */
package com.dalmerel.xiaomi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalmerel.xiaomi.R;

/**
 * 客服
 */
public class CustomerServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        LinearLayout kefu_ll_fanhui = (LinearLayout) findViewById(R.id.kefu_ll_fanhui);
        kefu_ll_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() closes this screen without setting a result.
                finish();
            }
        });
    }
}
