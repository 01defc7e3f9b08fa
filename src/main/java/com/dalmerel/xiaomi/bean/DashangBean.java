/*
 * Gson parses the reply into a result code and a list of entries, each with book name, message,
 * time and total egold as strings; data stays null when the reply has no data array.
 */
package com.dalmerel.xiaomi.bean;

import java.util.List;

/**
 * 打赏记录
 */
public class DashangBean {

    private int result;
    private List<DataBean> data;

    public int getResult() {
        return result;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String bookname;
        private String msg;
        private String acttime;
        private String totalegold;

        public String getBookname() {
            return bookname;
        }

        public String getMsg() {
            return msg;
        }

        public String getActtime() {
            return acttime;
        }

        public String getTotalegold() {
            return totalegold;
        }
    }
}
