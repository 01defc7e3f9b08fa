/*
 * Holds a chapter list that Gson parses from the data array. Each entry gives its id, name, update
 * time, vip flag and price as strings through getters only, because Gson fills the private fields
 * by reflection.
 */
package com.dalmerel.xiaomi.bean;

import java.util.List;

/**
 * 书籍目录
 */
public class BookindexInfo {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String chapterid;
        private String chaptername;
        private String lastupdate;
        private String isvip;
        private String price;

        public String getChapterid() {
            return chapterid;
        }

        public String getChaptername() {
            return chaptername;
        }

        public String getLastupdate() {
            return lastupdate;
        }

        public String getIsvip() {
            return isvip;
        }

        public String getPrice() {
            return price;
        }
    }
}
