/*
 * Builds a WebView with JavaScript on that loads the web book-city page and exposes a web object
 * to page scripts under the name android. Every link the page follows loads in the same WebView
 * instead of being handed outside it.
 */
package com.dalmerel.xiaomi.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmerel.xiaomi.R;

/**
 * 书城：网页书城，页面通过 android.seekBook(bid) 打开书籍详情
 */
public class BookCityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_book_city, null);
        WebView bookcity_wv = (WebView) view.findViewById(R.id.bookcity_wv);
        WebSettings settings = bookcity_wv.getSettings();
        settings.setJavaScriptEnabled(true);
        // The object is built with the host activity. It is added before loadUrl because a new
        // interface only becomes visible to scripts on the next page load.
        bookcity_wv.addJavascriptInterface(new web(getActivity()), "android");
        bookcity_wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView; a
                // tapped link, for example, replaces the current page in place.
                view.loadUrl(url);
                return true;
            }
        });
        bookcity_wv.loadUrl("http://html.readerapp.example/modules/index/index.php");
        return view;
    }
}
