/*
 * Groups the int request codes 20, 21 and 22 so that callers and onActivityResult use the same
 * values.
 */
package com.dalmerel.xiaomi.constant;

/**
 * startActivityForResult的请求码，与阅读页的10、11、13不重复
 */
public class StartActivityConstant {

    public static final int CHONGZHI_MIMA = 20;
    public static final int LOGIN = 21;
    public static final int RACK_TO_ZHUCE = 22;
}
