/*
 * An ImageView subclass that adds no behaviour. Its three constructors only forward to ImageView,
 * so layouts can inflate it by class name with attributes and a style.
 */
package com.dalmerel.xiaomi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像控件，圆形由Picasso的RoundedTransformationBuilder变换得到
 */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
