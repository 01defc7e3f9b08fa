/*
 * Keeps only the integer result code; Gson ignores every other field of the reply.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 加入书架结果
 */
public class AddBook {

    public int result;
}
