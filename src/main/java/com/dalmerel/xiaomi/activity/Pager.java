/*
 * Builds and fills one chapter page of a reader screen owned by YuedusActivity, including its
 * loading spinner, progress labels, clock and battery icon. initView must run first: it inflates
 * the layout, binds the widgets, registers a battery receiver and starts loading the chapter.
 * Loading reads a per-chapter text file when one exists, or else requests the chapter from the
 * server, caches its text and records it as the last chapter read in preferences and SQLite. The
 * battery receiver also watches connectivity and reruns initView when the network returns. release
 * must be called when the page is dropped so that the receiver is unregistered.
 */
package com.dalmerel.xiaomi.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.FileUtil;
import com.dalmerel.xiaomi.Utils.L;
import com.dalmerel.xiaomi.Utils.MySqliteOpenHelper;
import com.dalmerel.xiaomi.Utils.NetUtils;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.bean.BookindexInfo;
import com.dalmerel.xiaomi.bean.Exceptions;
import com.dalmerel.xiaomi.bean.Result;
import com.dalmerel.xiaomi.bean.ZhangjieBean;
import com.dalmerel.xiaomi.constant.StartActivityConstant;
import com.dalmerel.xiaomi.inter.OnZidongGoumai;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * Pages come from one of two chapter sources: a BookindexInfo list, or parallel arrays of chapter
 * ids and names. Every lookup checks mBookindexInfo for null to decide which source to use.
 */
public class Pager implements View.OnClickListener {
    private Button yuedus_bt, yuedus_bt_chongzhi, yuedus_bt_login;
    private String[] split_chid;
    private String[] split_bookname;
    private YuedusActivity mContext;
    private int mPosition;
    private BookindexInfo mBookindexInfo;
    private String mBookid;
    /**
     * Chapter count of the active source, used as the denominator for both progress labels.
     */
    private int size;
    private ZhangjieBean zhangjieBean;
    private int ziti;
    private ObjectAnimator animator;
    private ImageView yuedus_item_iv_jiazai;
    private LinearLayout yuedus_item_ll, yuedus_item_ll_dingyue, yuedus_item_ll_chongzhi;
    private TextView yuedus_tv_goumai;
    private ImageView yuedus_item_iv_dianliang;
    private ScrollView yuedus_item_sv;
    private TextView yuedus_item_tv_title;
    private TextView yuedus_item_tv_content;
    private MySqliteOpenHelper mySqliteOpenHelper;
    private View view;
    private String openid;
    private OnZidongGoumai onZidongGoumai;
    /**
     * Network state last seen by this page; the battery receiver compares against it to spot a
     * reconnect.
     */
    private boolean connected;
    /**
     * Eleven entries indexed by battery level / 10, so level 100 lands on the last entry and level
     * 57 gives index 5, which is dianchi_wushi.
     */
    int[] batteryIcons = {R.drawable.dianchi_shi, R.drawable.dianchi_shi, R.drawable.dianchi_ershi,
            R.drawable.dianchi_ershi, R.drawable.dianchi_wushi, R.drawable.dianchi_wushi, R.drawable.dianchi_qishi,
            R.drawable.dianchi_qishi, R.drawable.dianchi_yibai, R.drawable.dianchi_yibai, R.drawable.dianchi_yibai};
    /**
     * Optional chapter titles, indexed by mPosition, shown as the title while a chapter loads from
     * the network.
     */
    private List<String> bookcast;
    /**
     * True while batteryReceiver is registered; lets initView run again without registering twice
     * and lets release unregister only once.
     */
    private boolean registered;

    /**
     * Builds a page backed by the chapter index; split_chid stays null, so size and chapter ids
     * come from bookindexInfo.
     */
    public Pager(List<String> bookcast, YuedusActivity context, BookindexInfo bookindexInfo, int position, String bookid,
                 OnZidongGoumai onZidongGoumai) {
        mContext = context;
        mBookindexInfo = bookindexInfo;
        mPosition = position;
        mBookid = bookid;
        this.onZidongGoumai = onZidongGoumai;
        this.bookcast = bookcast;
    }

    /**
     * Builds a page backed by id and name arrays; mBookindexInfo stays null, so split_chid
     * supplies the chapter id and split_bookname the offline title for mPosition.
     */
    public Pager(YuedusActivity context, int position, String bookid, String[] split_chid,
                 String[] split_bookname, OnZidongGoumai onZidongGoumai) {
        this.split_chid = split_chid;
        this.split_bookname = split_bookname;
        mContext = context;
        mPosition = position;
        mBookid = bookid;
        this.onZidongGoumai = onZidongGoumai;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TextView initView() {
        // Captured before any battery broadcast arrives, so the first broadcast after a network
        // change can tell whether the page was offline.
        connected = NetUtils.isConnected(mContext);
        // Font size preference, defaulting to 17; a stored value of 19 leaves the layout's own
        // text size unchanged.
        ziti = (int) SPUtils.get(mContext, "yuedu_ziti", 17);
        openid = (String) SPUtils.get(mContext, "open_id", "");
        view = View.inflate(mContext, R.layout.yuedus_item, null);
        // Tags the view with this Pager, so whoever holds the view can get back to the Pager that
        // owns it.
        view.setTag(this);
        mySqliteOpenHelper = new MySqliteOpenHelper(mContext);
        yuedus_bt = (Button) view.findViewById(R.id.yuedus_bt);
        yuedus_item_iv_jiazai = (ImageView) view.findViewById(R.id.yuedus_item_iv_jiazai);
        yuedus_item_iv_jiazai.setVisibility(View.VISIBLE);
        // Spinner rotates a full turn every 1.5 seconds forever, until a load result calls
        // animator.end.
        animator = ObjectAnimator.ofFloat(yuedus_item_iv_jiazai, "rotation", 0, 360);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        yuedus_bt_chongzhi = (Button) view.findViewById(R.id.yuedus_bt_chongzhi);
        yuedus_bt_login = (Button) view.findViewById(R.id.yuedus_bt_login);
        yuedus_tv_goumai = (TextView) view.findViewById(R.id.yuedus_tv_goumai);
        yuedus_item_ll = (LinearLayout) view.findViewById(R.id.yuedus_item_ll);
        yuedus_item_ll_dingyue = (LinearLayout) view.findViewById(R.id.yuedus_item_ll_dingyue);
        yuedus_item_ll_chongzhi = (LinearLayout) view.findViewById(R.id.yuedus_item_ll_chongzhi);/*充值*/
        yuedus_item_sv = (ScrollView) view.findViewById(R.id.yuedus_item_sv);
        yuedus_item_tv_title = (TextView) view.findViewById(R.id.yuedus_item_tv_title);
        yuedus_item_tv_content = (TextView) view.findViewById(R.id.yuedus_item_tv_content);
        TextView yuedus_item_tv_jindu = (TextView) view.findViewById(R.id.yuedus_item_tv_jindu);
        TextView yuedus_item_tv_zongjindu = (TextView) view.findViewById(R.id.yuedus_item_tv_zongjindu);
        TextView yuedus_item_tv_shijian = (TextView) view.findViewById(R.id.yuedus_item_tv_shijian);
        yuedus_item_iv_dianliang = (ImageView) view.findViewById(R.id.yuedus_item_iv_dianliang);
        yuedus_item_sv.setOnClickListener(this);
        yuedus_bt.setOnClickListener(this);
        yuedus_bt_login.setOnClickListener(this);
        yuedus_bt_chongzhi.setOnClickListener(this);
        yuedus_item_tv_content.setOnClickListener(this);
        if (mBookindexInfo != null) {
            size = mBookindexInfo.getData().size();
        } else {
            size = split_chid.length;
        }
        if (ziti != 19) {
            yuedus_item_tv_content.setTextSize(ziti);
        }
        // Replaces the activity's text-size listener with one for this page's content view, so a
        // later size change reaches the page that called initView last.
        mContext.setOnSetTextSize(new YuedusActivity.OnSetTextSize() {
            @Override
            public void onSetTextSize(int size) {
                yuedus_item_tv_content.setTextSize(size);
            }
        });
        // Shows the chapter position as 1-based, e.g. mPosition 4 of 7 chapters shows "5/7".
        yuedus_item_tv_jindu.setText((mPosition + 1) + "/" + size);
        yuedus_item_tv_zongjindu.setText(totalProgress());
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
        // The clock is read once per initView and is not refreshed afterwards.
        yuedus_item_tv_shijian.setText(df.format(new Date()));
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        if (!registered) { // 重连时再次initView，不重复注册
            view.getContext().registerReceiver(batteryReceiver, batteryFilter);
            registered = true;
        }
        // Chooses the chapter id from whichever source the constructor filled.
        if (mBookindexInfo != null) {
            getDataFromNet(mBookid, mBookindexInfo.getData().get(mPosition).getChapterid());
        } else {
            getDataFromNet(mBookid, split_chid[mPosition]);
        }
        // Returns the content view so the caller can work with the chapter text.
        return yuedus_item_tv_content;
    }

    public View getView() {
        return view;
    }

    /**
     * 页面被ViewPager移除时注销电量广播
     */
    public void release() {
        if (registered) {
            mContext.unregisterReceiver(batteryReceiver);
            registered = false;
        }
    }

    /**
     * Cached chapters live in a file named bookid_chapterid.txt inside the book's folder. A file
     * hit fills the page with no request; a miss fetches the chapter, and the response decides
     * which of the content, recharge or subscribe panels is shown.
     */
    private void getDataFromNet(final String bookid, final String chapterid) {
        FileUtil.createSDCardDir(bookid);
        if (FileUtil.fileIsExists(bookid + "_" + chapterid + ".txt", bookid)) {
            String read = FileUtil.read(bookid + "_" + chapterid + ".txt", bookid);
            // The network branch saves the chapter name, CRLF, then the body, so the first CRLF
            // splits the title from the text and i+2 skips both separator characters.
            int i = read.indexOf("\r\n");
            String substringName = read.substring(0, i);
            String substringContent = read.substring(i+2, read.length());
            yuedus_item_tv_title.setText(substringName);
            yuedus_item_iv_jiazai.setVisibility(View.GONE);
            animator.end();
            yuedus_item_iv_jiazai.setVisibility(View.GONE);
            yuedus_item_tv_content.setText(substringContent);
            yuedus_bt.setVisibility(View.GONE);
            // A cache hit still counts as reading: it updates the book's SQLite row and stores
            // this chapter as the book's last read chapter under the bookid key.
            updateSqlite(chapterid, substringName);
            SPUtils.put(mContext, bookid, chapterid);
        } else {
            // Offline, the page shows the array title if it has one and restarts the spinner with
            // a fresh animator; the request below is still sent and fails through onError.
            if (!NetUtils.isConnected(mContext)) {
                if (split_bookname != null) { // 按目录建页时无本地章节名
                    yuedus_item_tv_title.setText(split_bookname[mPosition]);
                }
                yuedus_item_iv_jiazai.setVisibility(View.VISIBLE);
                animator = ObjectAnimator.ofFloat(yuedus_item_iv_jiazai, "rotation", 0, 360);
                animator.setDuration(1500);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
            }
            // bookcast titles take precedence over the offline array title because they are set
            // afterwards.
            if (bookcast != null && bookcast.size() > 0) {
                yuedus_item_tv_title.setText(bookcast.get(mPosition));
            }
            String url;
            // Both URL forms send the same stored open_id value; only the parameter name changes
            // with the wx_login flag.
            if ((Boolean) SPUtils.get(mContext, "wx_login", false)) {
                url = "http://api.reader.example/chapter/info?bookid=" + bookid + "&chapterid=" + chapterid + "&unionid=" + SPUtils.get(mContext, "open_id", "");
            } else {
                url = "http://api.reader.example/chapter/info?bookid=" + bookid + "&chapterid=" + chapterid + "&openid=" + SPUtils.get(mContext, "open_id", "");
            }

            L.e(url);
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    yuedus_item_iv_jiazai.setVisibility(View.GONE);
                    animator.end();
                    yuedus_item_tv_content.setText("请检查网络连接");
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        L.e(response);
                        // A response that Gson cannot map to ZhangjieBean is reparsed as
                        // Exceptions; a result of 0 with no login shows the VIP prompt and login
                        // button, and any other failure just stops the spinner.
                        zhangjieBean = new Gson().fromJson(response, ZhangjieBean.class);
                    } catch (Exception e) {
                        yuedus_item_iv_jiazai.setVisibility(View.GONE);
                        animator.end();
                        try {
                            Exceptions exceptions = new Gson().fromJson(response, Exceptions.class);
                            if (exceptions.getResult() == 0 && !(boolean) SPUtils.get(mContext, "is_login", false)) {
                                yuedus_item_tv_content.setText("此章节位VIP章节，请登录");
                                yuedus_bt_login.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e1) {
                            // 非JSON应答
                        }
                        return;
                    }
                    // Result 4 hides the text and shows the recharge panel; result 5 shows the
                    // subscription panel instead; result 9 shows a no-chapter message without
                    // stopping the spinner.
                    if (zhangjieBean.result == 4) {
                        yuedus_item_iv_jiazai.setVisibility(View.GONE);
                        animator.end();
                        ZhangjieBean.DataBean data = zhangjieBean.data;
                        yuedus_item_tv_title.setText(data.chaptername);
                        yuedus_item_sv.setVisibility(View.GONE);
                        yuedus_item_ll_chongzhi.setVisibility(View.VISIBLE);
                    } else if (zhangjieBean.result == 9) {
                        yuedus_item_tv_content.setText("暂无章节信息");
                    } else if (zhangjieBean.result == 5) {
                        yuedus_item_iv_jiazai.setVisibility(View.GONE);
                        animator.end();
                        ZhangjieBean.DataBean data = zhangjieBean.data;
                        yuedus_item_tv_title.setText(data.chaptername);
                        yuedus_item_sv.setVisibility(View.GONE);
                        yuedus_item_ll_dingyue.setVisibility(View.VISIBLE);
                    } else {
                        // Any other result with body text counts as success. Result 6 is checked
                        // only when the body is null, and it shows the insufficient-balance label.
                        if (zhangjieBean.data.bookcontent != null) {
                            ZhangjieBean.DataBean data = zhangjieBean.data;
                            yuedus_item_tv_title.setText(data.chaptername);
                            yuedus_item_iv_jiazai.setVisibility(View.GONE);
                            animator.end();
                            String bookcontent = data.bookcontent;
                            yuedus_item_tv_content.setText(bookcontent);
                            registerUserInfo(openid);/*用户信息*/

                            // Only bodies longer than one character are cached, so a one-character
                            // or empty body will be fetched again next time.
                            if (bookcontent != null && bookcontent.length() > 1) {
                                FileUtil.save(zhangjieBean.data.chaptername + "\r\n" + bookcontent, bookid + "_" + chapterid + ".txt", bookid);
                            }
                            // Three records are kept: the chapter name under the bookid_chapterid
                            // key, the SQLite row, and bookid mapped to chapterid as the last read
                            // chapter.
                            SPUtils.put(mContext, bookid + "_" + chapterid, data.chaptername);
                            updateSqlite(chapterid, zhangjieBean.data.chaptername);
                            SPUtils.put(mContext, bookid, chapterid);
                        } else if (zhangjieBean.result == 6) {
                            yuedus_item_sv.setVisibility(View.GONE);
                            yuedus_tv_goumai.setText("余额不足");
                            yuedus_tv_goumai.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles battery change broadcasts: it updates the battery icon and then uses the same
     * broadcast to check connectivity.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast already queued before release is ignored, so an unregistered page does
            // not touch its views.
            if (!registered) { // 已注销的页面不再处理
                return;
            }
            // Level defaults to 0 when the extra is missing, which selects the first icon.
            int currentBattery = intent.getIntExtra("level", 0);
            yuedus_item_iv_dianliang.setImageResource(batteryIcons[currentBattery / 10]);
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = manager.getActiveNetworkInfo();
            if (activeInfo != null) {
                // On the first broadcast that sees a network after being offline, the page
                // rebuilds itself through initView and triggers the auto-purchase callback;
                // connected is set true afterwards so the next broadcasts do not repeat this.
                if (!connected) {
                    initView();
                    onZidongGoumai.onZidongGoumai();
                    connected = true;
                }
            } else {
                connected = false;
            }
        }
    };

    /**
     * Stores the chapter name, chapter id and current timestamp in the bookhuancun row whose
     * bookid matches this page's book; the database is opened and closed on each call.
     */
    public void updateSqlite(String chid, String yuezhi) {
        SQLiteDatabase db = mySqliteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lastchapter", yuezhi);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        values.put("lastupdate", df.format(new Date()));// new Date()为获取当前系统时间
        values.put("chid", chid);
        // This is an update only, so a book with no existing row is left unchanged.
        db.update("bookhuancun", values, "bookid=?", new String[]{mBookid});
        db.close();
    }

    /*记录用户信息*/
    private void registerUserInfo(String openId) {
        String url;
        if ((boolean) SPUtils.get(mContext, "wx_login", false)) {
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
                SPUtils.put(mContext, "user_info", response);
            }
        });
    }

    /**
     * Computes the share of the book read to two decimals using integer maths. For example,
     * position 4 of 7: jin 5, ji 50000, chu 7142, mul 71.42, giving "71.42%". The division
     * truncates rather than rounds.
     */
    private String totalProgress() {
        int jin = mPosition + 1;
        int ji = jin * 10000;
        int chu = ji / size;
        double mul = chu * 0.01;
        DecimalFormat df = new DecimalFormat("0.00");
        String format = df.format(mul);
        return format + "%";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the recharge screen with request code 13; the activity's result handling
            // decides what happens next.
            case R.id.yuedus_bt_chongzhi:
                Intent intent = new Intent(mContext, ChongzhiActivity.class);
                intent.putExtra("chongzhi", "id");
                mContext.startActivityForResult(intent, 13);
                break;
            // Sends the auto-buy request for this book using the same id-parameter choice as the
            // chapter request. On result 1 it reloads the chapter, hides the subscription panel
            // and notifies the callback. Errors and other results leave the page as it is.
            case R.id.yuedus_bt:
                String url = "http://api.reader.example/book/setautobuy";
                String id = "openid";
                if ((boolean) SPUtils.get(mContext, "wx_login", false)) {
                    id = "unionid";
                }
                OkHttpUtils.post().url(url).addParams(id, openid).addParams("bookid", mBookid).addParams("idfa", "id").build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Result result = new Gson().fromJson(response, Result.class);
                        if (result.result == 1) {
                            if (mBookindexInfo != null) {
                                getDataFromNet(mBookid, mBookindexInfo.getData().get(mPosition).getChapterid());
                            } else {
                                getDataFromNet(mBookid, split_chid[mPosition]);
                            }
                            yuedus_item_sv.setVisibility(View.VISIBLE);
                            yuedus_item_ll_dingyue.setVisibility(View.GONE);
                            onZidongGoumai.onZidongGoumai();
                        }
                    }
                });
                break;
            // Opens the login screen with the LOGIN request code, so the activity can react once
            // login finishes.
            case R.id.yuedus_bt_login:/*登录*/
                Intent intent1 = new Intent(mContext, LoginActivity.class);
                intent1.putExtra("string", 1);
                mContext.startActivityForResult(intent1, StartActivityConstant.LOGIN);
                break;
        }

    }
}
