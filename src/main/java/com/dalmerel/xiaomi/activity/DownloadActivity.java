/*
 * Lets the user pick chapters of one book, prices them against the balance read from the stored
 * user_info, and fetches each chosen chapter into a per-book folder as bookid_chapterid.txt. Once
 * the chapter index loads, the activity builds an adapter whose callbacks report selected
 * positions; separately, three toggle views pick the first 50, the first 100 or all chapters not
 * yet saved. Both paths add up a cost in prices. The download button runs down() after a storage
 * permission check, and down() uses isCheckedData to choose between the checkedData path and the
 * list path. Each chapter request either saves the content directly or, on result 5, buys the
 * chapter and saves it when the purchase returns result 7, while the wx_login preference picks
 * unionid-style requests over openid-style ones.
 */
package com.dalmerel.xiaomi.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.FileUtil;
import com.dalmerel.xiaomi.Utils.L;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.adapter.DownLoadAdapter;
import com.dalmerel.xiaomi.bean.BookindexInfo;
import com.dalmerel.xiaomi.bean.UserInfo;
import com.dalmerel.xiaomi.bean.ZhangjieBean;
import com.dalmerel.xiaomi.inter.OnCheckBox;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Two selection paths share state here. The adapter callbacks fill list and set isCheckedData
 * false, while a toggle that finds any unsaved chapter fills checkedData and sets it true, so
 * whichever path ran last decides what down() fetches.
 */
public class DownloadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code goes to the superclass.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    private ListView download_lv_zhangjie;
    private BookindexInfo bookindexInfo;
    /**
     * Chapter index from the last book index response; adapter positions and the keys of the
     * selection map are indexes into this list.
     */
    private List<BookindexInfo.DataBean> data = new ArrayList<>();
    private TextView download_wushi;
    private DownLoadAdapter adapter;
    private RelativeLayout download_rl_xiazai;
    private ImageView download_iv_xiazai;
    private ObjectAnimator animator;
    private String bookid;
    private ZhangjieBean zhangjieBean;
    /**
     * Positions in data selected through the adapter whose files are not saved yet; null until a
     * callback runs and set back to null after a download from it.
     */
    private List<Integer> list;
    private ArrayList<String> bookcast;
    /**
     * Chapters picked by a toggle, in index order, leaving out chapters already saved.
     */
    private List<BookindexInfo.DataBean> checkedData;
    /**
     * Set only by a toggle that found at least one unsaved chapter, and cleared by the adapter
     * callbacks, by deselecting a toggle and by down().
     */
    private boolean isCheckedData;
    boolean wushiIsCheck;
    private TextView download_tv_xuandian;
    /**
     * Summed price of the chapters in the latest selection; down() compares it with the balance
     * and subtracts it. Example: two chapters priced 5 and 10, with the second already saved, give
     * 5.
     */
    private int prices;
    boolean yibaiIsCheck;
    private TextView download_yibai;
    private TextView download_quanbu;
    private TextView download_tv_yue;
    private UserInfo userInfo;
    /**
     * Client for the App Indexing API.
     */
    private GoogleApiClient client;
    private TextView download_tv_xuanzhang;
    /**
     * Gate for the adapter callbacks: starts true, is set false right after a list-based download,
     * and is set true again when the refreshed index arrives, so selection changes in between are
     * ignored.
     */
    private boolean isDown=true;
    boolean quanbuIsCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initView();
        // The balance comes from the JSON stored under user_info; userInfo.data.egold must parse
        // as an int when down() runs.
        userInfo = new Gson().fromJson((String) SPUtils.get(this, "user_info", ""), UserInfo.class);
        download_tv_yue.setText(userInfo.data.egold+"点");
        // Requires a bookid extra; every request, folder and file name in this screen is built
        // from it.
        bookid = getIntent().getExtras().getString("bookid");
        getBookIndex(bookid);

        // Built here but connected only in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Fetches the chapter index and rebuilds the adapter from scratch; it runs on create and again
     * after each download to rebuild the list.
     */
    private void getBookIndex(String bookid) {
        String url = "http://api.novel.example/book/index?bookid=" + bookid;
        L.e(url);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        bookindexInfo = new Gson().fromJson(response, BookindexInfo.class);
                        // The selection callbacks and the position-based downloads read chapters
                        // from this replaced list.
                        data = bookindexInfo.getData();

                        // Runs before setAdapter, so it measures the adapter attached by the
                        // previous load; on the first load there is none and it returns without
                        // resizing.
                        setListViewHeightBasedOnChildren(download_lv_zhangjie);
                        adapter = new DownLoadAdapter(data, DownloadActivity.this, bookid, new OnCheckBox() {
                            @Override
                            public void onIsCheckBox(Map<Integer, Boolean> price) {
                                if (isDown){
                                    download_quanbu.setBackgroundResource(R.drawable.xiazai);
                                    download_wushi.setBackgroundResource(R.drawable.xiazai);
                                    download_yibai.setBackgroundResource(R.drawable.xiazai);

                                    wushiIsCheck =false;
                                    yibaiIsCheck=false;
                                    quanbuIsCheck=false;

                                    isCheckedData=false;
                                    list = new ArrayList<>();
                                    download_tv_xuanzhang.setText(price.size() + "章");
                                    prices = 0;
                                    // Chapters whose bookid_chapterid.txt file already exists are
                                    // neither queued nor charged. Example: keys 0, 1 and 2 priced
                                    // 5, 5 and 10 with chapter 1 saved give list [0, 2] and prices
                                    // 15. Each price must be an integer string, or parseInt
                                    // throws.
                                    for (Integer key : price.keySet()) {
                                        if (!FileUtil.fileIsExists(bookid + "_" + data.get(key).getChapterid() + ".txt", bookid)) {
                                            list.add(key);
                                            prices += Integer.parseInt(data.get(key).getPrice());
                                        }
                                    }
                                    download_tv_xuandian.setText( "/"+prices + "点");
                                    // This callback only enables the button; turning it off when
                                    // the selection empties is left to onCheckBox.
                                    if (price != null && price.size()>=1) {
                                        download_rl_xiazai.setBackgroundColor(Color.parseColor("#f75d5d"));
                                        download_rl_xiazai.setEnabled(true);
                                    }
                                }
                            }

                            @Override
                            public void onCheckBox(Map<Integer, Boolean> price) {
                                if (isDown){
                                    download_quanbu.setBackgroundResource(R.drawable.xiazai);
                                    download_wushi.setBackgroundResource(R.drawable.xiazai);
                                    download_yibai.setBackgroundResource(R.drawable.xiazai);

                                    wushiIsCheck =false;
                                    yibaiIsCheck=false;
                                    quanbuIsCheck=false;

                                    isCheckedData=false;
                                    list = new ArrayList<>();
                                    download_tv_xuanzhang.setText(price.size() + "章");
                                    prices = 0;
                                    for (Integer key : price.keySet()) {
                                        if (!FileUtil.fileIsExists(bookid + "_" + data.get(key).getChapterid() + ".txt", bookid)) {
                                            list.add(key);
                                            prices += Integer.parseInt(data.get(key).getPrice());
                                        }
                                    }
                                    download_tv_xuandian.setText( "/"+prices + "点");
                                    if (price.size() == 0) {
                                        download_rl_xiazai.setBackgroundColor(Color.parseColor("#cfcfcf"));
                                        download_rl_xiazai.setEnabled(false);
                                    }
                                }
                            }

                        });
                        download_lv_zhangjie.setAdapter(adapter);
                        // Reopens the callback gate that down() closes, once the refreshed index
                        // is shown.
                        isDown=true;
                    }
                });
    }

    /**
     * Looks up the views and routes each clickable one to onClick; the download button starts
     * disabled until a selection enables it.
     */
    private void initView() {
        download_lv_zhangjie = (ListView) findViewById(R.id.download_lv_zhangjie);
        download_wushi = (TextView) findViewById(R.id.download_wushi);
        download_tv_yue = (TextView) findViewById(R.id.download_tv_yue);
        download_rl_xiazai = (RelativeLayout) findViewById(R.id.download_rl_xiazai);
        download_rl_xiazai.setEnabled(false);
        download_iv_xiazai = (ImageView) findViewById(R.id.download_iv_xiazai);
        download_tv_xuanzhang = (TextView) findViewById(R.id.download_tv_xuanzhang);
        download_tv_xuandian = (TextView) findViewById(R.id.download_tv_xuandian);
        download_yibai = (TextView) findViewById(R.id.download_yibai);
        download_quanbu = (TextView) findViewById(R.id.download_quanbu);
        LinearLayout download_ll_fanhui = (LinearLayout) findViewById(R.id.download_ll_fanhui);
        TextView download_tv_chongzhi = (TextView) findViewById(R.id.download_tv_chongzhi);

        download_wushi.setOnClickListener(this);
        download_yibai.setOnClickListener(this);
        download_quanbu.setOnClickListener(this);
        download_ll_fanhui.setOnClickListener(this);
        download_tv_chongzhi.setOnClickListener(this);
        download_rl_xiazai.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The three toggles work the same way. Pressing the active one clears the labels and
        // disables download; pressing another marks it, unmarks the other two and rebuilds
        // checkedData and prices.
        switch (v.getId()) {
            case R.id.download_wushi://50章
                // Deselecting resets only the labels, flags and button; checkedData and prices
                // keep their values until the next selection overwrites them.
                if (wushiIsCheck) {
                    download_wushi.setBackgroundResource(R.drawable.xiazai);
                    download_rl_xiazai.setBackgroundColor(Color.parseColor("#cfcfcf"));
                    download_tv_xuanzhang.setText(0 + "章");
                    download_tv_xuandian.setText( "/"+0 + "点");
                    wushiIsCheck=false;
                    isCheckedData=false;
                    download_rl_xiazai.setEnabled(false);
                } else {
                    download_wushi.setBackgroundResource(R.drawable.xiazai_check);
                    download_yibai.setBackgroundResource(R.drawable.xiazai);
                    download_quanbu.setBackgroundResource(R.drawable.xiazai);
                    yibaiIsCheck=false;
                    quanbuIsCheck=false;
                    wushiIsCheck=true;
                    prices=0;
                    checkedData= new ArrayList<>();
                    // Walks data in index order, skipping saved chapters, and stops adding once 50
                    // are collected. Example: 120 chapters with the first 10 saved pick indices 10
                    // to 59. The button is enabled only if at least one chapter qualifies.
                    for (int i=0;i<data.size();i++){
                        if (!FileUtil.fileIsExists(bookid + "_" + data.get(i).getChapterid() + ".txt", bookid)&&50>checkedData.size()) {
                            prices += Integer.parseInt(data.get(i).getPrice());
                            checkedData.add(data.get(i));
                            isCheckedData=true;
                            download_rl_xiazai.setEnabled(true);
                            download_rl_xiazai.setBackgroundColor(Color.parseColor("#f75d5d"));
                        }
                    }
                    download_tv_xuandian.setText( "/"+prices + "点");
                    download_tv_xuanzhang.setText(checkedData.size()+"章");
                    download_rl_xiazai.setBackgroundColor(Color.parseColor("#f75d5d"));
                }
                break;
            case R.id.download_yibai://100章
                if (yibaiIsCheck) {
                    download_yibai.setBackgroundResource(R.drawable.xiazai);
                    download_rl_xiazai.setBackgroundColor(Color.parseColor("#cfcfcf"));
                    download_tv_xuanzhang.setText(0 + "章");
                    download_tv_xuandian.setText( "/"+0 + "点");
                    yibaiIsCheck=false;
                    isCheckedData=false;
                    download_rl_xiazai.setEnabled(false);
                } else {
                    download_yibai.setBackgroundResource(R.drawable.xiazai_check);
                    download_wushi.setBackgroundResource(R.drawable.xiazai);
                    download_quanbu.setBackgroundResource(R.drawable.xiazai);
                    wushiIsCheck=false;
                    quanbuIsCheck=false;
                    yibaiIsCheck=true;
                    prices=0;
                    checkedData= new ArrayList<>();
                    for (int i=0;i<data.size();i++){
                        // Same scan as the 50 case, with a cap of 100.
                        if (!FileUtil.fileIsExists(bookid + "_" + data.get(i).getChapterid() + ".txt", bookid)&& 100>checkedData.size()) {
                            prices += Integer.parseInt(data.get(i).getPrice());
                            checkedData.add(data.get(i));
                            isCheckedData=true;
                            download_rl_xiazai.setEnabled(true);
                            download_rl_xiazai.setBackgroundColor(Color.parseColor("#f75d5d"));
                        }
                    }
                    download_tv_xuandian.setText( "/"+prices + "点");
                    download_tv_xuanzhang.setText(checkedData.size()+"章");
                    download_rl_xiazai.setBackgroundColor(Color.parseColor("#f75d5d"));
                }
                break;
            case R.id.download_quanbu://全文
                if (quanbuIsCheck) {
                    download_quanbu.setBackgroundResource(R.drawable.xiazai);
                    download_rl_xiazai.setBackgroundColor(Color.parseColor("#cfcfcf"));
                    download_tv_xuanzhang.setText(0 + "章");
                    download_tv_xuandian.setText( "/"+0 + "点");
                    quanbuIsCheck=false;
                    isCheckedData=false;
                    download_rl_xiazai.setEnabled(false);
                } else {
                    download_quanbu.setBackgroundResource(R.drawable.xiazai_check);
                    download_wushi.setBackgroundResource(R.drawable.xiazai);
                    download_yibai.setBackgroundResource(R.drawable.xiazai);
                    wushiIsCheck=false;
                    yibaiIsCheck=false;
                    quanbuIsCheck=true;
                    prices=0;
                    checkedData= new ArrayList<>();
                    for (int i=0;i<data.size();i++){
                        // No cap on this scan: every unsaved chapter is picked and charged.
                        if (!FileUtil.fileIsExists(bookid + "_" + data.get(i).getChapterid() + ".txt", bookid)) {
                            prices += Integer.parseInt(data.get(i).getPrice());
                            checkedData.add(data.get(i));
                            isCheckedData=true;
                            download_rl_xiazai.setEnabled(true);
                            download_rl_xiazai.setBackgroundColor(Color.parseColor("#f75d5d"));
                        }
                    }
                    download_tv_xuanzhang.setText(checkedData.size()+"章");
                    download_tv_xuandian.setText( "/"+prices + "点");
                }
                break;
            case R.id.download_ll_fanhui:
                finish();
                break;
            case R.id.download_tv_chongzhi:
                // Request code 13 is the value onActivityResult checks to refresh the balance
                // after this screen returns.
                Intent intent=new Intent(this,ChongzhiActivity.class);
                intent.putExtra("chongzhi","id");
                startActivityForResult(intent,13);
                break;
            case R.id.download_rl_xiazai:
                //下载
                if (Build.VERSION.SDK_INT >= 23) {
                    int checkWritePermission = ContextCompat.checkSelfPermission(DownloadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(DownloadActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                        return;
                    } else {
                        down();
                    }
                } else {
                    down();
                }

                break;
        }
    }

    /**
     * Charges and downloads the current selection. It first creates the book folder and rewrites
     * the book's index files, then checks the balance. If prices exceeds egold nothing is fetched;
     * otherwise each chapter is requested and the balance is lowered in memory at once, without
     * waiting for the chapter responses. Example: egold 100 and prices 15 leave the label and
     * userInfo at 85.
     */
    private void down() {
        // The folder is created only when bookid is a single plain path segment.
        if (isPlainName(bookid)) {
            FileUtil.createSDCardDir(bookid);
        }
        getBookindexInfo(bookid);

        // Spins the download icon with an endless 1.5-second rotation; each branch below ends it
        // as soon as the requests are queued.
        animator = ObjectAnimator.ofFloat(download_iv_xiazai, "rotation", 0, 360);
        animator.setDuration(1500);
        animator.setRepeatCount(Animation.INFINITE);
        animator.start();
        wushiIsCheck=false;
        yibaiIsCheck=false;
        quanbuIsCheck=false;
        download_rl_xiazai.setBackgroundColor(Color.parseColor("#cfcfcf"));
        download_quanbu.setBackgroundResource(R.drawable.xiazai);
        download_wushi.setBackgroundResource(R.drawable.xiazai);
        download_yibai.setBackgroundResource(R.drawable.xiazai);
        // egold must parse as an int; a price equal to the balance is allowed.
        if (prices>Integer.parseInt(userInfo.data.egold)){
            Toast.makeText(DownloadActivity.this,"小说币不够，请充值！",Toast.LENGTH_SHORT).show();
            animator.end();
            download_iv_xiazai.setVisibility(View.GONE);
            isCheckedData=false;
        }else{
            download_iv_xiazai.setVisibility(View.VISIBLE);
            if (isCheckedData) {
                for (BookindexInfo.DataBean datas : checkedData) {
                    // wx_login is read for each chapter and picks the unionid variant; on this
                    // path both variants take the chapter id directly.
                    if ((boolean) SPUtils.get(DownloadActivity.this, "wx_login", false)){
                        downsWX(datas.getChapterid());
                    }else{
                        downs(datas.getChapterid());
                    }
                }
                getBookIndex(bookid);
                // The deduction uses the balance in memory; only registerUserInfo and
                // registerUserInfoWX write user_info back to preferences.
                int i = Integer.parseInt(userInfo.data.egold);
                int resid=i-prices;
                download_tv_yue.setText(resid+"点");
                userInfo.data.egold = String.valueOf(resid);
                download_tv_xuandian.setText( "/"+0 + "点");
                download_tv_xuanzhang.setText(0+"章");
                isCheckedData = false;
                download_rl_xiazai.setEnabled(false);
                animator.end();
                download_iv_xiazai.setVisibility(View.GONE);
            } else {
                // list is null before any adapter selection and after a previous download from it;
                // in that case nothing is fetched or charged, and only the spinner and button are
                // reset.
                if (list != null) {
                    for (Integer position : list) {
                        if ((boolean) SPUtils.get(DownloadActivity.this, "wx_login", false)){
                            downWX(position);
                        }else{
                            down(position);
                        }
                    }
                    // Closes the callback gate until the response to getBookIndex reopens it.
                    isDown=false;
                    getBookIndex(bookid);
                    int i = Integer.parseInt(userInfo.data.egold);
                    int resid=i-prices;
                    download_tv_yue.setText(resid+"点");
                    userInfo.data.egold = String.valueOf(resid);
                    download_tv_xuandian.setText( "/"+0 + "点");
                    download_tv_xuanzhang.setText(0+"章");
                    list = null;
                }
                animator.end();
                download_iv_xiazai.setVisibility(View.GONE);
                download_rl_xiazai.setEnabled(false);
            }
        }
    }

    /**
     * Writes two local index files for the book: chapter ids joined with '-' to bookid.txt, and
     * chapter names joined the same way to the file whose name adds an underscore. Each entry gets
     * a trailing '-', so ids a and b give a-b-. It also collects the ids into bookcast.
     */
    private void getBookindexInfo(final String bookid) {
        String url = "http://api.novel.example/book/index?bookid=" + bookid;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        bookindexInfo = new Gson().fromJson(response, BookindexInfo.class);
                        bookcast = new ArrayList<>();
                        String chapterids = "";
                        String chapternames = "";
                        for (BookindexInfo.DataBean data : bookindexInfo.getData()) {
                            bookcast.add(data.getChapterid());
                            chapterids += data.getChapterid() + "-";
                            chapternames += data.getChaptername() + "-";
                        }
                        saveInBook(chapterids, bookid + ".txt", bookid);
                        saveInBook(chapternames, bookid + "_" + ".txt", bookid);
                    }
                });
    }

    /**
     * Accepts only a non-empty single path segment. Null, empty, '.', '..' and any name containing
     * '/' or '\' are refused, so a name like 12/3 is rejected.
     */
    private static boolean isPlainName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Writes only when both the folder and file names pass isPlainName; otherwise the call does
     * nothing, and callers get no signal that the save was skipped.
     */
    private static void saveInBook(String content, String fileName, String dir) {
        if (isPlainName(dir) && isPlainName(fileName)) {
            FileUtil.save(content, fileName, dir);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    down();
                } else {
                    Toast.makeText(DownloadActivity.this, "SD卡状态异常，部分功能暂时无法开启", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Fetches one chapter by its position in data and sends the open_id preference value as
     * openid.
     */
    private void down(final int p) {
        String url = "http://api.novel.example/chapter/info?bookid=" + bookid + "&chapterid=" + data.get(p).getChapterid()+"&openid=" +SPUtils.get(DownloadActivity.this,"open_id","");
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        zhangjieBean = new Gson().fromJson(response, ZhangjieBean.class);
                        // Result 5 hands the chapter to buychapter; any other result saves the
                        // content, but only when it is present.
                        if (zhangjieBean.result == 5) {
                            buychapter(bookid,zhangjieBean.data.chapterid);
                        } else {
                            if (zhangjieBean.data.bookcontent != null) {
                                // The file body is the chapter name, CRLF, then the text. The file
                                // name is the one fileIsExists checks, so a saved chapter drops
                                // out of later selections and totals.
                                saveInBook(zhangjieBean.data.chaptername + "\r\n" + zhangjieBean.data.bookcontent, bookid + "_" + data.get(p).getChapterid() + ".txt", bookid);
                            }
                        }
                    }
                });
    }
    /**
     * Same as down(int) but sends the open_id value as unionid and buys through buychapterWX.
     */
    private void downWX(final int p) {
        String url = "http://api.novel.example/chapter/info?bookid=" + bookid + "&chapterid=" + data.get(p).getChapterid()+"&unionid=" +SPUtils.get(DownloadActivity.this,"open_id","");
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        zhangjieBean = new Gson().fromJson(response, ZhangjieBean.class);
                        if (zhangjieBean.result == 5) {
                            buychapterWX(bookid,zhangjieBean.data.chapterid);
                        } else {
                            if (zhangjieBean.data.bookcontent != null) {
                                saveInBook(zhangjieBean.data.chaptername + "\r\n" + zhangjieBean.data.bookcontent, bookid + "_" + data.get(p).getChapterid() + ".txt", bookid);
                            }
                        }
                    }
                });
    }

    /**
     * Like down(int) but takes the chapter id itself, as the toggle path does; the same id names
     * the saved file.
     */
    private void downs(final String chid) {
        String url = "http://api.novel.example/chapter/info?bookid=" + bookid + "&chapterid=" + chid+"&openid=" +SPUtils.get(DownloadActivity.this,"open_id","");
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // zhangjieBean is one field shared by every chapter and purchase callback;
                        // each response overwrites it just before reading it.
                        zhangjieBean = new Gson().fromJson(response, ZhangjieBean.class);
                        if (zhangjieBean.result == 5) {
                            buychapter(bookid,zhangjieBean.data.chapterid);
                        } else {
                            if (zhangjieBean.data.bookcontent != null) {
                                saveInBook(zhangjieBean.data.chaptername + "\r\n" + zhangjieBean.data.bookcontent, bookid + "_" + chid + ".txt", bookid);
                            }
                        }
                    }
                });
    }
    /**
     * Chapter-id variant that sends unionid and buys through buychapterWX.
     */
    private void downsWX(final String chid) {
        String url = "http://api.novel.example/chapter/info?bookid=" + bookid + "&chapterid=" + chid+"&unionid=" +SPUtils.get(DownloadActivity.this,"open_id","");
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        zhangjieBean = new Gson().fromJson(response, ZhangjieBean.class);
                        if (zhangjieBean.result == 5) {
                            buychapterWX(bookid,zhangjieBean.data.chapterid);
                        } else {
                            if (zhangjieBean.data.bookcontent != null) {
                                saveInBook(zhangjieBean.data.chaptername + "\r\n" + zhangjieBean.data.bookcontent, bookid + "_" + chid + ".txt", bookid);
                            }
                        }
                    }
                });
    }

    /**
     * Posts a purchase with openid, bookid, the chapter id and a fixed idfa value, and saves the
     * chapter only when the result is 7. The request uses mBookid and the file name uses the field
     * bookid, which is what every caller passes in.
     */
    private void buychapter(String mBookid ,final String chid) {
        String url="http://api.novel.example/book/buychapter";
        OkHttpUtils
                .post()
                .url(url)
                .addParams("openid",(String)SPUtils.get(this,"open_id",""))
                .addParams("bookid",mBookid)
                .addParams("chapterid",chid)
                .addParams("idfa","id")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        zhangjieBean = new Gson().fromJson(response, ZhangjieBean.class);
                        if (zhangjieBean.result == 7) {
                            saveInBook(zhangjieBean.data.chaptername + "\r\n" + zhangjieBean.data.bookcontent, bookid + "_" + chid + ".txt", bookid);
                        }
                    }
                });
    }
    /**
     * Purchase variant that sends the open_id value as unionid; otherwise the same as buychapter.
     */
    private void buychapterWX(String mBookid ,final String chid) {
        String url="http://api.novel.example/book/buychapter";
        OkHttpUtils
                .post()
                .url(url)
                .addParams("unionid",(String)SPUtils.get(this,"open_id",""))
                .addParams("bookid",mBookid)
                .addParams("chapterid",chid)
                .addParams("idfa","id")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        zhangjieBean = new Gson().fromJson(response, ZhangjieBean.class);
                        if (zhangjieBean.result == 7) {
                            saveInBook(zhangjieBean.data.chaptername + "\r\n" + zhangjieBean.data.bookcontent, bookid + "_" + chid + ".txt", bookid);
                        }
                    }
                });
    }
    /**
     * 根据引入的适配器动态设置listview的高度
     *
     * @param listView listview
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            // pre-condition
            return;
        }

        // Adds up each row's height measured with unspecified specs, then adds one divider per gap
        // between rows. Example: 3 rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124.
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // With a null convertView the adapter builds a fresh row that is measured here and
            // never attached.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
    /**
     * Reloads the user's info by openid, stores the raw JSON under user_info so the next onCreate
     * reads the new balance, and updates the balance label.
     */
    private void registerUserInfo(String openid) {
        String url="http://api.novel.example/user/info?openid="+openid;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        userInfo=new Gson().fromJson(response,UserInfo.class);
                        SPUtils.put(DownloadActivity.this,"user_info",response);
                        download_tv_yue.setText(userInfo.data.egold+"点");
                    }
                });
    }

    /**
     * Same refresh as registerUserInfo, keyed by unionid.
     */
    private void registerUserInfoWX(String openid) {
        String url= "http://api.novel.example/user/info?unionid="+openid;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        userInfo=new Gson().fromJson(response,UserInfo.class);
                        SPUtils.put(DownloadActivity.this,"user_info",response);
                        download_tv_yue.setText(userInfo.data.egold+"点");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only for request 13 with a result intent; the wx_login flag picks the unionid
        // or openid form.
        if (requestCode==13&&data!=null){
            if ((boolean) SPUtils.get(DownloadActivity.this, "wx_login", false)){
                registerUserInfoWX((String) SPUtils.get(DownloadActivity.this, "open_id", ""));
            }else{
                registerUserInfo((String) SPUtils.get(DownloadActivity.this, "open_id", ""));
            }
        }
    }

    /**
     * Describes this screen as a completed view action for App Indexing; a new one is built for
     * each start and end call.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Download Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // connect runs before start, and onStop ends the action before it disconnects.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
