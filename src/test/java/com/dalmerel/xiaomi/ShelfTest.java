/*
 * Drives the bookcase tab of MainActivity and the recent-reading screen under Robolectric in four
 * cases: a logged-out user who logs in, a logged-in bookcase with two books, an offline bookcase
 * built from books opened on the device, and the recent-reading list. Each test first builds its
 * data through the Backend and Reading helpers, then opens the screen. rack() is the shared way
 * into the bookcase tab, and row() reads one text field from a list row. Results that arrive
 * asynchronously are polled with Backend.waitFor rather than asserted once.
 */
package com.dalmerel.xiaomi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmerel.xiaomi.activity.DownloadActivity;
import com.dalmerel.xiaomi.activity.LoginActivity;
import com.dalmerel.xiaomi.activity.MainActivity;
import com.dalmerel.xiaomi.activity.PhoneZhuceActivity;
import com.dalmerel.xiaomi.activity.YuedusActivity;
import com.dalmerel.xiaomi.activity.ZuijinYueduActivity;
import com.dalmerel.xiaomi.constant.StartActivityConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookcase tab (logged out, logged in, empty, offline) and recent reading.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    /**
     * Runs before each test, so every test starts with the backend up and storage mounted and
     * granted; the tests that open books or delete their folders depend on this.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        Device.mountStorage();
        Device.grantStorage();
    }

    /**
     * Sets up MainActivity, clicks the bookcase tab and idles the main looper so the tab's views,
     * such as rack_lv, exist and its posted work has run before the caller looks for them.
     */
    private static MainActivity rack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_ll_rack).performClick();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /**
     * Builds the row afresh with no recycled view, so the text comes from the adapter's current
     * data and not from what is on screen; the cast fails if id is not a TextView in that row.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutTheRackOffersRegisterAndLoginThenShowsTheBookcase() throws Exception {
        MainActivity main = rack();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rack_ll_weidenglu).getVisibility());
        main.findViewById(R.id.rack_zhuce).performClick();
        // getNextStartedActivityForResult consumes the recorded start, so the call after the login
        // click sees only the login request.
        ShadowActivity.IntentForResult zhuce = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhoneZhuceActivity.class.getName(), zhuce.intent.getComponent().getClassName());
        main.findViewById(R.id.rack_login).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // a new account: its bookcase is empty
        Backend.logIn(Backend.newAccount("123456"), "123456");
        // Delivering result code 3 with an empty JSON object to the login request stands for a
        // finished login; the account was logged in on the backend just before, so the tab's
        // reload finds a user with an empty bookcase.
        shadowOf(main).receiveResult(login.intent, 3, new Intent().putExtra("result", "{}"));
        TextView hint = main.findViewById(R.id.rack_tv_denglu);
        // The empty-bookcase hint is set after an asynchronous reload, so the test polls for both
        // its text and its visibility.
        Backend.waitFor(() -> "书架为空".equals(hint.getText().toString()) && hint.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rack_ll_weidenglu).getVisibility());

        Reading.addToBookcase("1002");
        // Returning from the registration request with the same code must also reload; the book
        // added just before now gives exactly one row.
        shadowOf(main).receiveResult(zhuce.intent, 3, new Intent());
        ListView list = main.findViewById(R.id.rack_lv);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The request code is compared on its low 16 bits, because a request started from a
        // fragment may carry extra bits above them.
        assertEquals(StartActivityConstant.RACK_TO_ZHUCE, zhuce.requestCode & 0xffff);
    }

    @Test
    public void theBookcaseListsOpensDownloadsAndRemovesBooks() throws Exception {
        Backend.logIn(Backend.newAccount("123456"), "123456");
        Reading.addToBookcase("1001");
        Reading.addToBookcase("1002");
        MainActivity main = rack();
        ListView list = main.findViewById(R.id.rack_lv);
        // Both books were added before the tab opened, so two rows appear once the asynchronous
        // load ends; row 0 is the book added first.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("星河剑主", row(list, 0, R.id.rack_recycle_title));
        assertEquals("4章", row(list, 0, R.id.rack_tv_zuixinzhangjie));
        assertTrue(row(list, 0, R.id.rack_recycle_time).startsWith("更新于2023."));
        assertEquals("连载", row(list, 0, R.id.rack_tv_lianzai));
        assertEquals("完结", row(list, 1, R.id.rack_tv_lianzai));

        // Clicking row 1 must open the reader for the second book, with its id and author taken
        // from that row's data.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(YuedusActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1002", reader.getStringExtra("bookid"));
        assertEquals("丹青子", reader.getStringExtra("author"));
        // The download control is clicked on a freshly built row, which works only because the
        // adapter sets its listener inside getView.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rack_tv_xiazai).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("1001", download.getStringExtra("bookid"));

        // A long click on row 0 opens a confirmation dialog; its positive button removes the first
        // book, so the second moves up to row 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
        remove.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("万古丹神", row(list, 0, R.id.rack_recycle_title));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheRackListsCachedBooksAndOpensOnlyDownloadedOnes() throws Exception {
        // Opening two books stores both locally; the second book's folder is then deleted, so only
        // the first still counts as downloaded.
        Reading.open(Reading.readerIntent("1001"));
        Reading.open(Reading.readerIntent("1003"));
        File dropped = new File(Environment.getExternalStorageDirectory(), "1003_dalmerel");
        // listFiles returns null for a missing folder, so this loop depends on the open step above
        // having created it.
        for (File f : dropped.listFiles()) {
            f.delete();
        }
        dropped.delete();

        // With the network off, the rows shown use the recent-reading layout ids (zuijin_*), and
        // no waitFor is needed because the list is already filled when rack() returns.
        Device.networkOff();
        MainActivity main = rack();
        ListView list = main.findViewById(R.id.rack_lv);
        assertEquals(2, list.getAdapter().getCount());
        // the cached rows come newest first
        assertEquals("都市最强医仙", row(list, 0, R.id.zuijin_recycle_title));
        // Row 0 is the later book whose folder was removed, so the click only shows a toast; row 1
        // opens the reader with an index size of 4.
        list.performItemClick(null, 0, 0);
        assertEquals("该书籍未下载，请检查网络", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 1, 0);
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals("1001", reader.getStringExtra("bookid"));
        assertEquals(4, reader.getIntExtra("indexsize", 0));
    }

    @Test
    public void recentReadingListsOpensAndDeletes() {
        Reading.open(Reading.readerIntent("1001"));
        Reading.open(Reading.readerIntent("1002"));
        // The list is filled during setup, so both books opened above appear, the later one first.
        ZuijinYueduActivity recent = Robolectric.buildActivity(ZuijinYueduActivity.class).setup().get();
        ListView list = recent.findViewById(R.id.rv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("万古丹神", row(list, 0, R.id.zuijin_recycle_title));
        assertTrue(row(list, 0, R.id.zuijin_recycle_time).startsWith("最近"));

        list.performItemClick(null, 1, 0);
        Intent reader = shadowOf(recent).getNextStartedActivity();
        assertEquals("1001", reader.getStringExtra("bookid"));
        // The test accepts chapter 1 or 2 as the position the reader saved.
        assertTrue(reader.getStringExtra("chid").matches("[12]"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the work posted by the deletion before the rows are counted.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // A second, fresh activity shows that the deletion was stored and not only removed from
        // the adapter.
        ZuijinYueduActivity again = Robolectric.buildActivity(ZuijinYueduActivity.class).setup().get();
        assertEquals(1, ((ListView) again.findViewById(R.id.rv)).getAdapter().getCount());
    }
}
