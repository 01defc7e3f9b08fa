/*
 * Stand-in for the iapppay billing SDK: no payment is made here. startPay answers unpaid
 * (PAY_CANCEL) unless a test's own call to platformForTest hands the order to a payment platform
 * that the test plays.
 */
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {

    public static final int PAY_CANCEL = 4;

    /** A payment platform played by a test: takes the order and answers its status code. */
    public interface Platform {
        int pay(String params);
    }

    private static Platform platform;

    public static void init(Activity activity, int orientation, String appId) {
    }

    public static void startPay(Activity activity, String params, IPayResultCallback callback) {
        callback.onPayResult(platform == null ? PAY_CANCEL : platform.pay(params), null, null);
    }

    /**
     * For tests only: the platform that answers the next payments; null answers unpaid again.
     */
    public static void platformForTest(Platform testPlatform) {
        platform = testPlatform;
    }
}
