/*
 * One-method callback interface whose onZidongGoumai takes no arguments.
 */
package com.dalmerel.xiaomi.inter;

public interface OnZidongGoumai {
    void onZidongGoumai();
}
