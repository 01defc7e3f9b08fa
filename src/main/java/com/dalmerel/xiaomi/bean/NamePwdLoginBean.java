/*
 * LoginActivity treats result 1 as success and passes getData on to registerUser.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 账号密码登录，data为openid
 */
public class NamePwdLoginBean {

    private int result;
    private String data;

    public int getResult() {
        return result;
    }

    public String getData() {
        return data;
    }
}
