/*
 * Declaring no data field lets Gson skip that field whatever its JSON type.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 无数据时的应答（data为空字符串），只读result
 */
public class Exceptions {

    private int result;

    public int getResult() {
        return result;
    }
}
