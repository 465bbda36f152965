/*
 * Connects PerfectInformationActivity to its layout. bind looks up five views, failing if any is
 * absent, and stores them in the activity's fields. It also attaches click listeners: the avatar
 * calls takeAvatar, the submit button calls submit, and the action bar icon calls close. That icon
 * is not kept in a field. The listeners are debounced, so rapid repeated taps do not fire an
 * action twice.
 */
package com.syrimex.myss.ui.UserPage;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordazo.view.CheckLayout;
import com.lordazo.view.InputView;
import com.syrimex.myss.R;

public class PerfectInformationActivity$$ViewBinder<T extends PerfectInformationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.piAvatar, "field 'mPiAvatar' and method 'takeAvatar'");
    target.mPiAvatar = finder.castView(view, R.id.piAvatar, "field 'mPiAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takeAvatar();
      }
    });
    view = finder.findRequiredView(source, R.id.piSexLayout, "field 'mPiSexLayout'");
    target.mPiSexLayout = finder.castView(view, R.id.piSexLayout, "field 'mPiSexLayout'");
    view = finder.findRequiredView(source, R.id.piTrueName, "field 'mPiTrueName'");
    target.mPiTrueName = finder.castView(view, R.id.piTrueName, "field 'mPiTrueName'");
    view = finder.findRequiredView(source, R.id.piIdCard, "field 'mPiIdCard'");
    target.mPiIdCard = finder.castView(view, R.id.piIdCard, "field 'mPiIdCard'");
    view = finder.findRequiredView(source, R.id.submitView, "field 'mSubmitView' and method 'submit'");
    target.mSubmitView = finder.castView(view, R.id.submitView, "field 'mSubmitView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    view = finder.findRequiredView(source, R.id.actionBarMenuIcon, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  /**
   * Clears only the five fields; the listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mPiAvatar = null;
    target.mPiSexLayout = null;
    target.mPiTrueName = null;
    target.mPiIdCard = null;
    target.mSubmitView = null;
  }
}
