/*
 * Shows a pushed order notice as a dialog that cannot be cancelled and lets the merchant take the
 * order. handleIntent reads the push payload from the "model" extra and fetches the order detail
 * off the main thread. Back on the main thread it fills an OrderModel from the reply's orderInfo,
 * serviceInfo and userInfo objects, then calls createView. createView builds the dialog layout in
 * code, scaled from the screen size, and wires two buttons: one closes the activity, and the other
 * either closes it or takes the order through takeOrder, depending on its label. The fields model,
 * push_type and user_message carry data from the fetch to the view and the click handlers.
 */
package com.syrimex.myss.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.event.RefreshEvent;
import com.syrimex.myss.model.OrderModel;
import com.syrimex.myss.model.ServiceModel;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.ui.UserPage.UserServiceActivity;
import com.syrimex.myss.util.CommonUtil;
import com.syrimex.myss.util.DensityUtil;
import com.syrimex.myss.util.TimeUtil;
import com.syrimex.myss.util.ViewFactory;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OrderDialogActivity extends BaseActivity {

    /**
     * The dialog currently shown. handleIntent checks it before fetching, createView replaces it,
     * and it is dismissed before every finish and in onDestroy.
     */
    AlertDialog mDialog;
    /**
     * Filled from the detail reply. The take-order path reads it again at click time for
     * service_type, merchant_sex and order_id.
     */
    OrderModel model;
    /**
     * Opened lazily in resetDistance from the "UserSetting" preferences.
     */
    SharedPreferences sp;
    /**
     * The push kind from the payload's extra object. createView maps it to the title text and,
     * through that title, to the second button's label.
     */
    String push_type;
    /**
     * Set only from orderInfo. An empty or missing value is shown as "无" in the remarks row.
     */
    String user_message;

    @Override
    protected void initView() {

    }


    /**
     * Handles the launching intent only on a fresh start. When the activity is recreated with
     * saved state, the payload is not processed again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLog.e("onCreate");
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    /**
     * A push delivered to a running instance goes through the same path as a fresh launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        KLog.e("onNewIntent");
        handleIntent(intent);
    }

    /**
     * Expects the extra to be a JSON object whose "extra" object holds the strings "push_type" and
     * "param". The param value is the key sent to getMerchantOrderDetail. An empty or missing
     * "model" extra finishes the activity at once, with no request.
     */
    private void handleIntent(Intent intent) {
        // While a dialog is showing, a new push is dropped instead of replacing it.
        if (mDialog != null && mDialog.isShowing())
            return;
        String modelJson = intent.getStringExtra("model");
        if (TextUtils.isEmpty(modelJson)) {
            finish();
            return;
        }
        JsonUtil result = JsonUtil.getInstance();
        // The payload is parsed with the JsonUtil from getInstance, while the reply below gets its
        // own instance from newInstance.
        result.setJson(result.getGson().fromJson(modelJson, JsonObject.class));
        JsonObject extra = result.optObject("extra");
        // A missing key gives null from Gson, which createView then treats as an unknown push type
        // with an empty title.
        push_type = result.getGson().fromJson(extra.get("push_type"), String.class);
        String param = result.getGson().fromJson(result.optObject("extra").get("param"), String.class);
        // The request runs on an IO thread and the reply arrives on the main thread, which
        // createView needs because it builds views.
        ResultService.getInstance().getApi().getMerchantOrderDetail(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(this.<JsonObject>bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        KLog.i(jsonObject);
                        JsonUtil util = JsonUtil.newInstance().setJson(jsonObject);
                        // A failed reply closes the activity with no dialog and no message.
                        if (util.isFailed()) {
                            finish();
                            return;
                        }
                        util.setInfo();
                        // All three sub-objects are taken from the top-level reply before util is
                        // repointed, because each setJson below replaces the object that later opt
                        // calls read.
                        JsonElement orderInfo = util.getJson().get("orderInfo");
                        JsonElement serviceElement = util.getJson().get("serviceInfo");
                        JsonElement userElement = util.getJson().get("userInfo");
                        if (orderInfo != null && orderInfo.isJsonObject()) {
                            util.setJson(orderInfo.getAsJsonObject());
                            model = new OrderModel();
                            model.order_id = util.optLong("order_id");
                            model.sn = util.optString("sn");
                            model.name = util.optString("name");
                            model.service_id = util.optLong("service_id");
                            model.service_type = util.optString("service_type");
                            model.status = util.optString("status");
                            model.total_price = util.optDouble("total_price");
                            model.amount = util.optDouble("amount");
                            // If reading merchant_earn throws, the earning falls back to amount.
                            // This is the value the price row shows.
                            try {
                                model.merchant_earn = util.optDouble("merchant_earn");//接口如果未加这个字段要保持兼容
                            } catch (Exception e) {
                                model.merchant_earn = model.amount;
                            }
                            // service_time is in seconds; createView multiplies it by 1000 before
                            // formatting.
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
                            user_message = util.optString("user_message");
                        }
                        if (serviceElement != null && serviceElement.isJsonObject()) {
                            util.setJson(serviceElement.getAsJsonObject());
                            // Each block creates the model if orderInfo was absent, so service and
                            // user data attach to one shared object.
                            if (model == null)
                                model = new OrderModel();
                            // The reply's "service_name" key is stored as name; only duration,
                            // cover, name, price and origin_price are mapped.
                            ServiceModel serviceModel = new ServiceModel();
                            serviceModel.duration = util.optString("duration");
                            serviceModel.cover = util.optString("cover");
                            serviceModel.name = util.optString("service_name");
                            serviceModel.price = util.optString("price");
                            serviceModel.origin_price = util.optString("origin_price");
                            model.setServiceModel(serviceModel);
                        }
                        if (userElement != null && userElement.isJsonObject()) {
                            util.setJson(userElement.getAsJsonObject());
                            if (model == null)
                                model = new OrderModel();
                            OrderModel.UserBean userModel = new OrderModel.UserBean();
                            userModel.avatar = util.optString("avatar");
                            userModel.nickname = util.optString("nickname");
                            userModel.mobile = util.optString("mobile");
                            userModel.sex = util.optString("sex");
                            userModel.user_id = util.optLong("user_id");
                            model.setUserModel(userModel);
                        }
                        // createView reads model directly, so it must be set by this point; the
                        // service rows are filled only when serviceInfo came.
                        createView();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A transport error shows the error and finishes without ever building a
                        // dialog.
                        JsonUtil.showError(mContext, throwable);
                        finish();
                    }
                });
    }

    /**
     * Builds the dialog content in code, with sizes derived from the screen. padding is width/54
     * and textSize is the integer quotient height/1920. On a 1080x1920 screen, padding is 20px and
     * textSize is 1. Titles are then 46px, the scroll area 980px high, the icon 240px square and
     * the button row 160px high.
     */
    private void createView() {
        DensityUtil.init(getApplicationContext());
        int padding = DensityUtil.getIntance().getScreenWidth() / 54;
        // This is integer division. A 1280-high screen gives 0, which is clamped to 1 below; a
        // 3840-high screen gives 2, doubling every text size.
        int textSize = DensityUtil.getIntance().getScreenHeight() / 1920;
        if (textSize <= 0)
            textSize = 1;
        float r = padding;
        float[] outerR = new float[]{r, r, r, r, r, r, r, r};
        RectF inset = new RectF(r, r, r, r);
        // All eight outer radii equal padding. The inset of padding on each side marks an inner
        // rectangle with square corners, since innerRadii is null.
        RoundRectShape rr = new RoundRectShape(outerR, inset, null);
        ShapeDrawable backDrawable = new ShapeDrawable(rr);
        backDrawable.getPaint().setColor(Color.WHITE);
        backDrawable.getPaint().setStyle(Paint.Style.FILL);
        LinearLayout mParentLayout = new LinearLayout(mContext);
        mParentLayout.setOrientation(LinearLayout.VERTICAL);
        mParentLayout.setBackgroundDrawable(backDrawable);
        KLog.e("push_type==" + push_type);
        String msg = "";
        // An unknown or missing push type leaves msg empty. That gives an empty title and makes
        // the second button read "立即抢单".
        if (TextUtils.equals(push_type, "nearby_order"))
            msg = "新订单提醒";
        else if (TextUtils.equals(push_type, "user_cancell_order"))
            msg = "用户取消订单";
        else if (TextUtils.equals(push_type, "order_paid"))
            msg = "用户付款";
        else if (TextUtils.equals(push_type, "order_finished"))
            msg = "用户完成订单";
        else if (TextUtils.equals(push_type, "order_evaluated"))
            msg = "用户评价了订单";
        TextView textView = ViewFactory.getTitleView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46 * textSize);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.bg_bottom);
        textView.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParentLayout.addView(textView, contentParams);
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setFillViewport(false);
        LinearLayout scrollLayout = new LinearLayout(mContext);
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(scrollLayout);
        // The detail rows scroll inside a fixed height of 49 paddings, while the title above and
        // the button row below stay outside it.
        mParentLayout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 49));
        LinearLayout orderLayout = new LinearLayout(mContext);
        orderLayout.setOrientation(LinearLayout.HORIZONTAL);
        orderLayout.setPadding(padding * 2, padding, padding * 2, padding * 2);
        scrollLayout.addView(orderLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        SimpleDraweeView sdv = ViewFactory.getSimpleIconView(mContext, false, R.drawable.ic_fill_layer);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(padding * 12, padding * 12);
        params.rightMargin = padding;
        orderLayout.addView(sdv, params);
        // Image, name and duration are filled only when serviceInfo was in the reply; otherwise
        // those views keep their defaults.
        if (model.getServiceModel() != null)
            sdv.setImageURI(Uri.parse(model.getServiceModel().cover));
        LinearLayout textLayout = new LinearLayout(mContext);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        orderLayout.addView(textLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 12));
        textView = ViewFactory.getDescriptionView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46 * textSize);
        if (model.getServiceModel() != null)
            textView.setText(model.getServiceModel().name);
        textLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView = ViewFactory.getDescriptionView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44 * textSize);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (model.getServiceModel() != null)
            textView.setText(model.getServiceModel().duration + "分钟");
        // The clock icon is drawn at the same pixel size as the 46-unit text and sits left of the
        // duration.
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_time);
        drawable.setBounds(0, 0, 46 * textSize, 46 * textSize);
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setCompoundDrawablePadding(padding / 2);
        // Price and distance share one FrameLayout, with the price at the start edge and the
        // distance at the end edge.
        FrameLayout frameLayout = new FrameLayout(mContext);
        textLayout.addView(frameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView = ViewFactory.getTitleView(mContext);
        textView.setTextColor(Color.parseColor("#fff97799"));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46 * textSize);
        frameLayout.addView(textView, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // merchant_earn is a double, so it prints in Java's default form: 88 is shown as "¥ 88.0".
        textView.setText("¥ " + model.merchant_earn);
        textView = ViewFactory.getDescriptionView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44 * textSize);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        frameLayout.addView(textView, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.END));
        // model.lat and model.lon are the order's coordinates, measured against the user's saved
        // position.
        textView.setText(resetDistance(model.lat, model.lon));
        textView = ViewFactory.getDescriptionView(mContext);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44 * textSize);
        textView.setPadding(padding * 2, padding * 2, padding * 2, padding);
        scrollLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Any service_type other than "home" is shown as in-store.
        textView.setText(String.format("服务方式:%s", model.service_type.equals("home") ? "上门" : "到店"));
        textView = ViewFactory.getDescriptionView(mContext);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44 * textSize);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        scrollLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Converts seconds to milliseconds for TimeUtil, for example 1500000000 becomes
        // 1500000000000.
        textView.setText(String.format("预约时间:%s", TimeUtil.getTime(model.service_time * 1000, TimeUtil.NO_S)));
        textView = ViewFactory.getDescriptionView(mContext);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44 * textSize);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        scrollLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setText(String.format("预约人性别:%s", model.client_sex.equals("male") ? "男性" : "女性"));
        textView = ViewFactory.getDescriptionView(mContext);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44 * textSize);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        scrollLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // merchant_sex "male" or "female" restricts the technician; any other value, including
        // empty, reads as no limit.
        textView.setText(String.format("服务要求:%s", TextUtils.equals(model.merchant_sex, "male") ? "限男性技师" : TextUtils.equals(model.merchant_sex, "female") ? "限女性技师" : "不限"));
        textView = ViewFactory.getDescriptionView(mContext);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44 * textSize);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        scrollLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setText(String.format("所在地:%s", model.client_area));
        textView = ViewFactory.getDescriptionView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44 * textSize);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(padding * 2, padding, padding * 2, padding * 2);
        scrollLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setText(String.format("服务备注:%s", TextUtils.isEmpty(user_message) ? "无" : user_message));
        LinearLayout buttonLayout = new LinearLayout(mContext);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setBackgroundResource(R.drawable.bg_tb);
        mParentLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 8));
        // The first button only closes the dialog and the activity; it sends no request.
        textView = ViewFactory.getTextButton(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * textSize);
        textView.setBackgroundResource(R.drawable.bg_right);
        textView.setTextColor(Color.parseColor("#fff97799"));
        buttonLayout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        textView.setText("取消");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                finish();
            }
        });
        textView = ViewFactory.getTextButton(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#fff97799"));
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * textSize);
        buttonLayout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        // The label is "确定" when a known push type came and it is not a new-order push for an
        // order still in "created" status; otherwise it is "立即抢单". For example, nearby_order with
        // status "created" gives 立即抢单, while order_paid always gives 确定.
        textView.setText(!TextUtils.isEmpty(msg) && (!TextUtils.equals(msg, "新订单提醒") || !TextUtils.equals(model.status, "created")) ? "确定" : "立即抢单");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click path is chosen from the label text set above, so the two label strings
                // must stay identical in both places.
                String label = ((TextView) v).getText().toString();
                if (TextUtils.equals(label, "确定")) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    // When CommonUtil reports no main activity, StartActivity is launched before
                    // this activity finishes.
                    if (!CommonUtil.hasMainActivity(OrderDialogActivity.this))
                        readyGo(StartActivity.class);

                    finish();
                } else {
                    // Taking an order is gated in order: first approval for the order's service
                    // type, then the technician sex rule, and only then the request.
                    User user = UserHelper.getInstance().getOnLineUser();
                    if (TextUtils.equals(model.service_type, "home")) {
                        // If not approved, a second dialog offers to open UserServiceActivity with
                        // hasMain true. The order dialog stays up beneath it and nothing is sent.
                        if (!user.isHomeApproved()) {
                            new AlertDialog.Builder(OrderDialogActivity.this)
                                    .setTitle(R.string.dialog_msg_title)
                                    .setMessage("上门服务未开通或正在审核中，是否前去开通？")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("hasMain", true);
                                            readyGo(UserServiceActivity.class, bundle);
                                        }
                                    })
                                    .show();
                            return;
                        }
                    } else if (!user.isShopApproved()) {
                        new AlertDialog.Builder(OrderDialogActivity.this)
                                .setTitle(R.string.dialog_msg_title)
                                .setMessage("到店服务未开通或正在审核中，是否前去开通？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("hasMain", true);
                                        readyGo(UserServiceActivity.class, bundle);
                                    }
                                })
                                .show();
                        return;
                    }
                    // An empty merchant_sex admits any user. Otherwise it must equal the user's
                    // sex string exactly, or the activity closes with a toast.
                    if (!TextUtils.isEmpty(model.merchant_sex) && !TextUtils.equals(model.merchant_sex, user.getSex())) {
                        showMsg("您的性别不符合要求!");
                        finish();
                        return;
                    }
                    // order_id is sent as its decimal string.
                    ResultService.getInstance().getApi().takeOrder(String.valueOf(model.order_id))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .compose(OrderDialogActivity.this.<JsonObject>bindToLifecycle())
                            .subscribe(new Action1<JsonObject>() {
                                @Override
                                public void call(JsonObject jsonObject) {
                                    KLog.i(jsonObject);
                                    JsonUtil util = JsonUtil.newInstance().setJson(jsonObject);
                                    // A failed reply is reported as the order possibly already
                                    // taken. No refresh event is posted on this path.
                                    if (util.isFailed()) {
                                        showMsg("订单可能已被抢走!");
                                        if (mDialog != null && mDialog.isShowing())
                                            mDialog.dismiss();
                                        finish();
                                    } else {
                                        showMsg("接单成功");
                                        // After a successful take, RefreshEvent("order", 0) tells
                                        // listeners to reload their order lists before the
                                        // activity closes.
                                        EventBus.getDefault().post(new RefreshEvent("order", 0));
                                        if (mDialog != null && mDialog.isShowing())
                                            mDialog.dismiss();
                                        if (!CommonUtil.hasMainActivity(OrderDialogActivity.this))
                                            readyGo(StartActivity.class);
                                        finish();
                                    }

                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    JsonUtil.showError(mContext, throwable);
                                    // Unlike a failed reply, a transport error also posts the
                                    // refresh event before closing.
                                    EventBus.getDefault().post(new RefreshEvent("order", 0));
                                    if (mDialog != null && mDialog.isShowing())
                                        mDialog.dismiss();
                                    finish();
                                }
                            });
                }
            }
        });
        // Not cancelable: back presses and outside taps do not close the dialog, so only its
        // buttons end the activity.
        // A later reply replaces the dialog of an earlier one, whose order model it has overwritten.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        mDialog = new AlertDialog.Builder(this)
                .setView(mParentLayout)
                .setCancelable(false)
                .show();

    }

    /**
     * Dismisses a still-showing dialog before the activity goes away, so its window is not leaked.
     */
    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a distance label from the user's saved position (the strings "lat" and "lon" in
     * UserSetting) to the given point. Without both saved values, or when parsing or measuring
     * throws, it returns the placeholder "据我~米".
     */
    public String resetDistance(double merchantLat, double merchantLng) {//商家坐标
        String str = "据我~米";
        try {
            if (sp == null)
                sp = getSharedPreferences("UserSetting", Context.MODE_PRIVATE);
            if (TextUtils.isEmpty(sp.getString("lat", "")) || TextUtils.isEmpty(sp.getString("lon", "")))
                return str;
            double lat1 = Double.parseDouble(sp.getString("lat", ""));//用户当前坐标
            double lon1 = Double.parseDouble(sp.getString("lon", ""));
            double distance = DistanceUtil.getDistance(new LatLng(lat1, lon1), new LatLng(merchantLat, merchantLng));
            // From 1000 m up, the value is shown in kilometres, rounded half-up to two decimals.
            // For example, 1234.5 m gives 1.23, and 1500 m gives 1.5 because doubleValue drops the
            // trailing zero, shown as "1.5千米". Below 1000 m, DISTANCE_FORMAT formats metres.
            if (distance >= 1000) {
                distance = BigDecimal.valueOf(distance).divide(BigDecimal.valueOf(1000.0), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                str = distance + "千米";
            } else
                str = TimeUtil.DISTANCE_FORMAT.format(distance) + "米";
            // The prefix is added only after a successful computation; the placeholder already
            // carries it.
            str = "据我" + str;
        } catch (Exception e) {
        }
        return str;
    }
}
