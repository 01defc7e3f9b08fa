/*
 * Chapter list screen for the book id passed in. A WebView with JavaScript enabled loads the
 * catalogue page and exposes MuluWeb to its scripts under the name android. When a page script
 * reports a chosen chapter, the screen returns it to the caller with result code 11 and closes.
 * The download button opens DownloadActivity for the same book, but only for a logged-in user with
 * a network connection.
 */
package com.dalmerel.xiaomi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.NetUtils;
import com.dalmerel.xiaomi.Utils.SPUtils;

public class ZhangjieMuluActivity extends BaseActivity implements View.OnClickListener {
    private static final String MULU_HOST = "html.readerapp.example";
    private WebView zhangjiemulu_wv;
    private String bookid;
    /**
     * Host of the page the WebView last started loading. It is written on the UI thread in
     * onPageStarted and read by the bridge method on the WebView's JavaScript thread, hence
     * volatile.
     */
    private volatile String pageHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhangjiemulu);
        bookid = getIntent().getExtras().getString("bookid");
        initView();
    }

    private void initView() {
        LinearLayout zhangjiemulu_ll_fanhui = (LinearLayout) findViewById(R.id.zhangjiemulu_ll_fanhui);
        LinearLayout zhangjiemulu_ll_dingyuexiazai = (LinearLayout) findViewById(R.id.zhangjiemulu_ll_dingyuexiazai);
        zhangjiemulu_wv = (WebView) findViewById(R.id.zhangjiemulu_wv);
        WebSettings settings = zhangjiemulu_wv.getSettings();
        settings.setJavaScriptEnabled(true);
        MuluWeb muluWeb = new MuluWeb();
        zhangjiemulu_wv.addJavascriptInterface(muluWeb,"android");
        zhangjiemulu_wv.loadUrl("http://html.readerapp.example/modules/article/reader.php?aid=" + bookid);
        zhangjiemulu_wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recording the host for each page lets the bridge tell whether the calling script
                // comes from the catalogue host after links have moved the view elsewhere; a null
                // URL clears it.
                pageHost = url == null ? null : Uri.parse(url).getHost();
                super.onPageStarted(view, url, favicon);
            }
        });
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        zhangjiemulu_ll_dingyuexiazai.setOnClickListener(this);
        zhangjiemulu_ll_fanhui.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhangjiemulu_ll_fanhui:
                finish();
                break;
            case R.id.zhangjiemulu_ll_dingyuexiazai: //下载书籍
                // The login flag defaults to false, so a user who never logged in gets the login
                // prompt.
                boolean islogin = (boolean) SPUtils.get(this, "is_login", false);
                if (!islogin) {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                } else {
                    boolean connected = NetUtils.isConnected(this);
                    if (connected) {
                        Intent intent = new Intent(this, DownloadActivity.class);
                        intent.putExtra("bookid", bookid);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "请检查为网络连接", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    //阅读页
    public class MuluWeb{
        @JavascriptInterface
        public void setUpReadingBooks(String bookid){
            // Calls from pages on any other host, or before any page has started, are ignored; the
            // host comparison ignores letter case.
            if (!MULU_HOST.equalsIgnoreCase(pageHost)) {
                return;
            }
            Intent intent = new Intent();
            // The argument goes back under the chid key, whatever the parameter is named.
            intent.putExtra("chid",bookid);
            setResult(11,intent);
            finish();
        }
    }
}
