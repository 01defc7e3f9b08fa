/*
 * Gson fills the private result and data fields by reflection, and callers read them through
 * getters only. Each entry keeps time, money and egold as raw strings, so any arithmetic needs
 * parsing first.
 */
package com.dalmerel.xiaomi.bean;

import java.util.List;

/**
 * 充值记录
 */
public class ChongzhijiluInfo {

    private int result;
    private List<DataBean> data;

    public int getResult() {
        return result;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String buytime;
        private String money;
        private String egold;

        public String getBuytime() {
            return buytime;
        }

        public String getMoney() {
            return money;
        }

        public String getEgold() {
            return egold;
        }
    }
}
