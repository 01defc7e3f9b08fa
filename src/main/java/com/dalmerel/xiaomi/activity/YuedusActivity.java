/*
 * Shows a book chapter by chapter in a ViewPager, one page per chapter id, and hosts a settings
 * panel for text size, brightness, background, night mode and orientation. onCreate reads the
 * launch extras and stored settings. When online it fetches the chapter index and book info,
 * saving the index as two dash-joined files; when offline it rebuilds the chapter list from those
 * files or finishes. The field posi is the current page index, shared by the progress seek bar,
 * the previous and next buttons, the page listener and every page rebuild. Each time a chapter
 * list is set up, the book's row in the local bookhuancun table is replaced. Other requests add
 * the book to the shelf and send gifts.
 */
package com.dalmerel.xiaomi.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.FileUtil;
import com.dalmerel.xiaomi.Utils.L;
import com.dalmerel.xiaomi.Utils.MySqliteOpenHelper;
import com.dalmerel.xiaomi.Utils.NetUtils;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.bean.AddBook;
import com.dalmerel.xiaomi.bean.BookInfo;
import com.dalmerel.xiaomi.bean.BookindexInfo;
import com.dalmerel.xiaomi.bean.Dashangchenggong;
import com.dalmerel.xiaomi.bean.ZhangjieBean;
import com.dalmerel.xiaomi.constant.StartActivityConstant;
import com.dalmerel.xiaomi.inter.OnZidongGoumai;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * Implements View.OnClickListener so that every control initView registers with this is handled by
 * one onClick switch on the view id.
 */
public class YuedusActivity extends Activity implements View.OnClickListener {
    private ViewPager yuedus_vp;
    private BookInfo bookinfo;
    private String bookid;
    private String bookname;
    private BookindexInfo bookindexInfo;
    private String cover;
    private int ziti;
    private String author;
    private String intro;
    private String progress;
    private String sortname;
    /**
     * The chapter id the caller asked to open: the chid extra, replaced by the position extra when
     * that is present. Null means resume from the stored last chapter.
     */
    private String chids;
    private String url;
    /**
     * Chapter ids in reading order; a page's ViewPager position is its index here. Null until the
     * index response arrives or the offline files are read.
     */
    private List<String> bookcast;
    /**
     * The chapter currently shown, kept in step with posi by onPageSelected and written into the
     * bookhuancun row.
     */
    private String chid;
    private LinearLayout yuedus_fl_xiaoshuo;
    private ImageView yuedus_iv_huyan;
    private WindowManager.LayoutParams lp;
    private Window window;
    private float brightness;
    /**
     * Per-unit gift amounts, indexed by the radio button chosen in the gift dialog; the total sent
     * is this amount times the entered count.
     */
    private int[] giftAmounts = new int[]{100, 1000, 5000, 10000, 20000, 50000};
    private ZhangjieBean zhangjieBean;
    private LinearLayout yuedus_ll;
    private LinearLayout yuedus_ll_shang;
    private LinearLayout yuedus_ll_zong_shezhi;
    private LinearLayout yuedus_ll_jindu_seek;
    private SeekBar yuedus_sb_timeline;
    private SeekBar yuedus_sb_liangdu;
    private SeekBar yuedus_sb_ziti;
    private String mPosition;
    private TextView yuedus_tv_hengping;
    private OnSetTextSize onSetTextSize;
    /**
     * Text view of the most recently instantiated page; the text-size seek bar resizes it
     * directly, while other pages change only when the adapter recreates them.
     */
    private TextView textView;

    /**
     * Chapter ids and names split from the saved dash-joined files; the two arrays line up by
     * index and supply the pages built from offline data.
     */
    private String[] split_chid;

    private String[] split_bookname;
    private String openid;
    /**
     * Current page index. onPageSelected keeps it up to date, and the buttons, seek bars and
     * rebuild paths read it when they call setCurrentItem(posi).
     */
    private int posi;
    /**
     * Chapter count passed by the caller; getCount falls back to it while bookcast is still null.
     */
    private int indexsize;
    private boolean isYejian;
    private TextView yuedus_tv_yejian;
    /**
     * Background colours picked by the index of the checked button in the background radio group;
     * the stored beijing value indexes this array, and -1 means none was chosen.
     */
    private String[] color = {"#f6f6f6", "#e4e0b8", "#FFC8E1B2", "#FFF7CACA", "#FFF2EAA5", "#FFE3C69C"};
    /**
     * Stored brightness. 5.0 is the default passed to SPUtils.get, and onCreate treats that value
     * as "nothing saved", since the seek bar stores progress times 0.1.
     */
    private float savedBrightness;
    private boolean isHuyan;
    private MySqliteOpenHelper mySqliteOpenHelper;
    /**
     * True while the menu bars or the settings panel are showing; page taps read it to decide
     * whether to show or hide them.
     */
    private boolean isOpen;
    /**
     * 0 until the text-size listener has run once; the first run only flips it to 1.
     */
    private int listen = 0;
    private long mAlertDialogLong = System.currentTimeMillis() / 1000;
    private int count = 0;
    /**
     * Network state captured in onCreate; instantiateItem compares it with the current state to
     * pick where page data comes from.
     */
    private boolean isConnected;
    /**
     * Shelf flag from the book info response, forced to 1 on the offline path; only 0 lets the
     * second page selection offer the add-to-shelf dialog.
     */
    private int isAdd;
    private AlertDialog dialog;
    /**
     * Number of upcoming getItemPosition calls that must answer POSITION_NONE;
     * notifyDataSetChanged sets it so that every live page is rebuilt.
     */
    private int mChildCount = 0;
    private String commentChapterId;
    private String[] si = {"呵呵呵1", "呵呵呵2", "呵呵呵3", "呵呵呵4", "呵呵呵5", "呵呵呵6"};
    /**
     * 移动条的监听
     */
    SeekBar.OnSeekBarChangeListener timelineListener = new SeekBar.OnSeekBarChangeListener() {
        /**
         * 这里监听的是seekBar移动的过程，在这个过程之中progress的值是一直发生变化的
         * */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only posi follows the thumb while dragging; the page jump waits for the finger to
            // lift in onStopTrackingTouch, so no pages are selected along the way.
            posi = progress;
        }

        /**
         * 手指拖动开始时执行的动作
         * */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * 手指拖动结束时执行的动作
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            yuedus_vp.setCurrentItem(posi);

        }
    };

    /**
     * Maps seek bar progress to a text size in steps of 5 starting at 12. Progress 1 gives 17, the
     * default, and sizes convert back with (ziti - 12) / 5.
     */
    SeekBar.OnSeekBarChangeListener zitiListener = new SeekBar.OnSeekBarChangeListener() {
        /**
         * 这里监听的是seekBar移动的过程，在这个过程之中progress的值是一直发生变化的
         * */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ziti = 12 + progress * 5;
            SPUtils.put(YuedusActivity.this, "yuedu_ziti", ziti);
            if (textView != null) {
                textView.setTextSize(ziti);
                L.e("字体" + progress + textView.toString());
            }
            // Arms the mChildCount rebuild, so every page is recreated through instantiateItem and
            // not only the one held in textView.
            adapter.notifyDataSetChanged();
            // The first call, which can come from the setProgress in onCreate, leaves the panel
            // alone; later calls reopen the settings panel and mark the menus as open.
            if (listen == 0) {
                listen = 1;
            } else {
                yuedus_ll_zong_shezhi.setVisibility(View.VISIBLE);
            }
            isOpen = true;
        }

        /**
         * 手指拖动开始时执行的动作
         * */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * 手指拖动结束时执行的动作
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Brightness is handled in tenths: progress 5 gives 0.5 as the window's screenBrightness. It
     * is applied live while dragging and saved only when the drag ends.
     */
    SeekBar.OnSeekBarChangeListener liangdu = new SeekBar.OnSeekBarChangeListener() {
        /**
         * 这里监听的是seekBar移动的过程，在这个过程之中progress的值是一直发生变化的
         * */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            brightness = (float) (progress * 0.1);
            lp.screenBrightness = brightness;
            window.setAttributes(lp);
        }

        /**
         * 手指拖动开始时执行的动作
         * */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * 手指拖动结束时执行的动作
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            SPUtils.put(YuedusActivity.this, "yuedu_liangdu", brightness);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_yuedus);
        // Must run before the extras and settings below are handled, because those steps set seek
        // bar progress and backgrounds on views that initView looks up.
        initView();
        mySqliteOpenHelper = new MySqliteOpenHelper(this);
        Bundle extras = getIntent().getExtras();
        bookid = extras.getString("bookid");
        bookname = extras.getString("bookname");
        cover = extras.getString("cover");
        chids = extras.getString("chid");
        author = extras.getString("author");
        intro = extras.getString("intro");
        progress = extras.getString("progress");
        sortname = extras.getString("sortname");
        mPosition = extras.getString("position");
        indexsize = extras.getInt("indexsize");
        // A position extra overrides the chid extra, so both the network path and the offline path
        // open that chapter.
        if (mPosition != null) {
            chids = mPosition;
        }

        // Stored settings: text size defaults to 17, brightness to the 5.0 sentinel, the
        // background index to -1 (none) and night mode to off.
        openid = (String) SPUtils.get(this, "open_id", "");
        ziti = (int) SPUtils.get(this, "yuedu_ziti", 17);
        savedBrightness = (float) SPUtils.get(this, "yuedu_liangdu", (float) 5.0);
        int beijing = (int) SPUtils.get(this, "beijing", -1);
        boolean yeJian = (boolean) SPUtils.get(this, "ye_jian", false);
        lp = window.getAttributes();
        if (beijing >= 0) {
            yuedus_fl_xiaoshuo.setBackgroundColor(Color.parseColor(color[beijing]));
        }
        // Only a saved brightness is applied; otherwise the window keeps its default. For example,
        // a saved 0.3 sets the window to 0.3 and the seek bar to progress 3.
        if (savedBrightness != (float) 5.0) {
            lp.screenBrightness = savedBrightness;
            window.setAttributes(lp);
            yuedus_sb_liangdu.setProgress((int) (savedBrightness * 10));
        }
        yuedus_sb_ziti.setProgress((ziti - 12) / 5);
        // Night mode is applied after the background colour, so black wins when both are stored.
        if (yeJian) {
            yuedus_fl_xiaoshuo.setBackgroundColor(Color.parseColor("#000000"));
            isYejian = yeJian;
            yuedus_tv_yejian.setText("日间");
        }
        // Online path: both requests are asynchronous, and the adapter is set only when the index
        // response has filled bookcast.
        if (NetUtils.isConnected(this)) {
            L.e("网络连接" + bookid);
            isConnected = true;
            getBookindexInfo(bookid);
            getBookInfo(bookid);
        } else {
            isConnected = false;
            isAdd = 1;
            L.e(bookid);
            // Offline path: the chapter list comes from the files getBookindexInfo saved. For
            // example, "a-b-c-" splits into three ids because split drops the trailing empty
            // string. Any exception while reading or splitting ends the activity before the list
            // is used.
            try {
                String chapterids = FileUtil.read(bookid + ".txt", bookid);
                String chapternames = FileUtil.read(bookid + "_.txt", bookid);
                L.e(chapterids);
                split_chid = chapterids.split("-");
                L.e(chapternames);
                split_bookname = chapternames.split("-");
            } catch (Exception e) {
                Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                // 无本地章节文件，无法离线阅读
                finish();
                return;
            }
            bookcast = new ArrayList<>();
            for (int i = 0; i < split_chid.length; i++) {
                bookcast.add(split_chid[i]);
            }
            chid = chids;
            // indexOf gives 0 when chid is null or not in the list, so the seek bar then starts at
            // the first chapter.
            posi = indexOf(bookcast, chid);
            yuedus_sb_timeline.setProgress(posi);
            yuedus_vp.setAdapter(adapter);
            // The index stored under bookid + "1" by onPageSelected is the last page viewed; it is
            // used when no position extra was given.
            int item = (int) SPUtils.get(this, bookid + "1", 0);
            if (mPosition == null) {
                L.e(item + "这个是上的索引");
                yuedus_vp.setCurrentItem(item);
            } else {
                L.e(posi + "这个是索引");
                yuedus_vp.setCurrentItem(posi);
            }
            // The book's cache row is replaced rather than updated: it is deleted by book name,
            // then inserted again with the current chapter id and the chapter name at the stored
            // index.
            deleteSqlite();
            addSqlite(chid, split_bookname[item], bookcast.size());
            yuedus_sb_timeline.setMax(bookcast.size());
        }
    }

    /**
     * Fetches book info, adding the stored user id as openid when logged in, and keeps only
     * data.isadd in isAdd for the add-to-shelf prompt. An error leaves isAdd unchanged.
     */
    public void getBookInfo(String bookid) {
        if (bookid != null) {
            boolean isLogin = (boolean) SPUtils.get(this, "is_login", false);
            if (isLogin) {
                String userId = (String) SPUtils.get(this, "user_id", "");
                url = "http://api.reader.example/book/info?bookid=" + bookid + "&openid=" + userId;
            } else {
                url = "http://api.reader.example/book/info?bookid=" + bookid;
            }
            L.e(url);
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {
                    L.e(response);
                    bookinfo = new Gson().fromJson(response, BookInfo.class);
                    isAdd = bookinfo.data.isadd;
                }
            });
        }
    }

    /**
     * Looks up the reading views and wires them up: clickable views to onClick, the three seek
     * bars to their listeners, the background group to mOnCheckedChangeListener and the pager to
     * the page listener. Views needed later are kept in fields; the rest stay local.
     */
    private void initView() {
        yuedus_vp = (ViewPager) findViewById(R.id.yuedus_vp);
        RadioGroup yuedus_rg_beijing = (RadioGroup) findViewById(R.id.yuedus_rg_beijing);
        ImageView yuedus_shujixiangqing = (ImageView) findViewById(R.id.yuedus_shujixiangqing);
        yuedus_fl_xiaoshuo = (LinearLayout) findViewById(R.id.yuedus_fl_xiaoshuo);
        ImageView yuedus_iv_pinglun = (ImageView) findViewById(R.id.yuedus_iv_pinglun);
        ImageView yuedus_liangdu_jia = (ImageView) findViewById(R.id.yuedus_liangdu_jia);
        ImageView yuedus_liangdu_jian = (ImageView) findViewById(R.id.yuedus_liangdu_jian);
        ImageView yuedus_ziti_jia = (ImageView) findViewById(R.id.yuedus_ziti_jia);
        ImageView yuedus_ziti_jian = (ImageView) findViewById(R.id.yuedus_ziti_jian);
        LinearLayout yuedus_ll_yejian = (LinearLayout) findViewById(R.id.yuedus_ll_yejian);
        LinearLayout yuedus_ll_shezhi = (LinearLayout) findViewById(R.id.yuedus_ll_shezhi);
        LinearLayout yuedus_ll_mulu = (LinearLayout) findViewById(R.id.yuedus_ll_mulu);
        yuedus_ll_jindu_seek = (LinearLayout) findViewById(R.id.yuedus_ll_jindu_seek);
        yuedus_ll_zong_shezhi = (LinearLayout) findViewById(R.id.yuedus_ll_zong_shezhi);
        ImageView yuedus_iv_download = (ImageView) findViewById(R.id.yuedus_iv_download);
        yuedus_iv_huyan = (ImageView) findViewById(R.id.yuedus_iv_huyan);
        TextView yuedus_tv_shangyizhang = (TextView) findViewById(R.id.yuedus_tv_shangyizhang);
        yuedus_tv_yejian = (TextView) findViewById(R.id.yuedus_tv_yejian);
        TextView yuedus_tv_xiayizhang = (TextView) findViewById(R.id.yuedus_tv_xiayizhang);
        yuedus_sb_timeline = (SeekBar) findViewById(R.id.yuedus_sb_timeline);
        yuedus_sb_liangdu = (SeekBar) findViewById(R.id.yuedus_sb_liangdu);
        yuedus_sb_ziti = (SeekBar) findViewById(R.id.yuedus_sb_ziti);
        LinearLayout yuedus_ll_fanhui = (LinearLayout) findViewById(R.id.yuedus_ll_fanhui);
        yuedus_ll = (LinearLayout) findViewById(R.id.yuedus_ll_moshi);
        yuedus_ll_shang = (LinearLayout) findViewById(R.id.yuedus_ll_shang);
        yuedus_tv_hengping = (TextView) findViewById(R.id.yuedus_tv_hengping);
        RelativeLayout yuedus_ll_hengping = (RelativeLayout) findViewById(R.id.yuedus_ll_hengping);
        RelativeLayout yuedus_ll_huyan = (RelativeLayout) findViewById(R.id.yuedus_ll_huyan);
        RelativeLayout yuedus_ll_gengduo = (RelativeLayout) findViewById(R.id.yuedus_ll_gengduo);
        RelativeLayout yuedus_rl_morenziti = (RelativeLayout) findViewById(R.id.yuedus_rl_morenziti);
        yuedus_rl_morenziti.setOnClickListener(this);
        yuedus_sb_timeline.setOnSeekBarChangeListener(timelineListener);
        yuedus_ll_gengduo.setOnClickListener(this);
        yuedus_ll_fanhui.setOnClickListener(this);
        yuedus_shujixiangqing.setOnClickListener(this);
        yuedus_iv_download.setOnClickListener(this);
        yuedus_tv_shangyizhang.setOnClickListener(this);
        yuedus_tv_xiayizhang.setOnClickListener(this);
        yuedus_ll_yejian.setOnClickListener(this);
        yuedus_iv_pinglun.setOnClickListener(this);
        yuedus_ll_shezhi.setOnClickListener(this);
        yuedus_ll_mulu.setOnClickListener(this);
        yuedus_sb_liangdu.setOnSeekBarChangeListener(liangdu);
        yuedus_sb_ziti.setOnSeekBarChangeListener(zitiListener);
        yuedus_liangdu_jian.setOnClickListener(this);
        yuedus_liangdu_jia.setOnClickListener(this);
        yuedus_ziti_jian.setOnClickListener(this);
        yuedus_ziti_jia.setOnClickListener(this);
        yuedus_ll_hengping.setOnClickListener(this);
        yuedus_ll_huyan.setOnClickListener(this);
        yuedus_rg_beijing.setOnCheckedChangeListener(mOnCheckedChangeListener);
        yuedus_vp.setOnClickListener(this);
        yuedus_vp.addOnPageChangeListener(listener);

    }

    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yuedus_ll_fanhui:
                finish();
                break;
            case R.id.yuedus_iv_download:
                // On API 23 and later, a missing read or write storage permission triggers a
                // request and stops here; onRequestPermissionsResult opens DownloadActivity if the
                // first result is granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    int checkReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    int checkWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (checkReadPermission != PackageManager.PERMISSION_GRANTED || checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                        return;
                    }
                }
                boolean isLogins = (boolean) SPUtils.get(this, "is_login", false);
                if (!isLogins) {
                    Toast.makeText(this, "请登录后下载", Toast.LENGTH_SHORT).show();
                } else {
                    boolean connected = NetUtils.isConnected(this);
                    if (!connected) {
                        Toast.makeText(this, "请检查为网络连接", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent3 = new Intent(this, DownloadActivity.class);
                        intent3.putExtra("bookid", bookid);
                        startActivity(intent3);
                    }
                }
                break;
            // Request code 10: onActivityResult reads a chid extra from the result and jumps to
            // that chapter.
            case R.id.yuedus_shujixiangqing:
                Intent intent = new Intent(this, BookInfoActivity.class);
                intent.putExtra("bookid", bookid);
                startActivityForResult(intent, 10);
                break;
            case R.id.yuedus_iv_pinglun:
                boolean isLogin = (boolean) SPUtils.get(this, "is_login", false);
                if (isLogin) {
                    Intent intent2 = new Intent(this, PinglunActivity.class);
                    intent2.putExtra("bookid", bookid);
                    intent2.putExtra("chid", commentChapterId);
                    startActivity(intent2);
                } else {
                    Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.yuedus_tv_shangyizhang:
                // Steps back one chapter, clamping at index 0.
                posi--;
                if (posi < 0) {
                    posi = 0;
                }
                yuedus_vp.setCurrentItem(posi);
                break;
            case R.id.yuedus_tv_xiayizhang:
                // Steps forward, clamping at the last index. With 10 chapters and posi at 9, posi
                // becomes 10 and is then set back to 9.
                posi++;
                if (posi == bookcast.size()) {
                    posi--;
                }
                yuedus_vp.setCurrentItem(posi);
                yuedus_sb_timeline.setProgress(posi > bookcast.size() ? bookcast.size() : posi);
                break;
            case R.id.yuedus_liangdu_jian:
                // Works in tenths: 0.5 becomes 5, then 4, giving brightness 0.4. The result is
                // clamped at 0, applied to the window, mirrored on the seek bar and stored.
                int s = (int) (brightness * 10);
                brightness = (float) ((s - 1) * 0.1);
                if (brightness < 0) {
                    brightness = 0;
                }
                lp.screenBrightness = brightness;
                window.setAttributes(lp);
                yuedus_sb_liangdu.setProgress((int) (brightness * 10));
                SPUtils.put(this, "yuedu_liangdu", brightness);
                break;
            case R.id.yuedus_liangdu_jia:
                // Same steps as the minus button but upward, clamped at 1.
                int d = (int) (brightness * 10);
                brightness = (float) ((d + 1) * 0.1);
                if (brightness > 1) {
                    brightness = 1;
                }
                lp.screenBrightness = brightness;
                window.setAttributes(lp);
                yuedus_sb_liangdu.setProgress((int) (brightness * 10));
                SPUtils.put(this, "yuedu_liangdu", brightness);
                break;
            case R.id.yuedus_ziti_jian:
                // Text size drops by 5 but not below 12: 17 becomes 12, and another press stays at
                // 12. Pages are rebuilt at posi only when a text-size listener has been
                // registered.
                ziti = ziti - 5;
                if (ziti < 12) {
                    ziti = 12;
                }
                SPUtils.put(this, "yuedu_ziti", ziti);
                yuedus_sb_ziti.setProgress((ziti - 12) / 5);
                yuedus_ll_zong_shezhi.setVisibility(View.GONE);
                if (onSetTextSize != null) {
                    onSetTextSize.onSetTextSize(ziti);
                    yuedus_vp.setAdapter(adapter);
                    yuedus_vp.setCurrentItem(posi);
                }
                break;
            case R.id.yuedus_ziti_jia:
                // Text size grows by 5 up to 112, which is seek bar progress (112 - 12) / 5 = 20.
                ziti = ziti + 5;
                if (ziti > 112) {
                    ziti = 112;
                }
                SPUtils.put(this, "yuedu_ziti", ziti);
                yuedus_sb_ziti.setProgress((ziti - 12) / 5);
                yuedus_ll_zong_shezhi.setVisibility(View.GONE);
                if (onSetTextSize != null) {
                    onSetTextSize.onSetTextSize(ziti);
                    yuedus_vp.setAdapter(adapter);
                    yuedus_vp.setCurrentItem(posi);
                }
                break;
            case R.id.yuedus_ll_huyan:
                // Toggles the yuedus_iv_huyan overlay. The state lives only in isHuyan, so it
                // resets with the activity.
                if (!isHuyan) {
                    yuedus_iv_huyan.setVisibility(View.VISIBLE);
                    isHuyan = true;
                } else {
                    yuedus_iv_huyan.setVisibility(View.GONE);
                    isHuyan = false;
                }
                break;
            case R.id.yuedus_rl_morenziti:
                // Restores the default size 17; the panel closes and pages rebuild only when a
                // text-size listener is registered.
                ziti = 17;
                SPUtils.put(this, "yuedu_ziti", ziti);
                if (onSetTextSize != null) {
                    onSetTextSize.onSetTextSize(ziti);
                    yuedus_vp.setAdapter(adapter);
                    yuedus_vp.setCurrentItem(posi);
                    yuedus_ll_zong_shezhi.setVisibility(View.GONE);
                }
                break;
            case R.id.yuedus_ll_hengping:
                // heng_shu records the orientation last requested here; each press flips the
                // stored flag and the requested orientation together.
                boolean shu = (boolean) SPUtils.get(this, "heng_shu", false);
                if (!shu) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    SPUtils.put(this, "heng_shu", true);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    SPUtils.put(this, "heng_shu", false);
                }
                break;
            case R.id.yuedus_ll_gengduo:
                showGiftDialog();
                break;
            case R.id.yuedus_ll_moshi:
                // Hides both menu bars and shows the settings panel; isOpen is cleared, so the
                // next page tap takes the show branch.
                yuedus_ll_shang.setVisibility(View.GONE);
                yuedus_ll.setVisibility(View.GONE);
                yuedus_ll_zong_shezhi.setVisibility(View.VISIBLE);
                isOpen = false;
                break;
            case R.id.yuedus_ll_mulu:
                // Request code 11: the chapter list returns a chid that onActivityResult turns
                // into a page index.
                Intent intent1 = new Intent(this, ZhangjieMuluActivity.class);
                intent1.putExtra("bookid", bookid);
                startActivityForResult(intent1, 11);
                break;
            case R.id.yuedus_ll_yejian:
                // Night mode paints the reading area black. Turning it off restores the chosen
                // colour, or the default drawable when no colour was chosen.
                if (!isYejian) {
                    yuedus_fl_xiaoshuo.setBackgroundColor(Color.parseColor("#000000"));
                    yuedus_tv_yejian.setText("日间");
                    SPUtils.put(this, "ye_jian", true);
                    isYejian = true;
                } else {
                    int beijing = (int) SPUtils.get(this, "beijing", -1);
                    if (beijing >= 0) {
                        yuedus_fl_xiaoshuo.setBackgroundColor(Color.parseColor(color[beijing]));
                    } else {
                        yuedus_fl_xiaoshuo.setBackgroundResource(R.drawable.xiaoshuo_beijing);
                    }
                    yuedus_tv_yejian.setText("夜间");
                    SPUtils.put(this, "ye_jian", false);
                    isYejian = false;
                }
                break;
            case R.id.yuedus_ll_shezhi:
                // Opens the settings panel, then sets its orientation label from heng_shu and its
                // text-size seek bar from the current size.
                xianshi();
                boolean shus = (boolean) SPUtils.get(this, "heng_shu", false);
                if (shus) {
                    yuedus_tv_hengping.setText("竖屏设置");
                } else {
                    yuedus_tv_hengping.setText("横屏设置");
                }
                yuedus_sb_ziti.setProgress((ziti - 12) / 5);
                break;
        }

    }

    /**
     * Leaves only the settings panel visible by hiding both menu bars and the progress bar.
     */
    private void xianshi() {
        yuedus_ll_shang.setVisibility(View.GONE);
        yuedus_ll.setVisibility(View.GONE);
        yuedus_ll_jindu_seek.setVisibility(View.GONE);
        yuedus_ll_zong_shezhi.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);


    }

    /**
     * Adds the book to the user's shelf, sending the stored open_id under unionid when wx_login is
     * set and under openid otherwise. It shows a toast for the outcome, where a result of 1 means
     * success.
     */
    private void addBookcase() {
        String url = "http://api.reader.example/book/addbookcase";
        String id;
        boolean isWxLogin = (boolean) SPUtils.get(this, "wx_login", false);
        if (isWxLogin) {
            id = "unionid";
        } else {
            id = "openid";
        }
        OkHttpUtils.post().url(url).addParams(id, (String) SPUtils.get(this, "open_id", "")).addParams("bookid", bookid).addParams("idfa", "id").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                AddBook addBook = new Gson().fromJson(response, AddBook.class);
                if (addBook.result == 1) {
                    Toast.makeText(YuedusActivity.this, "加入成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(YuedusActivity.this, "加入失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Turns on auto-buy for this book, using the same id naming rule as addBookcase. The response
     * is ignored.
     */
    public void click(View view) {
        String url = "http://api.reader.example/book/setautobuy";
        String id;
        boolean isWxLogin = (boolean) SPUtils.get(this, "wx_login", false);
        if (isWxLogin) {
            id = "unionid";
        } else {
            id = "openid";
        }
        // Sends the openid field read in onCreate, whereas addBookcase reads open_id afresh on
        // each call.
        OkHttpUtils.post().url(url).addParams(id, openid).addParams("bookid", bookid).addParams("idfa", "id").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
            }
        });
    }

    /**
     * Fetches the user info, choosing the unionid or openid parameter by wx_login, and stores the
     * raw response under user_info; gift calls it after a successful gift.
     */
    private void registerUserInfo(String openId) {
        String url;
        boolean isWxLogin = (boolean) SPUtils.get(this, "wx_login", false);
        if (isWxLogin) {
            url = "http://api.reader.example/user/info?unionid=" + openId;
        } else {
            url = "http://api.reader.example/user/info?openid=" + openId;
        }
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                SPUtils.put(YuedusActivity.this, "user_info", response);
            }
        });
    }

    /**
     * Fetches the chapter index, rebuilds bookcast from it and saves the ids and names as
     * dash-joined files in the book's directory for offline use; ids a and b give "a-b-". It then
     * picks the opening chapter: the requested chids, else the last chapter stored under the book
     * id, else the chapter at posi. The adapter is set only once bookcast exists, and the cache
     * row and seek bar maximum are refreshed last.
     */
    private void getBookindexInfo(final String bookid) {
        String url = "http://api.reader.example/book/index?bookid=" + bookid;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // The book's directory is created before the two saves below write into it.
                FileUtil.createSDCardDir(bookid);
                bookindexInfo = new Gson().fromJson(response, BookindexInfo.class);
                bookcast = new ArrayList<>();
                String chapterids = "";
                String chapternames = "";
                for (BookindexInfo.DataBean data : bookindexInfo.getData()) {
                    bookcast.add(data.getChapterid());
                    chapterids = chapterids + data.getChapterid() + "-";
                    chapternames = chapternames + data.getChaptername() + "-";
                }
                L.e(chapterids);
                L.e(chapternames);
                FileUtil.save(chapterids, bookid + ".txt", bookid);
                FileUtil.save(chapternames, bookid + "_.txt", bookid);
                if (chids == null) {
                    L.e("从H5进入上");
                    String last_chid = (String) SPUtils.get(YuedusActivity.this, bookid, "");
                    if (last_chid.equals("")) {
                        chid = bookcast.get(posi);

                    } else {
                        // indexOf returns 0 for an unknown id, so a stored chapter that is no
                        // longer in the index opens the first chapter.
                        chid = bookcast.get(indexOf(bookcast, last_chid));
                        posi = indexOf(bookcast, chid);
                        yuedus_sb_timeline.setProgress(posi);
                    }

                } else {
                    chid = chids;
                    posi = indexOf(bookcast, chid);
                    L.e("从H5进入下" + chid + "   " + posi);
                    // With a requested chapter, the adapter is set and the page, the seek bar and
                    // posi all point at that chapter.
                    yuedus_vp.setAdapter(adapter);
                    yuedus_vp.setCurrentItem(posi);
                    yuedus_sb_timeline.setProgress(posi);
                }
                if (chids == null) {
                    yuedus_vp.setAdapter(adapter);
                }
                // The stored last page index picks the opening page when no chapter was requested,
                // and it also picks the chapter name written to the cache row.
                int item = (int) SPUtils.get(YuedusActivity.this, bookid + "1", 0);
                if (chids == null) {
                    if (mPosition == null) {
                        yuedus_vp.setCurrentItem(item);
                    } else {
                        yuedus_vp.setCurrentItem(posi);
                    }
                }
                deleteSqlite();
                addSqlite(chid, bookindexInfo.getData().get(item).getChaptername(), bookcast.size());
                yuedus_sb_timeline.setMax(bookcast.size());
            }
        });
    }

    /**
     * Asks whether to add the book to the shelf; only the positive button calls addBookcase, and
     * cancel just closes the dialog.
     */
    private void showAddBookcaseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(YuedusActivity.this);
        builder.setTitle("提示");
        builder.setMessage("是否加入书架");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addBookcase();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Linear search using equals on each list element. Returns the first match, and returns 0 both
     * when the list is null and when nothing matches, so callers cannot tell a miss from the first
     * chapter.
     */
    public int indexOf(List list, String chid) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(chid)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Removes every bookhuancun row with this book name; paired with addSqlite, each name keeps a
     * single row.
     */
    private void deleteSqlite() {
        SQLiteDatabase db = mySqliteOpenHelper.getWritableDatabase();
        db.delete("bookhuancun", "bookname=?", new String[]{bookname});
        db.close();
    }

    /**
     * Inserts the book's cache row from the launch extras, the given chapter id and name, the
     * chapter count, and the current local time formatted as yyyy-MM-dd HH:mm:ss.
     */
    private void addSqlite(String chid, String yuezhi, int size) {
        SQLiteDatabase db = mySqliteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bookid", bookid);
        values.put("bookname", bookname);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put("lastupdate", df.format(new Date()));
        values.put("lastchapter", yuezhi);
        values.put("cover", cover);
        values.put("author", author);
        values.put("intro", intro);
        values.put("progress", progress);
        values.put("sortname", sortname);
        values.put("chid", chid);
        values.put("indexsize", size);
        db.insert("bookhuancun", null, values);
        db.close();
    }

    /**
     * ScrollView that intercepts only ACTION_MOVE: drags are taken by the scroll view, while down
     * and up events still reach the children, so taps without movement keep working.
     */
    public class PersonScrollView extends ScrollView {
        public PersonScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return ev.getAction()==MotionEvent.ACTION_MOVE;
        }
    }


    /**
     * ViewPager的监听
     * */
    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll, even a partial drag, hides all menus and the settings panel and clears
            // isOpen.
            L.e(position + "pager的监听");
            yuedus_ll_shang.setVisibility(View.GONE);
            yuedus_ll.setVisibility(View.GONE);
            yuedus_ll_zong_shezhi.setVisibility(View.GONE);
            yuedus_ll_jindu_seek.setVisibility(View.GONE);
            isOpen = false;
        }

        @Override
        public void onPageSelected(int position) {
            // Records the new page as posi and chid, and stores the index under bookid + "1",
            // which onCreate and getBookindexInfo read to reopen this page.
            posi = position;
            chid = bookcast.get(position);
            SPUtils.put(YuedusActivity.this, bookid + "1", posi);
            // count is only ever incremented, so the add-to-shelf prompt can appear only on the
            // second selection in this activity's life, and only if isAdd is 0.
            count++;
            if (count == 2) {
                if (isAdd == 0) {
                    showAddBookcaseDialog();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * One page per chapter, each built by a Pager. destroyItem casts each page view's tag back to
     * its Pager, so every view must carry its Pager as its tag.
     */
    PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return bookcast == null ? indexsize : bookcast.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            // mChildCount is set to the page count before the base notify, which asks
            // getItemPosition about each live page. With 5 pages, the next 5 calls return
            // POSITION_NONE, so all of them are destroyed and recreated.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Picks the page's data source from two network states. Online both at start and now:
            // bookcast and the downloaded index. Online at start but not now: the saved files are
            // read again. Offline from the start: the arrays split in onCreate.
            Pager pager;
            boolean connected = NetUtils.isConnected(YuedusActivity.this);
            if (connected && isConnected) {
                // The OnZidongGoumai callback sets the adapter again so that every page is
                // recreated, then returns to this page's position.
                pager = new Pager(bookcast, YuedusActivity.this, bookindexInfo, position, bookid, new OnZidongGoumai() {
                    @Override
                    public void onZidongGoumai() {
                        yuedus_vp.setAdapter(adapter);
                        L.e(posi + "pager");
                        yuedus_vp.setCurrentItem(position);
                    }
                });
            } else if (isConnected) {
                L.e("进来时有网，后来没网");
                // The files are read again on each page build in this state, because the online
                // path does not fill the split arrays.
                String chapterids = FileUtil.read(bookid + ".txt", bookid);
                split_chid = chapterids.split("-");
                String chapternames = FileUtil.read(bookid + "_.txt", bookid);
                split_bookname = chapternames.split("-");
                pager = new Pager(YuedusActivity.this, position, bookid, split_chid, split_bookname, new OnZidongGoumai() {
                    @Override
                    public void onZidongGoumai() {
                        yuedus_vp.setAdapter(adapter);
                        yuedus_vp.setCurrentItem(posi);
                    }
                });
            } else if (!NetUtils.isConnected(YuedusActivity.this) && isConnected) {
                pager = new Pager(YuedusActivity.this, position, bookid, split_chid, split_bookname, new OnZidongGoumai() {
                    @Override
                    public void onZidongGoumai() {
                        yuedus_vp.setAdapter(adapter);
                        yuedus_vp.setCurrentItem(posi);
                    }
                });
            } else {
                pager = new Pager(YuedusActivity.this, position, bookid, split_chid, split_bookname, new OnZidongGoumai() {
                    @Override
                    public void onZidongGoumai() {
                        yuedus_vp.setAdapter(adapter);
                        yuedus_vp.setCurrentItem(posi);
                    }
                });
            }
            // textView is replaced by each newly built page, and ViewPager also builds the
            // neighbouring pages.
            textView = pager.initView();
            View view1 = pager.getView();
            // A tap on the content or on the yuedus_item_ll_dingyue view toggles the menus
            // according to isOpen; hiding them also closes the settings panel.
            view1.findViewById(R.id.yuedus_item_tv_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!isOpen) {
                        yuedus_ll_shang.setVisibility(View.VISIBLE);
                        yuedus_ll.setVisibility(View.VISIBLE);
                        yuedus_ll_jindu_seek.setVisibility(View.VISIBLE);
                        isOpen = true;
                    } else {
                        yuedus_ll_shang.setVisibility(View.GONE);
                        yuedus_ll_jindu_seek.setVisibility(View.GONE);
                        yuedus_ll.setVisibility(View.GONE);
                        yuedus_ll_zong_shezhi.setVisibility(View.GONE);
                        isOpen = false;
                    }
                }
            });
            view1.findViewById(R.id.yuedus_item_ll_dingyue).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isOpen) {
                        yuedus_ll_shang.setVisibility(View.VISIBLE);
                        yuedus_ll.setVisibility(View.VISIBLE);
                        yuedus_ll_jindu_seek.setVisibility(View.VISIBLE);
                        isOpen = true;
                    } else {
                        yuedus_ll_shang.setVisibility(View.GONE);
                        yuedus_ll_jindu_seek.setVisibility(View.GONE);
                        yuedus_ll.setVisibility(View.GONE);
                        yuedus_ll_zong_shezhi.setVisibility(View.GONE);
                        isOpen = false;
                    }
                }
            });
            // The same view is added to the container and returned as the key that
            // isViewFromObject compares by identity.
            container.addView(pager.getView());
            return pager.getView();
        }

        // Releases the page's Pager, found through the view's tag, before the view is removed from
        // the container.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((Pager) ((View) object).getTag()).release();
            container.removeView((View) object);
        }
    };

    /**
     * Uses the checked button's child index in the group as the colour index, so the group's
     * children must line up with the six colour entries. Choosing a colour also leaves night mode
     * and stores the index as beijing.
     */
    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            View checkedRb = group.findViewById(checkedId);
            int index = group.indexOfChild(checkedRb);
            isYejian = false;
            yuedus_fl_xiaoshuo.setBackgroundColor(Color.parseColor(color[index]));
            yuedus_tv_yejian.setText("夜间");
            SPUtils.put(YuedusActivity.this, "ye_jian", false);
            SPUtils.put(YuedusActivity.this, "beijing", index);
        }
    };

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * Registers the callback that the text-size buttons need before they rebuild pages; without it
     * they only store the size.
     */
    public void setOnSetTextSize(OnSetTextSize onSetTextSize) {
        this.onSetTextSize = onSetTextSize;
    }

    /**
     * 字体大小监听
     * */
    public interface OnSetTextSize {
        void onSetTextSize(int textSize);
    }

    /**
     * Request codes 10 and 11 return a chid to jump to, and indexOf turns an unknown id into page
     * 0. Request code 13 and the login code rebuild all pages at posi.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && data != null) {
            String chid = data.getExtras().getString("chid");
            int i = indexOf(bookcast, chid);
            yuedus_vp.setCurrentItem(i);
        }
        if (requestCode == 11 && data != null) {
            String chid = data.getExtras().getString("chid");
            int i = indexOf(bookcast, chid);
            yuedus_vp.setCurrentItem(i);
        }
        if (requestCode == 13 && data != null) {
            adapter.notifyDataSetChanged();
            yuedus_vp.setAdapter(adapter);
            yuedus_vp.setCurrentItem(posi);
        }
        if (requestCode == StartActivityConstant.LOGIN && data != null) {
            adapter.notifyDataSetChanged();
            yuedus_vp.setAdapter(adapter);
            yuedus_vp.setCurrentItem(posi);
        }
    }

    /**
     * Gift dialog. checkedIndex is a one-element array so the listener can update the chosen index,
     * which starts at 0 (the first amount).
     */
    private void showGiftDialog() {
        final int[] checkedIndex = {0};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        final View view = View.inflate(this, R.layout.dailog_set_password, null);
        dialog.setView(view, 0, 0, 0, 0);
        final EditText dailog_et_num = (EditText) view.findViewById(R.id.dailog_et_num);
        final EditText dailog_et_msg = (EditText) view.findViewById(R.id.dailog_et_msg);
        Button yuedus_bt_pengchang = (Button) view.findViewById(R.id.yuedus_bt_pengchang);
        /**
         * 取消
         * */
        TextView dailog_tv_guanbi = (TextView) view.findViewById(R.id.dailog_tv_guanbi);
        /**
         * 按钮组
         */
        RadioGroup yuedus_rg_dashang = (RadioGroup) view.findViewById(R.id.yuedus_rg_dashang);
        // Records the chosen amount's index; if no button is ever picked, the index stays 0, which
        // is 100 per unit.
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checkedRb = group.findViewById(checkedId);
                int index = group.indexOfChild(checkedRb);
                checkedIndex[0] = index;
            }
        };
        dailog_tv_guanbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        yuedus_bt_pengchang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String num = dailog_et_num.getText().toString().trim();
                String msg = dailog_et_msg.getText().toString().trim();
                // Both fields are required: an empty count or an empty message only shows a toast
                // and leaves the dialog open.
                if (TextUtils.isEmpty(num)) {
                    Toast.makeText(YuedusActivity.this, "请输入数量", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        Toast.makeText(YuedusActivity.this, "请输入留言", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int i = Integer.parseInt(num);
                    // The total is the unit amount times the count: index 2 (5000) with a count of
                    // 3 sends "15000".
                    int zong = giftAmounts[checkedIndex[0]] * i;
                    gift(zong + "", msg);
                }
            }
        });

        yuedus_rg_dashang.setOnCheckedChangeListener(listener);
        dialog.show();
    }

    /**
     * Posts the gift total and the message, with the openid field sent under unionid or openid
     * according to wx_login. Result 1 closes the dialog and refreshes the stored user info; result
     * 2 shows a toast and keeps the dialog open; other results and errors show nothing.
     */
    private void gift(String zong, String msg) {
        String url = "http://api.reader.example/book/gift";
        String id;
        boolean isWxLogin = (boolean) SPUtils.get(this, "wx_login", false);
        if (isWxLogin) {
            id = "unionid";
        } else {
            id = "openid";
        }
        OkHttpUtils.post().url(url).addParams(id, openid).addParams("bookid", bookid).addParams("num", zong).addParams("msg", msg).addParams("idfa", "id").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                Dashangchenggong dashangchenggong = new Gson().fromJson(response, Dashangchenggong.class);
                if (dashangchenggong.result == 1) {
                    Toast.makeText(YuedusActivity.this, "打赏成功", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    registerUserInfo(openid);
                }
                if (dashangchenggong.result == 2) {
                    Toast.makeText(YuedusActivity.this, "金币不足", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; it belongs to write storage, the first
        // permission in onClick's request. A grant opens DownloadActivity when a network
        // connection is present.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean connected = NetUtils.isConnected(this);
                    if (!connected) {
                        Toast.makeText(this, "请检查为网络连接", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent3 = new Intent(this, DownloadActivity.class);
                        intent3.putExtra("bookid", bookid);
                        startActivity(intent3);
                    }
                } else {
                    // Permission Denied
                    Toast.makeText(this, "SD卡状态异常，部分功能暂时无法开启", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
