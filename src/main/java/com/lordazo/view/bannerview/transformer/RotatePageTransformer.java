package com.lordazo.view.bannerview.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Tilts each page about its bottom centre as it slides, up to 20 degrees one page away.
 */
public class RotatePageTransformer implements ViewPager.PageTransformer {

    private static final float MAX_ROTATION = 20f;

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight());
        page.setRotation(position < -1 || position > 1 ? 0 : MAX_ROTATION * position);
    }
}
