/*
 * data is public, and each list entry exposes its url through a getter.
 */
package com.dalmerel.xiaomi.bean;

import java.util.List;

/**
 * 启动页图片
 */
public class Pagestart {

    public List<DataBean> data;

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
