/*
 * Binds the views and click handlers of UserInfoActivity. It runs the OtherActivity binder first,
 * then looks up each required view by id in the source. It stores the avatar view and a list of
 * three info rows on the target. Every clickable view gets a debounced listener that calls back
 * into the activity's click or loginout method. unbind clears the same two fields after the
 * superclass has cleared its own.
 */
package com.syrimex.myss.ui.UserPage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordazo.view.InfoView;
import com.syrimex.myss.R;

public class UserInfoActivity$$ViewBinder<T extends com.syrimex.myss.ui.UserPage.UserInfoActivity> extends com.syrimex.myss.base.OtherActivity$$ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        // The base class binds its own fields first, and unbind follows the same order, so fields
        // of the base activity are ready before this class's views are touched.
        super.bind(finder, target, source);
        
        View view;
        // findRequiredView fails with an error that quotes this description when the id is absent
        // from the layout, so a layout missing the avatar stops binding here.
        view = finder.findRequiredView(source, R.id.userInfoAvatar, "field 'mAvatar' and method 'click'");
        target.mAvatar = finder.castView(view, R.id.userInfoAvatar, "field 'mAvatar'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener()
        {
            // The debouncing listener drops clicks that come in before the previous click has been
            // handled, so a fast double tap opens one screen, not two.
            @Override
            public void doClick(View p0)
            {
                target.click(p0);
            }
        });
        // The parent row, name, phone and sex all send their clicks to the same click(View)
        // method, and the activity switches on the view id to tell them apart.
        view = finder.findRequiredView(source, R.id.userAvatarParent, "method 'click'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.userInfoName, "method 'click'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.userInfoPhone, "method 'click'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.userInfoSex, "method 'click'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.click(p0);
            }
        });
        // Only this view is routed to loginout, which needs no View argument.
        view = finder.findRequiredView(source, R.id.userInfoLoginout, "method 'loginout'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.loginout();
            }
        });
        // The list order is name, sex, phone, and the activity reads it by index 0, 1 and 2, so
        // changing this order changes which row gets which value.
        target.views = ButterKnife.Finder.listOf(
                finder.<InfoView>findRequiredView(source, R.id.userInfoName, "field 'views'"), 
                finder.<InfoView>findRequiredView(source, R.id.userInfoSex, "field 'views'"), 
                finder.<InfoView>findRequiredView(source, R.id.userInfoPhone, "field 'views'"));
    }
    
    @Override public void unbind(T target)
    {
        super.unbind(target);
        
        // Clearing these references lets the activity's views be released after unbind.
        target.mAvatar = null;
        target.views = null;
    }
}
