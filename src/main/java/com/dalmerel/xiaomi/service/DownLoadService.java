/*
 * A bound service whose binder downloads the URL last stored in url. Callers start or bind it with
 * a "url" extra, then call startDownload with an OnDownLoadFile. The outcome is reported through
 * that callback, and the service stops itself after either outcome.
 */
package com.dalmerel.xiaomi.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.dalmerel.xiaomi.Utils.L;
import com.dalmerel.xiaomi.inter.OnDownLoadFile;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 下载新版本安装包到SD卡根目录 dalmerel.apk，地址为启动Intent的"url"
 */
public class DownLoadService extends Service {

    private String url;
    private final MyBinder mBinder = new MyBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service can get a null Intent; the earlier url is kept then.
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding overwrites any URL set by an earlier start command.
        url = intent.getStringExtra("url");
        return mBinder;
    }

    public class MyBinder extends Binder {

        /**
         * url is read when this is called, so it uses whatever the latest start or bind set.
         */
        public void startDownload(final OnDownLoadFile onDownLoadFile) {
            OkHttpUtils.get().url(url).build().execute(new FileCallBack(Environment.getExternalStorageDirectory().getPath(), "dalmerel.apk") {
                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("下载失败" + e);
                    onDownLoadFile.onError();
                    stopSelf();
                }

                @Override
                public void onResponse(File response, int id) {
                    onDownLoadFile.onResponse();
                    stopSelf();
                }
            });
        }
    }
}
