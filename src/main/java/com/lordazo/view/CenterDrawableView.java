/*
 * Text view that resizes its compound drawables to a set box and shifts the canvas so that the
 * drawable and the text are centred together as one block. The constructor reads the box size and
 * the centring flag. onMeasure refits the drawable bounds from that box before each measure pass.
 * onDraw then uses the same size, or the intrinsic size when the box size is 0, to work out how
 * far to translate the canvas before the TextView draws.
 */
package com.lordazo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syrimex.myss.R;
import com.syrimex.myss.util.DensityUtil;

public class CenterDrawableView extends TextView{
    boolean isCenter;
    /**
     * dWidth and dHeight are the box size in pixels. If either is 0, onMeasure does no rescaling
     * and onDraw falls back to each drawable's intrinsic size.
     */
    int dWidth;
    int dHeight;

    public CenterDrawableView(Context context) {
        super(context);
    }

    public CenterDrawableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterDrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenterDrawableView);
        isCenter = a.getBoolean(R.styleable.CenterDrawableView_cdv_isCenter, true);
        dWidth = a.getDimensionPixelOffset(R.styleable.CenterDrawableView_cdv_dWidth, 0);
        dHeight = a.getDimensionPixelOffset(R.styleable.CenterDrawableView_cdv_dHeight, 0);
        // Both XML values go through DensityUtil.getPercentWidthSize, so the height is scaled on
        // the same basis as the width.
        dWidth = DensityUtil.getPercentWidthSize(dWidth);
        dHeight = DensityUtil.getPercentWidthSize(dHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The longer side of each drawable is fitted to the box. For example, intrinsic 100x50
        // with dWidth 60 gives bounds of 60x30, and intrinsic 40x80 with dHeight 50 gives 25x50.
        // Integer division truncates.
        if (dWidth != 0 && dHeight != 0) {
            Drawable[] drawables = getCompoundDrawables();
            for (Drawable d : drawables) {
                if (d != null) {
                    int width = d.getIntrinsicWidth();
                    int height = d.getIntrinsicHeight();
                    // 根据宽高比设置宽高
                    if (width >= height) {
                        d.setBounds(0, 0, dWidth, dWidth * height / width);
                    } else {
                        d.setBounds(0, 0, dHeight * width / height, dHeight);
                    }
                }
            }
            // Passing the drawables back makes the TextView adopt the new bounds, because
            // setCompoundDrawables uses each drawable's current bounds.
            setCompoundDrawables(drawables[0],drawables[1],drawables[2],drawables[3]);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isCenter) {
            super.onDraw(canvas);
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        float x, y;
        //get padding
        int drawablePadding = getCompoundDrawablePadding();
        // left
        if (drawables[0] != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = textWidth + (dWidth==0?drawables[0].getIntrinsicWidth():dWidth) + drawablePadding;
            // For example, width 300, text 100, drawable 40 and padding 10 give a body of 150 and
            // x of 75. Subtracting the left padding cancels the offset the TextView already
            // applies.
            x = (getWidth() - bodyWidth) / 2 ;
            canvas.translate(x - getPaddingLeft(), 0);
        }
        // top
        if (drawables[1] != null) {
            float bodyHeight;
            // This local shadows the field. The text height is approximated by the text size.
            int dHeight = (this.dHeight==0?drawables[1].getIntrinsicHeight():this.dHeight);
            bodyHeight = getTextSize() + dHeight + drawablePadding;
            y = (getHeight() - bodyHeight) / 2;
            canvas.translate(0, y - getPaddingTop());

        }
        // right
        if (drawables[2] != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = textWidth + (dWidth==0?drawables[2].getIntrinsicWidth():dWidth) + drawablePadding;
            // This mirrors the left case with x negative. For example, a body of 150 in a width of
            // 300 gives x of -75, which shifts the drawing toward the start.
            x = (bodyWidth - getWidth()) / 2 ;
            canvas.translate(x + getPaddingRight(), 0);

        }
        // bottom
        if (drawables[3] != null) {
            float bodyHeight;
            int dHeight = (this.dHeight==0?drawables[3].getIntrinsicHeight():this.dHeight);
            bodyHeight =  getTextSize() + dHeight + drawablePadding;
            y = (bodyHeight - getHeight()) / 2 ;
            // The translations add up, so if drawables sit on more than one side, every matching
            // shift is applied.
            canvas.translate(0, y + getPaddingBottom());
        }
        super.onDraw(canvas);
    }

    public boolean isCenter() {
        return isCenter;
    }

    public void setIsCenter(boolean isCenter) {
        this.isCenter = isCenter;
    }

    public int getdWidth() {
        return dWidth;
    }

    public void setdWidth(int dWidth) {
        // The value is stored as given, without the DensityUtil scaling the constructor applies.
        // It takes effect at the next measure pass, and only if dHeight is also nonzero.
        this.dWidth = dWidth;
    }

    public int getdHeight() {
        return dHeight;
    }

    public void setdHeight(int dHeight) {
        this.dHeight = dHeight;
    }
}
