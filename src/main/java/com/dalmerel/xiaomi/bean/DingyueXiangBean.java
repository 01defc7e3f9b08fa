/*
 * Gson fills the private result code and list; each entry has chaptername, acttime and egold
 * strings behind getters, and data is null if the reply leaves it out.
 */
package com.dalmerel.xiaomi.bean;

import java.util.List;

/**
 * 订阅章节记录
 */
public class DingyueXiangBean {

    private int result;
    private List<DataBean> data;

    public int getResult() {
        return result;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String chaptername;
        private String acttime;
        private String egold;

        public String getChaptername() {
            return chaptername;
        }

        public String getActtime() {
            return acttime;
        }

        public String getEgold() {
            return egold;
        }
    }
}
