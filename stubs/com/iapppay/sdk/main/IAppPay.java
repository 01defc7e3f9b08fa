/*
 * Stand-in for the iapppay billing SDK: no payment is made here. startPay answers unpaid
 * (PAY_CANCEL) unless a test's own call to answerForTest says otherwise.
 */
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {

    public static final int PAY_SUCCESS = 0;
    public static final int PAY_CANCEL = 4;
    private static int answer = PAY_CANCEL;

    public static void init(Activity activity, int orientation, String appId) {
    }

    public static void startPay(Activity activity, String params, IPayResultCallback callback) {
        callback.onPayResult(answer, null, null);
    }

    /**
     * For tests only: the status code the next payments answer with.
     */
    public static void answerForTest(int statuscode) {
        answer = statuscode;
    }
}
