/*
 * Gson maps the result code and the nested data object onto public fields; getData returns that
 * same data object.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 书籍详情，isadd为1表示已在书架
 */
public class BookInfo {

    public int result;
    public DataBean data;

    public DataBean getData() {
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
        public int isadd;
    }
}
