/*
 * Shows the web category page in a WebView with JavaScript on and takes over every navigation. A
 * link whose query has sortid opens FenleiXiangqing with that id as an extra, and any other link
 * loads inside the same WebView.
 */
package com.dalmerel.xiaomi.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmerel.xiaomi.R;
import com.dalmerel.xiaomi.activity.FenleiXiangqing;

/**
 * 分类：网页分类列表，带sortid的链接打开该分类的书籍列表
 */
public class FenleiFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_fenlei, null);
        WebView fenlei_wv = (WebView) view.findViewById(R.id.fenlei_wv);
        WebSettings settings = fenlei_wv.getSettings();
        settings.setJavaScriptEnabled(true);
        fenlei_wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // getQueryParameter returns the decoded value, or null when the query has no
                // sortid; for example, a link ending in ?sortid=3 starts the activity with sortid
                // "3".
                String sortid = Uri.parse(url).getQueryParameter("sortid");
                if (sortid != null) {
                    Intent intent = new Intent(getActivity(), FenleiXiangqing.class);
                    intent.putExtra("sortid", sortid);
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                // Returning true in both branches means the WebView never navigates on its own; in
                // the sortid branch it stays on the current page.
                return true;
            }
        });
        fenlei_wv.loadUrl("http://html.readerapp.example/modules/list/sort.php");
        return view;
    }
}
