/*
 * Copies the two views that a LocationFirstFragment's layout holds, looked up by id under a source
 * object, into its mAddressContent and mRecyclerView fields, and unbind clears both.
 */
package com.syrimex.myss.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syrimex.myss.R;

public class LocationFirstFragment$$ViewBinder<T extends LocationFirstFragment> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        // Each required lookup carries the field's description, so a missing view is reported by
        // name, and castView converts it to the field's type.
        view = finder.findRequiredView(source, R.id.addressContent, "field 'mAddressContent'");
        target.mAddressContent = finder.castView(view, R.id.addressContent, "field 'mAddressContent'");
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    }

    @Override public void unbind(T target)
    {
        target.mAddressContent = null;
        target.mRecyclerView = null;
    }
}
