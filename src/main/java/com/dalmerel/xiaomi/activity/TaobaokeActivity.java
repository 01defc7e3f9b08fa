/*
 * Web page viewer for a URL passed in the starting intent. The page loads in an in-app WebView
 * that keeps every followed link inside itself. Back navigation walks the page history first, from
 * both the hardware back key and the on-screen return icon, and leaves the screen once history
 * runs out. The close icon leaves at once.
 */
package com.dalmerel.xiaomi.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalmerel.xiaomi.R;

public class TaobaokeActivity extends BaseActivity implements View.OnClickListener{
    private WebView taobaoke_wv;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taobaoke);
        url = getIntent().getStringExtra("url");
        initView();
    }

    private void initView() {
        taobaoke_wv = (WebView) findViewById(R.id.taobaoke_wv);
        ImageView taobaoke_iv_returns = (ImageView) findViewById(R.id.taobaoke_iv_returns);
        ImageView taobaoke_iv_close = (ImageView) findViewById(R.id.taobaoke_iv_close);
        taobaoke_iv_returns.setOnClickListener(this);
        taobaoke_iv_close.setOnClickListener(this);
        taobaoke_wv.loadUrl(url);
        WebSettings webSettings = taobaoke_wv.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        taobaoke_wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the app instead of handing links to another browser.
                view.loadUrl(url);
                return true;
            }
        });
        //设置回退
        taobaoke_wv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // With no history the key is left unhandled, so the normal back handling closes
                // the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (taobaoke_wv.canGoBack()) {
                        // 按下与抬起各回调一次，只在按下时后退一页
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            taobaoke_wv.goBack();
                        }
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.taobaoke_iv_returns:
                // This mirrors the back key: one page back while history remains, otherwise the
                // screen closes.
                if (taobaoke_wv.canGoBack()) {
                    taobaoke_wv.goBack();
                }else {
                    finish();
                }
                break;
            case R.id.taobaoke_iv_close:
                finish();
                break;
        }
    }
}
