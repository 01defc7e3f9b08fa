/*
 * Gson fills a result code and a list whose entries each carry one name string, read through a
 * getter.
 */
package com.dalmerel.xiaomi.bean;

import java.util.List;

/**
 * 搜索热词
 */
public class SearchHotkeysBean {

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

        public String getName() {
            return name;
        }
    }
}
