/*
 * Reads the version code of the installed app from the package manager.
 */
package com.dalmerel.xiaomi.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * 获取当前应用的版本号，取不到时返回0
     */
    public static int getVersionCode(Context context) {
        try {
            // Asks only for this app's own package, with flags 0; NameNotFoundException gives 0,
            // which NetUtils then sends as app_ver.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
