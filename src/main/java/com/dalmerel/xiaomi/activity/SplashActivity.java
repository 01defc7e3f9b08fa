/*
 * Launch screen that logs the user out after an app upgrade, shows a server-chosen or bundled
 * image while a countdown runs, and then opens the main screen. When online it asks the start-page
 * endpoint for an image URL. If that URL equals the one saved earlier, it reuses the cached
 * splash.png in external storage. Otherwise it saves the new URL and downloads the image there for
 * a later launch. The same countdown runnable serves every path, and it is removed on skip and on
 * destroy.
 */
package com.dalmerel.xiaomi.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iapppay.sdk.main.IAppPay;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.CommonUtils;
import com.dalmerel.xiaomi.Utils.FileUtil;
import com.dalmerel.xiaomi.Utils.L;
import com.dalmerel.xiaomi.Utils.NetUtils;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.Utils.StartUtils;
import com.dalmerel.xiaomi.bean.Pagestart;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

public class SplashActivity  extends BaseActivity {
    /**
     * Version code saved by the previous launch, 0 when none was saved.
     */
    private int code;
    private ImageView splash_iv;
    private long recLen = 5;
    private TextView splash_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IAppPay.init(this, 1, "YOUR_IAPPPAY_APP_ID");
        setContentView(R.layout.activity_splash);
        code = (int) SPUtils.get(this,"is_first_run",0);
        // The current version is stored right away, so the check below sees an older value only on
        // the first launch after an install or upgrade.
        SPUtils.put(this,"is_first_run", CommonUtils.getVersionCode(this));
        splash_iv = (ImageView) findViewById(R.id.splash_iv);
        splash_tv = (TextView) findViewById(R.id.splash_tv);
        //判断升级 重新登录
        if(CommonUtils.getVersionCode(this)>code){
            // Example: saved 3 and current 4 clears these session keys, so the user must log in
            // again; equal codes keep them.
            SPUtils.remove(this,"open_id");
            SPUtils.remove(this,"user_info");
            SPUtils.remove(this,"is_login");
            SPUtils.remove(this,"wx_openid");
            SPUtils.remove(this,"wx_login");
        }
        LinearLayout splash_ll_tiaoguo = (LinearLayout) findViewById(R.id.splash_ll_tiaoguo);
        splash_ll_tiaoguo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartUtils.startActivity(SplashActivity.this,MainActivity.class);
                finish();
                // Removing the pending tick stops the countdown from opening the main screen a
                // second time after a skip.
                handler.removeCallbacks(runnable);
            }
        });
        if (NetUtils.isConnected(this)) {
            getPagestart();
        } else {
            splash_iv.setImageResource(R.drawable.qidong_iv);
            handler.post(runnable);
        }

        }


    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The first run happens at once and drops the count to 4, so the text reads 4S, 3S,
            // 2S, 1S and the main screen opens about four seconds after the countdown starts.
            recLen--;
            if (recLen == 0) {
                StartUtils.startActivity(SplashActivity.this,MainActivity.class);
                finish();
            } else {
                splash_tv.setText(recLen + "S");
                handler.postDelayed(this, 1000);

            }

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    //欢迎页请求
    private void getPagestart() {
        String url = "http://api.readerapp.example/index/pagestart?type=1";
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // 已跳过则不再倒计时；请求失败时显示默认图并倒计时
                if (isFinishing()) {
                    return;
                }
                splash_iv.setImageResource(R.drawable.qidong_iv);
                handler.post(runnable);
            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);
                if (isFinishing()) {
                    return;
                }
                Pagestart.DataBean dataBean;
                try {
                    Pagestart pagestart = new Gson().fromJson(response, Pagestart.class);
                    dataBean = pagestart.data.get(0);
                } catch (Exception e) {
                    // A malformed body or an empty data list takes the same path as a failed
                    // request: the default image and the countdown.
                    onError(null, e, id);
                    return;
                }
                String url1 = dataBean.getUrl();
                String url = (String) SPUtils.get(SplashActivity.this,"splash_url","");

                // Matching URLs mean this image was already requested on an earlier launch, but
                // the file check still handles splash.png being absent.
                if (url.equals(url1)) {
                    if (FileUtil.fileIsExist("splash.png")) { //判断文件是否存在
                        L.e("走了缓存文件");
                        String path = Environment.getExternalStorageDirectory().getPath()+"/splash.png";
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        // Each branch starts the countdown, so the splash never waits for a
                        // download.
                        handler.post(runnable);
                        splash_iv.setImageBitmap(bitmap);
                    } else {
                        splash_iv.setImageResource(R.drawable.qidong_iv);
                        handler.post(runnable);
                        downBitmap(url1);
                    }
                } else {
                        L.e("走了else");
                    // The new URL is saved before the download finishes, so the next launch looks
                    // for splash.png under this URL.
                    SPUtils.put(SplashActivity.this,"splash_url",url1);
                    splash_iv.setImageResource(R.drawable.qidong_iv);
                    handler.post(runnable);
                    downBitmap(url1);
                }

            }
        });
    }

    //下载图片
    private void downBitmap(String url) {
       L.e(url);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(Environment.getExternalStorageDirectory().getPath(),"splash.png")

                {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                    @Override
                    public void onResponse(File response, int id) {
                    }
                });
    }

}
