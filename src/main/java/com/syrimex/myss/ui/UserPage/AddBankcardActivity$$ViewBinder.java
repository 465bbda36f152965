/*
 * Wires AddBankcardActivity's four input fields and its action-bar menu text to the inflated
 * views, and clears the fields again on unbind. Each lookup is required, so a layout that lacks
 * one of these ids fails at bind time instead of leaving a null field.
 */
package com.syrimex.myss.ui.UserPage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syrimex.myss.R;

public class AddBankcardActivity$$ViewBinder<T extends AddBankcardActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bankcardNo, "field 'mBankcardNo'");
    target.mBankcardNo = finder.castView(view, R.id.bankcardNo, "field 'mBankcardNo'");
    view = finder.findRequiredView(source, R.id.bankcardName, "field 'mBankcardName'");
    target.mBankcardName = finder.castView(view, R.id.bankcardName, "field 'mBankcardName'");
    view = finder.findRequiredView(source, R.id.bankcardUser, "field 'mBankcardUser'");
    target.mBankcardUser = finder.castView(view, R.id.bankcardUser, "field 'mBankcardUser'");
    view = finder.findRequiredView(source, R.id.bankcardPhone, "field 'mBankcardPhone'");
    target.mBankcardPhone = finder.castView(view, R.id.bankcardPhone, "field 'mBankcardPhone'");
    view = finder.findRequiredView(source, R.id.actionBarMenuText, "method 'addBankcard'");
    // ButterKnife's debouncing listener drops repeat clicks until the first one has been handled,
    // so a fast double tap starts one submission rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.addBankcard();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the view fields are released here; the click listener stays attached to the view.
    target.mBankcardNo = null;
    target.mBankcardName = null;
    target.mBankcardUser = null;
    target.mBankcardPhone = null;
  }
}
