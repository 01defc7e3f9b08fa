/*
 * Public fields hold the result code and one chapter's id, name and text.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 章节内容
 */
public class ZhangjieBean {

    public int result;
    public DataBean data;

    public static class DataBean {
        public String chapterid;
        public String chaptername;
        public String bookcontent;
    }
}
