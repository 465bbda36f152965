/*
 * Binds a WithdrawActivity to its views. The card text view, the amount InputView and the tips
 * text view are stored in mCard, mContent and mTips. The card view also forwards clicks to
 * selectBankcard(), and the submit view forwards clicks to submit(). The arrow drawable is loaded
 * from resources into ic_right_arrows, which unbind leaves set while it clears the three view
 * fields.
 */
package com.syrimex.myss.ui.UserPage;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordazo.view.InputView;
import com.syrimex.myss.R;

public class WithdrawActivity$$ViewBinder<T extends WithdrawActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup of the card view serves both as the mCard field and as the click target, so its
    // description names both uses.
    view = finder.findRequiredView(source, R.id.withdrawCard, "field 'mCard' and method 'selectBankcard'");
    target.mCard = finder.castView(view, R.id.withdrawCard, "field 'mCard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.selectBankcard();
      }
    });
    view = finder.findRequiredView(source, R.id.withdrawContent, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.withdrawContent, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.withdrawTips, "field 'mTips'");
    target.mTips = finder.castView(view, R.id.withdrawTips, "field 'mTips'");
    view = finder.findRequiredView(source, R.id.submitView, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.submit();
      }
    });
    target.ic_right_arrows = finder.getContext(source).getResources().getDrawable(R.mipmap.ic_right_arrows);
  }

  /**
   * The listeners stay attached after unbinding; only the field references are dropped.
   */
  @Override public void unbind(T target) {
    target.mCard = null;
    target.mContent = null;
    target.mTips = null;
  }
}
