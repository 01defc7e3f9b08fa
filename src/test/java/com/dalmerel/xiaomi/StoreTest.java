/*
 * Exercises store screens against the server that Backend.start returns. setUp keeps that server
 * and the application and mounts storage, and each test grants storage itself where it needs it.
 * started() pops the next started activity and checks its class, so every call consumes exactly
 * one start. updateDialog swaps the server's version entry, rebuilds MainActivity and stores it in
 * the main field, which later assertions in the update tests read. Failures are staged with
 * Backend.unreachable, and Backend.settle lets their work end before the test goes on.
 */
package com.dalmerel.xiaomi;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.daidingkang.FlowLayout;
import com.dalmerel.xiaomi.Utils.MySqliteOpenHelper;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.activity.BookInfoActivity;
import com.dalmerel.xiaomi.activity.BookInfoWebActivity;
import com.dalmerel.xiaomi.activity.DownloadActivity;
import com.dalmerel.xiaomi.activity.FenleiXiangqing;
import com.dalmerel.xiaomi.activity.MainActivity;
import com.dalmerel.xiaomi.activity.SousuoActivity;
import com.dalmerel.xiaomi.activity.SplashActivity;
import com.dalmerel.xiaomi.activity.TaobaokeActivity;
import com.dalmerel.xiaomi.activity.YuedusActivity;
import com.dalmerel.xiaomi.fragment.web;
import com.dalmerel.xiaomi.service.DownLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import server.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Store jobs against the backend replacement: splash picture, update check, book city,
 * categories, search, book details, the web details page and the ad page. Where a page would act,
 * the test calls the app's own WebViewClient or the object it added as "android".
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Pipe-separated version entry served to the update check; the update tests build variants by
     * replacing only the "|2|0|1|" segment and assert how the dialog behaves for each.
     */
    private static final String VERSION = "version|2|0|1|http://img.readerapp.example/files/dalmerel.apk|新版本：阅读更流畅，修复已知问题。";
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        app = RuntimeEnvironment.getApplication();
        Device.mountStorage();
    }

    /**
     * Fails with an exception if nothing was started and fails an assertion if the class differs;
     * otherwise it returns the intent so the caller can check its extras.
     */
    private static Intent started(android.app.Activity a, Class<?> expected) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void splashFetchesItsPictureOnceAndShowsTheStoredFileNextTime() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        File stored = new File(Environment.getExternalStorageDirectory(), "splash.png");
        // The picture is saved asynchronously, so the test waits for a non-empty file before
        // checking that its source URL was kept in preferences under splash_url.
        Backend.waitFor(() -> stored.length() > 0);
        assertEquals("http://img.readerapp.example/files/splash.png", SPUtils.get(app, "splash_url", ""));
        ImageView image = first.findViewById(R.id.splash_iv);
        // On this first run no stored file existed at setup, so the image still shows the built-in
        // drawable.
        assertEquals(R.drawable.qidong_iv, shadowOf(image.getDrawable()).getCreatedFromResId());
        Backend.waitFor(first::isFinishing);
        started(first, MainActivity.class);

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView again = second.findViewById(R.id.splash_iv);
        // The second run finds the stored file and must replace the built-in drawable with it.
        Backend.waitFor(() -> shadowOf(again.getDrawable()).getCreatedFromResId() != R.drawable.qidong_iv);
    }

    @Test
    public void splashCountsDownWhenItsPageFailsAndOpensMainOnlyOnceAfterSkipOrBack() throws Exception {
        SplashActivity[] failed = new SplashActivity[1];
        // The one-element array lets the lambda pass out the activity built while the backend
        // could not be reached.
        Backend.unreachable(() -> failed[0] = Robolectric.buildActivity(SplashActivity.class).setup().get());
        ImageView image = failed[0].findViewById(R.id.splash_iv);
        assertEquals(R.drawable.qidong_iv, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Six seconds of looper time covers the countdown, and started() fails unless MainActivity
        // was then started.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        started(failed[0], MainActivity.class);

        // skipped before the page's reply
        SplashActivity skipped = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Only create() ran, so the page had not replied; skipping starts MainActivity at once,
        // and after the pending work settles and six more seconds pass, no second start may
        // appear.
        skipped.findViewById(R.id.splash_ll_tiaoguo).performClick();
        started(skipped, MainActivity.class);
        Backend.settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(skipped).getNextStartedActivity());

        // left with back during the countdown
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed during the countdown and the activity is torn down, after which the
        // countdown must not start MainActivity.
        Backend.settle();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    private MainActivity main;

    /** Starts MainActivity with this version entry on the server and returns its update dialog. */
    private AlertDialog updateDialog(String version) {
        server.load(version);
        // Clearing earlier dialogs makes getLatestDialog return the one this new MainActivity
        // shows.
        ShadowDialog.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateDialogFollowsTheForceMode() {
        Device.grantStorage();
        // The finally block restores the base entry on the shared server, so later tests see it
        // even if an assertion here fails.
        try {
            AlertDialog plain = updateDialog(VERSION);
            assertEquals("新版本：阅读更流畅，修复已知问题。", shadowOf(plain).getMessage().toString());
            plain.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(plain.isShowing());
            assertFalse(main.isFinishing());

            // With this segment, declining the update finishes MainActivity instead of only
            // closing the dialog.
            AlertDialog forced = updateDialog(VERSION.replace("|2|0|1|", "|2|2||"));
            forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(main.isFinishing());

            // This listed variant also finishes MainActivity when the update is declined.
            AlertDialog listed = updateDialog(VERSION.replace("|2|0|1|", "|2|1|5,1|"));
            listed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(main.isFinishing());

            // With "5,6" in the last field, the dialog does not offer a visible negative button at
            // all.
            AlertDialog unlisted = updateDialog(VERSION.replace("|2|0|1|", "|2|1|5,6|"));
            assertNotEquals(View.VISIBLE, unlisted.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

            // a version no newer than the installed one shows nothing
            server.load(VERSION.replace("|2|0|1|", "|1|0|1|"));
            ShadowDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            // The condition holds at once, so the call only passes through Backend.waitFor's
            // handling before the test checks that no dialog appeared.
            Backend.waitFor(() -> true);
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server.load(VERSION);
        }
    }

    @Test
    public void updateDownloadsTheFileAndRefusesOneNotSignedAsThisApp() {
        Device.grantStorage();
        // The service is built by hand and registered for binding, so MainActivity's bind reaches
        // this instance and its download runs inside the test.
        Intent bind = new Intent(app, DownLoadService.class).putExtra("url", "http://img.readerapp.example/files/dalmerel.apk");
        DownLoadService service = Robolectric.buildService(DownLoadService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadService.class), service.onBind(bind));
        AlertDialog dialog = updateDialog(VERSION);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("http://img.readerapp.example/files/dalmerel.apk", shadowOf(main).getNextStartedService().getStringExtra("url"));
        // The download writes a non-empty file, but the app shows a failure toast and starts no
        // installer activity for it.
        Backend.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "dalmerel.apk").length() > 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bookCityPageOpensBookDetails() throws Exception {
        Device.grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        WebView page = main.findViewById(R.id.bookcity_wv);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page source must contain the call, and the test then makes that same call on the
        // object the app added as "android".
        assertTrue(Backend.get(url).contains("android.seekBook('1001')"));
        ((web) shadowOf(page).getJavascriptInterface("android")).seekBook("1001");
        Intent details = started(main, BookInfoActivity.class);
        assertEquals("1001", details.getStringExtra("bookid"));
        // From the book city, the details intent carries the literal "id" under the key "id".
        assertEquals("id", details.getStringExtra("id"));
    }

    @Test
    public void categoriesOpenTheirListAndItsBooks() throws Exception {
        Device.grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_ll_fenlei).performClick();
        shadowOf(getMainLooper()).idle();
        WebView sorts = main.findViewById(R.id.fenlei_wv);
        assertTrue(Backend.get(shadowOf(sorts).getLastLoadedUrl()).contains("list.php?sortid=1"));
        // Loading a list URL with sortid=1 must start the category list instead of loading it,
        // passing the sortid value as a string.
        shadowOf(sorts).getWebViewClient().shouldOverrideUrlLoading(sorts, "http://html.readerapp.example/modules/list/list.php?sortid=1");
        Intent list = started(main, FenleiXiangqing.class);
        assertEquals("1", list.getStringExtra("sortid"));

        FenleiXiangqing xiangqing = Robolectric.buildActivity(FenleiXiangqing.class, list).setup().get();
        WebView books = xiangqing.findViewById(R.id.fenleixiang_wv);
        String page = Backend.get(shadowOf(books).getLastLoadedUrl());
        // The list for this category includes book 1002 but not 1003; the page text is the failure
        // message.
        assertTrue(page, page.contains("articleinfo.php?id=1002") && !page.contains("id=1003"));
        // A details link on another host must also be caught, with its id query value passed on as
        // bookid.
        shadowOf(books).getWebViewClient().shouldOverrideUrlLoading(books, "http://web.bookstore.example/modules/article/articleinfo.php?id=1002");
        assertEquals("1002", started(xiangqing, BookInfoActivity.class).getStringExtra("bookid"));
    }

    @Test
    public void searchOffersHotKeysAndListsMatches() {
        Device.grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_ll_rack).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.rack_iv_sousuo).performClick();
        SousuoActivity search = Robolectric.buildActivity(SousuoActivity.class, started(main, SousuoActivity.class)).setup().get();
        FlowLayout tags = search.findViewById(R.id.his_flowLayout);
        // Three hot keys load asynchronously as children of the flow layout.
        Backend.waitFor(() -> tags.getChildCount() == 3);

        search.findViewById(R.id.sousuo_sousuo).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        // The toast is reset so that the Enter check below must raise a new toast of its own.
        ShadowToast.reset();
        EditText key = search.findViewById(R.id.sousuo_et_bianji);
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        // Clicking the second hot key copies its text into the field and runs the search, which
        // gives one result.
        tags.getChildAt(1).performClick();
        assertEquals("丹青子", key.getText().toString());
        ListView results = search.findViewById(R.id.sousuo_lv);
        Backend.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        assertEquals("1002", started(search, BookInfoActivity.class).getStringExtra("bookid"));

        // A key with no match shows a toast instead of a list.
        key.setText("没有这本书");
        search.findViewById(R.id.sousuo_sousuo).performClick();
        Backend.waitFor(() -> "暂无该书籍".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bookDetailsAddToTheBookcaseAndOpenTheReader() throws Exception {
        Intent fromStore = new Intent().putExtra("bookid", "1001").putExtra("id", "id");
        BookInfoActivity loggedOut = Robolectric.buildActivity(BookInfoActivity.class, fromStore).setup().get();
        // Logged out, adding to the bookcase and downloading are each refused with a toast; the
        // two texts differ by one character.
        loggedOut.findViewById(R.id.bookinfo_rl_jiarushujia).performClick();
        assertEquals("请登录哦！", ShadowToast.getTextOfLatestToast());
        loggedOut.findViewById(R.id.bookinfo_rl_download).performClick();
        assertEquals("请登录哦", ShadowToast.getTextOfLatestToast());
        // An unknown book id makes the page report that the novel does not exist.
        Robolectric.buildActivity(BookInfoActivity.class, new Intent().putExtra("bookid", "9999").putExtra("id", "id")).setup();
        Backend.waitFor(() -> "对不起,该小说不存在".equals(ShadowToast.getTextOfLatestToast()));

        Backend.logIn(Backend.newAccount("123456"), "123456");
        // its info could not be had: adding waits for it
        BookInfoActivity[] offline = new BookInfoActivity[1];
        // This page was built while the backend could not be reached; its add click is made and
        // the pending work settles before a fresh details page is opened.
        Backend.unreachable(() -> offline[0] = Robolectric.buildActivity(BookInfoActivity.class, fromStore).setup().get());
        offline[0].findViewById(R.id.bookinfo_rl_jiarushujia).performClick();
        Backend.settle();
        BookInfoActivity details = Robolectric.buildActivity(BookInfoActivity.class, fromStore).setup().get();
        // The read button gets its listener only after the book info has loaded, so this wait
        // marks the page as ready.
        Backend.waitFor(() -> details.findViewById(R.id.bookinfo_rl_lijiyuedu).hasOnClickListeners());
        details.findViewById(R.id.bookinfo_rl_jiarushujia).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "1001_dalmerel");
        // Adding stores the book locally: a folder named after the book id holds 1001_.txt, and
        // FileUtil reads back the chapter ids joined with dashes.
        Backend.waitFor(() -> new File(dir, "1001_.txt").exists());
        assertEquals("1-2-3-4-", com.dalmerel.xiaomi.Utils.FileUtil.read("1001.txt", "1001"));
        ImageView icon = details.findViewById(R.id.bookinfo_iv_jiaru);
        // The add icon switches to the saved drawable, the local table holds one row with the
        // book's name and an index size of 4, and the backend reports the book as added for this
        // user.
        assertEquals(R.drawable.soucang, shadowOf(icon.getDrawable()).getCreatedFromResId());
        SQLiteDatabase db = new MySqliteOpenHelper(app).getReadableDatabase();
        try (Cursor rows = db.rawQuery("select bookname, indexsize from bookhuancun where bookid = ?", new String[]{"1001"})) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("星河剑主", rows.getString(0));
            assertEquals("4", rows.getString(1));
        }
        assertTrue(Backend.get("http://api.example/book/info?bookid=1001&openid=" + SPUtils.get(app, "user_id", "")).contains("\"isadd\":1"));

        details.findViewById(R.id.bookinfo_rl_download).performClick();
        assertEquals("1001", started(details, DownloadActivity.class).getStringExtra("bookid"));
        details.findViewById(R.id.bookinfo_rl_lijiyuedu).performClick();
        // Reading asks for permissions first; the reader starts only after they are granted.
        Device.answer(details, true);
        Intent reader = started(details, YuedusActivity.class);
        assertEquals("星河剑主", reader.getStringExtra("bookname"));
        assertEquals("云中客", reader.getStringExtra("author"));

        WebView page = details.findViewById(R.id.bookinfo_wv);
        assertTrue(Backend.get(shadowOf(page).getLastLoadedUrl()).contains("android.setUpReadingBooks('3')"));
        ((BookInfoActivity.Yuedu) shadowOf(page).getJavascriptInterface("android")).setUpReadingBooks("3");
        // The reader is started asynchronously after the page's call, so the test waits for a
        // start before checking the position.
        Backend.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals("3", started(details, YuedusActivity.class).getStringExtra("position"));
    }

    @Test
    public void detailsOpenedFromTheReaderReturnTheChapter() {
        // Opened with no "id" extra, the page's object is the BookInfoWeb type, which returns the
        // chapter to the caller with result code 10 and finishes.
        BookInfoActivity details = Robolectric.buildActivity(BookInfoActivity.class, new Intent().putExtra("bookid", "1001")).setup().get();
        WebView page = details.findViewById(R.id.bookinfo_wv);
        ((BookInfoActivity.BookInfoWeb) shadowOf(page).getJavascriptInterface("android")).setUpReadingBooks("2");
        assertTrue(details.isFinishing());
        assertEquals(10, shadowOf(details).getResultCode());
        assertEquals("2", shadowOf(details).getResultIntent().getStringExtra("chid"));
    }

    @Test
    public void webDetailsPageOpensTheReaderAtTheChapter() {
        BookInfoWebActivity a = Robolectric.buildActivity(BookInfoWebActivity.class, new Intent().putExtra("bookid", "1002")).setup().get();
        WebView page = a.findViewById(R.id.bookinfo_web_wv);
        // The page loads the web details URL for the given book id; its object opens the reader at
        // the given position, with the book name that the app looked up.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("articleinfo.php?id=1002"));
        ((BookInfoWebActivity.MyWeb) shadowOf(page).getJavascriptInterface("android")).setUpReadingBooks("12");
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent reader = started(a, YuedusActivity.class);
        assertEquals("12", reader.getStringExtra("position"));
        assertEquals("万古丹神", reader.getStringExtra("bookname"));
    }

    @Test
    public void adPageGoesBackInThePageThenCloses() {
        String url = "http://web.bookstore.example/modules/ad/index.php";
        TaobaokeActivity ad = Robolectric.buildActivity(TaobaokeActivity.class, new Intent().putExtra("url", url)).setup().get();
        WebView page = ad.findViewById(R.id.taobaoke_wv);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The shadow's history entries are pushed by hand so the page reports that it can go back.
        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url + "?p=2");
        assertEquals(url + "?p=2", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory(url + "?p=2");
        shadowOf(page).pushEntryToHistory(url + "?p=3");
        // one press of the back key goes back one page
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
        // Both the down and the up event are sent, yet only one goBack is counted, so a single
        // press goes back once.
        keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // The first return click goes back in the page and leaves the activity open; the next one
        // finishes it.
        ad.findViewById(R.id.taobaoke_iv_returns).performClick();
        assertFalse(ad.isFinishing());
        assertEquals(2, shadowOf(page).getGoBackInvocations());
        ad.findViewById(R.id.taobaoke_iv_returns).performClick();
        assertTrue(ad.isFinishing());

        TaobaokeActivity closed = Robolectric.buildActivity(TaobaokeActivity.class, new Intent().putExtra("url", url)).setup().get();
        // The close button finishes the activity at once, without going back in the page.
        closed.findViewById(R.id.taobaoke_iv_close).performClick();
        assertTrue(closed.isFinishing());
    }
}
