/*
 * Binds InputActivity's title bar and text field after the parent binder has bound its own views,
 * and sends taps on the action-bar text to the activity's click(). unbind clears the two fields
 * after the parent has cleared its own.
 */
package com.syrimex.myss.ui;

import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordazo.view.TitleBar;
import com.syrimex.myss.R;
import com.syrimex.myss.base.OtherActivity$$ViewBinder;

public class InputActivity$$ViewBinder<T extends InputActivity> extends OtherActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binds first, so any views declared by the base activity are set before this class
    // adds its own.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.textContent, "field 'mContentView'");
    target.mContentView = finder.castView(view, R.id.textContent, "field 'mContentView'");
    // The action-bar text has no field of its own; it is looked up only to attach a debouncing
    // listener that calls click().
    view = finder.findRequiredView(source, R.id.actionBarMenuText, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mToolbar = null;
    target.mContentView = null;
  }
}
