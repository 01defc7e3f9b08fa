/*
 * LoginActivity stores data.uid as user_id; getData and getEgold return the same values as the
 * public fields.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 用户信息
 */
public class UserInfo {

    public int result;
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String uid;
        public String name;
        public String img;
        public String egold;

        public String getEgold() {
            return egold;
        }
    }
}
