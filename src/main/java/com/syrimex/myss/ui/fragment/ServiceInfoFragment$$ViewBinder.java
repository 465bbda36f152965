/*
 * Connects ServiceInfoFragment's two view fields to its layout. bind looks up the recyclerView and
 * loadingView ids in the source, casts each view to its widget type and assigns the matching
 * field, while unbind sets both fields back to null.
 */
package com.syrimex.myss.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;
import com.syrimex.myss.R;

public class ServiceInfoFragment$$ViewBinder<T extends ServiceInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the id is absent, so both views
    // must exist in the inflated layout.
    view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = (XRecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.loadingView, "field 'mLoadingView'");
    target.mLoadingView = (AVLoadingIndicatorView) finder.castView(view, R.id.loadingView, "field 'mLoadingView'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
    target.mLoadingView = null;
  }
}
