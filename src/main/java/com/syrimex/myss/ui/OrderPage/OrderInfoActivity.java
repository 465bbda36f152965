/*
 * Shows one merchant order's details. initView requests the order by the intent's order_id off the
 * main thread. The result callback copies the orderInfo, serviceInfo and userInfo objects into an
 * OrderModel plus a few activity fields. addContent then builds the whole page in code inside a
 * ScrollView, one section at a time. A bottom action bar appears only for taken orders. Both that
 * bar and the phone icon lead to checkPhone, which asks for confirmation and then either dials
 * directly or first requests the call permission.
 */
package com.syrimex.myss.ui.OrderPage;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.BindDrawable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;
import com.lordazo.view.SelectedLayout;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.model.OrderModel;
import com.syrimex.myss.model.ServiceModel;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.ui.HomeInfoActivity;
import com.syrimex.myss.util.Constants;
import com.syrimex.myss.util.DensityUtil;
import com.syrimex.myss.util.TimeUtil;
import com.syrimex.myss.util.ViewFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 订单详情
 */
public class OrderInfoActivity extends BaseActivity {
    /**
     * Holds the loading view at first, then the ScrollView and the optional bottom bar added in
     * code.
     */
    @Bind(R.id.contentParent)
    FrameLayout mContentParent;
    /**
     * Raw pixel size that always passes through DensityUtil.getPercentHeightSize before use, both
     * for the bar height and for the matching scroll padding.
     */
    @BindDimen(R.dimen.px_144)
    int px_144;

    /**
     * Set only by the response callback; checkPhone and onRequestPermissionsResult read its user
     * model when dialing.
     */
    OrderModel model;
    /**
     * Shared clock icon; addOrder sets its bounds before attaching it to the duration text.
     */
    @BindDrawable(R.mipmap.ic_time)
    Drawable ic_time;

    /**
     * Outer margin and inner spacing in pixels, read once from DensityUtil and reused as padding
     * and margins across the built layout.
     */
    int marginParent, marginSpace;

    /**
     * Runs before onCreate, so DensityUtil must already answer when the activity object is
     * constructed.
     */
    public OrderInfoActivity() {
        this.marginParent = DensityUtil.getParentMargin();
        this.marginSpace = DensityUtil.getParentSpace();

    }

    /**
     * Stays on screen until a successful response arrives; the failure and error paths never
     * remove it.
     */
    @Bind(R.id.loadingView)
    AVLoadingIndicatorView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout here; the request itself starts from initView.
        setContentView(R.layout.activity_order_info);
    }

    @Override
    protected void initView() {
        // Without an order_id extra no request is made, and the screen keeps only its loading
        // view.
        if (getIntent().hasExtra("order_id")) {
            getUserOrderDetail();
        }
    }

    private void getUserOrderDetail() {
        // subscribeOn(io) runs the call off the main thread, observeOn(mainThread) delivers both
        // callbacks where views may be touched, and bindToLifecycle ties the subscription to this
        // activity.
        ResultService.getInstance().getApi().getMerchantOrderDetail(
                getIntent().getStringExtra("order_id"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        KLog.i(jsonObject);
                        // One JsonUtil serves the whole response: each setJson below points it at
                        // a nested object, so every opt call reads from whichever object was set
                        // last.
                        JsonUtil util = JsonUtil.newInstance().setJson(jsonObject);
                        // A failed result only shows the server message; no content is built.
                        if (util.isFailed()) {
                            showMsg(util.msg());
                        } else {
                            mContentParent.removeView(mLoadingView);
                            util.setInfo();
                            // All three sections are read from the top-level object first, because
                            // the setJson calls below repoint util at nested objects.
                            JsonElement orderInfoElement = util.getJson().get("orderInfo");
                            JsonElement serviceInfoElement = util.getJson().get("serviceInfo");
                            JsonElement userIInfoElement = util.getJson().get("userInfo");
                            // A missing section, or one that is not an object (including a JSON
                            // null), is skipped.
                            if (orderInfoElement != null && orderInfoElement.isJsonObject()) {
                                util.setJson(orderInfoElement.getAsJsonObject());
                                model = new OrderModel();
                                model.order_id = util.optLong("order_id");
                                model.sn = util.optString("sn");
                                model.name = util.optString("name");
                                model.service_id = util.optLong("service_id");
                                model.service_type = util.optString("service_type");
                                model.status = util.optString("status");
                                model.total_price = util.optDouble("total_price");
                                model.amount = util.optDouble("amount");
                                // If reading merchant_earn throws, the earning falls back to the
                                // order amount, so addOther's total still has a value.
                                try {
                                    model.merchant_earn = util.optDouble("merchant_earn");
                                } catch (Exception e) {
                                    model.merchant_earn = model.amount;
                                }

                                model.service_time = util.optLong("service_time");
                                model.user_id = util.optLong("user_id");
                                model.evaluation_status = util.optString("evaluation_status");
                                model.star_rating = util.optString("star_rating");
                                model.merchant_id = util.optString("merchant_id");
                                model.taken_time = util.optLong("taken_time");
                                model.client_area = util.optString("client_area");
                                model.client_address = util.optString("client_address");
                                model.client_sex = util.optString("client_sex");
                                model.merchant_sex = util.optString("merchant_sex");
                                model.lon = util.optDouble("lon");
                                model.lat = util.optDouble("lat");
                                model.voucher_id = util.optString("voucher_id");
                                model.voucher_price = util.optString("voucher_price");
                                model.created = util.optLong("created");
                                // These three go to activity fields rather than the model;
                                // addOther reads them directly.
                                user_message = util.optString("user_message");
                                client_name = util.optString("client_name");
                                client_mobile = util.optString("client_mobile");
                            }
                            if (serviceInfoElement != null && serviceInfoElement.isJsonObject()) {
                                util.setJson(serviceInfoElement.getAsJsonObject());
                                // serviceInfo and userInfo may each create the model when
                                // orderInfo is absent, but such a model has no status and is never
                                // shown.
                                if (model == null) {
                                    model = new OrderModel();
                                }
                                ServiceModel serviceModel = new ServiceModel();
                                serviceModel.duration = util.optString("duration");
                                serviceModel.cover = util.optString("cover");
                                serviceModel.name = util.optString("service_name");
                                serviceModel.price = util.optString("price");
                                serviceModel.origin_price = util.optString("origin_price");
                                model.setServiceModel(serviceModel);
                            }
                            if (userIInfoElement != null && userIInfoElement.isJsonObject()) {
                                util.setJson(userIInfoElement.getAsJsonObject());
                                if (model == null) {
                                    model = new OrderModel();
                                }
                                OrderModel.UserBean userModel = new OrderModel.UserBean();
                                userModel.avatar = util.optString("avatar");
                                userModel.nickname = util.optString("nickname");
                                userModel.mobile = util.optString("mobile");
                                userModel.sex = util.optString("sex");
                                userModel.user_id = util.optLong("user_id");
                                model.setUserModel(userModel);
                            }
                            // Without orderInfo there is no order to show.
                            if (model != null && model.status != null)
                                addContent(model);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network or parsing errors go to JsonUtil.showError; the loading view
                        // stays in place.
                        JsonUtil.showError(mContext, throwable);
                    }
                });
    }

    /**
     * Builds the page top to bottom: header, order number and taken time, status flow, project
     * section, user section, then service details and total.
     */
    private void addContent(final OrderModel model) {
        ScrollView scrollView = new ScrollView(mContext);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        // For finished, cancelled, refunding and paid orders the bottom padding is just the outer
        // margin. Every other status also reserves the scaled px_144 height, which is the height
        // addButton gives its bar, so the last rows can scroll clear of a bar pinned over them.
        if (TextUtils.equals(model.status, "finished") || TextUtils.equals(model.status, "cancelled") || TextUtils.equals(model.status, "refunding") || TextUtils.equals(model.status, "paid")) {
            layout.setPadding(0, 0, 0, marginParent);
        } else {
            layout.setPadding(0, 0, 0, DensityUtil.getPercentHeightSize(px_144) + marginParent);
        }
        scrollView.addView(layout);
        // Index 0 puts the ScrollView first in the FrameLayout, so the bar that addButton adds
        // next is drawn above it.
        mContentParent.addView(scrollView, 0);
        addButton(model);
        TextView textView = ViewFactory.getDescriptionView(mContext);
        textView.setText("订单信息");
        textView.setTextColor(0xff999999);
        textView.setPadding(marginParent, marginParent, marginParent, marginSpace);
        textView.setBackgroundColor(Color.WHITE);
        layout.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView descriptionNumberView = ViewFactory.getDescriptionView(mContext);
        // Plain concatenation, so a null sn shows as the word null.
        descriptionNumberView.setText("订单编号：" + model.sn);
        descriptionNumberView.setPadding(marginParent, 0, marginParent, marginSpace);
        descriptionNumberView.setBackgroundColor(Color.WHITE);
        layout.addView(descriptionNumberView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView descriptionTimeView = ViewFactory.getDescriptionView(mContext);
        // taken_time is scaled by 1000 before TimeUtil formats it; for example 90 becomes 90000.
        descriptionTimeView.setText("接单时间：" + TimeUtil.getTime(model.taken_time * 1000, TimeUtil.NO_S));
        descriptionTimeView.setPadding(marginParent, 0, marginParent, marginParent);
        descriptionTimeView.setBackgroundColor(Color.WHITE);
        layout.addView(descriptionTimeView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        /*--------------------------流程-------------------------*/
        addStatusFlow(layout, model);
        /*--------------*/
        textView = ViewFactory.getDescriptionView(mContext);
        // The project header is always added; addOrder puts the service card beneath it only when
        // serviceInfo was present.
        textView.setText("项目信息");
        textView.setTextColor(0xff999999);
        textView.setPadding(marginParent, marginParent, marginParent, marginSpace);
        textView.setBackgroundColor(Color.WHITE);
        layout.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addOrder(layout, model);
        /*--------------------------底层信息-------------------------*/
        addUserInfo(layout, model);
        /*--------------------------具体信息-------------------------*/
        addOther(layout, model);

    }

    /**
     * Shows either a single status banner or a four-stage progress row. cancelled, refunding and
     * refunded get centered text; any other status gets the row, with reached stages in pink and a
     * red icon and the rest in gray.
     */
    private void addStatusFlow(LinearLayout layout, OrderModel model) {

        if (model.status.equals("cancelled") || model.status.equals("refunding") || model.status.equals("refunded")) {
            TextView statusView = ViewFactory.getTextButton(mContext);
            // The nested ternary gives cancelled and refunding their own text; refunded, the only
            // remaining case in this branch, gets the last label.
            statusView.append(model.status.equals("cancelled") ? "订单已取消" : model.status.equals("refunding") ? "退款中" : "已退款");
            statusView.setGravity(Gravity.CENTER);
            statusView.setTextColor(0xfff97799);
            statusView.setBackgroundResource(R.drawable.bg_tb);
            statusView.setPadding(marginParent, marginParent, marginParent, marginParent);
            layout.addView(statusView);
        } else {
            LinearLayout flowLayout = new LinearLayout(mContext);
            flowLayout.setOrientation(LinearLayout.HORIZONTAL);
            flowLayout.setBackgroundResource(R.drawable.bg_tb);
            flowLayout.setPadding(marginParent, marginParent, marginParent, marginParent);
            flowLayout.setGravity(Gravity.CENTER_VERTICAL);
            layout.addView(flowLayout);
            int imageResource;
            int textColor;
            // Stage labels in order; index i is compared against the status below to decide
            // whether that stage is reached.
            String[] title = new String[]{"已接单", "已支付", "服务\n结束", "用户评价"};
            for (int i = 0, length = title.length; i < length; i++) {
                // Worked cases: taken lights only i=0; paid lights i=0 and 1; any other status,
                // such as finished, lights i=0 to 2, and lights i=3 only when evaluation_status is
                // evaluated.
                switch (model.status) {
                    case "taken":
                        imageResource = i <= 0 ? R.mipmap.ic_order_info_red : R.mipmap.ic_order_info_gray;
                        textColor = i <= 0 ? 0xfff97799 : 0xff999999;
                        break;
                    case "paid":
                        imageResource = i <= 1 ? R.mipmap.ic_order_info_red : R.mipmap.ic_order_info_gray;
                        textColor = i <= 1 ? 0xfff97799 : 0xff999999;
                        break;
                    default:
                        imageResource = i <= 2 || (i == 3 && model.evaluation_status.equals("evaluated")) ? R.mipmap.ic_order_info_red : R.mipmap.ic_order_info_gray;
                        textColor = i <= 2 || (i == 3 && model.evaluation_status.equals("evaluated")) ? 0xfff97799 : 0xff999999;
                        break;
                }
                // Weight 1 on each label lets the four labels share the free width evenly, while
                // the arrows keep their fixed width.
                TextView name = ViewFactory.getDescriptionView(mContext);
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(40));
                name.setText(title[i]);
                name.setTextColor(textColor);
                name.setGravity(Gravity.CENTER);
                flowLayout.addView(name, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                {
                    ImageView arrowView = ViewFactory.getIconView(mContext);
                    arrowView.setImageResource(imageResource);
                    arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    flowLayout.addView(arrowView,
                            new LinearLayout.LayoutParams(DensityUtil.getPercentWidthSize(54), ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            // The loop adds label, arrow, label, arrow, giving eight children. Dropping the last
            // one removes the trailing arrow, which leaves seven. As a result, stage 3's icon
            // choice never shows; only its text color reflects the evaluation.
            flowLayout.removeViewAt(flowLayout.getChildCount() - 1);
        }
    }

    /**
     * Adds the tappable service card only when serviceInfo produced a service model.
     */
    private void addOrder(LinearLayout layout, final OrderModel model) {
        /*--------------------------项目信息-------------------------*/

        if (model.getServiceModel() != null) {
            LinearLayout serviceLayout = new LinearLayout(mContext);
            serviceLayout.setOrientation(LinearLayout.HORIZONTAL);
            serviceLayout.setBackgroundResource(R.drawable.bg_bottom);
            serviceLayout.setPadding(marginParent, marginSpace, marginParent, marginSpace);
            layout.addView(serviceLayout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The tap passes service_id as a string; that id comes from orderInfo, not
            // serviceInfo.
            serviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("service_id", String.valueOf(model.service_id));
                    readyGo(HomeInfoActivity.class, bundle);
                }
            });
            SimpleDraweeView coverView = ViewFactory.getSimpleIconView(mContext, false, R.drawable.ic_fill_layer);
            serviceLayout.addView(coverView,
                    new LinearLayout.LayoutParams(
                            DensityUtil.getPercentWidthSize(240),
                            DensityUtil.getPercentWidthSize(240)
                    ));
            coverView.setImageURI(Uri.parse(model.getServiceModel().cover));

            RelativeLayout cellLayout = new RelativeLayout(mContext);
            cellLayout.setPadding(marginSpace, 0, marginSpace, 0);
            // Width 0 with weight 1 gives this cell all the width left between the square cover
            // and the arrow. Its height equals the cover's, so the bottom-aligned type label lines
            // up with the cover's lower edge.
            serviceLayout.addView(cellLayout, new LinearLayout.LayoutParams(0, DensityUtil.getPercentWidthSize(240), 1));

            TextView titleView = ViewFactory.getTitleView(mContext);
            titleView.setText(model.getServiceModel().name);
            titleView.setMaxLines(2);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            cellLayout.addView(titleView,
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView descriptionView = ViewFactory.getTipsView(mContext);
            descriptionView.setText(model.getServiceModel().duration + "分钟");
            descriptionView.setGravity(Gravity.CENTER_VERTICAL);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set first
            // to a square of 40 scaled by height.
            ic_time.setBounds(0, 0, DensityUtil.getPercentHeightSize(40), DensityUtil.getPercentHeightSize(40));
            descriptionView.setCompoundDrawables(ic_time, null, null, null);
            descriptionView.setCompoundDrawablePadding(marginSpace / 2);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centered in the cell, between the title at the top and the service type pinned to
            // the bottom.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            cellLayout.addView(descriptionView,
                    params);
            TextView serviceTypeView = ViewFactory.getDescriptionView(mContext);
            serviceTypeView.setTextColor(0xff777777);
            serviceTypeView.setGravity(Gravity.BOTTOM);
            serviceTypeView.setId(R.id.moneyView);
            // home and shop map to their own labels; any other service_type value shows the
            // unrestricted label.
            serviceTypeView.setText(model.service_type.equals("home") ? "上门" : (model.service_type.equals("shop") ? "到店" : "不限"));
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cellLayout.addView(serviceTypeView, params);

            ImageView imageView = ViewFactory.getIconView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.mipmap.ic_right_arrows);
            // The arrow box is twice the outer margin on each side and is centered vertically in
            // the row.
            LinearLayout.LayoutParams paramsA = new LinearLayout.LayoutParams(marginParent * 2, marginParent * 2);
            paramsA.gravity = Gravity.CENTER_VERTICAL;
            serviceLayout.addView(imageView, paramsA);
        }
    }

    /**
     * Adds the service block: address, contact name, phone, appointment time, client gender,
     * requested technician gender and remark rows, then the highlighted order total.
     */
    private void addOther(LinearLayout layout, OrderModel model) {
        TextView textView;
        /*--------------------服务信息----------------------*/
        {
            textView = ViewFactory.getDescriptionView(mContext);
            textView.setText("服务信息");
            textView.setTextColor(0xff999999);
            textView.setPadding(marginParent, marginParent, marginParent, marginSpace);
            textView.setBackgroundColor(Color.WHITE);
            layout.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout row2 = new LinearLayout(mContext);
            row2.setOrientation(LinearLayout.VERTICAL);
            row2.setBackgroundColor(Color.WHITE);
            row2.setPadding(marginParent, 0, marginParent, marginParent);
            layout.addView(row2, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // 地址
            textView = ViewFactory.getDescriptionView(mContext);
            // String.format prints a null argument as null, so a missing area or address shows
            // that word.
            textView.setText(String.format("预约地址：%s %s", model.client_area, model.client_address));
            row2.addView(textView);
            //预约人
            textView = ViewFactory.getDescriptionView(mContext);
            textView.setText(String.format("预约人姓名：%s", client_name));
            row2.addView(textView);

            //电话
            textView = ViewFactory.getDescriptionView(mContext);
            textView.setText(String.format("预约电话：%s", client_mobile));
            row2.addView(textView);
            //时间
            textView = ViewFactory.getDescriptionView(mContext);
            // service_time gets the same scaling by 1000 as taken_time before formatting.
            textView.setText(String.format("预约时间：%s", TimeUtil.getTime(model.service_time * 1000, TimeUtil.NO_S)));
            row2.addView(textView);

            //性别
            textView = ViewFactory.getDescriptionView(mContext);
            // Only male maps to the male label; any other value, including null or empty, shows
            // the female label.
            textView.setText(String.format("预约人性别：%s", TextUtils.equals(model.client_sex, "male") ? "男" : "女"));
            row2.addView(textView);


            //技师性别
            textView = ViewFactory.getDescriptionView(mContext);
            String select;
            // Technician gender has three outcomes: male, female, or the unrestricted label for
            // any other value.
            if (TextUtils.equals(model.merchant_sex, "male")) {
                select = "男";
            } else {
                select = TextUtils.equals(model.merchant_sex, "female") ? "女" : "不限";
            }
            textView.setText(String.format("选择技师性别：%s", select));
            row2.addView(textView);

            //备注
            textView = ViewFactory.getDescriptionView(mContext);
            // TextUtils.isEmpty covers both null and empty, so a missing remark prints nothing
            // after the label.
            textView.setText(String.format("备注：%s", TextUtils.isEmpty(user_message) ? "" : user_message));
            row2.addView(textView);

            // The total is the merchant earning, minus the voucher price whenever voucher_id is
            // not exactly 0. For example, merchant_earn 200.0 with voucher_price 30 gives 170.0. A
            // voucher_price that cannot be parsed leaves the total at 200.0.
            String total_price = "订单合计：¥ ";
            if (TextUtils.equals(model.voucher_id, "0")) {
                total_price += model.merchant_earn;
            } else {
                try {
                    total_price += (model.merchant_earn - Double.parseDouble(model.voucher_price));
                } catch (NumberFormatException e) {
                    total_price += model.merchant_earn;
                }
            }
            TextView mTotalView = ViewFactory.getTitleView(mContext);
            mTotalView.setText(total_price);
            mTotalView.setGravity(Gravity.CENTER);
            mTotalView.setTextColor(0xfff97799);
            mTotalView.setPadding(marginParent, marginParent, marginParent, marginParent);
            mTotalView.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A top margin sets the total apart from the rows above.
            params.topMargin = marginParent;
            layout.addView(mTotalView, params);
        }

    }

    /**
     * Adds the user section only when userInfo produced a user model. It shows an avatar row with
     * the nickname, the phone number and a phone icon that starts checkPhone. A score row follows
     * when the order is finished and evaluated.
     */
    private void addUserInfo(LinearLayout layout, OrderModel model) {
        TextView textView;
        if (model.getUserModel() != null) {
            textView = ViewFactory.getDescriptionView(mContext);
            textView.setText("用户信息");
            textView.setTextColor(0xff999999);
            textView.setPadding(marginParent, marginParent, marginParent, marginSpace);
            textView.setBackgroundColor(Color.WHITE);
            layout.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout bottomLayout = new LinearLayout(mContext);
            bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
            bottomLayout.setBackgroundResource(R.drawable.bg_bottom);
            layout.addView(bottomLayout);


            // The avatar is a square of 180 scaled by width, with the outer margin on all four
            // sides, so the row is the avatar plus two margins tall.
            int size = DensityUtil.getPercentWidthSize(180);
            SimpleDraweeView iconView = ViewFactory.getSimpleIconView(mContext, true, R.mipmap.ic_default_avatar);
            iconView.setImageURI(Uri.parse("http://assets.example/" + model.getUserModel().avatar));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = params.leftMargin = params.topMargin = params.bottomMargin = marginParent;
            bottomLayout.addView(iconView, params);
            FrameLayout layout2 = new FrameLayout(mContext);
            // The text column takes the remaining width and is one margin shorter than the avatar.
            // The nickname sits at its top and the bottom-gravity phone text at its bottom.
            bottomLayout.addView(layout2, new LinearLayout.LayoutParams(0, size - marginParent, 1));
            TextView mNicknameView = ViewFactory.getTitleView(mContext);
            mNicknameView.setText(model.getUserModel().nickname);
            layout2.addView(mNicknameView);

            TextView phoneView = ViewFactory.getDescriptionView(mContext);
            phoneView.setText(model.getUserModel().mobile);
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.BOTTOM;
            layout2.addView(phoneView, params2);
            ImageView imageView = ViewFactory.getIconView(mContext);
            imageView.setImageResource(R.mipmap.ic_phone);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The phone icon box is four spacing units square, with the outer margin on both
            // sides.
            LinearLayout.LayoutParams paramsA = new LinearLayout.LayoutParams(marginSpace * 4, marginSpace * 4);
            paramsA.rightMargin = paramsA.leftMargin = marginParent;
            bottomLayout.addView(imageView, paramsA);
            // 打电话
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPhone();
                }
            });
            // Both checks use TextUtils.equals, so a null status or evaluation_status simply hides
            // the score row.
            if (TextUtils.equals(model.status, "finished") && TextUtils.equals(model.evaluation_status, "evaluated")) {
                FrameLayout frameLayout = new FrameLayout(mContext);
                frameLayout.setBackgroundResource(R.drawable.bg_bottom);
                frameLayout.setPadding(marginParent, marginParent, marginParent, marginParent);
                layout.addView(frameLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView = ViewFactory.getDescriptionView(mContext);
                textView.setText("用户评分");
                textView.setTextColor(0xff999999);
                frameLayout.addView(textView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

                textView = ViewFactory.getDescriptionView(mContext);
                // star_rating is shown as the raw string from orderInfo, followed by the points
                // suffix.
                textView.setText(model.star_rating + "分");
                textView.setTextColor(0xfff97799);
                frameLayout.addView(textView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
            }
        }
    }

    /**
     * Pins a full-width button to the bottom of mContentParent for taken orders only; other
     * statuses get no bar. The button does not cancel anything itself: it opens a dialog asking
     * the merchant to get the user to cancel.
     */
    private void addButton(OrderModel model) {
        if (TextUtils.equals(model.status, "taken")) {
            LinearLayout mLinearLayout = new LinearLayout(mContext);
            mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mLinearLayout.setBackgroundResource(R.drawable.bg_top);
            // Same scaled height that addContent reserves as bottom padding, so the two values
            // must change together.
            int height = DensityUtil.getPercentHeightSize(px_144);

            FrameLayout.LayoutParams mLinearLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            // BOTTOM gravity inside the FrameLayout keeps the button fixed while the ScrollView
            // moves beneath it.
            mLinearLayoutParams.gravity = Gravity.BOTTOM;

            TextView mSubmitView = ViewFactory.getTextButton(mContext);
            mSubmitView.setBackgroundResource(R.drawable.button_normal2);
            switch (model.status) {
                case "taken":
                    mSubmitView.setText("取消订单");
                    mSubmitView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(OrderInfoActivity.this)
                                    .setTitle(R.string.dialog_msg_title)
                                    .setMessage("您已接单，请主动与用户电话沟通协商，让用户取消订单。")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("联系用户", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The positive action reuses checkPhone, so the same
                                            // missing-number guard and permission flow apply.
                                            checkPhone();
                                        }
                                    })
                                    .show();
                        }
                    });
                    mContentParent.addView(mSubmitView, mLinearLayoutParams);
                    break;
            }
        }

    }

    /**
     * Shows a message when the user model is missing or the mobile is empty. Otherwise it asks for
     * confirmation, then dials directly if CALL_PHONE is granted or requests that permission.
     */
    private void checkPhone() {
        if (model.getUserModel() == null || TextUtils.isEmpty(model.getUserModel().mobile)) {
            showMsg("未获取到手机号");
        } else
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_msg_title)
                    .setMessage("需要拨打电话" + model.getUserModel().mobile)
                    .setNegativeButton("不需要", null)
                    .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ContextCompat.checkSelfPermission(mContext,
                                    Manifest.permission.CALL_PHONE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent();
                                // ACTION_CALL places the call without the dialer's own
                                // confirmation, which is why CALL_PHONE must be granted at runtime
                                // first.
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + model.getUserModel().mobile));
                                startActivity(intent);
                            } else {
                                // the result is handled in onRequestPermissionsResult
                                ActivityCompat.requestPermissions(OrderInfoActivity.this, new String[]{Manifest.permission.CALL_PHONE}, Constants.REQUEST_PERMISSION_PHONE);
                            }
                        }
                    })
                    .show();
    }

    /**
     * Handles only the phone request code. An empty grantResults array, which Android delivers
     * when the request is interrupted, is treated like a denial. On grant the call goes to the
     * same mobile number checkPhone already checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.REQUEST_PERMISSION_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + model.getUserModel().mobile));
                startActivity(intent);
            } else {
                showMsg("申请拨打电话权限失败");
            }
        }

    }

    /**
     * Filled from orderInfo by the response callback and read only by addOther. addContent needs a
     * status that also comes from orderInfo, so these are set whenever the page is built.
     */
    String user_message;
    String client_name, client_mobile;

    /**
     * Builds a custom confirmation dialog in code: an icon, two message lines, and a yes and no
     * pair inside a SelectedLayout. Yes ends the activity with finish; No only dismisses the
     * dialog.
     */
    private void showDialog2() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        //图标
        ImageView imageView = ViewFactory.getIconView(mContext);
        imageView.setImageResource(R.mipmap.ic_launcher);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DensityUtil.getPercentWidthSize(144), DensityUtil.getPercentWidthSize(144));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DensityUtil.getPercentWidthSize(120);
        params.bottomMargin = marginParent;
        linearLayout.addView(imageView, params);
        TextView mContentView = ViewFactory.getDescriptionView(mContext);
        mContentView.setText("亲爱的主人，您真的不要我了吗？");
        mContentView.setGravity(Gravity.CENTER_HORIZONTAL);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = marginParent;
        linearLayout.addView(mContentView, params);
        mContentView = ViewFactory.getDescriptionView(mContext);
        mContentView.setText("注：在服务两小时前取消订单，将扣除您50%的订单金额；如有疑问请致电人工服务。");
        mContentView.setTextColor(0xFFFF6162);
        mContentView.setPadding(marginParent, 0, 0, marginParent);
        mContentView.setGravity(Gravity.CENTER_HORIZONTAL);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = marginParent;
        linearLayout.addView(mContentView, params);
        SelectedLayout mNPButtonLayout = new SelectedLayout(mContext);
        mNPButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        mNPButtonLayout.setGravity(Gravity.CENTER);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = marginParent;
        params.bottomMargin = marginParent * 2;
        linearLayout.addView(mNPButtonLayout, params);
        // The yes button starts selected, with its padding cleared inside a fixed box of 180 by 90
        // scaled; the no button below mirrors it unselected.
        Button mPositiveView = ViewFactory.getButtonView(mContext);
        mPositiveView.setText("是");
        mPositiveView.setSelected(true);
        mPositiveView.setBackgroundResource(R.drawable.btn_uneable);
        mPositiveView.setPadding(0, 0, 0, 0);
        params = new LinearLayout.LayoutParams(DensityUtil.getPercentWidthSize(180), DensityUtil.getPercentHeightSize(90));
        params.rightMargin = marginParent * 4;
        mNPButtonLayout.addView(mPositiveView, params);
        mPositiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button mNegativeView = ViewFactory.getButtonView(mContext);
        mNegativeView.setText("否");
        mNegativeView.setSelected(false);
        mNegativeView.setBackgroundResource(R.drawable.btn_normal);
        mNegativeView.setPadding(0, 0, 0, 0);
        mNPButtonLayout.addView(mNegativeView, new LinearLayout.LayoutParams(
                DensityUtil.getPercentWidthSize(180), DensityUtil.getPercentHeightSize(90)));
        // 弹框
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(linearLayout).create();
        mNegativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
