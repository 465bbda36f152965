/*
 * A configurable title bar built entirely in code on a frame layout. init reads the styled XML
 * attributes and, depending on flags, adds a back icon at the start, a centered single-line title
 * and an end-aligned horizontal menu container holding an optional icon and optional text. Sizes
 * go through percent-width/height helpers so they scale with the screen. The menu can be rebuilt
 * at runtime: startAddMenu clears the container and resets menuViews, then the chainable add
 * methods append views; they only log an error if the container is missing, GONE or has no list.
 * setFullStatus wraps the bar in a vertical layout with a status-bar-height spacer above it.
 */
package com.lordazo.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.util.DensityUtil;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class TitleBar extends AutoFrameLayout {
    private ImageView mBackView;
    private TextView mTitleView;
    private LinearLayout mMenuLayout;

    /**
     * These two fields hold only the menu icon and text created from XML attributes in init; views
     * added later by the add methods are locals, so setMenuIconListener and setMenuTextListener
     * never reach them.
     */
    private ImageView mMenuIconView;
    private TextView mMenuTextView;

    // 对齐边距
    private int marginParent = DensityUtil.getPercentWidthSize(40);
    // 元素左右预留边距
    private int marginSpace = DensityUtil.getPercentWidthSize(20);
    /**
     * Icon slots are sized as iconSize plus marginSpace padding on both sides, so the image always
     * has 20 design units of touch area on its left and right.
     */
    private int iconSize = DensityUtil.getPercentWidthSize(72);
    private int backIcon = R.drawable.ic_arrow_back_24dp;
    /**
     * These defaults are design units, not pixels: contentSize and menuTextSize are passed through
     * getPercentHeightSize again when applied, including values read from XML.
     */
    private int contentSize = 54;
    private int contentColor = 0XFF666666;
    private int menuTextSize = 46;
    private int menuTextColor = 0XFFF97799;
    /**
     * The value -1 means no menu icon was configured; init skips the icon unless a real resource
     * id replaced it.
     */
    private int menuIcon = -1;

    /**
     * Stays null unless tb_hasMenu is true; startAddMenu replaces it with a fresh list each time.
     */
    private List<View> menuViews;

    public TitleBar(Context context) {
        super(context);
        init(null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The one-argument constructor passes null attrs, which yields the declared defaults for
        // every read below.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);

        boolean hasBack = typedArray.getBoolean(R.styleable.TitleBar_tb_hasBack, true);
        boolean hasTitle = typedArray.getBoolean(R.styleable.TitleBar_tb_hasTitle, true);
        boolean hasMenu = typedArray.getBoolean(R.styleable.TitleBar_tb_hasMenu, false);
        boolean hasMenuIcon = typedArray.getBoolean(R.styleable.TitleBar_tb_hasMenuIcon, false);
        boolean hasMenuText = typedArray.getBoolean(R.styleable.TitleBar_tb_hasMenuText, false);

        backIcon = typedArray.getResourceId(R.styleable.TitleBar_tb_backIcon, backIcon);

        String titleContent = typedArray.getString(R.styleable.TitleBar_tb_title);
        contentSize = typedArray.getDimensionPixelSize(R.styleable.TitleBar_tb_titleSize, contentSize);
        contentColor = typedArray.getColor(R.styleable.TitleBar_tb_titleColor, contentColor);

        String menuText = typedArray.getString(R.styleable.TitleBar_tb_menuText);
        menuTextSize = typedArray.getDimensionPixelSize(R.styleable.TitleBar_tb_menuTextSize, menuTextSize);
        menuTextColor = typedArray.getColor(R.styleable.TitleBar_tb_menuTextColor, menuTextColor);
        menuIcon = typedArray.getResourceId(R.styleable.TitleBar_tb_menuIcon, menuIcon);

        // Every attribute is copied into a field or local before recycling, because the TypedArray
        // must not be read afterwards.
        typedArray.recycle();

        setBackgroundResource(R.drawable.bg_bottom);

        if (hasBack) {
            mBackView = new ImageView(getContext());
            mBackView.setId(R.id.actionBarBack);
            mBackView.setPadding(marginSpace, 0, marginSpace, 0);
            mBackView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mBackView.setImageResource(backIcon);
            // Width is 20+72+20 = 112 units; the margins are 40-20 = 20, so margin plus padding
            // put the icon's edge 40 units (marginParent) from the bar's edge.
            LayoutParams backParams = new LayoutParams(marginSpace * 2 + iconSize * 1, LayoutParams.MATCH_PARENT);
            int leftAndRightMargin = marginParent - marginSpace;
            backParams.leftMargin = leftAndRightMargin;
            backParams.rightMargin = leftAndRightMargin;
            backParams.gravity = Gravity.CENTER_VERTICAL;

            addView(mBackView, backParams);

            // 默认返回事件
            mBackView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = TitleBar.this.getContext();
                    if (context instanceof AppCompatActivity) {
                        ((AppCompatActivity) context).onBackPressed();
                    }
                }
            });
        }


        if (hasTitle) {
            mTitleView = new TextView(getContext());
            mTitleView.setId(R.id.actionBarTitle);
            mTitleView.setText(TextUtils.isEmpty(titleContent) ? "" : titleContent);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(contentSize));
            mTitleView.setTextColor(contentColor);
            mTitleView.setGravity(Gravity.CENTER);
            mTitleView.setSingleLine(true);
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mTitleView.setIncludeFontPadding(false);

            LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.CENTER;
            // 2*40 + 4*20 = 160 units on each side keeps the centered, ellipsized title clear of
            // the back slot, which occupies 20+112+20 = 152 units, and of an equally sized menu
            // slot on the right.
            titleParams.leftMargin = marginParent * 2 + marginSpace * 4;
            titleParams.rightMargin = marginParent * 2 + marginSpace * 4;

            addView(mTitleView, titleParams);
        }

        if (hasMenu) {
            mMenuLayout = new LinearLayout(getContext(), attrs);
            mMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
            mMenuLayout.setId(R.id.actionBarRight);
            LayoutParams menuLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // With each menu child's own 20-unit padding, this 20-unit margin leaves the last
            // item's content 40 units from the end, mirroring the back icon.
            menuLayoutParams.rightMargin = marginParent - marginSpace;
            menuLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            addView(mMenuLayout, menuLayoutParams);
            menuViews = new ArrayList<>(1);

            // Both the flag and a real drawable id are needed; the flag alone with the -1 sentinel
            // adds nothing.
            if (hasMenuIcon && menuIcon != -1) {
                mMenuIconView = new ImageView(getContext());
                mMenuIconView.setId(R.id.actionBarMenuIcon);
                mMenuIconView.setPadding(marginSpace, 0, marginSpace, 0);
                mMenuIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mMenuIconView.setImageResource(menuIcon);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(marginSpace * 2 + iconSize * 1, LayoutParams.MATCH_PARENT);
                iconParams.gravity = Gravity.CENTER_VERTICAL;
                mMenuLayout.addView(mMenuIconView, iconParams);

                menuViews.add(mMenuIconView);
            }

            if (hasMenuText) {
                mMenuTextView = new TextView(getContext());
                mMenuTextView.setGravity(Gravity.CENTER);
                mMenuTextView.setPadding(marginSpace, 0, marginSpace, 0);
                mMenuTextView.setText(TextUtils.isEmpty(menuText) ? "" : menuText);
                mMenuTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(menuTextSize));
                mMenuTextView.setTextColor(menuTextColor);
                mMenuTextView.setId(R.id.actionBarMenuText);
                mMenuTextView.setIncludeFontPadding(false);

                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                textParams.gravity = Gravity.CENTER_VERTICAL;
                // 20 - 40 = -20 units, so the view that follows the text overlaps the text's
                // 20-unit right padding and the two sit closer together.
                textParams.rightMargin = marginSpace - marginParent;
                // Inserting at index 0 puts the text before the icon even though the icon was
                // added first; menuViews keeps insertion order, not display order.
                mMenuLayout.addView(mMenuTextView, 0, textParams);

                menuViews.add(mMenuTextView);
            }
        }

    }

    public void setTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setTitleColor(int color) {
        if (mTitleView != null) {
            mTitleView.setTextColor(color);
        }
    }

    public void setBackListener(@Nullable OnClickListener l) {
        if (mBackView != null) {
            mBackView.setOnClickListener(l);
        }
    }

    public void setMenuIconListener(@Nullable OnClickListener l) {
        // The container check makes this a no-op when the bar was built without a menu.
        if (mMenuLayout != null && mMenuIconView != null) {
            mMenuIconView.setOnClickListener(l);
        }
    }

    public void setMenuTextListener(@Nullable OnClickListener l) {
        if (mMenuLayout != null && mMenuTextView != null) {
            mMenuTextView.setOnClickListener(l);
        }
    }

    // 重头开始动态添加Menu
    public TitleBar startAddMenu() {
        // Dereferences mMenuLayout directly, so it needs tb_hasMenu to have been true; it also
        // forces the container VISIBLE, which the add methods require.
        mMenuLayout.removeAllViews();
        mMenuLayout.setVisibility(View.VISIBLE);
        // A new list is created, so a list obtained earlier from getMenuViews keeps the old
        // entries and no longer tracks additions.
        menuViews = new ArrayList<>();
        return this;
    }

    // 添加一个图标
    public TitleBar addMenuIcon(@DrawableRes int rIcon, @Nullable OnClickListener l) {
        // The add methods accept views only while the container exists, is not GONE and has a
        // list; hiding it with GONE blocks adding until startAddMenu runs again.
        if (mMenuLayout != null && View.GONE != mMenuLayout.getVisibility() && menuViews != null) {
            ImageView mMenuIconView = new ImageView(getContext());
            mMenuIconView.setPadding(marginSpace, 0, marginSpace, 0);
            mMenuIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mMenuIconView.setImageResource(rIcon);
            mMenuIconView.setOnClickListener(l);

            // Same slot width as the back icon, so a single icon mirrors the back button's
            // footprint.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(marginSpace * 2 + iconSize, LayoutParams.MATCH_PARENT);
            iconParams.gravity = Gravity.CENTER_VERTICAL;
            mMenuLayout.addView(mMenuIconView, iconParams);

            menuViews.add(mMenuIconView);
        } else {
            KLog.e("TitleBar", "addMenuIcon：you must use startAddMenu() method before this!");
        }

        return this;
    }

    // 添加文本
    public TitleBar addMenuText(@StringRes int rText, @Nullable OnClickListener l) {
        if (mMenuLayout != null && View.GONE != mMenuLayout.getVisibility() && menuViews != null) {
            TextView mMenuTextView = new TextView(getContext());
            mMenuTextView.setGravity(Gravity.CENTER);
            mMenuTextView.setPadding(marginSpace, 0, marginSpace, 0);
            // The string is resolved once here; changing the resource later does not update this
            // view.
            mMenuTextView.setText(getResources().getString(rText));
            mMenuTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(menuTextSize));
            mMenuTextView.setTextColor(menuTextColor);
            mMenuTextView.setIncludeFontPadding(false);
            mMenuTextView.setOnClickListener(l);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            textParams.gravity = Gravity.CENTER_VERTICAL;
            textParams.rightMargin = marginSpace - marginParent;
            // Each text entry goes to index 0, so a second call lands to the left of the first,
            // and texts stay left of icons.
            mMenuLayout.addView(mMenuTextView, 0, textParams);

            menuViews.add(mMenuTextView);
        } else {
            KLog.e("TitleBar", "addMenuText：you must use startAddMenu() method before this!");
        }

        return this;
    }

    // 添加文本
    public TitleBar addMenuText(String rText, @Nullable OnClickListener l) {
        // Same layout and styling as the resource-id overload; only the text source differs.
        if (mMenuLayout != null && View.GONE != mMenuLayout.getVisibility() && menuViews != null) {
            TextView mMenuTextView = new TextView(getContext());
            mMenuTextView.setGravity(Gravity.CENTER);
            mMenuTextView.setPadding(marginSpace, 0, marginSpace, 0);
            mMenuTextView.setText(rText);
            mMenuTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(menuTextSize));
            mMenuTextView.setTextColor(menuTextColor);
            mMenuTextView.setIncludeFontPadding(false);
            mMenuTextView.setOnClickListener(l);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            textParams.gravity = Gravity.CENTER_VERTICAL;
            textParams.rightMargin = marginSpace - marginParent;
            mMenuLayout.addView(mMenuTextView, 0, textParams);

            menuViews.add(mMenuTextView);
        } else {
            KLog.e("TitleBar", "addMenuText：you must use startAddMenu() method before this!");
        }

        return this;
    }

    /** 直接添加View */
    public TitleBar addMenuCustomView(View v, @Nullable OnClickListener l) {
        if (mMenuLayout != null && View.GONE != mMenuLayout.getVisibility() && menuViews != null) {
            // The listener is set unconditionally, so passing null replaces any click listener the
            // view already had.
            v.setOnClickListener(l);
            // Unlike icons and text, no padding or gravity is applied; the caller's view keeps its
            // own padding and is appended at the end.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mMenuLayout.addView(v, params);
            menuViews.add(v);
        } else {
            KLog.e("TitleBar", "addMenuIcon：you must use startAddMenu() method before this!");
        }
        return this;
    }

    /**
     * Returns the live list, or null if the bar has no menu.
     */
    public List<View> getMenuViews() {
        return menuViews;
    }

    /** 设置为全屏状态 */
    public void setFullStatus(Activity activity) {
        Rect frame = new Rect();
        // The top of the visible display frame is used as the status bar height for the spacer
        // below.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The bar must already be attached; the parent is assumed to be a ViewGroup.
        ViewGroup mParentLayout = (ViewGroup) getParent();
        // The index is saved before removal so the wrapper can be reinserted at the same position
        // among siblings.
        int index = mParentLayout.indexOfChild(this);
        //从父容器移除
        mParentLayout.removeView(this);

        //设置布局参数
        ViewGroup.LayoutParams titleParentParams = getLayoutParams();
        int titleHeight = AutoUtils.getPercentHeightSize(132);
        // The parent's original params are reused for the wrapper, enlarged to hold both rows:
        // with a scaled title height of 132 and frame.top of 60, the wrapper is 192 tall.
        titleParentParams.height = titleHeight + frame.top;


        LinearLayout mTitleParent = new LinearLayout(getContext());
        mTitleParent.setOrientation(LinearLayout.VERTICAL);
        //添加状态栏
        View view = new View(activity);
        view.setBackgroundResource(R.color.colorPrimary);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frame.top);
        mTitleParent.addView(view, layoutParams);
        // The bar itself gets fresh params with a fixed titleHeight, since its old params now
        // belong to the wrapper.
        mTitleParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));

        //重新加入父容器中
        mParentLayout.addView(mTitleParent, index, titleParentParams);
    }
}
