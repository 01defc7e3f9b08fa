/*
 * Covers screens opened directly by intent, the public utility helpers, and night-mode brightness.
 * Each test builds its own activity. Values stored through SPUtils carry state from one user
 * action to the next, such as the test screen's radio choice and a dialog's stored pick.
 */
package com.dalmerel.xiaomi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalmerel.xiaomi.Utils.BuilderUtils;
import com.dalmerel.xiaomi.Utils.FileUtil;
import com.dalmerel.xiaomi.Utils.SPUtils;
import com.dalmerel.xiaomi.Utils.StartUtils;
import com.dalmerel.xiaomi.activity.MainSmsActivity;
import com.dalmerel.xiaomi.activity.SendSmsActivity;
import com.dalmerel.xiaomi.activity.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens nothing starts (opened by intent), the public helpers and night brightness.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * The two RadioGroups behave as one: checking a button in one clears the other. The "test"
     * value follows the pick: rgs child 1 gives 6 and rgss child 2 gives 3. The top-up toast shows
     * 10 before any pick and 5 after rgs child 0.
     */
    @Test
    public void testScreenKeepsOneChoiceAcrossItsTwoGroups() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        test.findViewById(R.id.tv_test_chongzhi).performClick();
        assertEquals("10", ShadowToast.getTextOfLatestToast());
        RadioGroup rgs = test.findViewById(R.id.main_rgs);
        RadioGroup rgss = test.findViewById(R.id.main_rgss);
        rgs.getChildAt(1).performClick();
        assertEquals(6, SPUtils.get(test, "test", 0));
        rgss.getChildAt(2).performClick();
        assertEquals(3, SPUtils.get(test, "test", 0));
        // -1 is RadioGroup's value for no button checked.
        assertEquals(-1, rgs.getCheckedRadioButtonId());
        rgs.getChildAt(0).performClick();
        assertEquals(-1, rgss.getCheckedRadioButtonId());
        test.findViewById(R.id.tv_test_chongzhi).performClick();
        assertEquals("5", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The SMS countdown starts at 9S and drops one per second. After 1 + 9 seconds it reads 0S and
     * the label is hidden.
     */
    @Test
    public void smsScreensCountDownAndReadTheDevice() {
        SendSmsActivity send = Robolectric.buildActivity(SendSmsActivity.class).setup().get();
        TextView time = send.findViewById(R.id.txttime);
        assertEquals("9S", time.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("8S", time.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("0S", time.getText().toString());
        assertEquals(android.view.View.GONE, time.getVisibility());

        // With the phone-state permission granted, the SMS main screen stays open after setup.
        Device.grant(Manifest.permission.READ_PHONE_STATE);
        MainSmsActivity sms = Robolectric.buildActivity(MainSmsActivity.class).setup().get();
        assertFalse(sms.isFinishing());
    }

    /**
     * getCheckedItem gives 0 for a key that was never stored. Picking index 2 sets the label,
     * stores 2 and dismisses the dialog. Reopening the dialog preselects the stored 2, and a null
     * label is accepted.
     */
    @Test
    public void singleChoiceDialogStoresThePickAndStartUtilsStarts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, (int) BuilderUtils.getCheckedItem(activity, "rack_sort"));
        TextView label = new TextView(activity);
        String[] choices = {"按时间", "按书名", "按作者"};
        BuilderUtils.showSingleChoiceDialog(activity, choices, label, "rack_sort");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(2);
        assertEquals("按作者", label.getText().toString());
        assertEquals(2, (int) BuilderUtils.getCheckedItem(activity, "rack_sort"));
        assertFalse(dialog.isShowing());
        BuilderUtils.showSingleChoiceDialog(activity, choices, null, "rack_sort");
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());

        StartUtils.startActivity(activity, TestActivity.class);
        // StartUtils starts the named activity class from the given activity.
        assertEquals(TestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fileUtilKeepsEachBookInItsFolder() throws Exception {
        Device.mountStorage();
        assertFalse(FileUtil.hasSDCardDir("77"));
        // createSDCardDir is asserted false while folder 77 is missing and true once it exists.
        assertFalse(FileUtil.createSDCardDir("77"));
        assertTrue(FileUtil.createSDCardDir("77"));
        assertTrue(FileUtil.hasSDCardDir("77"));
        // Reading a file that does not exist returns null rather than throwing.
        assertNull(FileUtil.read("77_1.txt", "77"));
        assertFalse(FileUtil.fileIsExists("77_1.txt", "77"));
        FileUtil.save("第一章\r\n正文", "77_1.txt", "77");
        FileUtil.save("1-", "77.txt", "77");
        // The .png file is not counted, so the txt count is 2 (77_1.txt and 77.txt).
        FileUtil.save("not a chapter", "cover.png", "77");
        assertEquals("第一章\r\n正文", FileUtil.read("77_1.txt", "77"));
        assertTrue(FileUtil.fileIsExists("77_1.txt", "77"));
        // fileIsExist takes a path whose folder is the book id followed by _dalmerel, so book 77
        // lives in 77_dalmerel.
        assertTrue(FileUtil.fileIsExist("77_dalmerel/77.txt"));
        assertFalse(FileUtil.fileIsExist("77_dalmerel/78.txt"));
        assertEquals(2, FileUtil.getTxtFileCount("77"));
    }

    /**
     * Screens open at 0.6 brightness. With "ye_jian" stored as true, a new screen gets 0.05, and
     * create() alone is enough, so the brightness is applied in onCreate.
     */
    @Test
    public void nightModeDimsEveryScreen() {
        Activity day = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals(0.6f, day.getWindow().getAttributes().screenBrightness, 0.001f);
        SPUtils.put(day, "ye_jian", true);
        Activity night = Robolectric.buildActivity(TestActivity.class).create().get();
        assertEquals(0.05f, night.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
