/*
 * Returns the device brand, model and Android release strings taken straight from Build;
 * LoginActivity joins them into its ua parameter.
 */
package com.dalmerel.xiaomi.Utils;

import android.os.Build;

/**
 * 手机设备信息
 */
public class DeviceUtil {

    private DeviceUtil() {
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }
}
