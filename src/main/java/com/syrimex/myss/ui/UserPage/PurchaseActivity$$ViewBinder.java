/*
 * Binds PurchaseActivity's three view fields and its submit button to views found by id in the
 * source, and clears the fields again in unbind. Each lookup is required, so a missing id throws
 * with the quoted description naming the field or method, and each cast takes the type of the
 * target field.
 */
package com.syrimex.myss.ui.UserPage;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordazo.view.SelectedLayout;
import com.syrimex.myss.R;

public class PurchaseActivity$$ViewBinder<T extends com.syrimex.myss.ui.UserPage.PurchaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contentView, "field 'mContentView'");
    target.mContentView = finder.castView(view, R.id.contentView, "field 'mContentView'");
    view = finder.findRequiredView(source, R.id.moneyView, "field 'mMoneyView'");
    target.mMoneyView = finder.castView(view, R.id.moneyView, "field 'mMoneyView'");
    view = finder.findRequiredView(source, R.id.purchaseType, "field 'mTypeLayout'");
    target.mTypeLayout = finder.castView(view, R.id.purchaseType, "field 'mTypeLayout'");
    // The submit view is looked up only for its click, and the debouncing listener calls buy() on
    // the target without keeping the view in a field.
    view = finder.findRequiredView(source, R.id.submitView, "method 'buy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.buy();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mContentView = null;
    target.mMoneyView = null;
    target.mTypeLayout = null;
  }
}
