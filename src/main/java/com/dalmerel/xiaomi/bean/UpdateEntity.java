/*
 * Every field, versioncode included, is a string, so comparing versions needs parsing first.
 */
package com.dalmerel.xiaomi.bean;

/**
 * 版本更新信息
 */
public class UpdateEntity {

    public String versioncode;
    public String isforceupdate;
    public String hasaffectcodes;
    public String downurl;
    public String updatelog;
}
