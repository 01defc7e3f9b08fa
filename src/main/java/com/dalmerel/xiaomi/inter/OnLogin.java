/*
 * One-method callback interface; onLogin takes no arguments and returns nothing.
 */
package com.dalmerel.xiaomi.inter;

public interface OnLogin {
    void onLogin();
}
