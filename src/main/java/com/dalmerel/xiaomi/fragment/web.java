/*
 * Lets JavaScript in a WebView open BookInfoActivity for a book id, starting it from the Context
 * given to the constructor.
 */
package com.dalmerel.xiaomi.fragment;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.dalmerel.xiaomi.activity.BookInfoActivity;

public class web {
    private Context context;

    public web(Context context) {
        this.context = context;
    }

    /**
     * Callable from JavaScript because of the annotation: opens the book's details page.
     */
    @JavascriptInterface
    public void seekBook(final String bid) {
        Intent intent = new Intent(context, BookInfoActivity.class);
        // The id from the page is passed on as the "bookid" extra, next to a fixed "id" extra.
        intent.putExtra("bookid", bid);
        intent.putExtra("id", "id");
        context.startActivity(intent);
    }
}
