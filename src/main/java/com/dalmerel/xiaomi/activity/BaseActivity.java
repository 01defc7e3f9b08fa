/*
 * Base for the app's screens: it applies a brightness level based on the stored ye_jian flag,
 * registers each instance with AppManager, and reports resume and pause to MobclickAgent. onCreate
 * dims the window only when ye_jian is set. onStart sets brightness in both cases, so a changed
 * flag takes effect whenever the screen becomes visible again. PushAgent.onAppStart is called on
 * every creation.
 */
package com.dalmerel.xiaomi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dalmerel.xiaomi.AppManager;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends Activity {
    /**
     * Both fields are fetched again before each brightness change rather than reused.
     */
    private Window window;
    private WindowManager.LayoutParams lp;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        //夜间模式
        boolean ye_jian = (boolean) SPUtils.get(BaseActivity.this, "ye_jian", false);
        if (ye_jian) {
            //获取当前Activity的窗体
            window = getWindow();
            //获取当前窗体的布局参数
            lp = window.getAttributes();
            // screenBrightness runs from 0 to 1 and overrides the system brightness for this
            // window only.
            lp.screenBrightness = 0.05f;//夜间值
            //通过布局参数设置亮度
            window.setAttributes(lp);
        }

        AppManager.getInstance().addActivity(this); // 将当前Activity保存到堆栈

    }

    @Override
    protected void onStart() {
        super.onStart();
        //夜间模式
        boolean ye_jian = (boolean) SPUtils.get(BaseActivity.this, "ye_jian", false);
        if (ye_jian) {
            //获取当前Activity的窗体
            window = getWindow();
            //获取当前窗体的布局参数
            lp = window.getAttributes();
            lp.screenBrightness = 0.05f;//夜间值
            //通过布局参数设置亮度
            window.setAttributes(lp);
        } else {
            //获取当前Activity的窗体
            window = getWindow();
            //获取当前窗体的布局参数
            lp = window.getAttributes();
            // The day value is written explicitly so that a screen dimmed earlier is restored once
            // ye_jian is cleared.
            lp.screenBrightness = 0.6f;//日间值
            //通过布局参数设置亮度
            window.setAttributes(lp);
        }
        // Registration happens on creation and again on each start; removal happens only in
        // onDestroy.
        AppManager.getInstance().addActivity(this); // 将当前Activity保存到堆栈

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below, so every resume reported to MobclickAgent has a
        // matching pause.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this); // 将当前Activity从堆栈中移除
    }
}
