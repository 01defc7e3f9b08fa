/*
 * Each entry pairs an img string with a url string, both private and read through getters after
 * Gson parsing.
 */
package com.dalmerel.xiaomi.bean;

import java.util.List;

/**
 * 广告
 */
public class ShowBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String img;
        private String url;

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }
}
