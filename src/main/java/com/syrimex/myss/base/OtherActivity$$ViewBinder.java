/*
 * Butter Knife binder for OtherActivity: bind looks up android.R.id.content as an optional view,
 * so a missing view leaves mContentView null instead of throwing, and unbind clears the field.
 */
package com.syrimex.myss.base;

import android.support.v7.widget.ContentFrameLayout;
import android.view.View;

import butterknife.ButterKnife;

public class OtherActivity$$ViewBinder<T extends OtherActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findOptionalView(source, android.R.id.content, null);
        target.mContentView = finder.castView(view, android.R.id.content, "field 'mContentView'");
    }

    @Override
    public void unbind(T target) {
        target.mContentView = null;
    }
}
