/*
 * A fluent builder: borderColor and oval set fields, and build freezes them into a Picasso
 * Transformation. The bitmap changes only when oval was true. The border color affects only the
 * cache key.
 */
package com.dalmerel.xiaomi.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * 生成Picasso的图片变换：oval为true时把图片裁成椭圆（正方形图即圆形）
 */
public class RoundedTransformationBuilder {

    private int borderColor;
    private boolean oval;

    public RoundedTransformationBuilder borderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    public RoundedTransformationBuilder oval(boolean oval) {
        this.oval = oval;
        return this;
    }

    public Transformation build() {
        // Copied into finals, so later setter calls don't alter a Transformation already built.
        final boolean isOval = oval;
        final int color = borderColor;
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                if (!isOval) {
                    return source;
                }
                Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                new Canvas(output).drawOval(new RectF(0, 0, source.getWidth(), source.getHeight()), paint);
                // The source is no longer needed once drawn into output; the non-oval path returns
                // it as is.
                source.recycle();
                return output;
            }

            @Override
            public String key() {
                // A key that differs per option pair keeps cached results apart, e.g. oval true
                // with color 0 gives rounded(oval=true,border=0).
                return "rounded(oval=" + isOval + ",border=" + color + ")";
            }
        };
    }
}
