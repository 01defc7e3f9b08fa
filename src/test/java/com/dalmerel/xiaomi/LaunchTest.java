/*
 * Drives the launch flow from the splash screen into MainActivity, then through MainActivity's
 * four bottom tabs. Most tests turn the network off so the screens run without the backend.
 * assertTab is the shared check. After idling the main looper, it confirms that exactly the named
 * tab has the orange text and active icon, that the other three are grey with plain icons, and
 * that the fragment in main_fl has the expected class.
 */
package com.dalmerel.xiaomi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.activity.LoginActivity;
import com.dalmerel.xiaomi.activity.MainActivity;
import com.dalmerel.xiaomi.activity.SplashActivity;
import com.dalmerel.xiaomi.fragment.BookCityFragment;
import com.dalmerel.xiaomi.fragment.BookRackFragment;
import com.dalmerel.xiaomi.fragment.FenleiFragment;
import com.dalmerel.xiaomi.fragment.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 2: the splash screen leads into MainActivity, whose four tabs switch fragment, icon
 * and colour.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Text colours for the active and the inactive tab labels.
     */
    private static final int ORANGE = Color.parseColor("#ff4800");
    private static final int GREY = Color.parseColor("#a6a6a6");

    /**
     * Offline, the splash shows its image and counts down from 4S. One second later it reads 3S,
     * and within five more seconds it finishes and starts MainActivity. That MainActivity opens on
     * the city tab with main_view hidden.
     */
    @Test
    public void offlineSplashCountsDownIntoMainOnTheCityTab() {
        Device.networkOff();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.splash_iv);
        assertEquals(R.drawable.qidong_iv, shadowOf(image.getDrawable()).getCreatedFromResId());
        TextView countdown = splash.findViewById(R.id.splash_tv);
        assertEquals("4S", countdown.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3S", countdown.getText().toString());
        assertFalse(splash.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the intent the splash actually sent, so it starts as it would
        // after the splash.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTab(main, "city", BookCityFragment.class);
        assertEquals(View.GONE, main.findViewById(R.id.main_view).getVisibility());
    }

    /**
     * A first run clears the stored login keys (is_login becomes false, open_id becomes empty) and
     * stores is_first_run as 1. The skip button then finishes the splash at once and opens
     * MainActivity.
     */
    @Test
    public void skipOpensMainAtOnceAndAFirstRunClearsTheLoginKeys() {
        Device.networkOff();
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "is_login", true);
        SPUtils.put(app, "open_id", "7");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse((Boolean) SPUtils.get(app, "is_login", false));
        assertEquals("", SPUtils.get(app, "open_id", ""));
        assertEquals(1, SPUtils.get(app, "is_first_run", 0));
        splash.findViewById(R.id.splash_ll_tiaoguo).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchFragmentIconAndColour() {
        Device.networkOff();
        Application app = RuntimeEnvironment.getApplication();
        Device.grantStorage();
        Device.grant(Manifest.permission.READ_PHONE_STATE);
        SPUtils.put(app, "is_login", true);
        // A stored user record plus both permissions let the my tab open with the network off and
        // no permission prompt.
        SPUtils.put(app, "user_info", "{\"result\":1,\"data\":{\"uid\":\"1\",\"name\":\"读者\",\"egold\":\"1234\"}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.main_ll_rack).performClick();
        assertTab(main, "rack", BookRackFragment.class);
        // main_view is shown on the rack tab and hidden on the city tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_view).getVisibility());
        main.findViewById(R.id.main_ll_fenlei).performClick();
        assertTab(main, "fenlei", FenleiFragment.class);
        main.findViewById(R.id.main_ll_my).performClick();
        assertTab(main, "my", MyFragment.class);
        main.findViewById(R.id.main_ll_city).performClick();
        assertTab(main, "city", BookCityFragment.class);
    }

    /**
     * Without the phone-state permission, the my tab asks for it with REQUEST_READ_PHONE_STATE and
     * stays on city. Granting it while logged out starts LoginActivity for result with request
     * code 1.
     */
    @Test
    public void myTabAsksForPhoneStateThenOpensLoginWhenLoggedOut() {
        Device.networkOff();
        Device.grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_ll_my).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_READ_PHONE_STATE, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertTab(main, "city", BookCityFragment.class);

        // The grant is replayed through onRequestPermissionsResult, so the activity continues as
        // if the user had allowed it.
        Device.answer(main, true);
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);

        // a login screen closed without a result leaves the city tab on
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTab(main, "city", BookCityFragment.class);
    }

    @Test
    public void firstBackOnlyWarns() {
        Device.networkOff();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Action 0 is KeyEvent.ACTION_DOWN.
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // the warning lapses after two seconds, so a later single press warns again
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Looks up each tab's views by the resource names main_tv_<tab> and main_iv_<tab>. The icon
     * arrays share the tabs order, so rack uses bar_icon1 and city uses bar_icon2. The tab name is
     * the assertion message, so a failure names the tab.
     */
    private static void assertTab(MainActivity main, String active, Class<?> fragment) {
        shadowOf(getMainLooper()).idle();
        String[] tabs = {"rack", "city", "fenlei", "my"};
        int[] plain = {R.drawable.bar_icon1, R.drawable.bar_icon2, R.drawable.bar_icon3, R.drawable.bar_icon4};
        int[] on = {R.drawable.bar_icon_active1, R.drawable.bar_icon_active2, R.drawable.bar_icon_active3, R.drawable.bar_icon_active4};
        for (int i = 0; i < tabs.length; i++) {
            boolean isActive = tabs[i].equals(active);
            TextView tv = main.findViewById(main.getResources().getIdentifier("main_tv_" + tabs[i], "id", main.getPackageName()));
            ImageView iv = main.findViewById(main.getResources().getIdentifier("main_iv_" + tabs[i], "id", main.getPackageName()));
            assertEquals(tabs[i], isActive ? ORANGE : GREY, tv.getCurrentTextColor());
            assertEquals(tabs[i], isActive ? on[i] : plain[i], shadowOf(iv.getDrawable()).getCreatedFromResId());
        }
        assertEquals(fragment, main.getFragmentManager().findFragmentById(R.id.main_fl).getClass());
    }
}
