/*
 * Builds a horizontal settings-style row from XML attributes. The row holds an optional left icon,
 * a title, optional content text and an optional right icon. init reads every attribute once and
 * adds the children in that order. A weighted middle slot, either the content FrameLayout or a
 * Space, stretches to push the right icon to the end. The chained setters and getters then act on
 * whichever child views init created, and do nothing when a view was not created.
 */
package com.lordazo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.myss.R;
import com.syrimex.myss.util.DensityUtil;

public class InfoView extends LinearLayout {
    /**
     * The array is indexed by the android:scaleType enum value, whose order runs matrix, fitXY,
     * fitStart, fitCenter, fitEnd, center, centerCrop, centerInside for 0 to 7.
     */
    private static final android.widget.ImageView.ScaleType[] sScaleTypeArray = {android.widget.ImageView.ScaleType.MATRIX, android.widget.ImageView.ScaleType.FIT_XY,
            android.widget.ImageView.ScaleType.FIT_START, android.widget.ImageView.ScaleType.FIT_CENTER, android.widget.ImageView.ScaleType.FIT_END, android.widget.ImageView.ScaleType.CENTER,
            android.widget.ImageView.ScaleType.CENTER_CROP, android.widget.ImageView.ScaleType.CENTER_INSIDE
    };
    private TextView mContentView;
    private ImageView mRightIcon;
    private TextView mTitleView;
    /**
     * The row padding is marginParent minus marginSpace, and the outer children add marginSpace
     * margins. Together this puts edge content marginParent in from the sides.
     */
    private int marginParent = DensityUtil.getPercentWidthSize(40);
    private int marginSpace = DensityUtil.getPercentWidthSize(20);
    private int leftIcon = -1;
    /**
     * These are ARGB defaults: the 0x99 alpha here is about 60% opaque black, and the 0x66 used
     * for content is about 40%.
     */
    private int titleColor = 0x99000000;
    /**
     * The size defaults, and XML sizes too, pass through DensityUtil.getPercentHeightSize before
     * being used as pixel text sizes.
     */
    private int titleSize = 46;
    private int rightIcon = R.mipmap.ic_right_arrows;
    private int contentSize = 40;
    private int contentColor = 0x66000000;

    /**
     * This constructor skips init, so no children exist and every setter below finds null views
     * and does nothing.
     */
    public InfoView(Context context) {
        super(context,null);
    }

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        this.setPadding(marginParent-marginSpace,0,marginParent-marginSpace,0);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray ta =getContext().obtainStyledAttributes(attrs, R.styleable.InfoView);
        boolean showleftIcon = ta.getBoolean(R.styleable.InfoView_info_showLeftIcon, false);
        leftIcon = ta.getResourceId(R.styleable.InfoView_info_leftIcon, leftIcon);
        int leftIconSize = ta.getDimensionPixelSize(R.styleable.InfoView_info_leftIconSize, 0);
        // A colour of 0 means no tint; it is checked before setColorFilter is called.
        int leftIconColor = ta.getColor(R.styleable.InfoView_info_leftIconColor, 0);
        String title = ta.getString(R.styleable.InfoView_info_title);
        titleColor = ta.getColor(R.styleable.InfoView_info_titleColor, titleColor);
        titleSize = ta.getDimensionPixelSize(R.styleable.InfoView_info_titleSize, titleSize);
        boolean showrightIcon = ta.getBoolean(R.styleable.InfoView_info_showRightIcon, false);
        this.rightIcon = ta.getResourceId(R.styleable.InfoView_info_rightIcon,this.rightIcon);
        int rightIconSize = ta.getDimensionPixelSize(R.styleable.InfoView_info_rightIconSize, 0);
        int rightIconColor = ta.getColor(R.styleable.InfoView_info_rightIconColor, 0);
        // This is -1 when unset, which selects CENTER_INSIDE below. Otherwise it indexes
        // sScaleTypeArray.
        int rightIconType = ta.getInt(R.styleable.InfoView_android_scaleType, -1);
        boolean showContent = ta.getBoolean(R.styleable.InfoView_info_showContent, true);
        String hint = ta.getString(R.styleable.InfoView_android_hint);
        // This gravity places the content box inside its FrameLayout. By default the box hugs the
        // right end of the stretched area, while the text inside it stays start-aligned.
        int contentGravity = ta.getInt(R.styleable.InfoView_android_gravity, Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        String content = ta.getString(R.styleable.InfoView_info_content);
        contentSize = ta.getDimensionPixelSize(R.styleable.InfoView_info_contentSize, contentSize);
        contentColor = ta.getColor(R.styleable.InfoView_info_contentColor, contentColor);
        int textColorHint = ta.getColor(R.styleable.InfoView_android_textColorHint,contentColor);
        ta.recycle();

        if (showleftIcon) {
            ImageView mLeftIcon = new ImageView(getContext());
            mLeftIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mLeftIcon.setImageResource(leftIcon);
            if (leftIconColor != 0)
                mLeftIcon.setColorFilter(leftIconColor, PorterDuff.Mode.SRC_ATOP);
            LayoutParams mLeftIconLp = new LayoutParams(DensityUtil.getPercentWidthSize(leftIconSize), DensityUtil.getPercentWidthSize(leftIconSize));
            mLeftIconLp.gravity = Gravity.CENTER_VERTICAL;
            mLeftIconLp.leftMargin = marginSpace;
            mLeftIconLp.rightMargin = marginSpace;
            // Index 0 puts the icon first. Its own margins take the place of the title's left
            // margin.
            addView(mLeftIcon,0,mLeftIconLp);
        }

        mTitleView = new TextView(getContext());
        mTitleView.setTextColor(titleColor);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(titleSize));
        mTitleView.setText(TextUtils.isEmpty(title) ?"":title);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        mTitleView.setSingleLine(true);
        LayoutParams mTitleViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTitleViewLp.gravity = Gravity.CENTER_VERTICAL;
        mTitleViewLp.topMargin = mTitleViewLp.bottomMargin =  mTitleViewLp.rightMargin = marginSpace;
        if (!showleftIcon)
            mTitleViewLp.leftMargin = marginSpace;
        addView(mTitleView,mTitleViewLp);

        // The FrameLayout has weight 1, so it fills the width between the title and the right
        // icon. With no content but a right icon, a weighted Space does the same job.
        if (showContent) {
            FrameLayout frameLayout = new FrameLayout(getContext());
            mContentView = new TextView(getContext());
            mContentView.setTextColor(contentColor);
            mContentView.setHintTextColor(textColorHint);
            mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(contentSize));
            mContentView.setText(TextUtils.isEmpty(content) ?"":content);
            mContentView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
            mContentView.setMaxLines(2);
            mContentView.setEllipsize(TextUtils.TruncateAt.END);
            if (!TextUtils.isEmpty(hint))
                mContentView.setHint(hint);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = contentGravity;
            // A third of marginSpace above and below gives two-line content some room from the row
            // edges.
            params.topMargin = params.bottomMargin = marginSpace/3;
            frameLayout.addView(mContentView, params);

            android.widget.LinearLayout.LayoutParams frameLayoutLp = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            frameLayoutLp.gravity = Gravity.CENTER_VERTICAL;
            frameLayoutLp.weight = 1;
            // Without a right icon, this margin supplies the trailing spacing that would otherwise
            // come from the icon's side.
            if (!showrightIcon) {
                frameLayoutLp.rightMargin = marginSpace;
            }
            addView(frameLayout,frameLayoutLp);
        }else if (showrightIcon) {
            Space space = new Space(getContext());
            android.widget.LinearLayout.LayoutParams spaceLp = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            spaceLp.weight = 1;
            addView(space,spaceLp);
        }

        if (showrightIcon) {
            mRightIcon = new ImageView(getContext());
            mRightIcon.setScaleType(rightIconType < 0 ? ImageView.ScaleType.CENTER_INSIDE : sScaleTypeArray[rightIconType]);
            mRightIcon.setImageResource(rightIcon);
            if (rightIconColor != 0)
                mRightIcon.setColorFilter(rightIconColor, PorterDuff.Mode.SRC_ATOP);
            LayoutParams mRightIconLp = new LayoutParams(DensityUtil.getPercentWidthSize(rightIconSize), DensityUtil.getPercentWidthSize(rightIconSize));
            mRightIconLp.gravity = Gravity.CENTER_VERTICAL;
            // The icon has no margins, so only the row padding separates it from the edge.
            addView(mRightIcon,mRightIconLp);
        }
    }

    /**
     * Each setter returns this for chaining and is ignored when the matching view was not created.
     */
    public InfoView setTitle(String title) {
        if (mTitleView != null)
            mTitleView.setText(title);
        return this;
    }
    public InfoView setContent(String content) {
        if (mContentView != null) {
            mContentView.setText(content);
        }
        return this;
    }

    public InfoView setContentColor(int color) {
        if (mContentView != null) {
            mContentView.setTextColor(color);
        }
        return this;
    }

    public InfoView setRightIconType(ImageView.ScaleType scaleType) {
        if (mRightIcon != null)
            mRightIcon.setScaleType(scaleType);
        return this;
    }

    public InfoView setRightIcon(@DrawableRes int resid) {
        if (mRightIcon != null)
            mRightIcon.setImageResource(resid);
        return this;
    }

    public InfoView setRightIcon(Drawable resid) {
        if (mRightIcon != null)
            mRightIcon.setImageDrawable(resid);
        return this;
    }

    public InfoView setRightVisibility(int visibility) {
        if (mRightIcon != null)
            mRightIcon.setVisibility(visibility);
        return this;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        if (mContentView != null)
            mContentView.addTextChangedListener(watcher);
    }

    /**
     * Returns an empty string, not null, when the content view was not created or holds no text.
     */
    public String getContent() {
       return mContentView != null && !TextUtils.isEmpty(mContentView.getText()) ? mContentView.getText().toString() :"";
    }

    public String getTitle() {
        return mTitleView != null && !TextUtils.isEmpty(mTitleView.getText()) ? mTitleView.getText().toString() :"";
    }
}
