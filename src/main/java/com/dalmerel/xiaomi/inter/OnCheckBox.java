/*
 * Callback pair, each given a map from list position to checked state.
 */
package com.dalmerel.xiaomi.inter;

import java.util.Map;

/**
 * 下载列表勾选回调，参数为已勾选的位置
 */
public interface OnCheckBox {
    void onIsCheckBox(Map<Integer, Boolean> price);

    void onCheckBox(Map<Integer, Boolean> price);
}
