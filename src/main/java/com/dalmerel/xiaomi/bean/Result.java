/*
 * Shared by any reply whose only needed field is the result code.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 通用结果
 */
public class Result {

    public int result;
}
