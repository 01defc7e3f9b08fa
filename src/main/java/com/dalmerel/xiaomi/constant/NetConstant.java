/*
 * Holds the address prefix that LoginActivity.registerUser appends its query to.
 */
package com.dalmerel.xiaomi.constant;

public class NetConstant {

    /**
     * 登录接口前缀，后接 openid=...&imei=...&mac=...&imsi=...
     */
    public static final String READING_LOGIN = "http://test.loginhost.example/reading/login?";
}
