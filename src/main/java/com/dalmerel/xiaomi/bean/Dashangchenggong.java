/*
 * One public result field, read directly after Gson parsing.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 打赏结果，1成功，2金币不足
 */
public class Dashangchenggong {

    public int result;
}
