/*
 * The nested static classes mirror the JSON path data, personal_info, weixinid; any level that is
 * missing leaves its field null.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 登录应答，openid在 data.personal_info.weixinid
 */
public class LoginBean {

    public int result;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public PersonalInfo personal_info;
    }

    public static class PersonalInfo {
        public String weixinid;
    }
}
