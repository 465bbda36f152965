/*
 * Binds BankcardActivity's recycler view and routes taps on the action-bar menu text to
 * addBankcard through a debouncing listener, so a double tap opens one add screen. Unbind clears
 * only the recycler view field.
 */
package com.syrimex.myss.ui.UserPage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syrimex.myss.R;

public class BankcardActivity$$ViewBinder<T extends BankcardActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This lookup is required, so a layout without the recyclerView id fails during bind.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.actionBarMenuText, "method 'addBankcard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.addBankcard();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
