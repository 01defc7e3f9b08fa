/*
 * Drives the reading screen, YuedusActivity, under Robolectric against the backend and device set
 * up before each test, covering free, VIP, subscribed, unfunded and missing chapters, the reader's
 * controls, its links to other screens, gifting and offline reading. Most tests get the reader's
 * start intent from Reading.readerIntent, which opens book details and presses its read button,
 * and then open it with Reading.open, which waits until the pager has an adapter and a built
 * current page. Pages are found by the "n/total" progress label, so pager items and 1-based
 * chapter positions are always one apart. Network-driven results are polled through
 * Backend.waitFor rather than asserted at once. Tests also inspect the state the reader leaves
 * behind: SPUtils preferences, files written through FileUtil and the bookhuancun table.
 */
package com.dalmerel.xiaomi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;

import com.dalmerel.xiaomi.Utils.FileUtil;
import com.dalmerel.xiaomi.Utils.MySqliteOpenHelper;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.activity.BookInfoActivity;
import com.dalmerel.xiaomi.activity.PinglunActivity;
import com.dalmerel.xiaomi.activity.ZhangjieMuluActivity;
import com.dalmerel.xiaomi.activity.ChongzhiActivity;
import com.dalmerel.xiaomi.activity.LoginActivity;
import com.dalmerel.xiaomi.activity.YuedusActivity;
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

import static com.dalmerel.xiaomi.Reading.page;
import static com.dalmerel.xiaomi.Reading.text;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader online (YuedusActivity with its Pager pages) against the backend replacement: free,
 * VIP, subscribe with auto-buy, recharge and missing chapters.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Runs before every test, so each test starts with the backend and mounted storage; the
     * reader's chapter files and server calls depend on both.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        Device.mountStorage();
    }

    @Test
    public void freeChapterIsShownSavedAndRemembered() {
        // No position extra is set, so the reader opens at chapter 1, which is pager item 0.
        YuedusActivity reader = Reading.open(Reading.readerIntent("1001"));
        View page = Reading.waitForContent(reader, "林远推开旧庙的门");
        assertEquals("第一章 星河剑", text(page, R.id.yuedus_item_tv_title));
        // The label is chapter position plus one over the chapter count; Reading.page finds pages
        // by this "1/" prefix.
        assertEquals("1/4", text(page, R.id.yuedus_item_tv_jindu));
        // One chapter of four read: 1 / 4 = 25.00%, formatted with two decimals.
        assertEquals("25.00%", text(page, R.id.yuedus_item_tv_zongjindu));
        // The chapter list file holds each chapter id followed by "-", and the titles file holds
        // the titles in the same order, so entry i of one matches entry i of the other.
        assertEquals("1-2-3-4-", FileUtil.read("1001.txt", "1001"));
        assertEquals("第一章 星河剑-第二章 入门-第三章 试剑-第四章 星落-", FileUtil.read("1001_.txt", "1001"));
        // The saved chapter file starts with the title, then CRLF, then the text.
        assertTrue(FileUtil.read("1001_1.txt", "1001").startsWith("第一章 星河剑\r\n林远"));
        SQLiteDatabase db = new MySqliteOpenHelper(reader).getReadableDatabase();
        // The book has exactly one cache row, and its stored chapter count reads back as the
        // string "4".
        try (Cursor rows = db.rawQuery("select bookname, indexsize from bookhuancun where bookid = ?", new String[]{"1001"})) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("星河剑主", rows.getString(0));
            assertEquals("4", rows.getString(1));
        }
    }

    @Test
    public void vipChapterAsksToLogInAndRebuildsAfterLogin() throws Exception {
        // Position is a string extra: "3" selects the third chapter, which page(reader, 2) then
        // finds.
        Intent intent = Reading.readerIntent("1001").putExtra("position", "3");
        YuedusActivity reader = Reading.open(intent);
        View page = Reading.waitForContent(reader, "此章节位VIP章节，请登录");
        assertEquals(View.VISIBLE, page.findViewById(R.id.yuedus_bt_login).getVisibility());
        page.findViewById(R.id.yuedus_bt_login).performClick();
        // The login button starts LoginActivity for a result rather than with a plain start.
        ShadowActivity.IntentForResult login = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(StartActivityConstant.LOGIN, login.requestCode);

        // The account is logged in before the result is delivered, so the rebuilt page sees the
        // login.
        Backend.logIn(Backend.newAccount("123456"), "123456");
        shadowOf(reader).receiveResult(login.intent, 3, new Intent().putExtra("result", "{}"));
        // On the login result, page 2 is rebuilt and shows the subscribe panel instead of the
        // login prompt.
        Backend.waitFor(() -> {
            View rebuilt = page(reader, 2);
            return rebuilt != null && rebuilt.findViewById(R.id.yuedus_item_ll_dingyue).getVisibility() == View.VISIBLE;
        });
        assertEquals("第三章 试剑", text(page(reader, 2), R.id.yuedus_item_tv_title));
    }

    @Test
    public void subscribingTurnsOnAutoBuyAndThePriceLeavesTheBalance() throws Exception {
        // Recharges tier "1" before opening, so the subscribe step has coins to spend.
        Backend.logIn(Backend.newAccount("123456"), "123456");
        Reading.recharge("1");
        YuedusActivity reader = Reading.open(Reading.readerIntent("1001").putExtra("position", "3"));
        Backend.waitFor(() -> page(reader, 2) != null
                && page(reader, 2).findViewById(R.id.yuedus_item_ll_dingyue).getVisibility() == View.VISIBLE);
        // While the subscribe panel is shown, the content scroll view stays hidden.
        assertEquals(View.GONE, page(reader, 2).findViewById(R.id.yuedus_item_sv).getVisibility());
        page(reader, 2).findViewById(R.id.yuedus_bt).performClick();
        Reading.waitForContent(reader, "试剑台上");
        // auto-buy also takes the next chapter, which the pager loads beside it
        String bought = Backend.get("http://api.bookstore.example/book/buylistchapter?openid=" + Reading.openid() + "&page=1&bookid=1001");
        assertTrue(bought, bought.contains("第三章 试剑"));
        String info = Backend.get("http://api.example/user/info?openid=" + Reading.openid());
        // Either balance passes, because the neighbouring chapter may or may not have been charged
        // yet; the two values differ by one chapter's worth.
        assertTrue(info, info.contains("\"egold\":\"590\"") || info.contains("\"egold\":\"580\""));
    }

    @Test
    public void aShortBalanceWithAutoBuyShowsTheRechargePanel() throws Exception {
        Backend.logIn(Backend.newAccount("123456"), "123456");
        // Auto-buy is on, but the new account was never recharged, so chapter 4 cannot be bought.
        Backend.post("http://api.reader.example/book/setautobuy", "openid=" + Reading.openid() + "&bookid=1001");
        YuedusActivity reader = Reading.open(Reading.readerIntent("1001").putExtra("position", "4"));
        Backend.waitFor(() -> page(reader, 3) != null
                && page(reader, 3).findViewById(R.id.yuedus_item_ll_chongzhi).getVisibility() == View.VISIBLE);
        assertEquals("第四章 星落", text(page(reader, 3), R.id.yuedus_item_tv_title));
        page(reader, 3).findViewById(R.id.yuedus_bt_chongzhi).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(ChongzhiActivity.class.getName(), recharge.intent.getComponent().getClassName());
        // The recharge screen is started with request code 13 and the "chongzhi" extra "id".
        assertEquals(13, recharge.requestCode);
        assertEquals("id", recharge.intent.getStringExtra("chongzhi"));
    }

    @Test
    public void aChapterTheServerLacksSaysSo() {
        // the book's contents were saved earlier with a chapter the server has since dropped
        FileUtil.createSDCardDir("1003");
        // Saved ids are 21 and 99 and the titles file lists two titles, so chapter "99" is the
        // second entry.
        FileUtil.save("21-99-", "1003.txt", "1003");
        FileUtil.save("第一章 下山-第九章 失传-", "1003_.txt", "1003");
        Device.networkOff();
        // Position "99" is matched against the saved chapter ids, not read as an ordinal: 99 is
        // the second id, so the pager opens at item 1.
        Intent intent = new Intent().putExtra("bookid", "1003").putExtra("bookname", "都市最强医仙").putExtra("position", "99");
        YuedusActivity reader = Robolectric.buildActivity(YuedusActivity.class, intent).setup().get();
        // With the network off, the pager is built only from the saved files.
        assertEquals(1, Reading.pager(reader).getCurrentItem());
        // the network comes back: the next battery report lets the pages load from the server
        Device.networkOn();
        reader.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        Reading.waitForContent(reader, "暂无章节信息");
        // only the pages still shown listen for the battery
        long listening = shadowOf(app()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)).count();
        // Counts the application's registered receivers whose filter has the battery action; the
        // count must equal the number of pager children, one per built page.
        assertEquals(Reading.pager(reader).getChildCount(), listening);
        // A directory named from the book id plus "_dalmerel" exists on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "1003_dalmerel").isDirectory());
    }

    @Test
    public void controlsMoveReadAndRememberTheSettings() throws Exception {
        Backend.logIn(Backend.newAccount("123456"), "123456");
        YuedusActivity reader = Reading.open(Reading.readerIntent("1001"));
        Reading.waitForContent(reader, "林远推开旧庙的门");
        ViewPager pager = Reading.pager(reader);
        // "Previous" at item 0 stays at 0 and does not wrap around.
        click(reader, R.id.yuedus_tv_shangyizhang);
        assertEquals(0, pager.getCurrentItem());
        for (int i = 0; i < 5; i++) {
            click(reader, R.id.yuedus_tv_xiayizhang);
        }
        // Five "next" presses from item 0 stop at item 3, the last of four chapters.
        assertEquals(3, pager.getCurrentItem());
        // the seek bar moves the pager only when the finger lifts
        SeekBar timeline = reader.findViewById(R.id.yuedus_sb_timeline);
        timeline.setProgress(1);
        assertEquals(3, pager.getCurrentItem());
        shadowOf(timeline).getOnSeekBarChangeListener().onStopTrackingTouch(timeline);
        // The seek bar's progress is the pager index itself: progress 1 gives item 1.
        assertEquals(1, pager.getCurrentItem());

        // the second page change offers the bookcase, and 确定 adds the book
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The offer is an AlertDialog, so its message and positive button can be read directly.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否加入书架", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
        // After 确定, the server's bookcase list for this account contains the book.
        assertTrue(Backend.get("http://api.example/book/bookcaselist?openid=" + Reading.openid()).contains("星河剑主"));

        for (int i = 0; i < 12; i++) {
            click(reader, R.id.yuedus_liangdu_jia);
        }
        // Twelve presses pass the top, and brightness is clamped at 1.0.
        assertEquals(1f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        click(reader, R.id.yuedus_liangdu_jian);
        // Brightness moves in steps of 0.1 and is kept under "yuedu_liangdu": 1.0 - 0.1 = 0.9. The
        // 5f default would show if nothing had been saved.
        assertEquals(0.9f, (Float) SPUtils.get(reader, "yuedu_liangdu", 5f), 0.001f);
        for (int i = 0; i < 12; i++) {
            click(reader, R.id.yuedus_liangdu_jian);
        }
        // Twelve presses down from 0.9 are clamped at 0.
        assertEquals(0f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        click(reader, R.id.yuedus_ziti_jia);
        // The font size moves in steps of 5 from the default 17: 17 + 5 = 22, kept under
        // "yuedu_ziti".
        assertEquals(22, SPUtils.get(reader, "yuedu_ziti", 0));
        for (int i = 0; i < 25; i++) {
            click(reader, R.id.yuedus_ziti_jia);
        }
        // 22 + 5 * 18 = 112, so the last seven of the twenty-five presses are held at the 112
        // maximum.
        assertEquals(112, SPUtils.get(reader, "yuedu_ziti", 0));
        click(reader, R.id.yuedus_rl_morenziti);
        // The default-font control resets the size to 17.
        assertEquals(17, SPUtils.get(reader, "yuedu_ziti", 0));
        for (int i = 0; i < 3; i++) {
            click(reader, R.id.yuedus_ziti_jian);
        }
        // 17 - 5 = 12 on the first press; the next two are held at the 12 minimum.
        assertEquals(12, SPUtils.get(reader, "yuedu_ziti", 0));
        View page = Reading.page(reader, pager.getCurrentItem());
        // The stored size is in sp, so the content view's pixel size is 12 times scaledDensity.
        assertEquals(12f * reader.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) page.findViewById(R.id.yuedus_item_tv_content)).getTextSize(), 0.01f);

        View paper = reader.findViewById(R.id.yuedus_fl_xiaoshuo);
        click(reader, R.id.yuedus_ll_yejian);
        // Night mode paints the paper black and flips the toggle label to the day text.
        assertEquals(Color.BLACK, ((ColorDrawable) paper.getBackground()).getColor());
        assertEquals("日间", ((TextView) reader.findViewById(R.id.yuedus_tv_yejian)).getText().toString());
        assertTrue((Boolean) SPUtils.get(reader, "ye_jian", false));
        RadioGroup colours = reader.findViewById(R.id.yuedus_rg_beijing);
        colours.getChildAt(2).performClick();
        // Choosing the third background colour sets the paper colour, stores index 2 and turns
        // night mode off.
        assertEquals(Color.parseColor("#FFC8E1B2"), ((ColorDrawable) paper.getBackground()).getColor());
        assertEquals(2, SPUtils.get(reader, "beijing", -1));
        assertFalse((Boolean) SPUtils.get(reader, "ye_jian", true));
        assertEquals("夜间", ((TextView) reader.findViewById(R.id.yuedus_tv_yejian)).getText().toString());
        click(reader, R.id.yuedus_ll_yejian);
        click(reader, R.id.yuedus_ll_yejian);
        // Toggling night on and off again restores the chosen background, not a default colour.
        assertEquals(Color.parseColor("#FFC8E1B2"), ((ColorDrawable) paper.getBackground()).getColor());

        click(reader, R.id.yuedus_ll_huyan);
        // The eye-care overlay toggles between VISIBLE and GONE on each press.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.yuedus_iv_huyan).getVisibility());
        click(reader, R.id.yuedus_ll_huyan);
        assertEquals(View.GONE, reader.findViewById(R.id.yuedus_iv_huyan).getVisibility());
        click(reader, R.id.yuedus_ll_hengping);
        // The orientation toggle requests landscape and records it under "heng_shu"; a second
        // press returns to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        assertTrue((Boolean) SPUtils.get(reader, "heng_shu", false));
        click(reader, R.id.yuedus_ll_hengping);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());

        // a tap on the text opens the menus, the next closes them
        page = Reading.page(reader, pager.getCurrentItem());
        // The page is fetched again above because the changes to settings may have rebuilt it.
        page.findViewById(R.id.yuedus_item_tv_content).performClick();
        // One tap on the content shows both the top bar and the mode panel.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.yuedus_ll_shang).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.yuedus_ll_moshi).getVisibility());
        page.findViewById(R.id.yuedus_item_tv_content).performClick();
        assertEquals(View.GONE, reader.findViewById(R.id.yuedus_ll_shang).getVisibility());
    }

    /**
     * Clicks a view in the activity, then runs the main looper's pending tasks so that posted work
     * has finished before the caller asserts.
     */
    private static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void linksOpenCommentsDetailsContentsAndDownloads() {
        YuedusActivity reader = Reading.open(Reading.readerIntent("1001"));
        click(reader, R.id.yuedus_iv_pinglun);
        // Not logged in, the comments icon only shows a toast.
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(reader, R.id.yuedus_iv_download);
        // Both storage permissions are denied, so the download asks for them; answering no gives
        // the SD card toast.
        Device.answer(reader, false);
        assertEquals("SD卡状态异常，部分功能暂时无法开启", ShadowToast.getTextOfLatestToast());
        Device.grantStorage();
        click(reader, R.id.yuedus_iv_download);
        // Once storage is allowed, the download checks the login next.
        assertEquals("请登录后下载", ShadowToast.getTextOfLatestToast());

        click(reader, R.id.yuedus_shujixiangqing);
        ShadowActivity.IntentForResult details = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(BookInfoActivity.class.getName(), details.intent.getComponent().getClassName());
        // Book details is started with request code 10, and its "chid" result moves the pager:
        // chid "3" gives item 2.
        assertEquals(10, details.requestCode);
        shadowOf(reader).receiveResult(details.intent, 10, new Intent().putExtra("chid", "3"));
        assertEquals(2, Reading.pager(reader).getCurrentItem());
        click(reader, R.id.yuedus_ll_mulu);
        ShadowActivity.IntentForResult contents = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(ZhangjieMuluActivity.class.getName(), contents.intent.getComponent().getClassName());
        // The chapter list is started with request code 11; chid "4" gives item 3.
        assertEquals(11, contents.requestCode);
        shadowOf(reader).receiveResult(contents.intent, 11, new Intent().putExtra("chid", "4"));
        assertEquals(3, Reading.pager(reader).getCurrentItem());

        // Setting "is_login" in preferences is enough for the comments and download links to open
        // their screens.
        SPUtils.put(reader, "is_login", true);
        click(reader, R.id.yuedus_iv_pinglun);
        Intent comments = shadowOf(reader).getNextStartedActivity();
        assertEquals(PinglunActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("1001", comments.getStringExtra("bookid"));
        click(reader, R.id.yuedus_iv_download);
        assertEquals("1001", shadowOf(reader).getNextStartedActivity().getStringExtra("bookid"));
        Device.networkOff();
        click(reader, R.id.yuedus_iv_download);
        // Logged in but offline, the download shows a network toast instead of starting a screen.
        assertEquals("请检查为网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void giftDialogSendsUnitTimesCount() throws Exception {
        Backend.logIn(Backend.newAccount("123456"), "123456");
        // Recharges tier "5" so that the gift can be paid in full.
        Reading.recharge("5");
        YuedusActivity reader = Reading.open(Reading.readerIntent("1001"));
        click(reader, R.id.yuedus_ll_gengduo);
        AlertDialog gift = (AlertDialog) ShadowDialog.getLatestDialog();
        gift.findViewById(R.id.yuedus_bt_pengchang).performClick();
        // Sending with an empty count is refused with a toast.
        assertEquals("请输入数量", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) gift.findViewById(R.id.yuedus_rg_dashang)).getChildAt(2).performClick();
        ((EditText) gift.findViewById(R.id.dailog_et_num)).setText("2");
        ((EditText) gift.findViewById(R.id.dailog_et_msg)).setText("好看");
        gift.findViewById(R.id.yuedus_bt_pengchang).performClick();
        Backend.waitFor(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful gift also closes the dialog.
        assertFalse(gift.isShowing());
        Backend.waitFor(() -> ((String) SPUtils.get(reader, "user_info", "")).contains("\"egold\":\"0\""));
        String records = Backend.get("http://api.bookhost.example/book/mygift?openid=" + Reading.openid());
        // 10000 is the chosen option's unit times the count of 2, so that option is worth 5000,
        // and the balance drops to 0.
        assertTrue(records, records.contains("\"totalegold\":\"10000\"") && records.contains("好看"));

        click(reader, R.id.yuedus_ll_gengduo);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.dailog_et_num)).setText("1");
        ((EditText) again.findViewById(R.id.dailog_et_msg)).setText("再赏");
        again.findViewById(R.id.yuedus_bt_pengchang).performClick();
        // With a balance of 0, a second gift of count 1 is refused.
        Backend.waitFor(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offlineTheReaderOpensAtTheSavedPageFromTheSavedFiles() {
        YuedusActivity online = Reading.open(Reading.readerIntent("1001"));
        Reading.waitForContent(online, "林远推开旧庙的门");
        // Moves to chapter 2 online, so that chapter's page is loaded and saved.
        Reading.pager(online).setCurrentItem(1);
        Reading.waitForContent(online, "青云宗山门前");
        // Like opening from the bookcase, this intent has no position extra.
        Intent fromRack = new Intent().putExtra("bookid", "1001").putExtra("bookname", "星河剑主");

        Device.networkOff();
        YuedusActivity offline = Robolectric.buildActivity(YuedusActivity.class, fromRack).setup().get();
        // Offline and without a position, the reader opens at item 1, the last page read.
        assertEquals(1, Reading.pager(offline).getCurrentItem());
        Reading.waitForContent(offline, "青云宗山门前");
        SQLiteDatabase db = new MySqliteOpenHelper(offline).getReadableDatabase();
        try (Cursor rows = db.rawQuery("select lastchapter from bookhuancun where bookid = ?", new String[]{"1001"})) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            // each page that loads marks its chapter as the latest one read
            assertTrue(rows.getString(0), rows.getString(0).matches("第[一二]章 .*"));
        }

        // a book never read online has no saved files to read offline
        YuedusActivity unsaved = Robolectric.buildActivity(YuedusActivity.class, new Intent().putExtra("bookid", "1002").putExtra("bookname", "万古丹神")).setup().get();
        // Offline, a book with no saved files shows the network toast and the reader finishes.
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertTrue(unsaved.isFinishing());
    }

    /**
     * Shorthand for the Robolectric application that Reading returns.
     */
    private static android.app.Application app() {
        return Reading.app();
    }
}
