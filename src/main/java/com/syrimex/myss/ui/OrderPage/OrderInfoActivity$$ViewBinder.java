/*
 * ButterKnife view binder for OrderInfoActivity: bind finds the two required views by id, casts
 * them into the target's fields, then loads the px_144 dimension and the ic_time drawable through
 * the source's context resources.
 */
package com.syrimex.myss.ui.OrderPage;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;
import com.syrimex.myss.R;

public class OrderInfoActivity$$ViewBinder<T extends OrderInfoActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contentParent, "field 'mContentParent'");
    target.mContentParent = finder.castView(view, R.id.contentParent, "field 'mContentParent'");
    view = finder.findRequiredView(source, R.id.loadingView, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.loadingView, "field 'mLoadingView'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.px_144 = res.getDimensionPixelSize(R.dimen.px_144);
    target.ic_time = res.getDrawable(R.mipmap.ic_time);
  }

  /**
   * Clears only the two view fields; the dimension and the drawable stay set on the target.
   */
  @Override public void unbind(T target) {
    target.mContentParent = null;
    target.mLoadingView = null;
  }
}
