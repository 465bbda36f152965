/*
 * Connects MessageActivity to its layout: bind looks up the view with id recyclerView, failing if
 * it is absent, and stores it in mRecyclerView; unbind clears that field again.
 */
package com.syrimex.myss.ui.UserPage;

import android.view.View;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syrimex.myss.R;

public class MessageActivity$$ViewBinder<T extends MessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
  }

  /**
   * Only mRecyclerView was set in bind, so clearing it is all that unbinding needs.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
