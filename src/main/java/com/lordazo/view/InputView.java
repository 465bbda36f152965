/*
 * Builds an editable form row: an optional left icon, an optional title and a weighted EditText,
 * all configured from XML attributes in init. The text, hint, colour, input type, length and line
 * settings given with android attributes are applied to the inner EditText. The setters, getText
 * and setEnabled then forward to the child views that init created.
 */
package com.lordazo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.myss.R;
import com.syrimex.myss.util.DensityUtil;
import com.zhy.autolayout.AutoLinearLayout;

public class InputView extends AutoLinearLayout {
    private EditText mContentView;
    private TextView mTitleView;
    private int marginParent = DensityUtil.getPercentWidthSize(40);
    private int marginSpace = DensityUtil.getPercentWidthSize(20);
    private int leftIcon = 0;
    private int titleSize = 54;
    private int titleColor = 0x99000000;
    private int contentSize = 46;
    private int contentColor = 0x66000000;
    /**
     * These are ARGB defaults: 0x99 alpha is about 60% opaque black and 0x66 about 40%. Sizes pass
     * through DensityUtil.getPercentHeightSize before use.
     */
    private int textColorHint = 0x99000000;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        this.setPadding(marginParent-marginSpace,0,marginParent-marginSpace,0);
        TypedArray ta =getContext().obtainStyledAttributes(attrs, R.styleable.InputView);
        // By default the left icon is shown and the title is hidden.
        boolean showleftIcon = ta.getBoolean(R.styleable.InputView_input_showLeftIcon, true);
        leftIcon = ta.getResourceId(R.styleable.InputView_input_leftIcon, leftIcon);
        int leftIconSize = ta.getDimensionPixelSize(R.styleable.InputView_input_leftIconSize, 0);
        int leftIconColor = ta.getColor(R.styleable.InputView_input_leftIconColor, 0);
        boolean showTitle = ta.getBoolean(R.styleable.InputView_input_showTitle, false);
        String title = ta.getString(R.styleable.InputView_input_title);
        titleSize = ta.getDimensionPixelSize(R.styleable.InputView_input_titleSize, titleSize);
        titleColor = ta.getColor(R.styleable.InputView_input_titleColor, titleColor);
        boolean showContent = ta.getBoolean(R.styleable.InputView_input_showContent, true);
        String content = ta.getString(R.styleable.InputView_android_text);
        String hint = ta.getString(R.styleable.InputView_android_hint);
        contentSize = ta.getDimensionPixelSize(R.styleable.InputView_android_textSize, contentSize);
        contentColor = ta.getColor(R.styleable.InputView_android_textColor, contentColor);
        textColorHint = ta.getColor(R.styleable.InputView_android_textColorHint, textColorHint);
        int bg = ta.getResourceId(R.styleable.InputView_input_bg, 0);
        int inputType = ta.getInt(R.styleable.InputView_android_inputType, InputType.TYPE_CLASS_TEXT);
        // -1 when unset, which leads to an empty filter list below instead of a LengthFilter.
        int maxLength = ta.getInt(R.styleable.InputView_android_maxLength, -1);
        boolean singleLine = ta.getBoolean(R.styleable.InputView_android_singleLine, true);
        ta.recycle();

        if (showleftIcon) {
            ImageView mLeftIcon = new ImageView(getContext());
            mLeftIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mLeftIcon.setImageResource(leftIcon);
            if (leftIconColor != 0) {
                mLeftIcon.setColorFilter(leftIconColor, PorterDuff.Mode.SRC_ATOP);
            }
            LayoutParams mLeftIconLp = new LayoutParams(DensityUtil.getPercentWidthSize(leftIconSize), DensityUtil.getPercentWidthSize(leftIconSize));
            mLeftIconLp.gravity = Gravity.CENTER_VERTICAL;
            mLeftIconLp.rightMargin = marginSpace;
            addView(mLeftIcon,0,mLeftIconLp);
        }

        if (showTitle) {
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
        }

        if (showContent) {
            mContentView = new EditText(getContext());
            mContentView.setTextColor(contentColor);
            mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(contentSize));
            mContentView.setText(TextUtils.isEmpty(content) ?"":content);
            mContentView.setGravity(Gravity.CENTER_VERTICAL);
            mContentView.setMaxLines(2);
            mContentView.setEllipsize(TextUtils.TruncateAt.END);
            // Uses a transparent background when no bg resource is given, replacing the EditText's
            // default one. The padding is zeroed just after.
            mContentView.setBackgroundResource(bg == 0 ? android.R.color.transparent : bg);
            mContentView.setHint(TextUtils.isEmpty(hint) ? "":hint);
            mContentView.setHintTextColor(textColorHint);
            mContentView.setSingleLine(singleLine);
            mContentView.setPadding(0,0,0,0);
            mContentView.setInputType(inputType);
            // A LengthFilter caps the text at maxLength characters. Otherwise an empty array
            // clears any filters the EditText already had.
            if (maxLength >= 0) {
                mContentView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
            } else {
                mContentView.setFilters(new InputFilter[] {});
            }
            // WRAP_CONTENT width with weight 1 stretches the field across the width left after the
            // icon and title. MATCH_PARENT height fills the row.
            LayoutParams mContentViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mContentViewLp.gravity = Gravity.CENTER_VERTICAL;
            mContentViewLp.weight = 1;
            if (showTitle) {
                // This trailing gap is added only when a title is shown.
                mContentViewLp.rightMargin = marginParent - marginSpace;
            }
            addView(mContentView,mContentViewLp);
        }
    }

    public InputView setTitle(String title) {
        if (mTitleView != null)
            mTitleView.setText(title);
        return this;
    }
    public InputView setContent(String content) {
        if (mContentView != null)
            mContentView.setText(content);
        return this;
    }
    public InputView setHint(String hint) {
        if (mContentView != null)
            mContentView.setHint(hint);
        return this;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        if (mContentView != null)
            mContentView.addTextChangedListener(watcher);
    }

    public String getText() {
        // Returns an empty string, not null, when no EditText exists or it is empty.
        return mContentView != null && !TextUtils.isEmpty(mContentView.getText()) ? mContentView.getText().toString() :"";
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mContentView != null)
            mContentView.setEnabled(enabled);
    }
}
