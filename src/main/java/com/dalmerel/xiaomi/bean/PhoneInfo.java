/*
 * Maps only the integer code field; if the reply lacks it, it reads 0.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 短信接口应答
 */
public class PhoneInfo {

    private int code;

    public int getCode() {
        return code;
    }
}
