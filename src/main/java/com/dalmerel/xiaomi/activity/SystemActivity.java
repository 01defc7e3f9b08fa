/*
 * Settings screen whose night-mode checkbox mirrors the ye_jian preference; a change saves the new
 * value and recreates the activity so that it takes effect at once.
 */
package com.dalmerel.xiaomi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.SPUtils;

/**
 * 系统设置：夜间模式（ye_jian），BaseActivity据此设置每个页面的亮度
 */
public class SystemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        LinearLayout system_ll_fanhui = (LinearLayout) findViewById(R.id.system_ll_fanhui);
        system_ll_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CheckBox system_cb_yejian = (CheckBox) findViewById(R.id.system_cb_yejian);
        // The default false is a Boolean, so SPUtils reads with getBoolean and the result unboxes
        // to boolean; the key has to be stored as a boolean.
        system_cb_yejian.setChecked((boolean) SPUtils.get(this, "ye_jian", false));
        // The listener is attached after setChecked, so restoring the saved state does not save
        // the value again and recreate the screen.
        system_cb_yejian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(SystemActivity.this, "ye_jian", isChecked);
                // recreate() runs onCreate again, which reads the value just saved.
                recreate();
            }
        });
    }
}
