/*
 * Replacement for okhttputils' GET builder (see OkHttpUtils).
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder {

    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        if (HttpUrl.parse(url) == null) {
            return new RequestCall(null, "无效的地址: " + url);
        }
        return new RequestCall(new Request.Builder().url(url).get().build(), null);
    }
}
