/*
 * Shows a book's detail page in a WebView and lets the user read the book, add it to their shelf,
 * or open a download screen. onCreate reads the "bookid" and "id" extras. The id decides which
 * JavaScript bridge the page gets, and the bookid drives both the page load and a JSON request
 * whose result fills the bookinfo field. The read button's listener is attached only after that
 * request parses, so startYuedu finds bookinfo set. Adding to the shelf posts to the server and,
 * on success, fetches the chapter index, writes it to two text files, and inserts a bookhuancun
 * row if none exists for the book.
 */
package com.dalmerel.xiaomi.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

/**
 * 书籍详情页 加入书架 和 立即阅读
 */
public class BookInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout bookinfo_rl_lijiyuedu;
    private WebView bookinfo_wv;
    /**
     * Parsed book info. It stays null until getBookInfo succeeds and is read by startYuedu,
     * addSqlite and the shelf-click guard.
     */
    private BookInfo bookinfo;
    /**
     * Matched in onRequestPermissionsResult for the storage request made by the read button.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    private String bookid;
    /**
     * Only whether this is null is used, to choose the JavaScript bridge in getData.
     */
    private String id;
    /**
     * Read once here for the shelf and download buttons. getBookInfo and getBookInfos read the
     * flag again at request time.
     */
    private boolean is_login;
    private ImageView bookinfo_iv_jiaru;
    private MySqliteOpenHelper mySqliteOpenHelper;
    private BookindexInfo bookindexInfo;
    /**
     * Chapter ids from the latest index response. Its size becomes indexsize in the new database
     * row.
     */
    private ArrayList<String> bookcast;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookinfo);
        bookid = getIntent().getExtras().getString("bookid");

        mySqliteOpenHelper = new MySqliteOpenHelper(this);
        id = getIntent().getExtras().getString("id");
        is_login = (boolean) SPUtils.get(this, "is_login", false);
        // initView must run before getBookInfo so that bookinfo_iv_jiaru and bookinfo_rl_lijiyuedu
        // are assigned before the response callback touches them.
        initView();

        // A null bookid skips the info request, so the read button never gets a listener.
        if (bookid != null) {
            getBookInfo(bookid);
        }
    }

    private void initView() {
        RelativeLayout bookinfo_rl_fanhui = ((RelativeLayout) findViewById(R.id.bookinfo_rl_fanhui));
        RelativeLayout bookinfo_rl_jiarushujia = ((RelativeLayout) findViewById(R.id.bookinfo_rl_jiarushujia));
        RelativeLayout mBookinfo_rl_download = ((RelativeLayout) findViewById(R.id.bookinfo_rl_download));
        bookinfo_iv_jiaru = ((ImageView) findViewById(R.id.bookinfo_iv_jiaru));
        // The read button gets no listener here; getBookInfo attaches it once the book info has
        // parsed.
        bookinfo_rl_lijiyuedu = ((RelativeLayout) findViewById(R.id.bookinfo_rl_lijiyuedu));
        bookinfo_wv = ((WebView) findViewById(R.id.bookinfo_wv));
        getData();
        bookinfo_rl_fanhui.setOnClickListener(this);
        bookinfo_rl_jiarushujia.setOnClickListener(this);
        mBookinfo_rl_download.setOnClickListener(this);
    }

    /**
     * Both bridges expose setUpReadingBooks(chid) under the name "android". They are registered
     * before loadUrl so the page script can reach them from the first load.
     */
    private void getData() {
        WebSettings settings = bookinfo_wv.getSettings();
        if (id == null) {
            BookInfoWeb info = new BookInfoWeb();
            bookinfo_wv.addJavascriptInterface(info, "android");
        } else {
            Yuedu yuedu = new Yuedu();
            bookinfo_wv.addJavascriptInterface(yuedu, "android");
        }
        settings.setJavaScriptEnabled(true);
        String bookinfo_url = "http://andhtml.bookapp.example/modules/article/articleinfo.php?id=" + bookid;
        // Captured once so shouldOverrideUrlLoading can tell which links stay inside this WebView.
        final String bookinfo_host = Uri.parse(bookinfo_url).getHost();
        L.e(bookinfo_url);

        bookinfo_wv.loadUrl(bookinfo_url);
        bookinfo_wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading( WebView view,  String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // An http or https link to the same host, compared case-insensitively, loads in
                // place. Any other host or scheme goes to an ACTION_VIEW intent, and if no app
                // handles it the exception is caught and the link is dropped. Returning true in
                // both branches means the WebView never loads a link by itself.
                if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                        && bookinfo_host != null && bookinfo_host.equalsIgnoreCase(uri.getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        bookinfo_wv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode,  KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && bookinfo_wv.canGoBack()) {
                    // 按下与抬起各回调一次，只在按下时后退一页
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        bookinfo_wv.goBack();
                    }
                    // The key is consumed on both down and up while history exists, so the
                    // activity does not also receive back and close. With no history, false lets
                    // the activity handle back normally.
                    handled = true;
                }
                return handled;
            }
        });
        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        settings.setLoadWithOverviewMode(true);// 和setUseWideViewPort(true)一起解决网页自适应问题
    }

    /**
     * Used when the "id" extra is present. It fetches fresh book info and opens the reader at the
     * chapter the page passes.
     */
    public class Yuedu {
        @JavascriptInterface
        public void setUpReadingBooks( String chid) {
            // Called from page script, not from a click; it only starts an asynchronous request.
            getBookInfos(bookid, chid);
        }
    }

    /**
     * Used when "id" is null. Instead of opening the reader, it returns the chapter id to the
     * calling screen with result code 10 and closes this one.
     */
    public class BookInfoWeb {
        @JavascriptInterface
        public void setUpReadingBooks( String chid) {
            Intent intent = new Intent();
            intent.putExtra("chid", chid);
            setResult(10, intent);
            finish();
        }
    }

    public void getBookInfo( String bookid) {

        // When logged in, the stored user_id is sent as the openid query parameter; otherwise only
        // bookid is sent.
        if (bookid != null) {
            String url;
            if ((boolean) SPUtils.get(BookInfoActivity.this, "is_login", false)) {
                String user_id = (String) SPUtils.get(BookInfoActivity.this, "user_id", "");
                url = "http://andapi.bookapp.example/book/info?bookid=" + bookid + "&openid=" + user_id;
            } else {
                url = "http://andapi.bookapp.example/book/info?bookid=" + bookid;
            }
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError( Call call,  Exception e, int id) {
                    Toast.makeText(BookInfoActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse( String response, int id) {
                    try {
                        bookinfo = new Gson().fromJson(response, BookInfo.class);
                        // An isadd of 1 switches the shelf icon to the added image; any other
                        // value leaves the default icon.
                        if (bookinfo.data.isadd == 1) {
                            bookinfo_iv_jiaru.setImageResource(R.drawable.soucang);
                        }
                        // The read button becomes clickable only here, after bookinfo has been
                        // assigned.
                        bookinfo_rl_lijiyuedu.setOnClickListener(BookInfoActivity.this);
                    } catch (Exception e) {
                        // Any exception from parsing or from reading data lands here. In that case
                        // the read button keeps no listener.
                        Toast.makeText(BookInfoActivity.this, "对不起,该小说不存在", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick( View v) {
        switch (v.getId()) {
            case R.id.bookinfo_rl_fanhui:
                // The top back button behaves like the hardware back key: page history first, then
                // finish.
                if (bookinfo_wv.canGoBack()) {
                    bookinfo_wv.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.bookinfo_rl_jiarushujia:  //加入书架
                if (bookinfo == null) { // 书籍信息未到，无法存入本地
                    break;
                }
                if (is_login && bookid != null) {
                    // A wx_login user goes through addBookcaseWX, which sends the same stored
                    // open_id but as the unionid parameter.
                    if ((boolean) SPUtils.get(BookInfoActivity.this, "wx_login", false)) {
                        addBookcaseWX(bookid);
                    } else {
                        addBookcase(bookid);
                    }
                } else {
                    Toast.makeText(BookInfoActivity.this, "请登录哦！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bookinfo_rl_download: // 检测网络 if(是否登陆)跳转到下载页面
                // Connectivity is checked before login, so an offline user sees the network
                // message even when logged out.
                if(!NetUtils.isConnected(this)){
                    Toast.makeText(BookInfoActivity.this, "请检查为网络连接", Toast.LENGTH_SHORT).show();
                }else if (is_login && bookid != null) {
                    Intent intent = new Intent(this, DownloadActivity.class);
                    intent.putExtra("bookid", bookid);
                    startActivity(intent);
                } else {
                    Toast.makeText(BookInfoActivity.this, "请登录哦", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bookinfo_rl_lijiyuedu:
                if (bookid != null) {
                    // From API 23 both storage permissions are granted at runtime and must both be
                    // held. Below that they are granted at install, so reading starts directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        int permissionCheck1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheck1 == PackageManager.PERMISSION_GRANTED) {
                            // Without a network, reading still starts if the book folder already
                            // exists; for bookid "42" the check is on "42_dalmerel".
                            if (NetUtils.isConnected(this)|| FileUtil.fileIsExist(bookid + "_dalmerel")) {
                                startYuedu();
                            } else {
                                Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The order here, WRITE then READ, is the order of grantResults in
                            // onRequestPermissionsResult, which checks both entries.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                        }
                    } else {
                        startYuedu();
                    }
                }
                break;
        }
    }

    /**
     * 查找本地数据库是否有收藏
     */
    public boolean query(String book) {
        // Scans every row and compares its bookid column with the argument. Calling equals on the
        // argument means a row with a null bookid simply doesn't match. The method opens and
        // closes its own database handle.
        boolean is_bookid = false;
        SQLiteDatabase db = mySqliteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("bookhuancun", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String bookid = cursor.getString(cursor.getColumnIndex("bookid"));
            if (book.equals(bookid)) {
                L.e("一样");
                is_bookid = true;
                break;
            }
        }
        cursor.close();
        db.close();
        return is_bookid;
    }

    private void startYuedu() {
        // Passes seven fields from bookinfo. Unlike getBookInfos, it passes no "position", so the
        // reader gets no starting chapter.
        Intent intent = new Intent(BookInfoActivity.this, YuedusActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bookid", bookinfo.data.bookid);
        bundle.putString("bookname", bookinfo.data.bookname);
        bundle.putString("cover", bookinfo.data.cover);
        bundle.putString("author", bookinfo.data.author);
        bundle.putString("intro", bookinfo.data.intro);
        bundle.putString("progress", bookinfo.data.progress);
        bundle.putString("sortname", bookinfo.data.sortname);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 加入书架
     */
    private void addBookcase(final String mBookid) {
        // Posts the stored open_id as openid, the book id, and a fixed idfa value of "id". A
        // result of 1 updates the icon and triggers the chapter-index fetch; any other result
        // shows the failure message.
        String url = "http://andapi.bookapp.example/book/addbookcase";
        String val = (String) SPUtils.get(this, "open_id", "");
        L.e(val);
        OkHttpUtils.post()
                .url(url)
                .addParams("openid", val)
                .addParams("bookid", mBookid)
                .addParams("idfa", "id")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError( Call call,  Exception e, int id) {
                        Toast.makeText(BookInfoActivity.this, "加入失败", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse( String response, int id) {
                        L.e(response);
                        AddBook addBook = new Gson().fromJson(response, AddBook.class);
                        if (addBook.result == 1) {
                            bookinfo_iv_jiaru.setImageResource(R.drawable.soucang);
                            Toast.makeText(BookInfoActivity.this, "加入成功", Toast.LENGTH_SHORT).show();
                            getBookindexInfo(mBookid);
                        }else{
                            Toast.makeText(BookInfoActivity.this, "加入失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 加入书架（微信登录）
     */
    private void addBookcaseWX(final String mBookid) {
        // Works like addBookcase except that the id goes in the unionid parameter, and a network
        // error shows nothing.
        String url = "http://andapi.bookapp.example/book/addbookcase";
        String val = (String) SPUtils.get(BookInfoActivity.this, "open_id", "");
            L.e(val);
        OkHttpUtils.post()
                .url(url)
                .addParams("unionid", val)
                .addParams("bookid", mBookid)
                .addParams("idfa", "id")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError( Call call, Exception e, int id) {
                    }
                    @Override
                    public void onResponse( String response, int id) {
                        L.e(response);
                        AddBook addBook = new Gson().fromJson(response, AddBook.class);
                        if (addBook.result == 1) {
                            bookinfo_iv_jiaru.setImageResource(R.drawable.soucang);
                            Toast.makeText(BookInfoActivity.this, "加入成功", Toast.LENGTH_SHORT).show();
                            getBookindexInfo(mBookid);

                        }else{
                            Toast.makeText(BookInfoActivity.this, "加入失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * 得到书籍目录
     */
    private void getBookindexInfo(final String bookid) {
        // Runs only after the server confirms the shelf add.
        String url = "http://andapi.bookapp.example/book/index?bookid=" + bookid;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError( Call call,  Exception e, int id) {

            }

            @Override
            public void onResponse( String response, int id) {
                bookindexInfo = new Gson().fromJson(response, BookindexInfo.class);

                bookcast = new ArrayList<>();
                String chapterids = "";
                String chapternames = "";
                for (BookindexInfo.DataBean data : bookindexInfo.getData()) {
                    bookcast.add(data.getChapterid());
                    // For example, chapters 101 "A" and 102 "B" give "101-102-" and "A-B-", each
                    // ending in a dash. They are saved as bookid + ".txt" and bookid + "_.txt".
                    chapterids = chapterids + data.getChapterid() + "-";
                    chapternames = chapternames + data.getChaptername() + "-";
                }
                // The folder is created first because FileUtil.save does not create missing
                // folders.
                FileUtil.createSDCardDir(bookid);
                FileUtil.save(chapterids, bookid + ".txt", bookid);
                FileUtil.save(chapternames, bookid + "_.txt", bookid);

                //以id号为依据 判断是否本地数据库里面已存在
                if (!query(bookid)) {
                    // The chapter files are rewritten on every add, but a row is inserted only
                    // when the bookid is not yet in the table. Both chid and lastchapter are
                    // stored as null.
                    addSqlite(null, null, bookcast.size());
                }

            }
        });

    }

    /**
     * 增加书籍信息到sqlite
     */
    private void addSqlite(String chid, String yuezhi, int size) {
        // The bookid comes from the field, not from a parameter, and the other book columns come
        // from bookinfo, so bookinfo must already be set. lastupdate is the current local time in
        // the pattern yyyy-MM-dd HH:mm:ss.
        SQLiteDatabase db = mySqliteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bookid", bookid);
        values.put("bookname", bookinfo.data.bookname);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put("lastupdate", df.format(new Date()));
        values.put("lastchapter", yuezhi);
        values.put("cover", bookinfo.data.cover);
        values.put("author", bookinfo.data.author);
        values.put("intro", bookinfo.data.intro);
        values.put("progress", bookinfo.data.progress);
        values.put("sortname", bookinfo.data.sortname);
        values.put("chid", chid);
        // The column is declared text, so SQLite stores the chapter count in its text form.
        values.put("indexsize", size);
        db.insert("bookhuancun", null, values);
        db.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // The length check covers an interrupted request, which delivers an empty array.
                // Index 0 is WRITE and index 1 is READ, matching the request order.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startYuedu();
                } else {
                    Toast.makeText(this, "SD卡状态异常，部分功能暂时无法开启", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 得到书籍简介后从指定章节开始阅读
     */
    public void getBookInfos( String bookid, final String chid) {
        // Sends the same info request as getBookInfo but parses into a local object instead of the
        // bookinfo field. It adds chid as "position" and opens the reader directly. A network
        // error shows nothing.
        if (bookid != null) {
             String url;
            if ((boolean) SPUtils.get(BookInfoActivity.this, "is_login", false)) {
                String user_id = (String) SPUtils.get(BookInfoActivity.this, "user_id", "");
                url = "http://andapi.bookapp.example/book/info?bookid=" + bookid + "&openid=" + user_id;
            } else {
                url = "http://andapi.bookapp.example/book/info?bookid=" + bookid;
            }
            L.e(url);
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError( Call call,  Exception e, int id) {
                }
                @Override
                public void onResponse( String response, int id) {
                    try {
                        BookInfo bookInfo = new Gson().fromJson(response, BookInfo.class);
                        Intent intent = new Intent(BookInfoActivity.this, YuedusActivity.class);
                        Bundle bundle = new Bundle();
                        BookInfo.DataBean data = bookInfo.getData();
                        bundle.putString("bookid", data.bookid);
                        bundle.putString("bookname", data.bookname);
                        bundle.putString("cover", data.cover);
                        bundle.putString("author", data.author);
                        bundle.putString("intro", data.intro);
                        bundle.putString("progress", data.progress);
                        bundle.putString("sortname", data.sortname);
                        // The chapter id from the page reaches the reader under the key
                        // "position", not "chid".
                        bundle.putString("position", chid);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(BookInfoActivity.this, "对不起,该小说不存在", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }


}
