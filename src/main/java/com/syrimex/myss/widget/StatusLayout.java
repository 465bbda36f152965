/*
 * Shows the signed-in user's service state as a row of tappable labels and reports taps through
 * StatusListener. addContent clears the row and rebuilds it on every call. A user who has not
 * purchased gets one label leading to purchase. A user who has purchased gets a home label and a
 * shop label, whose look and tap behavior depend on whether each approval status equals approved.
 * A null user leaves the row empty.
 */
package com.syrimex.myss.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordazo.bean.User;
import com.syrimex.myss.util.DensityUtil;
import com.syrimex.myss.util.ViewFactory;

public class StatusLayout extends LinearLayout {

    public StatusLayout(Context context) {
        super(context);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Callbacks fired by the labels that addContent builds: purchase for a user who has not
     * purchased, and homeApproval or shopApproval for a label whose status is not approved.
     */
    public interface StatusListener {

        public void purchase();

        public void homeApproval();

        public void shopApproval();
    }

    /**
     * listener is final so the anonymous click handlers can capture it. It may be null, and then
     * taps do nothing.
     */
    public void addContent(User myself, final StatusListener listener) {

        removeAllViews();
        if (myself != null) {

            // Label padding is half the parent spacing, and the gap between labels is twice that
            // padding. For example, a parent space of 25 gives 12 px padding and a 24 px gap,
            // because of integer division.
            int space = DensityUtil.getParentSpace() / 2;

            final TextView homeView = ViewFactory.getHintView(getContext());
            homeView.setPadding(space, space, space, space);
            homeView.setBackgroundColor(0xffe6e6e6);
            addView(homeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            if (!myself.getIsPurchased()) {

                homeView.setTextColor(ViewFactory.colorPrimary);
                homeView.setText("未开通服务?");
                homeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.purchase();
                    }
                });
            } else {

                // TextUtils.equals treats a null status as unequal, so a missing status takes the
                // unapproved branch. An approved label gets the primary color and no click
                // handler. Otherwise the label shows a question mark in the hint color and, on
                // tap, asks the listener to start approval.
                if (TextUtils.equals(myself.getHomeApprovalStatus(), "approved")) {
                    homeView.setTextColor(ViewFactory.colorPrimary);
                    homeView.setText("上门");
                } else {
                    homeView.setTextColor(ViewFactory.colorHint);
                    homeView.setText("上门?");
                    homeView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.homeApproval();
                        }
                    });
                }

                TextView shopView = ViewFactory.getHintView(getContext());
                shopView.setBackgroundColor(0xffe6e6e6);
                shopView.setPadding(space, space, space, space);
                LinearLayout.LayoutParams shopParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                shopParams.leftMargin = space * 2;
                addView(shopView, shopParams);

                // Follows the same rule as the home label but calls shopApproval.
                if (TextUtils.equals(myself.getShopApprovalStatus(), "approved")) {
                    shopView.setTextColor(ViewFactory.colorPrimary);
                    shopView.setText("到店");
                } else {
                    shopView.setTextColor(ViewFactory.colorHint);
                    shopView.setText("到店?");
                    shopView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.shopApproval();
                        }
                    });
                }
            }
        }
    }
}
