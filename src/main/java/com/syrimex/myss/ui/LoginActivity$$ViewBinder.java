/*
 * Binds six LoginActivity views and routes clicks on four of them (menu icon, send, submit and
 * tips) to the single click(View) method. Each of those four gets its own debouncing listener, and
 * the clicked view is passed on so click can dispatch on its id. unbind clears the six fields but
 * leaves the listeners attached to the views.
 */
package com.syrimex.myss.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordazo.view.InputView;
import com.syrimex.myss.R;

public class LoginActivity$$ViewBinder<T extends com.syrimex.myss.ui.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // The description string names both the field and the method, so a missing view or a wrong
    // view type produces an error that identifies which binding failed.
    view = finder.findRequiredView(source, R.id.actionBarMenuIcon, "field 'mActionBarMenuIcon' and method 'click'");
    target.mActionBarMenuIcon = finder.castView(view, R.id.actionBarMenuIcon, "field 'mActionBarMenuIcon'");
    // The listener forwards the tapped view p0, which is this same icon, letting click() tell the
    // four sources apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.phoneNumber, "field 'mPhoneNumber'");
    target.mPhoneNumber = finder.castView(view, R.id.phoneNumber, "field 'mPhoneNumber'");
    view = finder.findRequiredView(source, R.id.captchaView, "field 'mCaptchaView'");
    target.mCaptchaView = finder.castView(view, R.id.captchaView, "field 'mCaptchaView'");
    view = finder.findRequiredView(source, R.id.sendView, "field 'mSendView' and method 'click'");
    target.mSendView = finder.castView(view, R.id.sendView, "field 'mSendView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.submitView, "field 'mSubmitView' and method 'click'");
    target.mSubmitView = finder.castView(view, R.id.submitView, "field 'mSubmitView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    // Taps on the tips text also reach click(), which has no case for this id, so those taps are
    // handled only by the clickable span set up in initView.
    view = finder.findRequiredView(source, R.id.tipsView, "field 'mTipsView' and method 'click'");
    target.mTipsView = finder.castView(view, R.id.tipsView, "field 'mTipsView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  /**
   * Only fields are cleared here; no listeners are removed.
   */
  @Override public void unbind(T target) {

    target.mActionBarMenuIcon = null;
    target.mPhoneNumber = null;
    target.mCaptchaView = null;
    target.mSendView = null;
    target.mSubmitView = null;
    target.mTipsView = null;
  }
}
