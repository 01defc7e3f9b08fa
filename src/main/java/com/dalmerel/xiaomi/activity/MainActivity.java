/*
 * Hosts the app's four-tab main screen, swapping fragments into one container, and drives an
 * update check, download and install flow. onCreate wires the tab bar and builds the fragment
 * list, whose positions are the tab indexes (0 rack, 1 city, 2 fenlei, 3 my). It opens on index 1,
 * then waits for storage permission before querying the version endpoint. A newer version shows a
 * dialog whose confirm button starts and binds DownLoadService, and the binding callback checks
 * the downloaded APK's signature before handing it to the system installer. The "my" tab depends
 * on a phone-state permission and a saved login flag, and LoginActivity's result comes back
 * through onActivityResult.
 */
package com.dalmerel.xiaomi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.CommonUtils;
import com.dalmerel.xiaomi.Utils.DeviceUtil;
import com.dalmerel.xiaomi.Utils.L;
import com.dalmerel.xiaomi.Utils.NetUtils;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.bean.UpdateEntity;
import com.dalmerel.xiaomi.fragment.BookCityFragment;
import com.dalmerel.xiaomi.fragment.BookRackFragment;
import com.dalmerel.xiaomi.fragment.FenleiFragment;
import com.dalmerel.xiaomi.fragment.MyFragment;
import com.dalmerel.xiaomi.inter.OnDownLoadFile;
import com.dalmerel.xiaomi.inter.OnLogin;
import com.dalmerel.xiaomi.service.DownLoadService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab bar icons and labels; every tab switch resets all four to inactive art and grey
     * (#a6a6a6), then marks the chosen one with active art and orange (#ff4800).
     */
    private ImageView main_iv_rack, main_iv_city, main_iv_fenlei, main_iv_my;
    private TextView main_tv_rack, main_tv_city, main_tv_fenlei, main_tv_my;
    /**
     * A fragment's position in this list is the tab index passed to switchFragment, so the add
     * order in onCreate must stay rack, city, fenlei, my.
     */
    List<Fragment> mFragments = new ArrayList<>();
    /**
     * Visible only while the rack tab (index 0) is selected and hidden for every other tab.
     */
    private View main_view;
    //退出
    private static boolean isExit = false;
    /**
     * Request codes that onRequestPermissionsResult tells apart: 1 for the storage pair, 2 for
     * phone state.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    public static final int REQUEST_READ_PHONE_STATE = 2;
    /**
     * Holds the "result" extra from the last activity result that carried extras; getLoginResult
     * reads it.
     */
    private String result;
    /**
     * Set only in onServiceConnected, so onDestroy treats a non-null value as proof that an unbind
     * is due.
     */
    private DownLoadService.MyBinder myBinder;

    /**
     * Bound from the update dialog's confirm button; once connected it starts the download and, on
     * success, hands the file to the installer.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only when the service hands back its own MyBinder object, which
            // requires the service to run in this process.
            myBinder = (DownLoadService.MyBinder) service;
            myBinder.startDownload(new OnDownLoadFile() {

                @Override
                public void onError() {
                    Toast.makeText(MainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse() {
                    // The download is expected at dalmerel.apk in the external storage root, and
                    // the installer is launched only if that archive passes isSignedLikeThisApp.
                    File file = new File(Environment.getExternalStorageDirectory(), "dalmerel.apk");
                    if (!isSignedLikeThisApp(file)) {
                        Toast.makeText(MainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);

                    // A raw file: URI is built from the absolute path, e.g.
                    // "file:/storage/emulated/0/dalmerel.apk".
                    String url = "file:" + file.getAbsolutePath();
                    //执行上面的语句，手机会自动提示安装apk
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The package-archive MIME type makes ACTION_VIEW open the package installer,
                    // and NEW_TASK lets it start as a separate task.
                    intent.setDataAndType(Uri.parse(url), "application/vnd.android.package-archive");
                    startActivityForResult(intent, 250);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
    };
    /**
     * Built in onCreate and used by onStart and onStop, which therefore depend on onCreate having
     * run first.
     */
    private GoogleApiClient client;

    /**
     * Returns true only when the archive parses, carries at least one signature, has this app's
     * package name, and its signature array equals the installed app's, element by element in the
     * same order. For example, an APK for another package, or one signed with a different key,
     * gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the installed package is treated as a signature mismatch.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because findViewById searches this layout.
        setContentView(R.layout.activity_main);
        //获取更新
        getUpdate();
        // Must run before any tab switch, since the tab code uses the views it stores in fields.
        initView();
        mFragments.add(new BookRackFragment());
        mFragments.add(new BookCityFragment());
        mFragments.add(new FenleiFragment());
        // MyFragment receives a callback that brings the screen back to the city tab, with the tab
        // bar painted to match.
        mFragments.add(new MyFragment(new OnLogin() {
            @Override
            public void onLogin() {
                switchFragment(1);
                main_view.setVisibility(View.GONE);
                main_iv_rack.setImageResource(R.drawable.bar_icon1);
                main_iv_city.setImageResource(R.drawable.bar_icon_active2);
                main_iv_fenlei.setImageResource(R.drawable.bar_icon3);
                main_iv_my.setImageResource(R.drawable.bar_icon4);
                main_tv_rack.setTextColor(Color.parseColor("#a6a6a6"));
                main_tv_city.setTextColor(Color.parseColor("#ff4800"));
                main_tv_fenlei.setTextColor(Color.parseColor("#a6a6a6"));
                main_tv_my.setTextColor(Color.parseColor("#a6a6a6"));

            }
        }));
        // The app starts on the city tab (index 1). All four fragments must already be in
        // mFragments, because replaceFragment indexes the list.
        switchFragment(1);
        main_view.setVisibility(View.GONE);
        main_iv_rack.setImageResource(R.drawable.bar_icon1);
        main_iv_city.setImageResource(R.drawable.bar_icon_active2);
        main_iv_fenlei.setImageResource(R.drawable.bar_icon3);
        main_iv_my.setImageResource(R.drawable.bar_icon4);
        main_tv_rack.setTextColor(Color.parseColor("#a6a6a6"));
        main_tv_city.setTextColor(Color.parseColor("#ff4800"));
        main_tv_fenlei.setTextColor(Color.parseColor("#a6a6a6"));
        main_tv_my.setTextColor(Color.parseColor("#a6a6a6"));
        // On API 23 and above, the version check waits until storage read and write are both
        // granted; on older versions it runs at once.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int checkWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkReadPermission != PackageManager.PERMISSION_GRANTED || checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                //有权限，进行操作,调用
                getEntity();
            }
        } else {
            getEntity();
        }
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    /**
     * Reads the whole report on the caller's thread, then posts it from a background thread with
     * brand, model, build version and Unix time in seconds, and logs the reply. For example,
     * 1700000000123 ms becomes "1700000000".
     */
    private void uploadReport(File reportFile) {
        final String body = read(reportFile);

        new Thread() {
            @Override
            public void run() {
                String reply = NetUtils.reportByPost(body, DeviceUtil.getPhoneBrand(), DeviceUtil.getPhoneModel(), DeviceUtil.getBuildVersion(), (System.currentTimeMillis() / 1000L) + "", MainActivity.this);
                L.e("这个是提交日志的返回信息" + reply);
            }
        }.start();


    }

    /**
     * Builds the text one character at a time and returns "" for an empty file; any exception is
     * printed and null is returned.
     */
    private String read(File reportFile) {
        try {
            FileReader reader = new FileReader(reportFile);
            String report = "";
            int content;
            while ((content = reader.read()) != -1) {
                report += (char) content;
            }

            return report;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    //获取需要更新的版本
    private void getEntity() {
        String url = "http://api.reader.example/version/update?channel=21020";
        // The onError callback is empty, so a network failure shows no dialog and nothing else.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);
                Gson gson = new Gson();
                // Version fields arrive as strings and are parsed to int here. For example,
                // versioncode "12" against an installed 11 opens the dialog, while "11" does
                // nothing.
                UpdateEntity updateEntity = gson.fromJson(response, UpdateEntity.class);
                int isforceupdate = Integer.parseInt(updateEntity.isforceupdate);
                // The pipe is escaped because split takes a regex, so "9|10|11" becomes
                // {"9","10","11"}.
                String[] affectCodes = updateEntity.hasaffectcodes.split("\\|");
                if(Integer.parseInt(updateEntity.versioncode)>CommonUtils.getVersionCode
                        (MainActivity.this)){
                    showUpdateDialog(updateEntity.downurl, isforceupdate,updateEntity.updatelog,affectCodes);
                }

            }
        });

    }

    /**
     * Exact, case-sensitive linear search; a null array gives false.
     */
    public boolean contains(String[] indexString, String string) {
        if (indexString == null)
            return false;
        for (int i = 0; i < indexString.length; i++) {
            if (indexString[i].equals(string)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The cancel button depends on isforceupdate. A value of 0 adds a cancel that only closes the
     * dialog, and 2 adds a cancel that finishes the activity. Any other value adds the finishing
     * cancel only when the installed version code appears in affectCodes; otherwise confirm is the
     * only button.
     */
    private void showUpdateDialog(final String downUrl, int isforceupdate, String
            updateLog, String[] affectCodes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(updateLog);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download URL reaches the service as the "url" extra. startService keeps the
                // service running apart from the binding, and bindService triggers connection,
                // which starts the download.
                Intent intent = new Intent(MainActivity.this, DownLoadService.class);
                intent.putExtra("url", downUrl);
                startService(intent);
                bindService(intent, connection, BIND_AUTO_CREATE);
            }
        });
        if (isforceupdate == 0) {
            L.e("不强制更新");
            builder.setNegativeButton("取消", null);
        } else if (isforceupdate == 2) {
            //强制更新
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();

                }
            });
        } else {
            //按当前版本号筛选
            if (contains(affectCodes, "" + CommonUtils.getVersionCode(this))) {
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                });
            }

        }


        builder.show();
    }

    /**
     * Downloads to the external storage root through FileCallBack, logging failure, each progress
     * step and the resulting file.
     */
    private void getDown(String downUrl) {
        OkHttpUtils.get().url(downUrl).build().execute(new FileCallBack(Environment.getExternalStorageDirectory().getPath(), "gson-2.2.1.jar") {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.e("失败了");
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                L.e(progress + "进度");
            }

            @Override
            public void onResponse(File response, int id) {
                L.e("成功了" + response);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only grantResults[0] is checked, and for this request that is
                // WRITE_EXTERNAL_STORAGE, the first entry in the requested array.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getEntity();
                    Toast.makeText(MainActivity.this, "权限开启", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "SD卡状态异常，部分功能暂时无法开启", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_READ_PHONE_STATE:
                // On grant, this resumes the "my" tab flow that onClick stopped while the
                // permission was pending.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startMyFragment();
                    Toast.makeText(MainActivity.this, "权限开启", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "获取手机信息状态异常，部分功能暂时无法开启", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbindService is valid only after a bind, and myBinder is set only once the bind has
        // connected.
        if (myBinder != null) {
            unbindService(connection);
        }
    }

    /**
     * Stores the tab bar views in fields and makes this activity the click listener for all four
     * tab containers.
     */
    private void initView() {
        LinearLayout main_ll_rack = (LinearLayout) findViewById(R.id.main_ll_rack);
        LinearLayout main_ll_city = (LinearLayout) findViewById(R.id.main_ll_city);
        LinearLayout main_ll_fenlei = (LinearLayout) findViewById(R.id.main_ll_fenlei);
        LinearLayout main_ll_my = (LinearLayout) findViewById(R.id.main_ll_my);
        main_view = findViewById(R.id.main_view);

        main_iv_rack = (ImageView) findViewById(R.id.main_iv_rack);
        main_iv_city = (ImageView) findViewById(R.id.main_iv_city);
        main_iv_fenlei = (ImageView) findViewById(R.id.main_iv_fenlei);
        main_iv_my = (ImageView) findViewById(R.id.main_iv_my);

        main_tv_rack = (TextView) findViewById(R.id.main_tv_rack);
        main_tv_city = (TextView) findViewById(R.id.main_tv_city);
        main_tv_fenlei = (TextView) findViewById(R.id.main_tv_fenlei);
        main_tv_my = (TextView) findViewById(R.id.main_tv_my);

        main_ll_rack.setOnClickListener(this);
        main_ll_city.setOnClickListener(this);
        main_ll_fenlei.setOnClickListener(this);
        main_ll_my.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects before starting the view action; onStop reverses this, ending the action before
        // disconnecting.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    private void switchFragment(int index) {
        replaceFragment(index);
    }

    private void replaceFragment(int index) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment sits in main_fl and adds mFragments[index]; any index
        // outside 0 to 3 throws.
        fragmentTransaction.replace(R.id.main_fl, mFragments.get(index));
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: exit() runs and false is returned, so the default back
        // handling never happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //开始退出方法
            exit();

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The first back press sets the flag, shows a hint, and posts message 0 with a 2000 ms delay
     * to clear it. A second press within those two seconds finishes the activity and ends the
     * process with System.exit.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message arriving here clears the flag, whatever its content.
            isExit = false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If data or its extras are null, getExtras() throws and the catch shows the city tab. Any
        // result that carries extras, even without a "result" key, stores that value and opens the
        // my tab.
        try {
            result = data.getExtras().getString("result");
            L.e("走了try");
        } catch (Exception e) {
            switchFragment(1);
            main_view.setVisibility(View.GONE);
            main_tv_rack.setTextColor(Color.parseColor("#a6a6a6"));
            main_tv_city.setTextColor(Color.parseColor("#ff4800"));
            main_tv_fenlei.setTextColor(Color.parseColor("#a6a6a6"));
            main_tv_my.setTextColor(Color.parseColor("#a6a6a6"));
            main_iv_rack.setImageResource(R.drawable.bar_icon1);
            main_iv_city.setImageResource(R.drawable.bar_icon_active2);
            main_iv_fenlei.setImageResource(R.drawable.bar_icon3);
            main_iv_my.setImageResource(R.drawable.bar_icon4);
            return;
        }
        switchFragment(3);
        main_view.setVisibility(View.GONE);
        main_iv_rack.setImageResource(R.drawable.bar_icon1);
        main_iv_city.setImageResource(R.drawable.bar_icon2);
        main_iv_fenlei.setImageResource(R.drawable.bar_icon3);
        main_iv_my.setImageResource(R.drawable.bar_icon_active4);
        main_tv_rack.setTextColor(Color.parseColor("#a6a6a6"));
        main_tv_city.setTextColor(Color.parseColor("#a6a6a6"));
        main_tv_fenlei.setTextColor(Color.parseColor("#a6a6a6"));
        main_tv_my.setTextColor(Color.parseColor("#ff4800"));
    }

    //获取返回的结果
    public String getLoginResult() {
        // Null until onActivityResult receives a result with extras.
        return result;
    }

    @Override
    public void onClick(View v) {
        // Each case shows the fragment at the matching index and repaints the tab bar; only rack
        // makes main_view visible.
        switch (v.getId()) {
            case R.id.main_ll_rack:
                switchFragment(0);
                main_view.setVisibility(View.VISIBLE);
                main_iv_rack.setImageResource(R.drawable.bar_icon_active1);
                main_iv_city.setImageResource(R.drawable.bar_icon2);
                main_iv_fenlei.setImageResource(R.drawable.bar_icon3);
                main_iv_my.setImageResource(R.drawable.bar_icon4);
                main_tv_rack.setTextColor(Color.parseColor("#ff4800"));
                main_tv_city.setTextColor(Color.parseColor("#a6a6a6"));
                main_tv_fenlei.setTextColor(Color.parseColor("#a6a6a6"));
                main_tv_my.setTextColor(Color.parseColor("#a6a6a6"));
                break;
            case R.id.main_ll_city:
                switchFragment(1);
                main_view.setVisibility(View.GONE);
                main_iv_rack.setImageResource(R.drawable.bar_icon1);
                main_iv_city.setImageResource(R.drawable.bar_icon_active2);
                main_iv_fenlei.setImageResource(R.drawable.bar_icon3);
                main_iv_my.setImageResource(R.drawable.bar_icon4);
                main_tv_rack.setTextColor(Color.parseColor("#a6a6a6"));
                main_tv_city.setTextColor(Color.parseColor("#ff4800"));
                main_tv_fenlei.setTextColor(Color.parseColor("#a6a6a6"));
                main_tv_my.setTextColor(Color.parseColor("#a6a6a6"));
                break;
            case R.id.main_ll_fenlei:
                switchFragment(2);
                main_view.setVisibility(View.GONE);
                main_iv_rack.setImageResource(R.drawable.bar_icon1);
                main_iv_city.setImageResource(R.drawable.bar_icon2);
                main_iv_fenlei.setImageResource(R.drawable.bar_icon_active3);
                main_iv_my.setImageResource(R.drawable.bar_icon4);
                main_tv_rack.setTextColor(Color.parseColor("#a6a6a6"));
                main_tv_city.setTextColor(Color.parseColor("#a6a6a6"));
                main_tv_fenlei.setTextColor(Color.parseColor("#ff4800"));
                main_tv_my.setTextColor(Color.parseColor("#a6a6a6"));
                break;
            case R.id.main_ll_my:
                //我的
                //6.0及以上需要先检查权限
                if (Build.VERSION.SDK_INT >= 23) {
                    //检查权限
                    int read_phone_state = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                    // Stops here until the user answers; onRequestPermissionsResult calls
                    // startMyFragment if the permission is granted.
                    if (read_phone_state != PackageManager.PERMISSION_GRANTED) {
                        //申请权限
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
                        return;
                    } else {
                        //有权限，进行操作,调用
                        startMyFragment();
                    }
                } else {
                    startMyFragment();
                }
                break;

        }
    }

    /**
     * A saved is_login flag (default false) opens the my tab directly. Otherwise LoginActivity is
     * started with request code 1 and the extra "string" set to 0, and its result returns through
     * onActivityResult.
     */
    private void startMyFragment() {
        Boolean is_login = (Boolean) SPUtils.get(this, "is_login", false);
        if (is_login) {
            //已经登录过了
            switchFragment(3);
            main_view.setVisibility(View.GONE);
            main_iv_rack.setImageResource(R.drawable.bar_icon1);
            main_iv_city.setImageResource(R.drawable.bar_icon2);
            main_iv_fenlei.setImageResource(R.drawable.bar_icon3);
            main_iv_my.setImageResource(R.drawable.bar_icon_active4);
            main_tv_rack.setTextColor(Color.parseColor("#a6a6a6"));
            main_tv_city.setTextColor(Color.parseColor("#a6a6a6"));
            main_tv_fenlei.setTextColor(Color.parseColor("#a6a6a6"));
            main_tv_my.setTextColor(Color.parseColor("#ff4800"));
            return;
        }
        if (!is_login) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.putExtra("string", 0);
            startActivityForResult(intent, 1);
        } else {
            switchFragment(3);
            main_view.setVisibility(View.GONE);
            main_iv_rack.setImageResource(R.drawable.bar_icon1);
            main_iv_city.setImageResource(R.drawable.bar_icon2);
            main_iv_fenlei.setImageResource(R.drawable.bar_icon3);
            main_iv_my.setImageResource(R.drawable.bar_icon_active4);
            main_tv_rack.setTextColor(Color.parseColor("#a6a6a6"));
            main_tv_city.setTextColor(Color.parseColor("#a6a6a6"));
            main_tv_fenlei.setTextColor(Color.parseColor("#a6a6a6"));
            main_tv_my.setTextColor(Color.parseColor("#ff4800"));
        }
    }

    //获取是否更新
    private void getUpdate() {
        String url = "http://api.reader.example/common/update?type=1";
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
            }
        });

    }

    /**
     * Builds the App Indexing view action for this page.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The view action is ended while the client is still connected, so disconnect comes last.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
