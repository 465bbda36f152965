/*
 * Binds HomeInfoActivity fields by looking up the required content container by id and reading two
 * dimension resources as pixel sizes. unbind clears only the view reference, so the two int sizes
 * stay set.
 */
package com.syrimex.myss.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.syrimex.myss.R;

public class HomeInfoActivity$$ViewBinder<T extends HomeInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting the description, when the id is absent from the current
    // layout.
    view = finder.findRequiredView(source, R.id.homeInfoContentParent, "field 'mContentParent'");
    target.mContentParent = finder.castView(view, R.id.homeInfoContentParent, "field 'mContentParent'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.sizeButton = res.getDimensionPixelSize(R.dimen.sizeButton);
    target.sizeHeight = res.getDimensionPixelSize(R.dimen.px_120);
  }

  @Override public void unbind(T target) {
    target.mContentParent = null;
  }
}
