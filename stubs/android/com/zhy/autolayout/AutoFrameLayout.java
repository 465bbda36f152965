// Stand-in for the AutoLayout library (com.zhy:autolayout): a FrameLayout that rescales its children's px sizes.
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AutoFrameLayout extends FrameLayout {

    public AutoFrameLayout(Context context) {
        super(context);
    }

    public AutoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (params instanceof LayoutParams) {
            AutoAttrs.apply(child, ((LayoutParams) params).pending);
            ((LayoutParams) params).pending = 0;
        }
        super.addView(child, index, params);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {

        int pending;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            pending = AutoAttrs.read(c, attrs, this);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
