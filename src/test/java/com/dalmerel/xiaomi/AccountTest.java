/*
 * Robolectric tests drive the account screens end to end against the local server that Backend
 * starts. Each test builds activities, fills fields with type and taps with click, then checks
 * toasts, SPUtils keys, and the result codes and intents passed between screens. Robolectric
 * records a for-result start but does not launch it. So a test builds the next activity from the
 * recorded intent and feeds that activity's result back with receiveResult, innermost screen
 * first, rebuilding chains such as Main → Login → registration. Backend.waitFor and settle let
 * HTTP replies arrive and be handled on the main looper before assertions.
 */
package com.dalmerel.xiaomi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.activity.ChongzhiMimaActivity;
import com.dalmerel.xiaomi.activity.CustomerServiceActivity;
import com.dalmerel.xiaomi.activity.LoginActivity;
import com.dalmerel.xiaomi.activity.MainActivity;
import com.dalmerel.xiaomi.activity.ModifyActivity;
import com.dalmerel.xiaomi.activity.ModifyMimaActivity;
import com.dalmerel.xiaomi.activity.PhoneLoginActivity;
import com.dalmerel.xiaomi.activity.PhoneZhuceActivity;
import com.dalmerel.xiaomi.activity.PhoneZhuceYanzheng;
import com.dalmerel.xiaomi.activity.SystemActivity;
import com.dalmerel.xiaomi.activity.TaobaokeActivity;
import com.dalmerel.xiaomi.activity.ZuijinYueduActivity;
import com.dalmerel.xiaomi.bean.UserInfo;
import com.dalmerel.xiaomi.constant.StartActivityConstant;
import com.dalmerel.xiaomi.fragment.BookCityFragment;
import com.dalmerel.xiaomi.fragment.MyFragment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs against the backend replacement: login, phone-code login, register, forgot
 * password, edit profile, the "my" tab, settings and customer service.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The Application whose SharedPreferences every SPUtils assertion reads and writes.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server is started only on the first call, so all tests share its state; that is why
        // most tests take fresh mobiles from Backend.newMobile.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Idling after the tap runs work the handler posted to the main looper, so toasts and started
     * activities can be asserted next; network replies still need waitFor or settle.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Submits the form and returns before any reply arrives, so callers wait on isFinishing or a
     * toast.
     */
    private LoginActivity login(String mobile, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("string", 0)).setup().get();
        type(login, R.id.login_et_phone, mobile);
        type(login, R.id.login_et_mima, pwd);
        click(login, R.id.login_tv_denglu);
        return login;
    }

    /**
     * A logged-out tap on the my tab leads to login; a correct login stores the keys, and main's
     * result handling then shows MyFragment.
     */
    @Test
    public void loginRunsTheChainAndMainThenOpensTheMyTab() {
        Device.grantStorage();
        Device.grant(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_ll_my);
        // The my-tab tap only records a for-result start; LoginActivity is built from that intent.
        ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
        type(login, R.id.login_et_phone, "13800000000");
        type(login, R.id.login_et_mima, "123456");
        click(login, R.id.login_tv_denglu);
        // The login screen finishes only once the server's reply is handled, so the stored keys
        // can be checked afterwards.
        Backend.waitFor(login::isFinishing);

        assertTrue((Boolean) SPUtils.get(app, "is_login", false));
        assertEquals("10001", SPUtils.get(app, "open_id", ""));
        assertEquals("10001", SPUtils.get(app, "user_id", ""));
        // The result extra carries the user info JSON, e.g. containing "uid":"10001", and the same
        // string is stored under user_info.
        String result = shadowOf(login).getResultIntent().getStringExtra("result");
        assertTrue(result, result.contains("\"uid\":\"10001\""));
        assertEquals(result, SPUtils.get(app, "user_info", ""));

        // Main switches to MyFragment only on receiving the login result; settle then lets the
        // tab's own requests finish.
        shadowOf(main).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Backend.settle();
        assertEquals(MyFragment.class, main.getFragmentManager().findFragmentById(R.id.main_fl).getClass());
    }

    /**
     * Empty fields are refused locally with a toast; a wrong password is refused by the server,
     * leaving the screen open and is_login false.
     */
    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = login("", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_phone, "13800000000");
        type(login, R.id.login_et_mima, "");
        click(login, R.id.login_tv_denglu);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        login = login("13800000000", "wrong1");
        LoginActivity refused = login;
        // The refusal comes back asynchronously, so the test waits for its toast instead of
        // asserting right after the tap.
        Backend.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        assertFalse((Boolean) SPUtils.get(app, "is_login", false));
    }

    @Test
    public void loginLinksOpenTheirScreensAndHandOnTheirResult() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Seven digits fail the 11-digit check, so no screen is started and nothing is recorded.
        type(login, R.id.login_et_phone, "1390000");
        click(login, R.id.login_tv_yanzhengma);
        assertEquals("请输入11位有效手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivityForResult());

        type(login, R.id.login_et_phone, "13900000000");
        click(login, R.id.login_tv_yanzhengma);
        ShadowActivity.IntentForResult phone = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(PhoneLoginActivity.class.getName(), phone.intent.getComponent().getClassName());
        // The code-login screen gets the typed number in its phone extra.
        assertEquals("13900000000", phone.intent.getStringExtra("phone"));
        click(login, R.id.login_tv_zhuce);
        assertEquals(PhoneZhuceActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(login, R.id.login_tv_wangji);
        assertEquals(ModifyMimaActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // a screen closed without data keeps the login screen open; one with data is handed on
        shadowOf(login).receiveResult(phone.intent, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        Intent data = new Intent().putExtra("result", "{}");
        // A result with data makes the login screen finish and pass on the same code, 3 here, and
        // the same intent to its caller.
        shadowOf(login).receiveResult(phone.intent, 3, data);
        assertTrue(login.isFinishing());
        assertEquals(3, shadowOf(login).getResultCode());
        assertEquals("{}", shadowOf(login).getResultIntent().getStringExtra("result"));

        // Back on a fresh login screen finishes it without a result intent.
        LoginActivity back = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(back, R.id.login_ll_fanhui);
        assertTrue(back.isFinishing());
        assertNull(shadowOf(back).getResultIntent());
    }

    /**
     * Code login: an empty code and a five-digit code are refused locally. A wrong six-digit code
     * leaves the user logged out. The sent code logs in and creates the server account.
     */
    @Test
    public void phoneCodeLoginChecksTheCodeAndCreatesTheAccount() throws Exception {
        String mobile = Backend.newMobile();
        PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class, new Intent().putExtra("phone", mobile)).setup().get();
        assertEquals(mobile, ((TextView) a.findViewById(R.id.phone_login_tv_phone)).getText().toString());
        // Nothing is tapped before reading the code, so the test expects opening the screen to
        // have sent the SMS.
        String code = Backend.smsCode(mobile);

        click(a, R.id.phone_login_tv_yanzheng);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.phone_login_et_yanzhengma, code.substring(0, 5));
        click(a, R.id.phone_login_tv_yanzheng);
        assertEquals("请输入6位正确验证码", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code sure to differ from the real one: 999999 unless that is the code,
        // otherwise 888888.
        type(a, R.id.phone_login_et_yanzhengma, code.equals("999999") ? "888888" : "999999");
        click(a, R.id.phone_login_tv_yanzheng);
        // With a condition already true, waitFor skips its loop and only idles the main looper
        // once.
        Backend.waitFor(() -> true);
        assertFalse(a.isFinishing());
        assertFalse((Boolean) SPUtils.get(app, "is_login", false));

        type(a, R.id.phone_login_et_yanzhengma, code);
        click(a, R.id.phone_login_tv_yanzheng);
        Backend.waitFor(a::isFinishing);
        assertTrue((Boolean) SPUtils.get(app, "is_login", false));
        assertTrue(shadowOf(a).getResultIntent().getStringExtra("result").contains("\"result\":1"));
        // Asking the server directly confirms that the account now exists with the mobile as its
        // openid.
        assertTrue(Backend.get("http://api.example/user/info?openid=" + mobile).contains("\"result\":1"));

        // a mobile the login server refuses: told so, not logged in
        SPUtils.remove(app, "is_login");
        // Clears the login from the first part. Swapping the leading 1 for 2 gives a number the
        // server refuses, e.g. 13912345678 becomes 23912345678.
        String refused = "2" + Backend.newMobile().substring(1);
        PhoneLoginActivity b = Robolectric.buildActivity(PhoneLoginActivity.class, new Intent().putExtra("phone", refused)).setup().get();
        type(b, R.id.phone_login_et_yanzhengma, Backend.smsCode(refused));
        click(b, R.id.phone_login_tv_yanzheng);
        // 请求错误 is the toast expected when the server refuses the login.
        Backend.waitFor(() -> "请求错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(b.isFinishing());
        assertFalse((Boolean) SPUtils.get(app, "is_login", false));
    }

    /**
     * Registration entered from the my tab passes through Login, PhoneZhuceActivity and
     * PhoneZhuceYanzheng. Result code 3 travels back up the chain, and the new password works
     * afterwards.
     */
    @Test
    public void registrationFromTheMyTabChecksItsRulesRegistersAndLogsIn() throws Exception {
        Device.grant(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_ll_my);
        ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
        click(login, R.id.login_tv_zhuce);
        ShadowActivity.IntentForResult forZhuce = shadowOf(login).getNextStartedActivityForResult();
        PhoneZhuceActivity zhuce = Robolectric.buildActivity(PhoneZhuceActivity.class, forZhuce.intent).setup().get();
        // A three-digit number fails the 11-digit check, so no next screen starts.
        type(zhuce, R.id.phone_zhuce_et_phone, "139");
        click(zhuce, R.id.phone_zhuce_tv_xiayibu);
        assertEquals("请输入11位有效手机号", ShadowToast.getTextOfLatestToast());
        String mobile = Backend.newMobile();
        type(zhuce, R.id.phone_zhuce_et_phone, mobile);
        click(zhuce, R.id.phone_zhuce_tv_xiayibu);
        ShadowActivity.IntentForResult next = shadowOf(zhuce).getNextStartedActivityForResult();
        assertEquals(mobile, next.intent.getStringExtra("phone"));

        PhoneZhuceYanzheng yz = Robolectric.buildActivity(PhoneZhuceYanzheng.class, next.intent).setup().get();
        TextView resend = yz.findViewById(R.id.phone_zhuce_yanzheng_tv_huoquyanzhengma);
        // The label already reads 119 seconds right after setup, so the countdown starts without a
        // tap.
        assertEquals("119秒后 重新获取", resend.getText().toString());
        String code = Backend.smsCode(mobile);
        // With the code empty, the code check fails first, before the password is looked at.
        click(yz, R.id.phone_zhuce_yanzheng_queding);
        assertEquals("请输入6位有效验证码", ShadowToast.getTextOfLatestToast());
        type(yz, R.id.phone_zhuce_yanzheng_yanzhengma, code);
        // Five characters fail the six-character password rule even with a valid code.
        type(yz, R.id.phone_zhuce_yanzheng_mima, "12345");
        click(yz, R.id.phone_zhuce_yanzheng_queding);
        assertEquals("请输入6位有效账户密码", ShadowToast.getTextOfLatestToast());

        type(yz, R.id.phone_zhuce_yanzheng_mima, "abcdef");
        click(yz, R.id.phone_zhuce_yanzheng_queding);
        Backend.waitFor(yz::isFinishing);
        // Code 3 marks success; each screen above finishes with the same code when it receives it.
        assertEquals(3, shadowOf(yz).getResultCode());
        assertTrue((Boolean) SPUtils.get(app, "is_login", false));
        // Results are fed back innermost first: zhuce, then login, then main, as Android would
        // deliver them.
        shadowOf(zhuce).receiveResult(next.intent, 3, shadowOf(yz).getResultIntent());
        assertTrue(zhuce.isFinishing());
        assertEquals(3, shadowOf(zhuce).getResultCode());
        // handed on through the login screen: the my tab greets the new account
        shadowOf(login).receiveResult(forZhuce.intent, 3, shadowOf(zhuce).getResultIntent());
        shadowOf(main).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Backend.settle();
        assertGreets(main);
        // the new account logs in with its password
        LoginActivity again = login(mobile, "abcdef");
        Backend.waitFor(again::isFinishing);
    }

    /**
     * A registered mobile is refused. The resend label is disabled while counting down, enabled
     * after the countdown, and restarts at 119 when tapped.
     */
    @Test
    public void registrationRefusesAKnownMobileAndTheResendCountsDown() throws Exception {
        // newAccount registers through the server directly, so the app sees the mobile as already
        // known.
        String mobile = Backend.newAccount("123456");
        PhoneZhuceYanzheng yz = Robolectric.buildActivity(PhoneZhuceYanzheng.class, new Intent().putExtra("phone", mobile)).setup().get();
        TextView resend = yz.findViewById(R.id.phone_zhuce_yanzheng_tv_huoquyanzhengma);
        assertFalse(resend.isEnabled());
        type(yz, R.id.phone_zhuce_yanzheng_yanzhengma, Backend.smsCode(mobile));
        type(yz, R.id.phone_zhuce_yanzheng_mima, "abcdef");
        click(yz, R.id.phone_zhuce_yanzheng_queding);
        Backend.waitFor(() -> "您的手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(yz.isFinishing());

        // Advancing the looper clock 125 seconds runs the whole countdown.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertEquals("重新获取", resend.getText().toString());
        assertTrue(resend.isEnabled());
        // A tap restarts the countdown and disables the label again.
        click(yz, R.id.phone_zhuce_yanzheng_tv_huoquyanzhengma);
        assertFalse(resend.isEnabled());
        assertEquals("119秒后 重新获取", resend.getText().toString());
    }

    /**
     * Logging out opens login. The forgotten-password screens then reset the password through the
     * SMS code, and the results travel back to the my tab.
     */
    @Test
    public void forgottenPasswordIsResetThroughTheSmsCodeFromTheLoginScreenLogoutOpens() throws Exception {
        String mobile = Backend.newAccount("old111");
        ActivityController<MainActivity> controller = mainOnMyTab(mobile, "old111");
        MainActivity main = controller.get();
        click(main, R.id.my_logout);
        // Main is paused and stopped while the login screens are in front, so its restart and
        // result later follow the device's lifecycle order.
        controller.pause().stop();
        ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
        click(login, R.id.login_tv_wangji);
        ShadowActivity.IntentForResult forMima = shadowOf(login).getNextStartedActivityForResult();
        ModifyMimaActivity mima = Robolectric.buildActivity(ModifyMimaActivity.class, forMima.intent).setup().get();
        // Four digits fail the 11-digit check.
        type(mima, R.id.modify_mima_phone, "1380");
        click(mima, R.id.modify_mima_jishi);
        assertEquals("请输入11位有效手机号", ShadowToast.getTextOfLatestToast());
        type(mima, R.id.modify_mima_phone, mobile);
        // A valid number here is what makes the gateway hold a code for smsCode to read.
        click(mima, R.id.modify_mima_jishi);
        String code = Backend.smsCode(mobile);
        // Three digits fail the six-digit code rule locally.
        type(mima, R.id.modify_mima_yanzhengma, "123");
        click(mima, R.id.modify_mima_queding);
        assertEquals("请输入6位有效验证码", ShadowToast.getTextOfLatestToast());
        type(mima, R.id.modify_mima_yanzhengma, code);
        click(mima, R.id.modify_mima_queding);
        // A correct code opens the reset screen with request code CHONGZHI_MIMA.
        ShadowActivity.IntentForResult reset = shadowOf(mima).getNextStartedActivityForResult();
        assertEquals(StartActivityConstant.CHONGZHI_MIMA, reset.requestCode);

        ChongzhiMimaActivity cz = Robolectric.buildActivity(ChongzhiMimaActivity.class, reset.intent).setup().get();
        // new22 is five characters, one short of the six-character minimum.
        type(cz, R.id.chongzhi_mima_et_mima, "new22");
        click(cz, R.id.chongzhi_mima_tv_queren);
        assertEquals("请输入至少6位有效密码", ShadowToast.getTextOfLatestToast());
        type(cz, R.id.chongzhi_mima_et_mima, "new222");
        // The confirmation differs in its last digit, so the mismatch toast shows.
        type(cz, R.id.chongzhi_mima_queren_et_mima, "new223");
        click(cz, R.id.chongzhi_mima_tv_queren);
        assertEquals("您两次输入的密码不一致哦", ShadowToast.getTextOfLatestToast());
        type(cz, R.id.chongzhi_mima_queren_et_mima, "new222");
        click(cz, R.id.chongzhi_mima_tv_queren);
        // A successful reset also logs in: is_login is true once the reset screen finishes.
        Backend.waitFor(cz::isFinishing);
        assertTrue((Boolean) SPUtils.get(app, "is_login", false));
        shadowOf(mima).receiveResult(reset.intent, shadowOf(cz).getResultCode(), shadowOf(cz).getResultIntent());
        assertTrue(mima.isFinishing());
        // The forgotten-password screen passes the reset on with result code 2.
        assertEquals(2, shadowOf(mima).getResultCode());
        // handed on through the login screen to the my tab, which greets the account again
        shadowOf(login).receiveResult(forMima.intent, 2, shadowOf(mima).getResultIntent());
        // restart before receiveResult and resume after it match Android's order for a stopped
        // activity getting a result.
        controller.restart();
        shadowOf(main).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        controller.resume();
        Backend.settle();
        assertGreets(main);

        // The old password is refused and the new one accepted, so the server's password changed.
        LoginActivity old = login(mobile, "old111");
        Backend.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(old.isFinishing());
        LoginActivity fresh = login(mobile, "new222");
        Backend.waitFor(fresh::isFinishing);
    }

    /** Main on the my tab of this account, once the tab's replies are in. */
    private ActivityController<MainActivity> mainOnMyTab(String mobile, String pwd) {
        // Logging in before main is built means the my-tab tap finds is_login set and shows
        // MyFragment instead of starting login.
        LoginActivity login = login(mobile, pwd);
        Backend.waitFor(login::isFinishing);
        Device.grantStorage();
        Device.grant(Manifest.permission.READ_PHONE_STATE);
        // The controller is returned so callers can drive main's lifecycle later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.main_ll_my);
        Backend.settle();
        return controller;
    }

    /** The my tab shows, greeting the stored account, whose uid is stored too. */
    private void assertGreets(MainActivity main) {
        // The uid comes from the stored user_info JSON, so the greeting follows whichever account
        // was stored, e.g. uid 10001 gives 欢迎您, 书友10001.
        String uid = new Gson().fromJson((String) SPUtils.get(app, "user_info", ""), UserInfo.class).data.uid;
        assertEquals(uid, SPUtils.get(app, "user_id", ""));
        assertEquals(MyFragment.class, main.getFragmentManager().findFragmentById(R.id.main_fl).getClass());
        assertEquals("欢迎您, 书友" + uid, ((TextView) main.findViewById(R.id.my_tv_username)).getText().toString());
    }

    @Test
    public void editProfileSendsTheNewDataAndPictureThenLogsInAgain() throws Exception {
        String mobile = Backend.newAccount("123456");
        MainActivity main = mainOnMyTab(mobile, "123456").get();
        click(main, R.id.fragment_edit);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, edit.intent).setup().get();

        // Fields are checked in order, nickname, then password, then phone, and each tap stops at
        // the first empty one.
        click(modify, R.id.modify_baocun);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.modify_et_nicheng, "新昵称");
        click(modify, R.id.modify_baocun);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.modify_et_password, "pass99");
        click(modify, R.id.modify_baocun);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        // the avatar: a picture on the device, picked after the camera permission
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Created so the write below has a directory to go into.
        pictures.mkdirs();
        File picture = new File(pictures, "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Real PNG bytes from the server stubs, so the picked picture has content to upload.
            out.write(java.nio.file.Files.readAllBytes(new File("stubs/server/picture.png").toPath()));
        }
        click(modify, R.id.modify_iv_touxiang);
        // Tapping the avatar must request CAMERA first; the request is then answered with true.
        assertEquals(Manifest.permission.CAMERA, shadowOf(modify).getLastRequestedPermission().requestedPermissions[0]);
        Device.answer(modify, true);
        click(modify, R.id.modify_iv_nv);

        // Another existing account's number is refused by the server.
        String other = Backend.newAccount("123456");
        type(modify, R.id.modify_et_phonenumber, other);
        click(modify, R.id.modify_baocun);
        Backend.waitFor(() -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));

        String changed = Backend.newMobile();
        type(modify, R.id.modify_et_phonenumber, changed);
        click(modify, R.id.modify_baocun);
        Backend.waitFor(modify::isFinishing);
        // Code 11, with the picture's absolute path in the result extra, is what main receives.
        assertEquals(11, shadowOf(modify).getResultCode());
        assertEquals(picture.getAbsolutePath(), shadowOf(modify).getResultIntent().getStringExtra("result"));
        String info = Backend.get("http://api.example/user/info?openid=" + changed);
        // The server lists the account under the changed mobile with the new nickname and an
        // avatar under /files/avatar/, and the app stores that exact JSON as user_info.
        assertTrue(info, info.contains("新昵称") && info.contains("/files/avatar/"));
        assertEquals(info, SPUtils.get(app, "user_info", ""));
        shadowOf(main).receiveResult(edit.intent, 11, shadowOf(modify).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals(MyFragment.class, main.getFragmentManager().findFragmentById(R.id.main_fl).getClass());

        // saved again without picking a picture: the server keeps it, the new password logs in
        click(main, R.id.fragment_edit);
        ModifyActivity plain = Robolectric.buildActivity(ModifyActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        type(plain, R.id.modify_et_nicheng, "再改名");
        type(plain, R.id.modify_et_password, "pass77");
        type(plain, R.id.modify_et_phonenumber, changed);
        click(plain, R.id.modify_baocun);
        Backend.waitFor(plain::isFinishing);
        // showedToast searches every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("修改成功"));
        String kept = Backend.get("http://api.example/user/info?openid=" + changed);
        assertTrue(kept, kept.contains("再改名") && kept.contains("/files/avatar/"));
    }

    @Test
    public void myTabShowsTheAccountAndItsRowsOpenTheirScreens() throws Exception {
        MainActivity main = mainOnMyTab("13800000000", "123456").get();
        // The ad view turns visible only after the tab's replies are handled, so this waits for
        // the tab's data.
        Backend.waitFor(() -> main.findViewById(R.id.my_iv_ad).getVisibility() == View.VISIBLE);
        TextView name = main.findViewById(R.id.my_tv_username);
        assertTrue(name.getText().toString(), name.getText().toString().startsWith("欢迎您, "));
        // Thousands are grouped with commas, e.g. 1,234,567 or 12 match, while 1234 does not.
        assertTrue(((TextView) main.findViewById(R.id.tv_kubi)).getText().toString().matches("\\d{1,3}(,\\d{3})*"));

        click(main, R.id.my_iv_ad);
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(TaobaokeActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://web.bookstore.example/modules/ad/index.php", ad.getStringExtra("url"));
        click(main, R.id.my_ll_yuedu);
        assertEquals(ZuijinYueduActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.my_rl_xitong);
        assertEquals(SystemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.my_rl_kefu);
        assertEquals(CustomerServiceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.my_rl_chongzhi);
        // This row's activity is told apart only by its chongzhi extra, xiangqing; its class isn't
        // checked.
        assertEquals("xiangqing", shadowOf(main).getNextStartedActivity().getStringExtra("chongzhi"));

        // the back row hands control to MainActivity: the city tab
        click(main, R.id.my_ll_fanhui);
        assertEquals(BookCityFragment.class, main.getFragmentManager().findFragmentById(R.id.main_fl).getClass());
    }

    @Test
    public void myTabAsksAgainForAMissingUserInfoAndDropsAReplyThatComesAfterItIsLeft() throws Exception {
        MainActivity main = mainOnMyTab(Backend.newAccount("123456"), "123456").get();
        // logged in, but the user info never came
        SPUtils.remove(app, "user_info");
        // is_login stays set while the user info is gone, so re-entering the tab must fetch it
        // again for assertGreets to pass.
        SPUtils.remove(app, "user_id");
        // Switching to the city tab and back makes the my tab load again.
        click(main, R.id.main_ll_city);
        click(main, R.id.main_ll_my);
        Backend.settle();
        assertGreets(main);

        // the tab is left before its reply comes
        click(main, R.id.main_ll_city);
        // The fragments are swapped without idling the looper, so the my tab is left before its
        // reply is handled; that late reply must not bring the tab back.
        main.findViewById(R.id.main_ll_my).performClick();
        main.getFragmentManager().executePendingTransactions();
        main.findViewById(R.id.main_ll_city).performClick();
        main.getFragmentManager().executePendingTransactions();
        Backend.settle();
        assertEquals(BookCityFragment.class, main.getFragmentManager().findFragmentById(R.id.main_fl).getClass());
    }

    @Test
    public void logoutClearsTheLoginKeysAndBackOnLoginShowsTheCityTab() {
        ActivityController<MainActivity> controller = mainOnMyTab("13800000000", "123456");
        MainActivity main = controller.get();
        // Set before logout so their removal can be checked.
        SPUtils.put(app, "wx_openid", "x");
        SPUtils.put(app, "wx_login", false);
        click(main, R.id.my_logout);
        // Removed string keys read back as the default "". wx_login is read with default true,
        // which can only return if the key is gone, since it was stored as false.
        for (String key : new String[]{"open_id", "user_info", "wx_openid"}) {
            assertEquals(key, "", SPUtils.get(app, key, ""));
        }
        assertFalse((Boolean) SPUtils.get(app, "is_login", false));
        assertTrue("wx_login removed", (Boolean) SPUtils.get(app, "wx_login", true));
        ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());

        // 返回: main starts again, then hears of the cancel
        controller.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
        // Back sets no result data; main treats this as a cancel and shows the city tab.
        click(login, R.id.login_ll_fanhui);
        controller.restart();
        shadowOf(main).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        controller.resume();
        Backend.settle();
        assertEquals(BookCityFragment.class, main.getFragmentManager().findFragmentById(R.id.main_fl).getClass());
    }

    @Test
    public void settingsSwitchNightModeForEveryScreen() {
        SystemActivity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
        // Brightness is 0.6 while night mode is off; after it is switched on, a screen built
        // afterwards uses 0.05.
        assertEquals(0.6f, system.getWindow().getAttributes().screenBrightness, 0.001f);
        ((CheckBox) system.findViewById(R.id.system_cb_yejian)).performClick();
        // The setting is kept under ye_jian, so a screen set up later, here
        // CustomerServiceActivity, shows the dimmer brightness.
        assertTrue((Boolean) SPUtils.get(app, "ye_jian", false));
        Activity next = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        assertEquals(0.05f, next.getWindow().getAttributes().screenBrightness, 0.001f);
        // The back row finishes the customer-service screen.
        click(next, R.id.kefu_ll_fanhui);
        assertTrue(next.isFinishing());
    }
}
