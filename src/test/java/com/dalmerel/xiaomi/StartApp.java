/*
 * Runs the whole app as a single test: it launches SplashActivity, waits for it to finish and
 * builds MainActivity from the intent the splash started, then declines the update offer. It
 * visits the city, bookcase and category tabs, then the "my" tab, which asks for a login. The test
 * fills in the seeded phone and password in LoginActivity, submits, and hands LoginActivity's
 * result back to MainActivity. For every screen, tab() waits for content, prints the visible texts
 * and the text of any web page, and screen() saves a PNG.
 */
package com.dalmerel.xiaomi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmerel.xiaomi.activity.LoginActivity;
import com.dalmerel.xiaomi.activity.MainActivity;
import com.dalmerel.xiaomi.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q test -Dtest=StartApp): starts the backend replacement, launches the
 * app as the launcher does, answers its permission requests as a user would, lets the countdown
 * run into MainActivity, visits the four tabs (logging in with the seeded account when "我的" asks
 * for it) and writes a picture of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screen(splash, "splash");
        // The splash finishes itself after its countdown; its started intent is then used to build
        // MainActivity as a real launch would.
        Backend.waitFor(splash::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Grants the permissions MainActivity asks for right after it starts.
        Device.answer(main, true);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("== update dialog: " + shadowOf(update).getMessage());
        // The negative button dismisses the update dialog so it does not cover the tabs in the
        // pictures.
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        tab(main, R.id.main_ll_city, "city");
        tab(main, R.id.main_ll_rack, "rack");
        tab(main, R.id.main_ll_fenlei, "fenlei");
        main.findViewById(R.id.main_ll_my).performClick();
        // Opening "my" while logged out leads to another permission request and then a login
        // started for a result.
        Device.answer(main, true);
        ShadowActivity.IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_et_mima)).setText("123456");
        screen(login, "login");
        login.findViewById(R.id.login_tv_denglu).performClick();
        Backend.waitFor(login::isFinishing);
        // Passing LoginActivity's own result code and intent back to MainActivity completes the
        // round trip a real activity stack would make.
        shadowOf(main).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // A tab id of 0 means no click, because the "my" tab is already showing when the login
        // returns.
        tab(main, 0, "my");
    }

    private static void tab(MainActivity main, int tab, String name) throws Exception {
        if (tab != 0) {
            main.findViewById(tab).performClick();
        }
        View content = main.findViewById(R.id.main_fl);
        // Waits until the content frame shows text or holds a WebView; the second call has a
        // condition that holds at once, so it only runs Backend.waitFor's own handling around a
        // check before the screen is read.
        Backend.waitFor(() -> texts(content).length() > 0 || webView(content) != null);
        Backend.waitFor(() -> true);
        StringBuilder shows = new StringBuilder(texts(content));
        WebView web = webView(content);
        if (web != null) {
            String url = shadowOf(web).getLastLoadedUrl();
            // The page is fetched again from the backend by URL, with each tag replaced by a space
            // and whitespace runs collapsed; for example "<p>Hi</p>\n<b>x</b>" prints as " Hi x ".
            shows.append(" page ").append(url).append(": ").append(Backend.get(url).replaceAll("<[^>]+>", " ").replaceAll("\\s+", " "));
        }
        System.out.println("== " + name + " tab:" + shows);
        screen(main, name);
    }

    /**
     * Collects visible text depth-first, each piece as " [text]". A view that is not visible hides
     * its whole subtree, and empty texts add nothing; any TextView subclass, such as a button or
     * edit field, also counts.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? " [" + text + "]" : "";
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                s.append(texts(group.getChildAt(i)));
            }
        }
        return s.toString();
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the subtree
     * has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void screen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Width and height are kept at 1 or more because createBitmap rejects zero sizes, which a
        // view that has not been laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test run; mkdirs also
        // creates any missing parent.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: target/screens/" + name + ".png");
    }
}
