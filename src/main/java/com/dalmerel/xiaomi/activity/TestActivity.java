/*
 * Two radio groups act as a single choice. Picking a button in either group clears the other and
 * saves a number under the test preference key. Tapping the text view shows that saved number, or
 * 10 when nothing was saved.
 */
package com.dalmerel.xiaomi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.SPUtils;

public class TestActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
    private RadioGroup rgss;
    private RadioGroup rgs;
    private int addressIndex;

    private TextView tv_test_chongzhi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        rgss = (RadioGroup) findViewById(R.id.main_rgss);
        rgs = (RadioGroup) findViewById(R.id.main_rgs);
        tv_test_chongzhi = (TextView) findViewById(R.id.tv_test_chongzhi);
        tv_test_chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TestActivity.this, ""+ (int)SPUtils.get(TestActivity.this,"test",10), Toast.LENGTH_SHORT).show();
            }
        });
        rgss.setOnCheckedChangeListener(this);
        rgs.setOnCheckedChangeListener(this);

    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // clearCheck on the other group calls this listener again with -1, and this guard makes
        // that call do nothing.
        if(checkedId > -1) {
            if (group == rgs) {
                rgss.clearCheck();
                rgs.check(checkedId);
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // indexOfChild counts every child of the group, so non-button children shift the
                // index.
                addressIndex = group.indexOfChild(rb);
                // Values from this group are offset by 5, so its third child stores 7, while the
                // first child of the other group stores 1.
                SPUtils.put(this, "test", addressIndex + 5);
            } else if (group == rgss) {
                rgs.clearCheck();
                rgss.check(checkedId);
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                addressIndex = group.indexOfChild(rb);
                SPUtils.put(this, "test", addressIndex + 1);
            }
        }
    }

}
