/*
 * Binds GalleryActivity's mViewPager and mIndicator fields to the views with ids viewPager and
 * indicator, and sets both fields back to null on unbind. findRequiredView fails when a view is
 * absent, and the string names the field in that error.
 */
package com.syrimex.myss.ui.PhotoPage;

import android.view.View;

import butterknife.ButterKnife;

import com.lordazo.photodraweeview.CircleIndicator;
import com.lordazo.photodraweeview.MultiTouchViewPager;
import com.syrimex.myss.R;

public class GalleryActivity$$ViewBinder<T extends GalleryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mIndicator = null;
  }
}
