/*
 * Builds pre-styled views for code that assembles layouts in Java rather than XML. Each text
 * factory creates a new view, gets a pixel text size by passing one of the size constants through
 * DensityUtil.getPercentHeightSize, and sets a color from the color constants. The two button
 * factories also apply the button_normal background. getSimpleIconView sets up a Fresco drawee
 * hierarchy in which one drawable serves as both placeholder and failure image. No state is kept
 * between calls, so every call returns a fresh, unattached view that the caller must add to a
 * parent.
 */
package com.syrimex.myss.util;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.syrimex.myss.R;

public class ViewFactory {

    /**
     * Colors are packed ARGB ints written in signed decimal, so a color with a high alpha byte
     * shows as negative. They go straight to setTextColor and are not resource ids.
     */
    public static final int colorPrimary = -428135;

    public static final int colorNews = -40606;
    public static final int colorBlue = -16681550;
    public static final int colorTitle = -10066330;
    public static final int colorDescription = -8947849;
    public static final int colorTips = -6710887;
    public static final int colorHint = -4210753;
    public static final int colorLine = -1710619;

    /**
     * Short aliases for the layout size constants, imported statically by widgets that build
     * LayoutParams in code.
     */
    public static final int MP = LayoutParams.MATCH_PARENT;
    public static final int WP = LayoutParams.WRAP_CONTENT;

    /**
     * These values are not pixel sizes themselves. Each factory passes them through
     * DensityUtil.getPercentHeightSize and applies the result with COMPLEX_UNIT_PX, so the
     * platform does no further sp scaling.
     */
    public static final int sizeTitle = 46;
    public static final int sizeDescription = 44;
    public static final int sizeTips = 40;
    public static final int sizeHint = 32;
    public static final int sizeSubTitle = 52;
    public static final int sizeButton = 50;

    public static TextView getTitleView(Context mContext) {

        TextView mTitleView = new TextView(mContext);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(sizeTitle));
        mTitleView.setTextColor(colorTitle);
        return mTitleView;
    }

    public static TextView getDescriptionView(Context mContext) {

        TextView mDescriptionView = new TextView(mContext);
        mDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(sizeDescription));
        mDescriptionView.setTextColor(colorDescription);
        return mDescriptionView;
    }

    public static TextView getTipsView(Context mContext) {

        TextView mTipsView = new TextView(mContext);
        mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(sizeTips));
        mTipsView.setTextColor(colorTips);
        return mTipsView;
    }

    public static TextView getHintView(Context mContext) {

        TextView mHintView = new TextView(mContext);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(sizeHint));
        mHintView.setTextColor(colorHint);
        return mHintView;
    }

    /**
     * Unlike getButtonView, this returns a plain TextView and sets CENTER gravity explicitly, so
     * the label sits in the middle of the button background.
     */
    public static TextView getTextButton(Context mContext) {

        TextView mTextButton = new TextView(mContext);
        mTextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(sizeButton));
        mTextButton.setTextColor(Color.WHITE);
        mTextButton.setGravity(Gravity.CENTER);
        mTextButton.setBackgroundResource(R.drawable.button_normal);
        return mTextButton;
    }

    public static Button getButtonView(Context mContext) {
        Button mButtonView = new Button(mContext);
        mButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(sizeButton));
        mButtonView.setTextColor(Color.WHITE);
        mButtonView.setBackgroundResource(R.drawable.button_normal);
        return mButtonView;
    }

    public static ImageView getIconView(Context mContext) {
        ImageView mIconView = new ImageView(mContext);
        mIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return mIconView;
    }

    /**
     * ascircle true clips the image to a circle, while false installs RoundingParams with circle
     * rounding turned off. holder is used for both the placeholder and the failure image, each
     * cropped to fill, and loaded images fade in over 300 ms.
     */
    public static SimpleDraweeView getSimpleIconView(Context mContext, boolean ascircle, @DrawableRes int holder) {
        SimpleDraweeView mIconView = new SimpleDraweeView(mContext);

        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setFadeDuration(300)
                .setPlaceholderImage(mContext.getResources().getDrawable(holder), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(mContext.getResources().getDrawable(holder), ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(ascircle ? RoundingParams.asCircle() : new RoundingParams().setRoundAsCircle(false))
                .build();
        mIconView.setHierarchy(hierarchy);

        return mIconView;
    }
}
