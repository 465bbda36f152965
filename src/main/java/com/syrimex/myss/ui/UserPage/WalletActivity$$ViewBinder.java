/*
 * Connects a WalletActivity to its inflated views. The balance text view is stored in mMoneyView.
 * Debounced click listeners on the submit view and on the action-bar menu text forward to submit()
 * and click(). Unbinding clears only that field and leaves the listeners attached.
 */
package com.syrimex.myss.ui.UserPage;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syrimex.myss.R;

public class WalletActivity$$ViewBinder<T extends WalletActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with the given description when its id is absent from source,
   * so the layout has to contain all three ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.moneyView, "field 'mMoneyView'");
    target.mMoneyView = finder.castView(view, R.id.moneyView, "field 'mMoneyView'");
    view = finder.findRequiredView(source, R.id.submitView, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.submit();
      }
    });
    view = finder.findRequiredView(source, R.id.actionBarMenuText, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.click();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mMoneyView = null;
  }
}
