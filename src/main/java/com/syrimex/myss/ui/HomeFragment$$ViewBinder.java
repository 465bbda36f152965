/*
 * Looks up the fragment's views in a source view, stores them into the fragment's fields, wires
 * the two title-bar clicks and resolves one color, while unbind clears the view fields again. bind
 * must run before the fragment touches those fields, and unbind leaves colorTitle alone because it
 * holds an int, not a view.
 */
package com.syrimex.myss.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordazo.view.DropDownMenu;
import com.lordazo.view.TitleBar;
import com.syrimex.myss.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.homeParent, "field 'mHomeParent'");
    target.mHomeParent = finder.castView(view, R.id.homeParent, "field 'mHomeParent'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.contentMenu, "field 'mContentMenu'");
    target.mContentMenu = finder.castView(view, R.id.contentMenu, "field 'mContentMenu'");
    // The description names both the field and the handler, so a missing view reports every
    // binding that needed it.
    view = finder.findRequiredView(source, R.id.actionBarBack, "field 'mAddressView' and method 'click'");
    target.mAddressView = finder.castView(view, R.id.actionBarBack, "field 'mAddressView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The menu icon has no field; its one debounced listener runs checkPhone first and then click,
    // which has no case for this id.
    view = finder.findRequiredView(source, R.id.actionBarMenuIcon, "method 'checkPhone' and method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkPhone();
        target.click(p0);
      }
    });
    target.colorTitle = finder.getContext(source).getResources().getColor(R.color.colorTitle);
  }

  @Override
  public void unbind(T target) {
    target.mHomeParent = null;
    target.mToolbar = null;
    target.mContentMenu = null;
    target.mAddressView = null;
  }
}
