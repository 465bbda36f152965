/*
 * Shows the merchant's account flow as a paged list with pull to refresh and load more. Both
 * gestures call toRefresh, which asks the adapter which page to fetch, stores the server's curpage
 * and pagecount back into the adapter, and then either replaces or appends rows. The same flag
 * picks which spinner to stop. initView starts the first load through a zero-delay timer that
 * shows the refresh spinner before fetching.
 */
package com.syrimex.myss.ui.UserPage;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;

import butterknife.Bind;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.base.CommonAdapter;
import com.syrimex.myss.base.CommonHolder;
import com.syrimex.myss.model.BillModel;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BillListActivity extends BaseActivity {

    @Bind(R.id.recyclerView) XRecyclerView mRecyclerView;
    CommonAdapter<BillModel>mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_list);
    }

    protected void initView() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager manager=new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(25);
        mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        mRecyclerView.setAdapter(mAdapter=new CommonAdapter<BillModel>(new ArrayList<BillModel>(),R.layout.item_bill) {
            @Override public void convert(CommonHolder holder, BillModel item, int position) {
                holder.setText(R.id.billType,item.name);
                // created is multiplied by a long 1000, which turns seconds into milliseconds
                // without int overflow. For example, 1,700,000,000 seconds becomes
                // 1,700,000,000,000 ms, far beyond the int range.
                holder.setText(R.id.timeView, TimeUtil.getTime(item.created*1000L,TimeUtil.NO_S));
                // Only the type "inflow" gets a plus sign and the first color. Every other type
                // gets a minus sign and the second color, so an amount of 50 shows as "+50" or
                // "-50".
                holder.setText(R.id.moneyView,item.type.equals("inflow")?"+"+item.amount:"-"+item.amount);
                holder.setTextColor(R.id.moneyView,item.type.equals("inflow")?0xFF0175B2:0xFFF97799);
            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override public void onRefresh() { toRefresh(true); }
            @Override public void onLoadMore() { toRefresh(false); }
        });
        // timer(0) emits once right away. doOnSubscribe turns on the refresh spinner when the
        // subscription starts, and the emission then triggers the first toRefresh(true). The error
        // path stops that spinner itself, because toRefresh never ran to stop it.
        Observable.timer(0, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .compose(this.<Long>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override public void call() { mRecyclerView.setRefreshing(true); }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override public void call(Long aLong) { toRefresh(true); }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                JsonUtil.showError(mContext,throwable);
                mRecyclerView.refreshComplete();
            }
        });

    }

    /**
     * isRefresh is passed to nextIndex to pick the page. It also decides whether the rows are
     * replaced or appended and which spinner is stopped.
     */
    public void toRefresh(final boolean isRefresh) {
        ResultService.getInstance().getApi()
                .getMerchantAccountFlow(mAdapter.nextIndex(isRefresh),CommonAdapter.nextCount())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(this.<JsonObject>bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override public void call(JsonObject jsonObject) {
                        // The spinner is stopped before the reply is checked, so a failed reply or
                        // an empty result still ends the refresh or load-more state.
                        if (isRefresh){
                            mRecyclerView.refreshComplete();
                        }else{
                            mRecyclerView.loadMoreComplete();
                        }
                        KLog.i(jsonObject);
                        JsonUtil jsonUtil=JsonUtil.newInstance().setJson(jsonObject);
                        if (jsonUtil.isFailed()) showMsg(jsonUtil.msg());
                        else{
                            // setInfo is called before optArray and optInt, which read afList,
                            // curpage and pagecount from the reply.
                            jsonUtil.setInfo();
                            List<BillModel> modelList=jsonUtil.getGson().fromJson(jsonUtil.optArray("afList"),
                                    new TypeToken<List<BillModel>>(){}.getType());
                            if (modelList!=null){
                                // The paging counters are updated only when afList parsed to a
                                // list, so the adapter's next nextIndex call uses the server's
                                // latest page figures.
                                mAdapter.setCurpage(jsonUtil.optInt("curpage"));
                                mAdapter.setPagecount(jsonUtil.optInt("pagecount"));
                                if (isRefresh) mAdapter.replaceX(mRecyclerView,modelList);
                                else mAdapter.addXAll(mRecyclerView,modelList);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        JsonUtil.showError(mContext,throwable);
                        if (isRefresh){
                            mRecyclerView.refreshComplete();
                        }else{
                            mRecyclerView.loadMoreComplete();
                        }
                    }
                });
    }
}
