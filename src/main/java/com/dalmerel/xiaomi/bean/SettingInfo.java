/*
 * Only data.transid is mapped; if the reply has no data object, data stays null.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 充值订单
 */
public class SettingInfo {

    public DataBean data;

    public static class DataBean {
        public String transid;
    }
}
