// Stand-in for the AutoLayout library (com.zhy:autolayout): reads which layout attributes of a child are written in px.
package com.zhy.autolayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.autolayout.utils.AutoUtils;

import java.util.Arrays;

final class AutoAttrs {

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, TEXT = 16;
    private static final int[] ATTRS = {android.R.attr.layout_width, android.R.attr.layout_height,
            android.R.attr.layout_margin, android.R.attr.layout_marginLeft, android.R.attr.layout_marginTop,
            android.R.attr.layout_marginRight, android.R.attr.layout_marginBottom,
            android.R.attr.padding, android.R.attr.paddingLeft, android.R.attr.paddingTop,
            android.R.attr.paddingRight, android.R.attr.paddingBottom, android.R.attr.textSize};

    static {
        Arrays.sort(ATTRS); // obtainStyledAttributes wants them in id order
    }

    // Rescales the px width, height and margins in lp; returns the px paddings and text size for apply().
    static int read(Context context, AttributeSet attrs, ViewGroup.MarginLayoutParams lp) {
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        boolean margin = a.hasValue(index(android.R.attr.layout_margin));
        boolean padding = a.hasValue(index(android.R.attr.padding));
        int pending = 0;
        for (int i = 0; i < ATTRS.length; i++) {
            TypedValue v = a.peekValue(i);
            if (v == null || v.type != TypedValue.TYPE_DIMENSION || v.getComplexUnit() != TypedValue.COMPLEX_UNIT_PX) continue;
            switch (ATTRS[i]) {
                case android.R.attr.layout_width: lp.width = AutoUtils.getPercentWidthSize(lp.width); break;
                case android.R.attr.layout_height: lp.height = AutoUtils.getPercentHeightSize(lp.height); break;
                case android.R.attr.layout_margin:
                    lp.leftMargin = lp.rightMargin = AutoUtils.getPercentWidthSize(lp.leftMargin);
                    lp.topMargin = lp.bottomMargin = AutoUtils.getPercentHeightSize(lp.topMargin);
                    break;
                case android.R.attr.layout_marginLeft: if (!margin) lp.leftMargin = AutoUtils.getPercentWidthSize(lp.leftMargin); break;
                case android.R.attr.layout_marginTop: if (!margin) lp.topMargin = AutoUtils.getPercentHeightSize(lp.topMargin); break;
                case android.R.attr.layout_marginRight: if (!margin) lp.rightMargin = AutoUtils.getPercentWidthSize(lp.rightMargin); break;
                case android.R.attr.layout_marginBottom: if (!margin) lp.bottomMargin = AutoUtils.getPercentHeightSize(lp.bottomMargin); break;
                case android.R.attr.padding: pending |= LEFT | TOP | RIGHT | BOTTOM; break;
                case android.R.attr.paddingLeft: if (!padding) pending |= LEFT; break;
                case android.R.attr.paddingTop: if (!padding) pending |= TOP; break;
                case android.R.attr.paddingRight: if (!padding) pending |= RIGHT; break;
                case android.R.attr.paddingBottom: if (!padding) pending |= BOTTOM; break;
                case android.R.attr.textSize: pending |= TEXT; break;
            }
        }
        a.recycle();
        return pending;
    }

    // Rescales the child's paddings and text size that read() found in px.
    static void apply(View child, int pending) {
        if ((pending & (LEFT | TOP | RIGHT | BOTTOM)) != 0) {
            int l = child.getPaddingLeft(), t = child.getPaddingTop(), r = child.getPaddingRight(), b = child.getPaddingBottom();
            child.setPadding((pending & LEFT) != 0 ? AutoUtils.getPercentWidthSize(l) : l,
                    (pending & TOP) != 0 ? AutoUtils.getPercentHeightSize(t) : t,
                    (pending & RIGHT) != 0 ? AutoUtils.getPercentWidthSize(r) : r,
                    (pending & BOTTOM) != 0 ? AutoUtils.getPercentHeightSize(b) : b);
        }
        if ((pending & TEXT) != 0 && child instanceof TextView) {
            TextView text = (TextView) child;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentHeightSize(Math.round(text.getTextSize())));
        }
    }

    private static int index(int attr) {
        return Arrays.binarySearch(ATTRS, attr);
    }
}
