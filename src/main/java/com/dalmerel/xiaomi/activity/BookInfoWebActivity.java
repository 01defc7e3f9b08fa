/*
 * Shows a book's info page in a WebView and, when the page's script calls back into Java, fetches
 * the book's details from the API and opens YuedusActivity with them. onCreate stores the "bookid"
 * extra in mBookid, then initView wires the back control and calls getData, which configures the
 * WebView and exposes a MyWeb instance to script under the name "android". A script call to
 * setUpReadingBooks reaches getBookInfo. Its request is built from mBookid and the stored
 * "open_id", and the script's argument is only passed on as the "position" extra.
 */
package com.dalmerel.xiaomi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.bean.BookInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BookInfoWebActivity extends BaseActivity {


    /**
     * Set once in onCreate and used both for the page URL and for the details request, so both
     * always refer to the book that opened this screen.
     */
    private String mBookid;
    private WebView bookinfo_web_wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookinfo_web);
        // The launching intent must carry extras with a "bookid" string; if getExtras() returns
        // null, this line throws before any view is set up.
        mBookid = getIntent().getExtras().getString("bookid");
        initView();
    }

    private void initView() {
        bookinfo_web_wv = (WebView) findViewById(R.id.bookinfo_web_wv);
        LinearLayout bookinfo_web_fanhui = (LinearLayout) findViewById(R.id.bookinfo_web_fanhui);
        bookinfo_web_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getData();
    }

    private void getData() {
        WebSettings settings = bookinfo_web_wv.getSettings();
        // The interface is registered before loadUrl, so the first page loaded can already call
        // window.android.setUpReadingBooks.
        bookinfo_web_wv.addJavascriptInterface(new MyWeb(), "android");
        settings.setJavaScriptEnabled(true);
        bookinfo_web_wv.loadUrl("http://html.bookhost.example/modules/article/articleinfo.php?id=" + mBookid);
        bookinfo_web_wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Wide viewport together with overview mode makes pages that declare a wide layout open
        // zoomed out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    //与js交互时用到的方法，在js里直接调用的

    public class MyWeb {

        /**
         * Only methods annotated like this are reachable from page script, and the WebView calls
         * them on its own background thread rather than the main thread.
         */
        @JavascriptInterface

        public void setUpReadingBooks(String bookid) {
            getBookInfo(bookid);
        }

    }

    /**
     * A null argument does nothing. On a network error a toast is shown. On a reply with result 1,
     * the seven data fields plus the argument as "position" are bundled and YuedusActivity is
     * started. Any other result is silently ignored.
     */
    public void getBookInfo(final String chid) {

        if (chid != null) {
            // If "open_id" was never stored, the default "" is used and the request is sent with
            // an empty openid.
            String url = "http://api.bookhost.example/book/info?bookid="+ mBookid + "&openid=" + SPUtils.get(this,"open_id","");

            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(BookInfoWebActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    BookInfo bookInfo = new Gson().fromJson(response, BookInfo.class);
                    if(bookInfo.result == 1){
                        Intent intent = new Intent(BookInfoWebActivity.this, YuedusActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("bookid",bookInfo.data.bookid);
                        bundle.putString("bookname",bookInfo.data.bookname);
                        bundle.putString("cover",bookInfo.data.cover);
                        bundle.putString("author",bookInfo.data.author);
                        bundle.putString("intro",bookInfo.data.intro);
                        bundle.putString("progress",bookInfo.data.progress);
                        bundle.putString("sortname",bookInfo.data.sortname);
                        bundle.putString("position",chid);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
