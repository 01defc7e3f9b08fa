/*
 * DownLoadService.MyBinder calls onError or onResponse, then stops the service.
 */
package com.dalmerel.xiaomi.inter;

/**
 * 文件下载结果回调
 */
public interface OnDownLoadFile {
    void onError();

    void onResponse();
}
