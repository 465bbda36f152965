/*
 * Binds SettingActivity's five InfoView rows. It first runs the parent binder so inherited fields
 * are bound, then gives each row a click listener that passes the tapped view, cast to InfoView,
 * to click. Last, it gathers the same five views in fixed order into the views list. unbind clears
 * the parent's fields first and then views.
 */
package com.syrimex.myss.ui.UserPage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordazo.view.InfoView;
import com.syrimex.myss.R;
import com.syrimex.myss.base.OtherActivity$$ViewBinder;

public class SettingActivity$$ViewBinder<T extends SettingActivity> extends OtherActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first so the inherited fields are set before this class adds its own.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.settingClear, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is an InfoView; if it is not, the error names
        // doClick and click.
        target.click(finder.<InfoView>castParam(p0, "doClick", 0, "click", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.settingAbout, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(finder.<InfoView>castParam(p0, "doClick", 0, "click", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.settingProtocol, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(finder.<InfoView>castParam(p0, "doClick", 0, "click", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.settingCopyright, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(finder.<InfoView>castParam(p0, "doClick", 0, "click", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.settingVersion, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(finder.<InfoView>castParam(p0, "doClick", 0, "click", 0));
      }
    });
    // The list order fixes the indexes SettingActivity relies on: 0 is the clear-cache row and 4
    // the version row.
    target.views = ButterKnife.Finder.listOf(
      finder.<InfoView>findRequiredView(source, R.id.settingClear, "field 'views'"), 
      finder.<InfoView>findRequiredView(source, R.id.settingAbout, "field 'views'"), 
      finder.<InfoView>findRequiredView(source, R.id.settingProtocol, "field 'views'"), 
      finder.<InfoView>findRequiredView(source, R.id.settingCopyright, "field 'views'"), 
      finder.<InfoView>findRequiredView(source, R.id.settingVersion, "field 'views'"));
  }

  /**
   * super.unbind runs first, so the parent's fields are cleared before views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.views = null;
  }
}
