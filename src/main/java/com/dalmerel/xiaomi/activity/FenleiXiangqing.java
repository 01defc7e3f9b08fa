/*
 * Shows a category list page in a WebView for the sortid passed in the intent and turns taps on
 * book links into native screens. A URL containing "articleinfo" opens BookInfoActivity with the
 * id taken from the URL, and any other URL loads in the same WebView.
 */
package com.dalmerel.xiaomi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dalmerel.xiaomi.R;

public class FenleiXiangqing extends BaseActivity {

    private String sortid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenlei);
        // Requires the intent to carry extras with a sortid string.
        sortid = getIntent().getExtras().getString("sortid");
        initView();
    }

    /**
     * 展示数据
     */
    private void initView() {
        WebView fenleixiang_wv = (WebView) findViewById(R.id.fenleixiang_wv);
        LinearLayout fenlei_xiang_ll_fanhui = (LinearLayout) findViewById(R.id.fenlei_xiang_ll_fanhui);
        fenlei_xiang_ll_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings webSettings = fenleixiang_wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        fenleixiang_wv.loadUrl("http://web.bookstore.example/modules/list/list.php?sortid="+sortid);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        fenleixiang_wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true below means the WebView never handles the navigation itself; this
                // method chooses where it goes.
                if (indexOfString(url, "articleinfo")) {
                    int i = url.indexOf("=");
                    // The bookid is everything after the first '='; for a link ending in ?id=42 it
                    // is 42, and a later '=' would stay inside the value.
                    String bookid = url.substring(i + 1, url.length());
                    Intent intent = new Intent(FenleiXiangqing.this, BookInfoActivity.class);
                    intent.putExtra("bookid",bookid);
                    intent.putExtra("id", "id");
                    startActivity(intent);
                }else{
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }
    private boolean indexOfString(String url, String s) {
        // True when s occurs anywhere in url; the match is case-sensitive.
        return url.indexOf(s)!=-1;
    }
}
