/*
 * result is a public field that is read directly. The data list and each entry's bookid, bookname,
 * buynum and totalchapter strings are private, filled by Gson and read through getters only.
 */
package com.dalmerel.xiaomi.bean;

import java.util.List;

/**
 * 订阅记录
 */
public class DingyueBean {

    public int result;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String bookid;
        private String bookname;
        private String buynum;
        private String totalchapter;

        public String getBookid() {
            return bookid;
        }

        public String getBookname() {
            return bookname;
        }

        public String getBuynum() {
            return buynum;
        }

        public String getTotalchapter() {
            return totalchapter;
        }
    }
}
