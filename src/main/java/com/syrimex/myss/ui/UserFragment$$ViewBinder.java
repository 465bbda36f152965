/*
 * Wires the views of UserFragment's inflated layout into its fields and attaches click listeners
 * that forward to its handler methods, in the ButterKnife view-binder form. bind looks up each id
 * on source through the Finder, casts the view to the field's type and stores it on target. Ids
 * with handlers get a DebouncingOnClickListener, which casts the clicked view to the handler's
 * parameter type before calling it. unbind clears the five view fields, so bind must run before
 * those fields are used and unbind only after the views are no longer needed.
 */
package com.syrimex.myss.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordazo.view.InfoView;
import com.syrimex.myss.R;
import com.syrimex.myss.widget.StatusLayout;

/**
 * T is bounded by UserFragment so the binder can assign its package-private view fields and call
 * its handler methods directly.
 */
public class UserFragment$$ViewBinder<T extends UserFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from source, so every id bound here must
        // exist in the fragment's layout; the quoted description is only used in that failure
        // message.
        view = finder.findRequiredView(source, R.id.refreshLayout, "field 'mSwipeRefreshLayout'");
        target.mSwipeRefreshLayout = finder.castView(view, R.id.refreshLayout, "field 'mSwipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.iconView, "field 'mIconView'");
        target.mIconView = finder.castView(view, R.id.iconView, "field 'mIconView'");
        // One lookup of userQRCode serves both the mQRCode field and its click handler.
        view = finder.findRequiredView(source, R.id.userQRCode, "field 'mQRCode' and method 'click'");
        target.mQRCode = finder.castView(view, R.id.userQRCode, "field 'mQRCode'");
        // DebouncingOnClickListener debounces clicks, so a burst of rapid taps runs the handler
        // once instead of opening several screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Casting the clicked view to ImageView selects the click(ImageView) overload
                // rather than click(InfoView).
                target.click(finder.<ImageView>castParam(p0, "doClick", 0, "click", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.name, "field 'mNameView'");
        target.mNameView = finder.castView(view, R.id.name, "field 'mNameView'");
        view = finder.findRequiredView(source, R.id.statusLayout, "field 'mStatusLayout'");
        target.mStatusLayout = finder.castView(view, R.id.statusLayout, "field 'mStatusLayout'");
        view = finder.findRequiredView(source, R.id.actionBarMenuIcon, "method 'message'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.message();
            }
        });
        view = finder.findRequiredView(source, R.id.infoParent, "method 'infoParent'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.infoParent();
            }
        });
        // This id and the next three share the clicks handler, which tells them apart by getId();
        // each id still gets its own listener instance.
        view = finder.findRequiredView(source, R.id.userService, "method 'clicks'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clicks(finder.<InfoView>castParam(p0, "doClick", 0, "clicks", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.userOrd, "method 'clicks'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clicks(finder.<InfoView>castParam(p0, "doClick", 0, "clicks", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.userPromotions, "method 'clicks'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clicks(finder.<InfoView>castParam(p0, "doClick", 0, "clicks", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.userInvitationCode, "method 'clicks'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clicks(finder.<InfoView>castParam(p0, "doClick", 0, "clicks", 0));
            }
        });
        // This id and the next two go to click(InfoView); the InfoView cast picks that overload
        // over the QR-code one.
        view = finder.findRequiredView(source, R.id.userHelp, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(finder.<InfoView>castParam(p0, "doClick", 0, "click", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.userSuggest, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(finder.<InfoView>castParam(p0, "doClick", 0, "click", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.userSetting, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(finder.<InfoView>castParam(p0, "doClick", 0, "click", 0));
            }
        });
    }

    /**
     * Only the five view fields are cleared; the click listeners set in bind are left attached to
     * their views.
     */
    @Override
    public void unbind(T target) {
        target.mSwipeRefreshLayout = null;
        target.mIconView = null;
        target.mQRCode = null;
        target.mNameView = null;
        target.mStatusLayout = null;
    }
}
