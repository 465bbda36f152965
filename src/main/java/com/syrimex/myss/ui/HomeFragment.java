/*
 * Shows a pageable list of open orders the signed-in user can grab, filtered by location and three
 * drop-down menus. initView builds the menus and list once, then checkLoc asks for location
 * permission and startLoc runs a fix; onReceiveLocation, or a place picked in LocationActivity and
 * returned through onActivityResult, writes lat, lon and area into the shared map and calls
 * toRefresh, which sends map to the server and fills the adapter. Filter clicks also rewrite map
 * and reload page one. checkPurchase lays a blocking overlay over the list for users who have not
 * purchased, and grabbing an order passes approval and sex checks before takeOrder.
 */
package com.syrimex.myss.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lordazo.baidumapmodule.MapLocationService;
import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.DropDownMenu;
import com.lordazo.view.TitleBar;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.CommonAdapter;
import com.syrimex.myss.base.CommonHolder;
import com.syrimex.myss.base.LazyFragment;
import com.syrimex.myss.event.RefreshEvent;
import com.syrimex.myss.model.LocationModel;
import com.syrimex.myss.model.OrderBean;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.ui.UserPage.PurchaseActivity;
import com.syrimex.myss.ui.UserPage.UserServiceActivity;
import com.syrimex.myss.util.Constants;
import com.syrimex.myss.util.DensityUtil;
import com.syrimex.myss.util.TimeUtil;
import com.syrimex.myss.util.ViewFactory;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements BDLocationListener itself, so startLoc registers the fragment as the listener of each
 * new LocationClient.
 */
public class HomeFragment extends LazyFragment implements BDLocationListener {

    @Bind(R.id.homeParent) FrameLayout mHomeParent;
    @Bind(R.id.toolbar) TitleBar mToolbar;
    @Bind(R.id.contentMenu) DropDownMenu mContentMenu;
    @Bind(R.id.actionBarBack) TextView mAddressView;
    @BindColor(R.color.colorTitle) int colorTitle;
    private XRecyclerView mRecyclerView;
    CommonAdapter<OrderBean> mAdapter;
    /**
     * Set after a place is picked in onActivityResult, so the onResume that follows does not start
     * a GPS fix that would overwrite the picked area; cleared when toRefresh's response or error
     * arrives.
     */
    private boolean isLocation = false;
    /**
     * Query parameters for getOrderLobbyList, shared by the filters and location updates. Keys
     * with empty values are dropped in toRefresh before each request; client_sex, lat, lon and
     * area appear only after a menu choice or a location.
     */
    private Map<String, String> map = new HashMap<>();

    /**
     * Seeds the first request: page index 0, 10 rows per page, and no service-type or merchant-sex
     * restriction.
     */
    public HomeFragment() {
        map.put("curpage", "0");
        map.put("pagesize", "10");
        map.put("service_type", "all");
        map.put("merchant_sex", "all");
    }

    /**
     * Preferences file UserSetting, opened in onCreate; updateGPSInfo writes the last lon and lat
     * into it.
     */
    SharedPreferences sp;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getActivity().getSharedPreferences("UserSetting", Context.MODE_PRIVATE);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override public void onResume() {
        super.onResume();
        // Reloads only once initView has built the adapter, the fragment is visible and no picked
        // place is pending; otherwise returning from the picker would trigger a GPS fix replacing
        // the chosen area.
        if (!isNotOk() && getUserVisibleHint() && mAdapter != null && !isLocation) {
            checkPurchase();
            mRecyclerView.setRefreshing(true);
            checkLoc();
        }
    }

    @Override public void onDestroyView() {
        // Stops a still-running location client so it cannot deliver a fix after the views are
        // gone.
        if (client != null) {
            client.stop();
        }
        super.onDestroyView();
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // checkLoc requests fine and coarse location together, so both results are checked before
        // locating.
        if (requestCode == Constants.REQUEST_PERMISSION_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startLoc();
            } else {
                showMsg("申请位置权限失败");
            }
        } else if (requestCode == Constants.REQUEST_PERMISSION_PHONE) {
            // Phone permission was requested from checkPhone's dialog; when granted, the call is
            // placed here instead.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Dials directly with ACTION_CALL, which is why CALL_PHONE must be granted first.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + "4000000000"));
                startActivity(intent);
            } else {
                showMsg("申请拨打电话权限失败");
            }
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 13 pairs with readyGo(LocationActivity.class, 13) in click.
        if (resultCode == Activity.RESULT_OK && requestCode == 13) {
            if (data != null && data.hasExtra("dataResult")) {
                LocationModel model = data.getParcelableExtra("dataResult");
                mAddressView.setText(model.name);
                // area joins parent name and place name, the same form onReceiveLocation builds,
                // so the server sees one format from both sources.
                map.put("area", model.parentName + model.name);
                // lat and lon are replaced only when the picker supplies both; otherwise the
                // previous fix stays in map.
                if (data.hasExtra("lat") && data.hasExtra("lon")) {
                    map.put("lat", data.getStringExtra("lat"));
                    map.put("lon", data.getStringExtra("lon"));
                }
                // Blocks the onResume that follows this callback from relocating, then loads page
                // one for the picked place.
                isLocation = true;
                toRefresh(true);
            }
        }
    }

    @Override protected void initView() {
        // The view tree is built only once: later calls with an existing adapter and no pending
        // pick just refresh, as onResume does.
        if (!isNotOk() && getUserVisibleHint()) {
            checkPurchase();
            if (mAdapter != null && !isLocation) {
                mRecyclerView.setRefreshing(true);
                checkLoc();
            } else {
                // Tab titles come from homeArray; the three panels are added in the order service
                // type, client sex, merchant sex and must match these titles.
                String[] deputyTitles = getResources().getStringArray(R.array.homeArray);

                ArrayList<View> views = new ArrayList<>(deputyTitles.length);
                views.add(getMenu1());
                views.add(getMenu2());
                views.add(getMenu3());

                // setDropDownMenu returns the content view inflated from fragment_recyclerview,
                // and the list is looked up inside it.
                mRecyclerView = (XRecyclerView) mContentMenu.setDropDownMenu(Arrays.asList(deputyTitles), views, R.layout.fragment_recyclerview)
                        .findViewById(R.id.recyclerView);
                mRecyclerView.setBackgroundColor(Color.WHITE);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setRefreshProgressStyle(22);
                mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
                // The adapter starts empty; toRefresh fills it with replaceX on refresh and
                // addXAll on load-more.
                mRecyclerView.setAdapter(mAdapter = new CommonAdapter<OrderBean>(new ArrayList<OrderBean>(), R.layout.item_home) {
                    // Binds one order row; cover and duration were merged in from serviceList by
                    // toRefresh.
                    @Override public void convert(CommonHolder holder, final OrderBean item, int position) {
                        ((TextView) holder.getView(R.id.serviceType))
                                .setText(Html.fromHtml("服务类型: <font color=\"#f97799\">" + (item.isHome() ? "上门" : "到店") + "</font>"));
                        holder.setText(R.id.serviceDistance, item.getDistance());
                        holder.setImageFresco(R.id.iconView, item.getCover());
                        holder.setText(R.id.timeView, item.getDuration() + "分钟");
                        holder.setText(R.id.titleView, item.getName());
                        // service_time is in seconds; multiplying by 1000L gives milliseconds in
                        // long arithmetic, because any seconds value above about 2.1 million would
                        // overflow int when multiplied by 1000.
                        holder.setText(R.id.serviceTime, "预约时间：" + TimeUtil.getTime(item.getService_time() * 1000L, TimeUtil.NO_S));
                        holder.setText(R.id.serviceSex, "预约人性别：" + item.getClientSex());
                        holder.setText(R.id.serviceNeeds, "服务要求：" + item.getMerchantSex());
                        holder.setText(R.id.serviceAddress, "所在地：" + item.getClient_area());
                        holder.setText(R.id.money, "¥ " + item.getTotal_price());

                        // Tapping the row body opens the detail screen by service_id, not by
                        // order_id.
                        holder.setOnClickListener(R.id.contentLayout, new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("service_id", String.valueOf(item.getService_id()));
                                readyGo(HomeInfoActivity.class, bundle);
                            }
                        });

                        // Grabbing asks for confirmation, then checks in order that the user is
                        // approved for this order's kind, home or shop, that the merchant-sex
                        // requirement is empty or matches the user, and only then calls takeOrder
                        // with the order id.
                        holder.setOnClickListener(R.id.crawlOrder, new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getResources().getString(R.string.dialog_msg_title))
                                        .setMessage("需要立即抢单吗？")
                                        .setNegativeButton("不抢", null)
                                        .setPositiveButton("抢", new DialogInterface.OnClickListener() {
                                            @Override public void onClick(DialogInterface dialog, int which) {
                                                // The online user is read when the grab is
                                                // confirmed, so approvals granted after the list
                                                // loaded are taken into account.
                                                User user = UserHelper.getInstance().getOnLineUser();
                                                // An unapproved user is offered UserServiceActivity,
                                                // and the return stops the grab whatever they
                                                // choose.
                                                if (item.isHome()) {
                                                    if (!user.isHomeApproved()) {
                                                        new AlertDialog.Builder(getActivity())
                                                                .setTitle(R.string.dialog_msg_title)
                                                                .setMessage("上门服务未开通或正在审核中，是否前去开通？")
                                                                .setNegativeButton("取消", null)
                                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                    @Override public void onClick(DialogInterface dialog, int which) {
                                                                        Bundle bundle = new Bundle();
                                                                        bundle.putBoolean("hasMain", true);
                                                                        readyGo(UserServiceActivity.class, bundle);
                                                                    }
                                                                }).show();
                                                        return;
                                                    }
                                                } else {
                                                    if (!user.isShopApproved()) {
                                                        new AlertDialog.Builder(getActivity())
                                                                .setTitle(R.string.dialog_msg_title)
                                                                .setMessage("到店服务未开通或正在审核中，是否前去开通？")
                                                                .setNegativeButton("取消", null)
                                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                    @Override public void onClick(DialogInterface dialog, int which) {
                                                                        Bundle bundle = new Bundle();
                                                                        bundle.putBoolean("hasMain", true);
                                                                        readyGo(UserServiceActivity.class, bundle);
                                                                    }
                                                                }).show();
                                                        return;
                                                    }
                                                }

                                                // An empty merchant_sex lets any user take the
                                                // order.
                                                if (!TextUtils.isEmpty(item.getMerchant_sex()) && !TextUtils.equals(item.getMerchant_sex(), user.getSex())) {
                                                    showMsg("您的性别不符合要求!");
                                                } else {
                                                    // The request runs on the io scheduler and its
                                                    // result is handled on the main thread, so showMsg
                                                    // can touch the UI.
                                                    ResultService.getInstance()
                                                            .getApi()
                                                            .takeOrder(String.valueOf(item.getOrder_id()))
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribeOn(Schedulers.io())
                                                            .compose(bindToLifecycle())
                                                            .subscribe(new Action1<JsonObject>() {
                                                                @Override public void call(JsonObject jsonObject) {
                                                                    KLog.i(jsonObject);
                                                                    JsonUtil util = JsonUtil.newInstance().setJson(jsonObject);
                                                                    if (util.isFailed()) {
                                                                        showMsg(util.msg());
                                                                    } else {
                                                                        showMsg("接单成功");
                                                                        // Success posts a RefreshEvent tagged order to
                                                                        // EventBus subscribers; this list itself is not
                                                                        // reloaded here.
                                                                        EventBus.getDefault().post(new RefreshEvent("order"));
                                                                    }
                                                                }
                                                            }, new Action1<Throwable>() {
                                                                @Override public void call(Throwable throwable) {
                                                                    JsonUtil.showError(mContext, throwable);
                                                                }
                                                            });
                                                }
                                            }
                                        }).show();
                            }
                        });
                    }
                });
                // Pull-to-refresh relocates before reloading, so page one uses a fresh position;
                // load-more reuses map as it stands.
                mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                    @Override
                    public void onRefresh() {
                        checkLoc();
                    }

                    @Override
                    public void onLoadMore() {
                        toRefresh(false);
                    }
                });

                // The first load goes through location, which ends in toRefresh(true).
                mRecyclerView.setRefreshing(true);
                checkLoc();
            }
        }
    }

    /**
     * Offers to dial the fixed hotline; the binder also calls this, followed by click, when the
     * menu icon is tapped.
     */
    @OnClick(R.id.actionBarMenuIcon)
    public void checkPhone() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_msg_title)
                .setMessage("如有相关疑问，请及时拨打官方客服热线：4000000000")
                .setNegativeButton("不需要", null)
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Call directly if allowed. Otherwise the result comes back in
                        // onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + "4000000000"));
                            startActivity(intent);
                        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.REQUEST_PERMISSION_PHONE);
                        } else {
                            showMsg("申请拨打电话权限失败");
                        }
                    }
                }).show();
    }

    /**
     * Sends map as the query and fills the list: true reloads page one and replaces rows, false
     * appends the next page. mAdapter must already exist, so initView has to run first. Example:
     * if area holds an empty value, that key is removed before curpage is set from
     * mAdapter.nextIndex(isRefresh).
     */
    public void toRefresh(final boolean isRefresh) {
        // Removing through the iterator lets keys be dropped during the walk without a
        // ConcurrentModificationException.
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            if (TextUtils.isEmpty(map.get(iterator.next()))) {
                iterator.remove();
            }
        }
        map.put("curpage", mAdapter.nextIndex(isRefresh));
        KLog.e(map);
        ResultService.getInstance()
                .getApi()
                .getOrderLobbyList(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(this.<JsonObject>bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override public void call(final JsonObject jsonObject) {
                        // Either way the pending pick is consumed, so the next onResume may
                        // relocate again.
                        isLocation = false;
                        // Ends whichever spinner started this request before parsing, so a failure
                        // message does not leave it spinning.
                        if (isRefresh) mRecyclerView.refreshComplete();
                        else mRecyclerView.loadMoreComplete();
                        KLog.i(jsonObject);
                        JsonUtil util = JsonUtil.newInstance().setJson(jsonObject);
                        if (util.isFailed()) {
                            showMsg(util.msg());
                        } else {
                            util.setInfo();
                            // A null list, as when orderList is missing from the reply, leaves the
                            // adapter rows and its page counters untouched.
                            List<OrderBean> orderList = util.getGson().fromJson(util.optArray("orderList"), new TypeToken<List<OrderBean>>() {}.getType());
                            if (orderList != null) {
                                // The server's curpage and pagecount are stored on the adapter for
                                // its paging.
                                mAdapter.setCurpage(util.optInt("curpage"));
                                mAdapter.setPagecount(util.optInt("pagecount"));
                                JsonElement serviceElement = util.getJson().get("serviceList");
                                // serviceList is an object keyed by service_id as a string; each
                                // order takes its cover and duration from its entry and has its
                                // distance recomputed from map's lat and lon.
                                if (serviceElement.isJsonObject()) {
                                    JsonObject serviceObject = serviceElement.getAsJsonObject();
                                    Gson gson = util.getGson();
                                    for (OrderBean model : orderList) {
                                        model.resetDistance(map.get("lat"), map.get("lon"));
                                        JsonObject serviceInfo = gson.fromJson(serviceObject.get(String.valueOf(model.getService_id())), JsonObject.class);
                                        model.setCover(gson.fromJson(serviceInfo.get("cover"), String.class));
                                        model.setDuration(gson.fromJson(serviceInfo.get("duration"), String.class));
                                    }
                                }
                                if (isRefresh) mAdapter.replaceX(mRecyclerView, orderList);
                                else mAdapter.addXAll(mRecyclerView, orderList);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        // Errors also clear the pending pick and stop the spinner, so the list can
                        // be pulled again.
                        isLocation = false;
                        JsonUtil.showError(mContext, throwable);
                        if (isRefresh) mRecyclerView.refreshComplete();
                        else mRecyclerView.loadMoreComplete();
                    }
                });
    }

    /**
     * Only actionBarBack has a case: it opens LocationActivity with request code 13, answered in
     * onActivityResult. The menu-icon id arrives here after checkPhone and falls through the
     * switch.
     */
    @OnClick({ R.id.actionBarBack, R.id.actionBarMenuIcon })
    public void click(View v) {
        switch (v.getId()) {
            case R.id.actionBarBack:
                readyGo(LocationActivity.class, 13);
                break;
        }
    }

    /**
     * Keeps an overlay at child index 2 of mHomeParent exactly while the online user has not
     * purchased; getChildAt(2) is null when fewer than three children exist, which is how a
     * missing overlay is detected. Called from both initView and onResume, so it does not add a
     * second overlay while index 2 is occupied.
     */
    private void checkPurchase() {
        View childAt = mHomeParent.getChildAt(2);

        KLog.e("hehe--" + (childAt == null));
        User user = UserHelper.getInstance().getOnLineUser();
        if (user.getIsPurchased()) {
            // 已支付  remove purchaseView
            if (childAt != null) mHomeParent.removeViewAt(2);
        } else {
            // 未支付  addpurchaseView
            if (childAt == null) {
                LinearLayout layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setBackgroundResource(R.mipmap.bg_home_purchase);
                layout.setGravity(Gravity.CENTER);
                // A full-size child added at index 2 is drawn over the list beneath it.
                mHomeParent.addView(layout, 2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // swallow clicks so the list underneath cannot be used
                    }
                });

                int margin = DensityUtil.getParentMargin();
                TextView textView = ViewFactory.getDescriptionView(mContext);
                textView.setText("您还未开通服务，不能抢单，赶紧开通服务吧！");
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setPadding(margin, margin, margin, margin * 2);
                layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                Button buttonView = ViewFactory.getButtonView(mContext);
                buttonView.setText("立即开通");
                buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(46));
                buttonView.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.getPercentWidthSize(260), DensityUtil.getPercentHeightSize(110));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                layout.addView(buttonView, params);
                // After a purchase, the next checkPurchase from onResume or initView removes the
                // overlay.
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("hasMain", true);
                        readyGo(PurchaseActivity.class, bundle);
                    }
                });
            }
        }
    }

    /**
     * With both location permissions granted, locate now. Unless the system wants a rationale for
     * both, request them and continue in onRequestPermissionsResult.
     */
    private void checkLoc() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLoc();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                || !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.REQUEST_PERMISSION_LOCATION);
        } else {
            // Reached only when the system wants a rationale for both permissions; locating is
            // attempted anyway without a request.
            startLoc();
        }
    }

    /**
     * One client at a time: startLoc stops the previous one before replacing it, and
     * onReceiveLocation and onDestroyView stop it too.
     */
    LocationClient client;

    private void startLoc() {
        MapLocationService service = MapLocationService.getInstance(mContext);
        LocationClientOption mOption = service.getDefaultLocationClientOption();
        // Apart from this option, onReceiveLocation stops the client on the first non-null fix, so
        // one location feeds one refresh.
        mOption.setScanSpan(-1);
        if (client != null)
            client.stop();
        client = new LocationClient(mContext);
        client.setLocOption(mOption);
        // Registering this fragment routes the fix to onReceiveLocation.
        client.registerLocationListener(this);
        client.start();
    }

    /**
     * Turns the fix into a display name and area, taking the finest non-empty level: district
     * under its city, else city under its province, else province under its country, else the
     * failure text with an empty parent. Example: empty district, city C and province P show C and
     * set area to PC. A null fix is ignored and the client keeps running.
     */
    @Override public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            client.stop();
            LocationModel item = new LocationModel();

            if (!TextUtils.isEmpty(location.getDistrict())) {
                item.name = location.getDistrict();
                item.parentName = TextUtils.isEmpty(location.getCity()) ? "" : location.getCity();
            } else if (!TextUtils.isEmpty(location.getCity())) {
                item.name = location.getCity();
                item.parentName = TextUtils.isEmpty(location.getProvince()) ? "" : location.getProvince();
            } else if (!TextUtils.isEmpty(location.getProvince())) {
                item.name = location.getProvince();
                item.parentName = TextUtils.isEmpty(location.getCountry()) ? "" : location.getCountry();
            } else {
                item.name = "定位失败";
                item.parentName = "";
            }

            mAddressView.setText(item.name);
            // map must hold the new lat and lon before toRefresh and updateGPSInfo, which both
            // read them; the values are formatted by TimeUtil.getLocation.
            map.put("lon", TimeUtil.getLocation(location.getLongitude()));
            map.put("lat", TimeUtil.getLocation(location.getLatitude()));
            map.put("area", item.parentName + item.name);
            toRefresh(true);
            updateGPSInfo();
        }
    }

    /**
     * Saves map's current lat and lon to preferences and reports them to the server; the reply is
     * only logged and errors are shown. It must run after map holds lat and lon, as
     * onReceiveLocation ensures.
     */
    public void updateGPSInfo() {
        sp.edit().putString("lon", map.get("lon")).putString("lat", map.get("lat")).apply();
        ResultService.getInstance()
                .getApi()
                .updateGPSInfo(map.get("lat"), map.get("lon"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(this.<JsonObject>bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override public void call(final JsonObject jsonObject) {
                        KLog.i(jsonObject);
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        JsonUtil.showError(mContext, throwable);
                    }
                });
    }

    /**
     * Builds the service-type panel from homeItemArray1. By position, item 0 sets service_type to
     * all and restores the tab title, item 1 sets home and any other sets shop; each choice closes
     * the menu and reloads page one.
     */
    public View getMenu1() {
        int size = AutoUtils.getPercentHeightSize(46);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final String[] array = getResources().getStringArray(R.array.homeItemArray1);
        for (String t : array) {
            TextView itemView = new TextView(mContext);
            itemView.setText(t);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            itemView.setTextColor(colorTitle);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackgroundResource(R.drawable.item_text);
            itemView.setPadding(0, DensityUtil.getParentMargin(), 0, DensityUtil.getParentMargin());
            linearLayout.addView(itemView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = ((TextView) v).getText().toString();
                    // The tab shows the picked text; the first entry then resets it to the menu
                    // title.
                    mContentMenu.setTabText(content);

                    // Matching compares the clicked text with the array, so a later entry with the
                    // same text as an earlier one acts like the earlier one.
                    if (TextUtils.equals(content, array[0])) {
                        map.put("service_type", "all");
                        mContentMenu.setTabText("服务类别");
                    } else if (TextUtils.equals(content, array[1])) {
                        map.put("service_type", "home");
                    } else {
                        map.put("service_type", "shop");
                    }
                    mContentMenu.closeMenu();
                    toRefresh(true);
                }
            });
        }
        return linearLayout;
    }

    /**
     * Same pattern for client_sex from homeItemArray2: item 0 all, item 1 male, others female.
     * client_sex is not seeded in the constructor, so requests omit it until a choice is made.
     */
    public View getMenu2() {
        int size = AutoUtils.getPercentHeightSize(46);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final String[] array = getResources().getStringArray(R.array.homeItemArray2);
        for (String t : array) {
            TextView itemView = new TextView(mContext);
            itemView.setText(t);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            itemView.setTextColor(colorTitle);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackgroundResource(R.drawable.item_text);
            itemView.setPadding(0, DensityUtil.getParentMargin(), 0, DensityUtil.getParentMargin());
            linearLayout.addView(itemView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = ((TextView) v).getText().toString();
                    mContentMenu.setTabText(content);
                    if (TextUtils.equals(content, array[0])) {
                        map.put("client_sex", "all");
                        mContentMenu.setTabText("用户性别");
                    } else if (TextUtils.equals(content, array[1])) {
                        map.put("client_sex", "male");
                    } else {
                        map.put("client_sex", "female");
                    }
                    mContentMenu.closeMenu();
                    toRefresh(true);
                }
            });
        }
        return linearLayout;
    }

    /**
     * Same pattern for merchant_sex from homeItemArray3: item 0 all, item 1 male, others female.
     * merchant_sex starts as all, so item 0 restores the initial request.
     */
    public View getMenu3() {
        int size = AutoUtils.getPercentHeightSize(46);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final String[] array = getResources().getStringArray(R.array.homeItemArray3);
        for (String t : array) {
            TextView itemView = new TextView(mContext);
            itemView.setText(t);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            itemView.setTextColor(colorTitle);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackgroundResource(R.drawable.item_text);
            itemView.setPadding(0, DensityUtil.getParentMargin(), 0, DensityUtil.getParentMargin());
            linearLayout.addView(itemView);
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    String content = ((TextView) v).getText().toString();
                    mContentMenu.setTabText(content);
                    if (TextUtils.equals(content, array[0])) {
                        map.put("merchant_sex", "all");
                        mContentMenu.setTabText("服务要求");
                    } else if (TextUtils.equals(content, array[1])) {
                        map.put("merchant_sex", "male");
                    } else {
                        map.put("merchant_sex", "female");
                    }
                    mContentMenu.closeMenu();
                    toRefresh(true);
                }

            });
        }
        return linearLayout;
    }
}
