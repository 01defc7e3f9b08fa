/*
 * Stand-in for the iapppay billing SDK's result callback (see IAppPay).
 */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int statuscode, String signvalue, String name);
}
