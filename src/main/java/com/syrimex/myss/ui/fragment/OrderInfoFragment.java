/*
 * Shows one category of merchant orders in a pull-to-refresh list and loads them page by page from
 * the server. The position argument given to newInstance picks the category. initView builds the
 * list and adapter once and starts a first load; after that, onResume and an "order" RefreshEvent
 * reload the first page through toRefresh. toRefresh fetches a page, joins each order to service
 * and user entries from lookup objects in the same response, and then replaces or extends the
 * adapter's rows. Tapping a row opens the order detail screen, and tapping its service info offers
 * to call the customer, asking for the call permission when needed.
 */
package com.syrimex.myss.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.CommonAdapter;
import com.syrimex.myss.base.CommonHolder;
import com.syrimex.myss.base.LazyFragment;
import com.syrimex.myss.event.RefreshEvent;
import com.syrimex.myss.model.OrderModel;
import com.syrimex.myss.model.ServiceModel;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.ui.OrderPage.OrderInfoActivity;
import com.syrimex.myss.util.Constants;
import com.syrimex.myss.widget.OrderView;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OrderInfoFragment extends LazyFragment {

    @Bind(R.id.recyclerView)
    XRecyclerView mRecyclerView;
    private int position;
    /**
     * Server category names indexed by position: 0 asks for processing orders, 1 for finished and
     * 2 for cancelled. A position outside 0 to 2 makes toRefresh throw when it indexes this array.
     */
    private String[] categorys = {"processing", "finished", "cancelled"};
    /**
     * Null until initView sets the list up, and refresh and onResume check this before reloading.
     * It holds the rows and the curpage and pagecount values written by toRefresh.
     */
    CommonAdapter<OrderModel> mAdapter;

    /**
     * Stores the tab position in the arguments so initView can read it back, including after the
     * system recreates the fragment.
     */
    public static OrderInfoFragment newInstance(int position) {
        OrderInfoFragment f = new OrderInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Reloads the first page when a RefreshEvent tagged "order" is posted, but only if this
     * fragment is visible and its list is already built. Other tags and hidden tabs are ignored.
     * It runs on the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent e) {
        if (TextUtils.equals(e.tag, "order")) {
            if (!isNotOk() && getUserVisibleHint()) {
                if (mAdapter != null && mRecyclerView != null) {
                    toRefresh(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the foreground shows the refresh spinner and reloads the first page,
        // provided the tab is visible and initView has already created the adapter.
        if (!isNotOk() && getUserVisibleHint()) {
            if (mAdapter != null) {
                mRecyclerView.setRefreshing(true);
                toRefresh(true);
            }
        }
    }

    @Override
    protected void initView() {
        // Read on every call, before the visibility check, so position is set even when setup is
        // skipped.
        position = getArguments().getInt("position", 0);
        if (!isNotOk() && getUserVisibleHint() && mRecyclerView != null) {
            // A view rebuilt while this fragment was kept has no adapter yet and is set up anew.
            if (mAdapter != null && mRecyclerView.getAdapter() != null) {
                // The list is already configured, so only the first page is reloaded.
                toRefresh(true);
            } else {
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                LinearLayoutManager manager = new LinearLayoutManager(mContext);
                mRecyclerView.setLayoutManager(manager);
                mRecyclerView.setRefreshProgressStyle(22);
                mRecyclerView.setLoadingMoreProgressStyle(25);
                mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
                // The adapter starts empty; rows arrive through replaceX and addXAll in toRefresh.
                mRecyclerView.setAdapter(mAdapter = new CommonAdapter<OrderModel>(new ArrayList<>(), R.layout.item_order) {
                    @Override
                    public void convert(CommonHolder holder, final OrderModel item, int position) {
                        // Each row is an OrderView filled from its order, and the listeners
                        // capture that row's item, so a tap acts on the order bound at that
                        // moment.
                        final OrderView parent = holder.getView(R.id.orderView);
                        parent.addContent(item);
                        parent.addServiceInfo(item, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The number goes into the shared phoneNumber field because
                                // checkPhone, its dialog and onRequestPermissionsResult all read
                                // it from there; the last tapped row wins.
                                phoneNumber = item.getUserModel().mobile;
                                checkPhone();
                            }
                        });
                        parent.goPay(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (item.status) {
                                    case "paid":
                                        break;
                                    case "taken":
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        parent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The detail screen receives the id as text under order_id; for
                                // example, order 42 is passed as "42".
                                Bundle bundle = new Bundle();
                                bundle.putString("order_id", String.valueOf(item.order_id));
                                readyGo(OrderInfoActivity.class, bundle);
                            }
                        });
                    }
                });
                // Pulling down reloads from the first page, and reaching the end asks for the next
                // page and appends it.
                mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                    @Override
                    public void onRefresh() {
                        toRefresh(true);
                    }

                    @Override
                    public void onLoadMore() {
                        toRefresh(false);
                    }
                });
                // A zero-delay timer shows the spinner on subscribe and then runs the first load
                // on the main thread. Binding to DESTROY_VIEW drops the callback if the view goes
                // away first, and the error path hides the spinner again.
                Observable.timer(0, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                mRecyclerView.setRefreshing(true);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                toRefresh(true);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                JsonUtil.showError(mContext, throwable);
                                mRecyclerView.refreshComplete();
                            }
                        });
            }
        }
    }

    /**
     * Null until a row's service info is tapped. checkPhone treats null and empty alike and shows
     * a message instead of the dialog.
     */
    private String phoneNumber = null;

    private void checkPhone() {
        if (TextUtils.isEmpty(phoneNumber)) {
            showMsg("未获取到手机号");
        } else {
            new AlertDialog
                    .Builder(getActivity())
                    .setTitle(R.string.dialog_msg_title)
                    .setMessage("需要拨打电话" + phoneNumber)
                    .setNegativeButton("不需要", null)
                    .setPositiveButton("拨打", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If the permission is already granted, the call starts at once
                            // through ACTION_CALL with a tel: URI.
                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phoneNumber));
                                startActivity(intent);
                            } else {
                                // The permission request is made only when Android reports that no
                                // rationale is due. After an earlier denial that flag is set, and
                                // the user just sees the failure message.
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.REQUEST_PERMISSION_PHONE);
                                } else {
                                    showMsg("申请拨打电话权限失败");
                                }
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues the call flow that checkPhone started with Constants.REQUEST_PERMISSION_PHONE,
        // using the phoneNumber stored then. Other request codes go only to the superclass call
        // above.
        if (requestCode == Constants.REQUEST_PERMISSION_PHONE) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            } else {
                showMsg("申请拨打电话权限失败");
            }
        }
    }

    /**
     * Loads one page of orders for this tab's category, with the page size taken from
     * CommonAdapter.nextCount. isRefresh is passed to the adapter's nextIndex to pick the page,
     * and it also decides whether the new rows replace or extend the list. Results are delivered
     * on the main thread and dropped once the lifecycle binding ends.
     */
    public void toRefresh(final boolean isRefresh) {
        ResultService.getInstance().getApi()
                .getMerchantOrderList(mAdapter.nextIndex(isRefresh), CommonAdapter.nextCount(), categorys[position])
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        // The matching spinner stops before the body is checked, so it also stops
                        // on a failed response or a missing order list.
                        if (isRefresh) {
                            mRecyclerView.refreshComplete();
                        } else {
                            mRecyclerView.loadMoreComplete();
                        }
                        KLog.i(jsonObject);
                        JsonUtil util = JsonUtil.newInstance().setJson(jsonObject);
                        // A failed response only shows its message; the rows stay as they were.
                        if (util.isFailed()) {
                            showMsg(util.msg());
                        } else {
                            util.setInfo();
                            List<OrderModel> orderList = util.getGson().fromJson(util.optArray("orderList"), new TypeToken<List<OrderModel>>() {
                            }.getType());
                            // A missing orderList leaves the adapter and its page numbers
                            // unchanged.
                            if (orderList != null) {
                                mAdapter.setCurpage(util.optInt("curpage"));
                                mAdapter.setPagecount(util.optInt("pagecount"));
                                // serviceList is an object keyed by service id as text. For
                                // example, an order with service_id 7 reads serviceList["7"] and
                                // gets a ServiceModel with only cover and duration filled. Orders
                                // whose id has no entry keep their service model untouched.
                                JsonElement serviceElement = util.getJson().get("serviceList");
                                if (serviceElement != null && serviceElement.isJsonObject()) {
                                    JsonObject serviceObject = serviceElement.getAsJsonObject();
                                    Gson gson = util.getGson();
                                    for (OrderModel model : orderList) {
                                        JsonObject serviceInfo = gson.fromJson(serviceObject.get(String.valueOf(model.service_id)), JsonObject.class);
                                        if (serviceInfo == null) continue;
                                        ServiceModel serviceModel = new ServiceModel();
                                        serviceModel.cover = gson.fromJson(serviceInfo.get("cover"), String.class);
                                        serviceModel.duration = gson.fromJson(serviceInfo.get("duration"), String.class);
                                        model.setServiceModel(serviceModel);
                                    }
                                }
                                // userList is keyed the same way by user_id. has() skips orders
                                // without an entry, and an entry that is JSON null deserializes to
                                // null and is skipped too.
                                JsonElement userElement = util.getJson().get("userList");
                                KLog.i(userElement);
                                if (userElement != null && userElement.isJsonObject()) {
                                    JsonObject userObject = userElement.getAsJsonObject();
                                    Gson gson = util.getGson();
                                    for (OrderModel model : orderList) {
                                        if (userObject.has(String.valueOf(model.user_id))) {
                                            OrderModel.UserBean userModel = gson.fromJson(userObject.get(String.valueOf(model.user_id)), OrderModel.UserBean.class);
                                            if (userModel != null) {
                                                model.setUserModel(userModel);
                                            }
                                        }
                                    }
                                }
                                // A refresh swaps in the new page, while a load more adds it after
                                // the rows already shown.
                                if (isRefresh) {
                                    mAdapter.replaceX(mRecyclerView, orderList);
                                } else {
                                    mAdapter.addXAll(mRecyclerView, orderList);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    // Network or parse errors show a message and stop whichever spinner this call
                    // started.
                    @Override
                    public void call(Throwable throwable) {
                        JsonUtil.showError(mContext, throwable);
                        if (isRefresh) {
                            mRecyclerView.refreshComplete();
                        } else {
                            mRecyclerView.loadMoreComplete();
                        }
                    }
                });
    }
}
