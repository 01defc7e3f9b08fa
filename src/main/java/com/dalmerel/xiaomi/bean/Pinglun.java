/*
 * A public int result, which stays 0 if the reply lacks it.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 发表评论结果
 */
public class Pinglun {

    public int result;
}
