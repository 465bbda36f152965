/*
 * Extends OtherActivity's binder and calls its bind and unbind first, so the parent's views are
 * handled before the feedback text fields and the send action. The send action goes through a
 * debouncing listener, so a double tap on the menu text submits once. Unbind leaves that listener
 * on the view.
 */
package com.syrimex.myss.ui.UserPage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syrimex.myss.R;
import com.syrimex.myss.base.OtherActivity$$ViewBinder;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> extends OtherActivity$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.contentView, "field 'mContentView'");
    target.mContentView = finder.castView(view, R.id.contentView, "field 'mContentView'");
    view = finder.findRequiredView(source, R.id.linkType, "field 'mLinkType'");
    target.mLinkType = finder.castView(view, R.id.linkType, "field 'mLinkType'");
    view = finder.findRequiredView(source, R.id.actionBarMenuText, "method 'send'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.send();
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mContentView = null;
    target.mLinkType = null;
  }
}
