package com.dalmerel.xiaomi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.activity.BookInfoActivity;
import com.dalmerel.xiaomi.activity.YuedusActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the reading tests share: the account's bookcase and balance on the server, the reader
 * opened the way book details open it, and a page of the reader.
 */
final class Reading {

    /**
     * Only static steps; never instantiated.
     */
    private Reading() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String openid() {
        // The id is empty when no account has logged in.
        return (String) SPUtils.get(app(), "open_id", "");
    }

    /** Puts a book in the logged-in account's bookcase, as book details' 加入书架 does. */
    static void addToBookcase(String bookid) throws Exception {
        Backend.post("http://andapi.bookapp.example/book/addbookcase", "openid=" + openid() + "&bookid=" + bookid + "&idfa=id");
    }

    /** Buys a recharge tier for the logged-in account, the payment platform confirming it. */
    static void recharge(String settingid) throws Exception {
        // The order's transid is cut out with a regex. If the response has none, the whole
        // response text is sent on unchanged.
        String order = Backend.get("http://api.bookhost.example/recharge/getpay?settingid=" + settingid + "&openid=" + openid());
        String transid = order.replaceAll(".*\"transid\":\"([^\"]+)\".*", "$1");
        // This stands for the payment platform's confirmation, which credits the account.
        Backend.get("http://pay.example/recharge/notify?transid=" + transid);
    }

    /** The intent book details' 立即阅读 starts the reader with (storage already allowed). */
    static Intent readerIntent(String bookid) {
        // Storage is granted first so the click starts the reader directly rather than asking for
        // permission.
        Device.grantStorage();
        BookInfoActivity details = Robolectric.buildActivity(BookInfoActivity.class,
                new Intent().putExtra("bookid", bookid).putExtra("id", "id")).setup().get();
        // The button gets its listener only after details finish loading, so clicking earlier
        // would do nothing.
        Backend.waitFor(() -> details.findViewById(R.id.bookinfo_rl_lijiyuedu).hasOnClickListeners());
        details.findViewById(R.id.bookinfo_rl_lijiyuedu).performClick();
        Intent reader = shadowOf(details).getNextStartedActivity();
        assertEquals(YuedusActivity.class.getName(), reader.getComponent().getClassName());
        return reader;
    }

    static YuedusActivity open(Intent intent) {
        // setup runs create, start and resume. The pages then load asynchronously, hence the wait
        // for the adapter and the current page.
        YuedusActivity reader = Robolectric.buildActivity(YuedusActivity.class, intent).setup().get();
        ViewPager pager = reader.findViewById(R.id.yuedus_vp);
        Backend.waitFor(() -> pager.getAdapter() != null && page(reader, pager.getCurrentItem()) != null);
        return reader;
    }

    static ViewPager pager(Activity reader) {
        return reader.findViewById(R.id.yuedus_vp);
    }

    /** The page view showing chapter position (0-based), or null when it is not built. */
    static View page(Activity reader, int position) {
        // Pager children follow no fixed order and only neighbours exist, so pages are found by
        // their progress text. Position 2 matches "3/", and the slash keeps "1/" from matching
        // "10/".
        ViewPager pager = pager(reader);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            TextView progress = child.findViewById(R.id.yuedus_item_tv_jindu);
            if (progress != null && progress.getText().toString().startsWith((position + 1) + "/")) {
                return child;
            }
        }
        return null;
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Waits until the current page shows this text in its content. */
    static View waitForContent(Activity reader, String content) {
        // Pages can be rebuilt while loading, so each poll finds the current page again.
        Backend.waitFor(() -> {
            View page = page(reader, pager(reader).getCurrentItem());
            return page != null && text(page, R.id.yuedus_item_tv_content).contains(content);
        });
        return page(reader, pager(reader).getCurrentItem());
    }
}
