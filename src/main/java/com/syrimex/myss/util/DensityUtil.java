package com.syrimex.myss.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes, and design pixels (of a 1080x1920 design) scaled to the screen. init must run
 * first; BaseApplication calls it.
 */
public class DensityUtil {

    private static final int DESIGN_WIDTH = 1080;
    private static final int DESIGN_HEIGHT = 1920;

    private static DensityUtil instance;

    private final DisplayMetrics metrics;

    private DensityUtil(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static void init(Context context) {
        instance = new DensityUtil(context.getApplicationContext());
    }

    public static DensityUtil getIntance() {
        return instance;
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }

    public int dipTopx(int dp) {
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int getPercentWidthSize(int designPx) {
        return designPx * instance.getScreenWidth() / DESIGN_WIDTH;
    }

    public static int getPercentHeightSize(int designPx) {
        return designPx * instance.getScreenHeight() / DESIGN_HEIGHT;
    }

    /**
     * Margin between content and the screen edge: 40 design pixels.
     */
    public static int getParentMargin() {
        return getPercentWidthSize(40);
    }

    /**
     * Space between neighbouring elements: 20 design pixels.
     */
    public static int getParentSpace() {
        return getPercentWidthSize(20);
    }
}
