package com.dalmerel.xiaomi.fragment;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Object passed to a WebView for page scripts to call.
 */
public class web {
    private Context context;

    public web(Context context) {
        this.context = context;
    }

    /**
     * Callable from JavaScript because of the annotation. It currently does nothing.
     */
    @JavascriptInterface
    public void seekBook(final String bid) {

    }
}
