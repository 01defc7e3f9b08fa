/*
 * Checks recharge, recharge records, gift records, subscriptions and comments against the test
 * backend, with a new account logged in before each test. The payment platform is replaced through
 * IAppPay.platformForTest, which lets a test see or fail an order and answer paid or cancelled;
 * the hook is cleared after each test. List helpers read rows through the adapter behind
 * XListView's header and footer, which keeps positions independent of what is laid out.
 */
package com.dalmerel.xiaomi;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.activity.ChongzhiActivity;
import com.dalmerel.xiaomi.activity.ChongzhiJiluActivity;
import com.dalmerel.xiaomi.activity.DashangActivity;
import com.dalmerel.xiaomi.activity.DingyueActivity;
import com.dalmerel.xiaomi.activity.DingyueXiangActivity;
import com.dalmerel.xiaomi.activity.PinglunActivity;
import com.iapppay.sdk.main.IAppPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import me.maxwin.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Money and record jobs: recharge, recharge records, gift records, subscriptions and comments.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /**
     * Returned by newAccount and kept so a test can log in again as the same account.
     */
    private String mobile;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        mobile = Backend.newAccount("123456");
        Backend.logIn(mobile, "123456");
    }

    @After
    public void tearDown() {
        // Clears the payment hook so the next test does not inherit it.
        IAppPay.platformForTest(null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows behind an XListView's header and footer. */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // With a header or footer, ListView wraps its adapter in HeaderViewListAdapter; unwrapping
        // makes position 0 the first data row.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row through getView with no recycled view, so it works whether or not the
        // list has laid out.
        return ((TextView) rows(list).getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static int count(ListView list) {
        // A list with no adapter yet counts as 0, so wait conditions can run before any data has
        // loaded.
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    /**
     * Choosing no tier places no order. Tier icons store their position + 1 in "settings" (iv_2 →
     * "3", iv_4 → "5") and swap to the clicked icon. A refused order gives the failure toast. A
     * cancelled payment changes nothing. A paid one raises the balance 20,000 + 10,000 = 30,000,
     * returns 13 and updates user_info. Destroying the screen clears "settings".
     */
    @Test
    public void rechargeNeedsATierAndReloadsTheBalanceOnlyWhenPaid() throws Exception {
        Reading.recharge("6");
        Backend.logIn(mobile, "123456");
        ActivityController<ChongzhiActivity> controller = Robolectric.buildActivity(ChongzhiActivity.class,
                new Intent().putExtra("chongzhi", "id")).setup();
        ChongzhiActivity recharge = controller.get();
        assertEquals("20,000", text(recharge, R.id.chongzhi_yue));
        IAppPay.platformForTest(params -> {
            throw new AssertionError("no order without a tier");
        });
        recharge.findViewById(R.id.chongzhi_chongzhi).performClick();
        // An already-true condition still goes through Backend.waitFor, after which the throwing
        // hook shows that no order was placed.
        Backend.waitFor(() -> true);

        recharge.findViewById(R.id.chongzhi_iv_2).performClick();
        assertEquals("3", SPUtils.get(recharge, "settings", ""));
        assertEquals(R.drawable.pay_icon3_click, shadowOf(((ImageView) recharge.findViewById(R.id.chongzhi_iv_2)).getDrawable()).getCreatedFromResId());
        recharge.findViewById(R.id.chongzhi_iv_4).performClick();
        assertEquals("5", SPUtils.get(recharge, "settings", ""));
        // the tier's label says what paying it gives (10,000 more below)
        assertEquals("100元\n10000书币", ((TextView) ((ViewGroup) recharge.findViewById(R.id.chongzhi_iv_4).getParent()).getChildAt(1)).getText().toString());
        assertEquals(R.drawable.pay_icon3, shadowOf(((ImageView) recharge.findViewById(R.id.chongzhi_iv_2)).getDrawable()).getCreatedFromResId());

        // an order the server refuses (the account is gone): told so, nothing to pay
        String openid = (String) SPUtils.get(recharge, "open_id", "");
        SPUtils.remove(recharge, "open_id");
        recharge.findViewById(R.id.chongzhi_chongzhi).performClick();
        Backend.waitFor(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        SPUtils.put(recharge, "open_id", openid);

        // unpaid: nothing changes
        final String[] order = new String[1];
        IAppPay.platformForTest(params -> {
            order[0] = params;
            return IAppPay.PAY_CANCEL;
        });
        recharge.findViewById(R.id.chongzhi_chongzhi).performClick();
        Backend.waitFor(() -> order[0] != null);
        // The order string handed to the platform begins with the transid.
        assertTrue(order[0], order[0].startsWith("transid=T"));
        assertFalse(recharge.isFinishing());
        assertEquals("20,000", text(recharge, R.id.chongzhi_yue));

        // paid: the balance reloads and 13 goes back
        IAppPay.platformForTest(MoneyTest::payAndConfirm);
        recharge.findViewById(R.id.chongzhi_chongzhi).performClick();
        Backend.waitFor(recharge::isFinishing);
        assertEquals("30,000", text(recharge, R.id.chongzhi_yue));
        assertEquals(13, shadowOf(recharge).getResultCode());
        assertTrue(((String) SPUtils.get(recharge, "user_info", "")).contains("\"egold\":\"30000\""));
        controller.destroy();
        // Destroying the screen removes the stored tier.
        assertEquals("", SPUtils.get(recharge, "settings", ""));
    }

    /** The payment platform taking the order: it confirms the transid with the server and answers paid. */
    private static int payAndConfirm(String params) {
        try {
            Backend.get("http://pay.example/recharge/notify?" + params.substring(0, params.indexOf('&')));
        } catch (Exception e) {
            // Wrapped because payAndConfirm declares no checked exceptions.
            throw new AssertionError(e);
        }
        return 0;
    }

    /**
     * Opened with "xiangqing", the screen stays open after a paid 600 recharge, and its records
     * entry starts ChongzhiJiluActivity.
     */
    @Test
    public void rechargeFromMyTabStaysAndOpensItsRecords() throws Exception {
        ChongzhiActivity recharge = Robolectric.buildActivity(ChongzhiActivity.class, new Intent().putExtra("chongzhi", "xiangqing")).setup().get();
        recharge.findViewById(R.id.chongzhi_iv_0).performClick();
        IAppPay.platformForTest(MoneyTest::payAndConfirm);
        recharge.findViewById(R.id.chongzhi_chongzhi).performClick();
        Backend.waitFor(() -> "600".equals(text(recharge, R.id.chongzhi_yue)));
        assertFalse(recharge.isFinishing());
        recharge.findViewById(R.id.chongzhi_ll_jilu).performClick();
        assertEquals(ChongzhiJiluActivity.class.getName(), shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rechargeRecordsListNewestFirst() throws Exception {
        ChongzhiJiluActivity none = Robolectric.buildActivity(ChongzhiJiluActivity.class).setup().get();
        Backend.waitFor(() -> true);
        // With no records the list never gets an adapter.
        assertNull(((ListView) none.findViewById(R.id.chongzhi_jilu_lv)).getAdapter());

        Reading.recharge("1");
        Reading.recharge("2");
        Reading.recharge("3");
        // This order for setting 4 is never paid, so the list holds 3 rows, not 4. Newest first,
        // row 0 is 30 (3000 coins) and row 2 is 6.
        Backend.get("http://api.bookhost.example/recharge/getpay?settingid=4&openid=" + Reading.openid());
        ChongzhiJiluActivity records = Robolectric.buildActivity(ChongzhiJiluActivity.class).setup().get();
        ListView list = records.findViewById(R.id.chongzhi_jilu_lv);
        Backend.waitFor(() -> count(list) == 3);
        assertEquals("30", row(list, 0, R.id.chongzhijilu_tv_money));
        assertEquals("充值金币数量：3000", row(list, 0, R.id.chongzhijilu_tv_num));
        assertEquals("6", row(list, 2, R.id.chongzhijilu_tv_money));
        // Record times are shown as yyyy-MM-dd.
        assertTrue(row(list, 1, R.id.chongzhijilu_tv_time).matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void giftRecordsListNewestFirst() throws Exception {
        DashangActivity none = Robolectric.buildActivity(DashangActivity.class).setup().get();
        Backend.waitFor(() -> true);
        assertNull(((ListView) none.findViewById(R.id.dashang_lv)).getAdapter());

        // Funds the account before the two gifts.
        Reading.recharge("1");
        Backend.post("http://api.reader.example/book/gift", "openid=" + Reading.openid() + "&bookid=1001&num=100&msg=加油");
        Backend.post("http://api.reader.example/book/gift", "openid=" + Reading.openid() + "&bookid=1002&num=200&msg=好书");
        DashangActivity records = Robolectric.buildActivity(DashangActivity.class).setup().get();
        ListView list = records.findViewById(R.id.dashang_lv);
        // Newest first, so row 0 is the 200 gift to book 1002.
        Backend.waitFor(() -> count(list) == 2);
        assertEquals("万古丹神", row(list, 0, R.id.dashang_tv_title));
        assertEquals("好书", row(list, 0, R.id.dashang_tv_msg));
        assertEquals("200", row(list, 0, R.id.dashang_tv_num));
        records.findViewById(R.id.dashang_ll_fanhui).performClick();
        assertTrue(records.isFinishing());
    }

    private static void buy(String bookid, String chapterid) throws Exception {
        Backend.post("http://api.novel.example/book/buychapter", "openid=" + Reading.openid() + "&bookid=" + bookid + "&chapterid=" + chapterid);
    }

    /**
     * Four chapters are bought across three books. The first page shows two books, with 1001
     * showing 2 subscribed chapters. The footer loads the third book, and a further click toasts
     * that there is no more. Opening 1001 lists its two bought chapters at 10 each, and an unknown
     * book toasts that it has no subscriptions.
     */
    @Test
    public void subscriptionsPageThroughBooksAndTheirChapters() throws Exception {
        Reading.recharge("1");
        buy("1001", "3");
        buy("1001", "4");
        buy("1002", "13");
        buy("1003", "22");
        DingyueActivity subs = Robolectric.buildActivity(DingyueActivity.class).setup().get();
        XListView list = subs.findViewById(R.id.dingyue_lv);
        Backend.waitFor(() -> count(list) == 2);
        assertEquals("星河剑主", row(list, 0, R.id.dingyue_jilu_bookname));
        assertEquals("已订阅：2章", row(list, 0, R.id.dingyue_jilu_yiding));
        assertEquals("4", row(list, 0, R.id.dingyue_jilu_keding));
        footer(list).performClick();
        Backend.waitFor(() -> count(list) == 3);
        footer(list).performClick();
        Backend.waitFor(() -> "没有更多记录了".equals(ShadowToast.getTextOfLatestToast()));

        // positions start after the header
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(subs).getNextStartedActivity();
        assertEquals(DingyueXiangActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("bookid"));
        DingyueXiangActivity chapters = Robolectric.buildActivity(DingyueXiangActivity.class, next).setup().get();
        XListView rows = chapters.findViewById(R.id.pager_news_lv);
        Backend.waitFor(() -> count(rows) == 2);
        assertEquals("第三章 试剑", row(rows, 0, R.id.dingyuejilu_xiang_chname));
        assertEquals("星河剑主", row(rows, 1, R.id.dingyuejilu_xiang_bkname));
        assertEquals("10", row(rows, 1, R.id.dingyuejilu_xiang_money));
        // the list screen's own "no more" toast is already out: wait for this screen's
        ShadowToast.reset();
        footer(rows).performClick();
        Backend.waitFor(() -> "没有更多记录了".equals(ShadowToast.getTextOfLatestToast()));

        Robolectric.buildActivity(DingyueXiangActivity.class,
                new Intent().putExtra("bookid", "9999").putExtra("bookname", "无")).setup();
        Backend.waitFor(() -> "暂无订阅记录".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The load-more footer: the last entry of the list's adapter. */
    private static android.view.View footer(ListView list) {
        // On a header-wrapped adapter the last position is the footer view.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /**
     * Three comments are posted to book 1003. The list shows two, newest first, and the footer
     * loads the third. A click on the header refreshes back to two. An empty post is refused with
     * a toast, a real one finishes the screen, and reopening the screen shows the new comment at
     * the top.
     */
    @Test
    public void commentsListRefreshLoadMoreAndPost() throws Exception {
        String book = "1003";
        for (String title : new String[]{"第一条", "第二条", "第三条"}) {
            Backend.post("http://api.novel-reader.example/chapter/reviews", "openid=" + Reading.openid() + "&bookid=" + book + "&title=" + title);
        }
        Intent intent = new Intent().putExtra("bookid", book).putExtra("chid", "21");
        PinglunActivity comments = Robolectric.buildActivity(PinglunActivity.class, intent).setup().get();
        XListView list = comments.findViewById(R.id.pinglun_lv);
        Backend.waitFor(() -> count(list) == 2);
        assertEquals("第三条", row(list, 0, R.id.pinglun_item_context));
        assertTrue(row(list, 0, R.id.pinglun_item_time).startsWith("更新于"));
        assertEquals("回应(0)", row(list, 0, R.id.pinglun_item_huiying));
        footer(list).performClick();
        Backend.waitFor(() -> count(list) == 3);
        // the refresh header stands at position 0
        list.getAdapter().getView(0, null, list).performClick();
        Backend.waitFor(() -> count(list) == 2);

        comments.findViewById(R.id.pinglun_tv_fabiao).performClick();
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.pinglun_et_text)).setText("第四条");
        comments.findViewById(R.id.pinglun_tv_fabiao).performClick();
        Backend.waitFor(comments::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        PinglunActivity again = Robolectric.buildActivity(PinglunActivity.class, intent).setup().get();
        XListView fresh = again.findViewById(R.id.pinglun_lv);
        Backend.waitFor(() -> count(fresh) == 2);
        assertEquals("第四条", row(fresh, 0, R.id.pinglun_item_context));
    }
}
