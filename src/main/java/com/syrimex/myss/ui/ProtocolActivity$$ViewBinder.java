/*
 * Finds the activity's progress web view by id and stores it in mWebView, and sends debounced
 * clicks on the next view to the activity's next method; unbind clears only mWebView, since the
 * click view is kept in no field.
 */
package com.syrimex.myss.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordazo.view.ProgressWebView;
import com.syrimex.myss.R;

public class ProtocolActivity$$ViewBinder<T extends ProtocolActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.<ProgressWebView>castView(view, R.id.webView, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.nextView, "method 'next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.next();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
  }
}
