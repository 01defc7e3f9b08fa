/*
 * Only the integer result field is mapped; Gson drops the rest of the reply.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 删除书架书籍结果
 */
public class DeleteBookInfo {

    public int result;
}
