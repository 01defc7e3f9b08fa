/*
 * Replacement for com.daidingkang.FlowLayout, which no registry serves: tag TextViews laid out
 * left to right and wrapped into rows; a tap on a tag reports its text.
 */
package com.daidingkang;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FlowLayout extends ViewGroup {

    public interface OnTagClickListener {
        void TagClick(String text);
    }

    private static final int[] COLORS = {0xFFFF8A65, 0xFF4FC3F7, 0xFF81C784, 0xFFBA68C8, 0xFFFFD54F, 0xFF90A4AE};
    private static final int GAP = 16;
    private boolean colorful;
    private OnTagClickListener listener;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorful(boolean colorful) {
        this.colorful = colorful;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setData(String[] data) {
        removeAllViews();
        for (int i = 0; i < data.length; i++) {
            final TextView tag = new TextView(getContext());
            tag.setText(data[i]);
            tag.setPadding(24, 12, 24, 12);
            tag.setTextColor(colorful ? Color.WHITE : Color.DKGRAY);
            tag.setBackgroundColor(colorful ? COLORS[i % COLORS.length] : Color.LTGRAY);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.TagClick(tag.getText().toString());
                    }
                }
            });
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + GAP;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + GAP;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + GAP;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + GAP;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
