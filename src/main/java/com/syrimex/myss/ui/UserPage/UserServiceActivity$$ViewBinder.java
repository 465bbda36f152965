/*
 * Binds the home-service and shop-service row containers of UserServiceActivity after the base
 * binder runs, and clears both in unbind.
 */
package com.syrimex.myss.ui.UserPage;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.myss.R;

public class UserServiceActivity$$ViewBinder<T extends com.syrimex.myss.ui.UserPage.UserServiceActivity> extends com.syrimex.myss.base.OtherActivity$$ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        super.bind(finder, target, source);
        
        View view;
        // Both rows are required; binding fails if either id is missing from the layout.
        view = finder.findRequiredView(source, R.id.userServiceHomeLayout, "field 'mHomeLayout'");
        target.mHomeLayout = finder.castView(view, R.id.userServiceHomeLayout, "field 'mHomeLayout'");
        view = finder.findRequiredView(source, R.id.userServiceShopLayout, "field 'mShopLayout'");
        target.mShopLayout = finder.castView(view, R.id.userServiceShopLayout, "field 'mShopLayout'");
    }
    
    @Override public void unbind(T target)
    {
        super.unbind(target);
        
        target.mHomeLayout = null;
        target.mShopLayout = null;
    }
}
