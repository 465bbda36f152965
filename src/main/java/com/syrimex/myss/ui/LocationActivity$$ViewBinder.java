/*
 * Looks up the required fragment container in the source, assigns it to mContainer, and clears
 * that field again on unbind.
 */
package com.syrimex.myss.ui;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.syrimex.myss.R;

public class LocationActivity$$ViewBinder<T extends com.syrimex.myss.ui.LocationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.fragmentContainer, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.fragmentContainer, "field 'mContainer'");
  }

  @Override public void unbind(T target) {

    target.mContainer = null;
  }
}
