/*
 * Drives the book contents page and the chapter download screen against the test backend, with
 * storage mounted and granted before each test. The contents page's JavaScript bridge returns a
 * picked chapter to its caller. The download screen lists a book's chapters, prices the ticked
 * ones that are not yet on storage, and buys and saves them. Chapter files written with FileUtil
 * decide which rows count as downloaded. List rows are read by position from the ListView's
 * laid-out children.
 */
package com.dalmerel.xiaomi;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmerel.xiaomi.Utils.FileUtil;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.activity.ChongzhiActivity;
import com.dalmerel.xiaomi.activity.DownloadActivity;
import com.dalmerel.xiaomi.activity.ZhangjieMuluActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contents page and chapter download (on a screen tall enough to show a book's chapters).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class DownloadTest {

    /**
     * Download writes chapter files under the book's folder, so each test needs storage mounted
     * and the storage permissions granted before any screen opens.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        Device.mountStorage();
        Device.grantStorage();
    }

    /**
     * The bridge honours a chapter pick only while the page that started loading is the one the
     * activity loaded. After that, the subscribe-download button checks login first, then the
     * network, and only then opens the download screen.
     */
    @Test
    public void contentsReturnTheChapterOnlyFromTheirOwnPage() throws Exception {
        Intent intent = new Intent().putExtra("bookid", "1001");
        ZhangjieMuluActivity contents = Robolectric.buildActivity(ZhangjieMuluActivity.class, intent).setup().get();
        WebView page = contents.findViewById(R.id.zhangjiemulu_wv);
        // The served page calls setUpReadingBooks('3'), so the chapter the bridge receives is 3.
        assertTrue(Backend.get(shadowOf(page).getLastLoadedUrl()).contains("android.setUpReadingBooks('3')"));
        ZhangjieMuluActivity.MuluWeb android = (ZhangjieMuluActivity.MuluWeb) shadowOf(page).getJavascriptInterface("android");
        // Simulates the web view moving to a foreign page before the bridge is called; the pick
        // must then be ignored.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://elsewhere.example/x.php", null);
        android.setUpReadingBooks("3");
        assertFalse(contents.isFinishing());
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        android.setUpReadingBooks("3");
        assertTrue(contents.isFinishing());
        // A valid pick finishes the page with result code 11 and the chapter in the "chid" extra.
        assertEquals(11, shadowOf(contents).getResultCode());
        assertEquals("3", shadowOf(contents).getResultIntent().getStringExtra("chid"));

        // A fresh instance is built here because the first one is already finishing.
        ZhangjieMuluActivity download = Robolectric.buildActivity(ZhangjieMuluActivity.class, intent).setup().get();
        download.findViewById(R.id.zhangjiemulu_ll_dingyuexiazai).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        SPUtils.put(download, "is_login", true);
        Device.networkOff();
        download.findViewById(R.id.zhangjiemulu_ll_dingyuexiazai).performClick();
        assertEquals("请检查为网络连接", ShadowToast.getTextOfLatestToast());
        Device.networkOn();
        download.findViewById(R.id.zhangjiemulu_ll_dingyuexiazai).performClick();
        // Logged in and online, the button starts DownloadActivity.
        assertEquals(DownloadActivity.class.getName(), shadowOf(download).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Waits until the list has laid out all four chapter rows, because row() reads laid-out
     * children rather than adapter items.
     */
    private static DownloadActivity open() {
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, new Intent().putExtra("bookid", "1001")).setup().get();
        ListView list = download.findViewById(R.id.download_lv_zhangjie);
        Backend.waitFor(() -> list.getChildCount() == 4);
        return download;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * getChildAt counts laid-out children, so index i is chapter i+1 only while the list is
     * scrolled to the top.
     */
    private static View row(DownloadActivity d, int i) {
        return ((ListView) d.findViewById(R.id.download_lv_zhangjie)).getChildAt(i);
    }

    /**
     * Idles the main looper so work the click posts has run before the assertions.
     */
    private static void click(DownloadActivity d, int id) {
        d.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pickingChaptersSumsThePriceOfThoseNotYetDownloaded() throws Exception {
        Backend.logIn(Backend.newAccount("123456"), "123456");
        // Saving 1001_1.txt makes chapter one count as downloaded, so row 0 shows the downloaded
        // label and is left out of every total.
        FileUtil.createSDCardDir("1001");
        FileUtil.save("第一章 星河剑\r\n正文", "1001_1.txt", "1001");
        DownloadActivity d = open();
        assertEquals("0点", text(d, R.id.download_tv_yue));
        assertEquals("已下载", text(row(d, 0), R.id.download_item_tv_mianfei));
        assertEquals("免费", text(row(d, 1), R.id.download_item_tv_mianfei));
        assertEquals("10点", text(row(d, 2), R.id.download_item_tv_mianfei));
        // With nothing ticked, the download button is disabled.
        assertFalse(d.findViewById(R.id.download_rl_xiazai).isEnabled());

        ((CheckBox) row(d, 2).findViewById(R.id.download_item_cb)).performClick();
        ((CheckBox) row(d, 3).findViewById(R.id.download_item_cb)).performClick();
        assertEquals("2章", text(d, R.id.download_tv_xuanzhang));
        // Rows 2 and 3 are priced at 10 each, so ticking both gives 2 chapters and 20 points;
        // unticking row 3 leaves 10.
        assertEquals("/20点", text(d, R.id.download_tv_xuandian));
        assertTrue(d.findViewById(R.id.download_rl_xiazai).isEnabled());
        ((CheckBox) row(d, 3).findViewById(R.id.download_item_cb)).performClick();
        assertEquals("/10点", text(d, R.id.download_tv_xuandian));

        // 50章 takes every chapter not yet downloaded, and a second tap lets go
        click(d, R.id.download_wushi);
        // The 50-chapter preset takes the three chapters not on storage: chapter 2 is free and
        // chapters 3 and 4 cost 10 each, which gives 3 chapters and 20 points.
        assertEquals("3章", text(d, R.id.download_tv_xuanzhang));
        assertEquals("/20点", text(d, R.id.download_tv_xuandian));
        click(d, R.id.download_wushi);
        assertEquals("0章", text(d, R.id.download_tv_xuanzhang));
        assertFalse(d.findViewById(R.id.download_rl_xiazai).isEnabled());
        // The all preset also takes those same three chapters.
        click(d, R.id.download_quanbu);
        assertEquals("3章", text(d, R.id.download_tv_xuanzhang));

        // the balance is short of 20 点
        click(d, R.id.download_rl_xiazai);
        assertEquals("小说币不够，请充值！", ShadowToast.getTextOfLatestToast());
        // A refused purchase writes no chapter file.
        assertFalse(FileUtil.fileIsExists("1001_2.txt", "1001"));

        // the contents could not be had: the presets pick nothing
        DownloadActivity[] off = new DownloadActivity[1];
        // The contents request fails inside Backend.unreachable; the one-element array carries the
        // activity out of the lambda.
        Backend.unreachable(() -> off[0] = Robolectric.buildActivity(DownloadActivity.class, new Intent().putExtra("bookid", "1001")).setup().get());
        click(off[0], R.id.download_wushi);
        assertEquals("0章", text(off[0], R.id.download_tv_xuanzhang));
    }

    /**
     * After a recharge the screen shows 600 points. It then buys chapter 3 alone, then the yibai
     * preset buys chapter 4 (10 points each). Chapters 1 and 2 are free and are saved too. The
     * balance falls 600 → 590 → 580, and the server's record agrees.
     */
    @Test
    public void downloadSavesFreeAndBuysVipChapters() throws Exception {
        Backend.logIn(Backend.newAccount("123456"), "123456");
        Reading.recharge("1");
        DownloadActivity d = open();
        assertEquals("0点", text(d, R.id.download_tv_yue));
        click(d, R.id.download_tv_chongzhi);
        ShadowActivity.IntentForResult recharge = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(ChongzhiActivity.class.getName(), recharge.intent.getComponent().getClassName());
        // Result code 13 is what the recharge screen returns after a paid order (MoneyTest asserts
        // it), and it makes this screen reload the balance.
        shadowOf(d).receiveResult(recharge.intent, 13, new Intent().putExtra("ch", "ch"));
        Backend.waitFor(() -> "600点".equals(text(d, R.id.download_tv_yue)));

        // the same screen downloads with the new balance: 50章, then one ticked chapter, takes that chapter alone
        click(d, R.id.download_wushi);
        ((CheckBox) row(d, 2).findViewById(R.id.download_item_cb)).performClick();
        assertEquals("/10点", text(d, R.id.download_tv_xuandian));
        click(d, R.id.download_rl_xiazai);
        // 600 − 10 for chapter 3 = 590.
        assertEquals("590点", text(d, R.id.download_tv_yue));
        Backend.waitFor(() -> FileUtil.fileIsExists("1001_3.txt", "1001"));
        // Chapter 4's absence is checked only after settling, so a missing file is not merely a
        // write still in progress.
        Backend.settle();
        assertFalse(FileUtil.fileIsExists("1001_4.txt", "1001"));
        // The list is repopulated after a download, so the test waits for its four rows before
        // using the presets again.
        Backend.waitFor(() -> ((ListView) d.findViewById(R.id.download_lv_zhangjie)).getChildCount() == 4);
        click(d, R.id.download_yibai);
        // With chapter 3 now on storage, only chapter 4 is charged, at 10 points.
        assertEquals("/10点", text(d, R.id.download_tv_xuandian));
        click(d, R.id.download_rl_xiazai);
        // 590 − 10 = 580.
        assertEquals("580点", text(d, R.id.download_tv_yue));
        // four chapter files beside the two contents files
        Backend.waitFor(() -> FileUtil.getTxtFileCount("1001") == 6);
        assertTrue(FileUtil.read("1001_3.txt", "1001").startsWith("第三章 试剑\r\n试剑台上"));
        // The server-side balance matches what the screen shows.
        assertTrue(Backend.get("http://api.example/user/info?openid=" + Reading.openid()).contains("\"egold\":\"580\""));
    }
}
