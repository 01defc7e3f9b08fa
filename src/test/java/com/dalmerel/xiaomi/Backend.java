package com.dalmerel.xiaomi;

import android.widget.EditText;

import com.dalmerel.xiaomi.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement once per sandbox and points the JVM's HTTP proxy at it, so the app's
 * own URLs reach it; waits for replies on the main looper.
 */
public final class Backend {

    private Backend() {
    }

    private static BackendServer server;

    /**
     * Synchronized, with the null check, so all tests share one server. The proxy properties route
     * the app's HTTP clients to it.
     */
    public static synchronized BackendServer start() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            // An empty list drops the default localhost exclusions, so local URLs go through the
            // replacement too.
            System.setProperty("http.nonProxyHosts", "");
        }
        return server;
    }

    /** Lets time pass on the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(getMainLooper());
        // At most 200 rounds of 50 ms looper time plus 50 ms real sleep, about ten seconds, so the
        // HTTP threads get wall-clock time to answer.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            looper.idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs what the final reply posted before the check.
        looper.idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until every request the app has made is answered and its reply handled on the main looper. */
    public static void settle() {
        okhttp3.Dispatcher calls = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Both running and queued calls are counted, so a request waiting in the dispatcher isn't
        // taken as done.
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(getMainLooper()).isIdle());
    }

    /** Runs the action while the backend can't be reached, as when the connection drops, until its requests have failed. */
    public static void unreachable(Runnable action) throws Exception {
        String port = System.getProperty("http.proxyPort");
        // The port is bound and then closed at once, so connections to it are refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // Pooled connections to the real proxy would otherwise still be reused.
        com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
        try {
            action.run();
            settle();
        } finally {
            // Restored even if the action throws.
            System.setProperty("http.proxyPort", port);
        }
    }

    /** A plain GET through the proxy, as another party (the payment platform, the phone) would make. */
    public static String get(String url) throws Exception {
        return reply((HttpURLConnection) new URL(url).openConnection());
    }

    private static String reply(HttpURLConnection conn) throws Exception {
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** The six-digit code in the last SMS the gateway took for this mobile, as the phone shows it. */
    public static String smsCode(String mobile) throws Exception {
        // The SMS goes out asynchronously. This polls up to 100 times, 50 ms apart, idling the
        // looper so the app's send request can leave.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("验证码是：(\\d{6})")
                    .matcher(get("http://106.ihuyi.com/webservice/sent?mobile=" + mobile));
            if (m.find()) {
                return m.group(1);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no SMS for " + mobile);
    }

    /** A form POST through the proxy, for setting up accounts the way the app's own screens do. */
    public static String post(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes("UTF-8"));
        return reply(conn);
    }

    private static int nextMobile;

    /** A mobile no other test uses, so the server's state does not leak between tests. */
    public static String newMobile() {
        // Microseconds plus a counter, modulo 10^8 to fit eight digits: 5000000123 µs with counter
        // 0 gives 13900000123.
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + nextMobile++) % 100000000);
    }

    /** A new account with this password, made as the registration screen makes it. */
    public static String newAccount(String pwd) throws Exception {
        String mobile = newMobile();
        // The reply is ignored; the account only has to exist on the server.
        post("http://api.novel-reader.example/user/register", "mobile=" + mobile + "&pwd=" + pwd);
        return mobile;
    }

    /** Logs in through LoginActivity, as a user does. */
    public static void logIn(String mobile, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_et_mima)).setText(pwd);
        login.findViewById(R.id.login_tv_denglu).performClick();
        waitFor(login::isFinishing);
    }
}
