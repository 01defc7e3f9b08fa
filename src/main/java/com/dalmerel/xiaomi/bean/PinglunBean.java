/*
 * Gson fills the result code and a list of entries, each holding name, posttime, title and replies
 * strings; all fields are private and read through getters only.
 */
package com.dalmerel.xiaomi.bean;

import java.util.List;

/**
 * 评论列表
 */
public class PinglunBean {

    private int result;
    private List<DataBean> data;

    public int getResult() {
        return result;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String posttime;
        private String title;
        private String replies;

        public String getName() {
            return name;
        }

        public String getPosttime() {
            return posttime;
        }

        public String getTitle() {
            return title;
        }

        public String getReplies() {
            return replies;
        }
    }
}
