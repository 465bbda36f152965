/*
 * Connects MainActivity's layout to its fields and its click handler. bind looks up the pager and
 * the three tab views in the source, sends clicks on each tab view to target.click with the view
 * cast to CenterDrawableView, and collects the same three views into target.views. unbind clears
 * only the two fields.
 */
package com.syrimex.myss.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordazo.view.CenterDrawableView;
import com.syrimex.myss.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, so a layout without any of
    // these views fails at bind time.
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.<ViewPager>castView(view, R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.homeCenterView, "method 'click'");
    // Each listener is a DebouncingOnClickListener, so taps repeated in quick succession are
    // collapsed into one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(finder.<CenterDrawableView>castParam(p0, "doClick", 0, "click", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.meCenterView2, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(finder.<CenterDrawableView>castParam(p0, "doClick", 0, "click", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.meCenterView3, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(finder.<CenterDrawableView>castParam(p0, "doClick", 0, "click", 0));
      }
    });
    // The list order (homeCenterView, meCenterView2, meCenterView3) fixes the indexes 0, 1 and 2
    // that MainActivity uses as page positions.
    target.views = ButterKnife.Finder.listOf(
        finder.<CenterDrawableView>findRequiredView(source, R.id.homeCenterView, "field 'views'"), 
        finder.<CenterDrawableView>findRequiredView(source, R.id.meCenterView2, "field 'views'"), 
        finder.<CenterDrawableView>findRequiredView(source, R.id.meCenterView3, "field 'views'")
    );
  }

  @Override
  public void unbind(T target) {
    // The click listeners set in bind stay attached to the views; only the references are dropped.
    target.mViewPager = null;
    target.views = null;
  }
}
