/*
 * Binds the view with id recyclerView under a source object to LocationSecondFragment's
 * mRecyclerView field, reporting the field by name if it is absent, and nulls the field on unbind.
 */
package com.syrimex.myss.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.myss.R;

public class LocationSecondFragment$$ViewBinder<T extends LocationSecondFragment> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    }

    @Override public void unbind(T target)
    {
        target.mRecyclerView = null;
    }
}
