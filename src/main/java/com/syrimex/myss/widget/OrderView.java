/*
 * Lays out one order card as a RelativeLayout whose children are created once in init, which every
 * constructor calls, and then filled by addContent from an OrderModel. Children are positioned
 * with BELOW and RIGHT_OF rules keyed to ids from R.id. From top to bottom this gives a time and
 * service-type row, a line, the cover image with title, order number and service time beside it, a
 * second line, an optional customer row, a bottom bar with price and status label, and a spacer.
 * addServiceInfo rebuilds the customer row on each call, and goPay attaches a click listener to
 * the status label.
 */
package com.syrimex.myss.widget;

import static com.syrimex.myss.util.ViewFactory.MP;
import static com.syrimex.myss.util.ViewFactory.WP;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.syrimex.myss.R;
import com.syrimex.myss.model.OrderModel;
import com.syrimex.myss.util.TimeUtil;
import com.syrimex.myss.util.ViewFactory;
import com.zhy.autolayout.utils.AutoUtils;

public class OrderView extends RelativeLayout {

    /**
     * Pixel text sizes and margins, computed once in init from dimension resources scaled through
     * AutoUtils. The layout arithmetic in init combines them.
     */
    private int titleSize;
    private int contentSize;
    private int tipsSize;

    private int titleColor;
    private int contentColor;
    private int tipsColor;
    private int redColor;
    private int lineColor;

    /**
     * Shared placeholder and failure image for the cover drawee.
     */
    private Drawable fill_layer;

    private int marginParent;
    private int marginSpace;

    TextView mStatusView;
    TextView mTimeView;
    SimpleDraweeView mIconView;
    TextView mTitleView;
    TextView mNumberView;
    TextView mServiceTimeView;
    LinearLayout mServiceLayout;
    TextView mServiceTypeView;
    TextView mPriceView;
    TextView mGoPayView;

    public OrderView(Context context) {
        super(context);
        init(context);
    }

    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OrderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Must run before addContent or addServiceInfo, since those only write into the child fields
     * created here. The ids set on children matter: later children refer to them in layout rules,
     * so changing one moves every child anchored to it.
     */
    private void init(Context mContext) {

        titleColor = mContext.getResources().getColor(R.color.colorTitle);
        redColor = mContext.getResources().getColor(R.color.colorThemeDark);
        contentColor = mContext.getResources().getColor(R.color.colorDescription);
        tipsColor = mContext.getResources().getColor(R.color.colorTips);
        lineColor = mContext.getResources().getColor(R.color.colorLine);
        fill_layer = mContext.getResources().getDrawable(R.drawable.ic_fill_layer);

        marginParent = AutoUtils.getPercentWidthSize(
                mContext.getResources().getDimensionPixelSize(R.dimen.marginParent));
        marginSpace = AutoUtils.getPercentWidthSize(
                mContext.getResources().getDimensionPixelSize(R.dimen.marginSpace));

        tipsSize = AutoUtils.getPercentHeightSize(
                mContext.getResources().getDimensionPixelSize(R.dimen.sizeTips));
        contentSize = AutoUtils.getPercentHeightSize(
                mContext.getResources().getDimensionPixelSize(R.dimen.sizeDescription));
        titleSize = AutoUtils.getPercentHeightSize(
                mContext.getResources().getDimensionPixelSize(R.dimen.sizeTitle));

        mTimeView = new TextView(mContext);
        mTimeView.setId(R.id.timeView);
        mTimeView.setTextColor(tipsColor);
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipsSize);
        mTimeView.setPadding(marginParent, marginSpace, marginParent, marginSpace);
        addView(mTimeView, new LayoutParams(WP, WP));

        // Shares the top row with the time view by aligning to the parent's right edge, with the
        // same text size and padding.
        mStatusView = new TextView(mContext);
        mStatusView.setId(R.id.statusView);
        mStatusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipsSize);
        mStatusView.setPadding(marginParent, marginSpace, marginParent, marginSpace);
        LayoutParams mStatusViewParams = new LayoutParams(WP, WP);
        mStatusViewParams.addRule(ALIGN_PARENT_RIGHT);
        addView(mStatusView, mStatusViewParams);

        View mLineView = new View(mContext);
        mLineView.setId(R.id.dividingLine);
        mLineView.setBackgroundColor(lineColor);
        // A 2 px tall line under the time row. Its id is the anchor for the icon, the title and
        // the number.
        LayoutParams mLineViewParams = new LayoutParams(MP, 2);
        mLineViewParams.addRule(BELOW, R.id.timeView);
        addView(mLineView, mLineViewParams);

        mIconView = new SimpleDraweeView(mContext);
        mIconView.setId(R.id.iconView);
        mIconView.setHierarchy(new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(fill_layer, ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(fill_layer, ScalingUtils.ScaleType.CENTER_CROP)
                .build());
        // The icon is square and sized to the three text lines beside it plus their margins. For
        // example, with titleSize 46, contentSize 44, marginParent 30 and marginSpace 15, each
        // side is 46 + 88 + 30 + 30 = 194 px.
        LayoutParams mIconParams = new LayoutParams(
                titleSize + contentSize * 2 + marginParent + marginSpace * 2,
                titleSize + contentSize * 2 + marginParent + marginSpace * 2);
        mIconParams.leftMargin = marginParent;
        mIconParams.rightMargin = marginParent;
        mIconParams.topMargin = marginParent;
        mIconParams.bottomMargin = marginParent;
        mIconParams.addRule(BELOW, R.id.dividingLine);
        addView(mIconView, mIconParams);

        mTitleView = new TextView(mContext);
        mTitleView.setId(R.id.titleView);
        mTitleView.setTextColor(titleColor);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        mTitleView.setPadding(0, 0, marginSpace, 0);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams contentServiceParams = new LayoutParams(MP, WP);
        contentServiceParams.addRule(BELOW, R.id.dividingLine);
        contentServiceParams.addRule(RIGHT_OF, R.id.iconView);
        // Pulls the title up by an eighth of marginParent compared with the icon's top margin.
        // With marginParent 30, integer division gives 30 - 3 = 27.
        contentServiceParams.topMargin = marginParent - marginParent / 8;
        contentServiceParams.rightMargin = marginParent;
        addView(mTitleView, contentServiceParams);

        mNumberView = new TextView(mContext);
        mNumberView.setId(R.id.numberView);
        mNumberView.setTextColor(contentColor);
        mNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        mNumberView.setSingleLine();
        mNumberView.setPadding(0, 0, 0, 0);
        mNumberView.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams numbereParams = new LayoutParams(MP, WP);
        numbereParams.addRule(BELOW, R.id.dividingLine);
        numbereParams.addRule(RIGHT_OF, R.id.iconView);
        // The number line is placed by a fixed offset from the first divider, not by a BELOW rule
        // on the title. This holds because the title is single-line, so a long name does not make
        // it taller.
        numbereParams.topMargin = marginParent + titleSize + marginParent;
        numbereParams.rightMargin = marginParent;
        addView(mNumberView, numbereParams);

        mServiceTimeView = new TextView(mContext);
        mServiceTimeView.setTextColor(contentColor);
        mServiceTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        mServiceTimeView.setSingleLine();
        mServiceTimeView.setEllipsize(TextUtils.TruncateAt.END);
        mServiceTimeView.setPadding(0, 0, 0, 0);

        // Has no id and is anchored below the number view, so it moves with it.
        LayoutParams mServiceTimeParams = new LayoutParams(MP, WP);
        mServiceTimeParams.addRule(RIGHT_OF, R.id.iconView);
        mServiceTimeParams.addRule(BELOW, R.id.numberView);
        mServiceTimeParams.topMargin = marginSpace;
        mServiceTimeParams.rightMargin = marginParent;
        addView(mServiceTimeView, mServiceTimeParams);

        View mLineView1 = new View(mContext);
        mLineView1.setId(R.id.dividingLine2);
        mLineView1.setBackgroundColor(lineColor);
        LayoutParams mLineViewParams1 = new LayoutParams(MP, 2);
        // The second line anchors to the icon, not to the text column, so the icon's height
        // decides where the lower part of the card starts.
        mLineViewParams1.addRule(BELOW, R.id.iconView);
        addView(mLineView1, mLineViewParams1);

        mServiceLayout = new LinearLayout(mContext);
        mServiceLayout.setOrientation(LinearLayout.HORIZONTAL);
        mServiceLayout.setId(R.id.layoutCustomParent);
        mServiceLayout.setGravity(Gravity.CENTER_VERTICAL);
        mServiceLayout.setBackgroundResource(R.drawable.bg_bottom);
        mServiceLayout.setPadding(0, marginSpace, marginParent, marginSpace);
        // Hidden until addServiceInfo decides otherwise. While this view is GONE, RelativeLayout
        // follows its BELOW rule instead, so the bottom bar falls back to sitting under the second
        // line.
        mServiceLayout.setVisibility(GONE);
        LayoutParams mServiceLayoutParams = new LayoutParams(MP, WP);
        mServiceLayoutParams.addRule(BELOW, R.id.dividingLine2);

        addView(mServiceLayout, mServiceLayoutParams);

        FrameLayout mBottomLayout = new FrameLayout(mContext);
        mBottomLayout.setBackgroundResource(R.drawable.bg_bottom);
        mBottomLayout.setPadding(marginParent, marginSpace, marginParent, marginSpace);
        mBottomLayout.setId(R.id.slidingMenu);
        LayoutParams mBottomParams = new LayoutParams(MP, WP);
        mBottomParams.addRule(BELOW, R.id.layoutCustomParent);
        addView(mBottomLayout, mBottomParams);

        mPriceView = new TextView(mContext);
        mPriceView.setTextColor(redColor);
        mPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        mPriceView.setSingleLine();
        mPriceView.setEllipsize(TextUtils.TruncateAt.END);
        // The price spans the full width of the frame at vertical center. The status label is
        // added after it and pinned to the end edge.
        FrameLayout.LayoutParams priceParams = new FrameLayout.LayoutParams(MP, WP);
        priceParams.gravity = Gravity.CENTER_VERTICAL;
        mBottomLayout.addView(mPriceView, priceParams);

        mGoPayView = new TextView(mContext);
        mGoPayView.setTextColor(Color.WHITE);
        mGoPayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipsSize);
        mGoPayView.setPadding(0, 0, 0, 0);
        // A fixed box sized for about three characters plus horizontal margins. With tipsSize 40,
        // marginParent 30 and marginSpace 15, it is 40*3 + 60 = 180 px wide and 40 + 30 = 70 px
        // tall. addContent replaces its white text color.
        FrameLayout.LayoutParams goPayParams = new FrameLayout.LayoutParams(
                tipsSize * 3 + marginParent * 2, tipsSize + marginSpace * 2);
        goPayParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        mBottomLayout.addView(mGoPayView, goPayParams);

        View mDivider = new View(mContext);
        mDivider.setBackgroundResource(R.color.colorLine);
        // A band marginSpace tall in the line color separates this card from whatever follows it.
        LayoutParams mDividerParams = new LayoutParams(MP, marginSpace);
        mDividerParams.addRule(BELOW, R.id.slidingMenu);
        addView(mDivider, mDividerParams);
    }

    /**
     * Overwrites every text field, so the same view can be rebound to another order. orderModel
     * and its service_type must be non-null.
     */
    public void addContent(OrderModel orderModel) {

        // Multiplying by the long literal 1000L makes the product use long arithmetic, so large
        // stored values cannot overflow int.
        mTimeView.setText(TimeUtil.getTime(
                orderModel.taken_time * 1000L, TimeUtil.NO_S));
        String serviceType = orderModel.service_type;
        // Built as HTML so that only the service-type word takes the inline color. Any
        // service_type other than shop gets the second label.
        mStatusView.setText(Html.fromHtml("服务方式: <font color=\"#f97799\">"
                + (serviceType.equals("shop") ? "到店" : "上门") + "</font>"));

        // Red marks created, taken and refunding, and the other listed statuses use the tips
        // color. A status with no case leaves the label's earlier text and color untouched, so on
        // a reused view the previous order's values remain.
        switch (orderModel.status) {

            case "created":
                mGoPayView.setText("未接单");
                mGoPayView.setTextColor(redColor);
                break;
            case "taken":
                mGoPayView.setText("未支付");
                mGoPayView.setTextColor(redColor);
                break;
            case "paid":
                mGoPayView.setText("待服务");
                mGoPayView.setTextColor(tipsColor);
                break;
            case "cancelled":
                mGoPayView.setText("已取消");
                mGoPayView.setTextColor(tipsColor);
                break;
            case "finished":
                mGoPayView.setText("已完成");
                mGoPayView.setTextColor(tipsColor);
                break;
            case "refunding":
                mGoPayView.setText("申请退款中");
                mGoPayView.setTextColor(redColor);
                // Refunding also replaces the service-type row with plain text, which drops the
                // inline color.
                mStatusView.setText("申请退款中");
                break;
            case "refunded":
                mGoPayView.setText("已退款");
                mGoPayView.setTextColor(tipsColor);
                break;
        }
        // With no service model the URI is null, which leaves the drawee on its fill_layer
        // placeholder.
        mIconView.setImageURI(orderModel.getServiceModel() == null ? null : Uri.parse(orderModel.getServiceModel().cover));
        mTitleView.setText(String.format("项目名称：%s", orderModel.name));
        mNumberView.setText(String.format("订单编号：%s", orderModel.sn));
        mServiceTimeView.setText(String.format("服务时间：%s",
                TimeUtil.getTime(orderModel.service_time * 1000L, TimeUtil.NO_S)));
        mPriceView.setText(String.format("¥ %s", orderModel.merchant_earn));
    }

    /**
     * Clears and rebuilds the customer row on each call, so binding the view again does not stack
     * rows. The row stays hidden for created and cancelled orders. For other statuses it shows an
     * avatar, a name and phone column, a thin divider and a call icon. If the order has no user
     * model, the row still shows, with the default avatar, empty text and no click handler.
     */
    public void addServiceInfo(OrderModel orderModel, OnClickListener listener) {

        mServiceLayout.removeAllViews();
        String status = orderModel.status;
        if (TextUtils.equals("created", status)
                || TextUtils.equals("cancelled", status)) {
            mServiceLayout.setVisibility(GONE);
        } else {

            mServiceLayout.setVisibility(VISIBLE);
            SimpleDraweeView mAvatarView = ViewFactory.getSimpleIconView(
                    getContext(), true, R.mipmap.ic_default_avatar);
            // The avatar is a circle marginSpace * 7 on a side, for example 105 px when
            // marginSpace is 15. Its two side margins are equal, scaled from 67 through AutoUtils.
            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(
                    marginSpace * 7, marginSpace * 7);
            avatarParams.leftMargin = avatarParams.rightMargin = AutoUtils.getPercentWidthSize(67);
            mServiceLayout.addView(mAvatarView, avatarParams);

            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            // Width WP with weight 1 lets this column take whatever width the avatar, divider and
            // call icon leave over.
            mServiceLayout.addView(layout, new LinearLayout.LayoutParams(WP, MP, 1));

            TextView mNameView = new TextView(getContext());
            mNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            mNameView.setTextColor(titleColor);
            mNameView.setSingleLine();
            mNameView.setEllipsize(TextUtils.TruncateAt.END);
            mNameView.setPadding(0, 0, 0, marginSpace);
            layout.addView(mNameView);

            TextView mPhoneView = new TextView(getContext());
            mPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
            mPhoneView.setTextColor(contentColor);
            mPhoneView.setSingleLine();
            mPhoneView.setEllipsize(TextUtils.TruncateAt.END);
            layout.addView(mPhoneView);

            View mLineView = new View(getContext());
            mLineView.setBackgroundColor(lineColor);
            mServiceLayout.addView(mLineView, new LinearLayout.LayoutParams(2, MP));

            ImageView mCallView = new ImageView(getContext());
            mCallView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mCallView.setImageResource(R.mipmap.ic_phone);

            LinearLayout.LayoutParams callParams = new LinearLayout.LayoutParams(
                    marginSpace * 5, marginSpace * 5);
            callParams.leftMargin = marginParent;
            mServiceLayout.addView(mCallView, callParams);

            OrderModel.UserBean mUserModel = orderModel.getUserModel();
            if (mUserModel != null) {

                mAvatarView.setImageURI(Uri.parse(mUserModel.avatar));
                mNameView.setText(mUserModel.nickname);
                mPhoneView.setText(String.format("联系电话：%s", mUserModel.mobile));

                // Only the call icon gets the listener, and only when user data exists. The view
                // passed to the listener on click is the icon.
                mCallView.setOnClickListener(listener);
            }
        }
    }

    /**
     * Attaches the listener to the status label at the card's bottom end, whatever status it
     * currently shows.
     */
    public void goPay(OnClickListener listener) {
        mGoPayView.setOnClickListener(listener);
    }
}
