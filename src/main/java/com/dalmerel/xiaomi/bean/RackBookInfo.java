/*
 * The list is private behind a getter, but each entry's fields, chapters included, are public
 * strings, so callers read entries without accessors.
 */
package com.dalmerel.xiaomi.bean;

import java.util.List;

/**
 * 书架列表
 */
public class RackBookInfo {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        public String bookid;
        public String bookname;
        public String cover;
        public String author;
        public String intro;
        public String progress;
        public String sortname;
        public String lastupdate;
        public String chapters;
    }
}
