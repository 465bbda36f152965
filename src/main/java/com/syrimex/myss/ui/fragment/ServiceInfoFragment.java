/*
 * Shows a pull-to-refresh list of services filled with rows made locally; no request is made.
 * initView sets the list up once and, after a one-second timer, hides the loading indicator,
 * reveals the list and puts in ten empty ServiceModel rows. toRefresh repeats that one-second
 * delay for both pull-down and load-more. Every row shows the same fixed texts and image, whatever
 * its item holds.
 */
package com.syrimex.myss.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;
import com.syrimex.myss.R;
import com.syrimex.myss.base.CommonAdapter;
import com.syrimex.myss.base.CommonHolder;
import com.syrimex.myss.base.LazyFragment;
import com.syrimex.myss.model.ServiceModel;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ServiceInfoFragment extends LazyFragment {

    @Bind(R.id.recyclerView)
    XRecyclerView mRecyclerView;
    /**
     * Visible while the first rows are pending; the first timer callback hides it.
     */
    @Bind(R.id.loadingView)
    AVLoadingIndicatorView mLoadingView;
    CommonAdapter<ServiceModel> mAdapter;
    private int position;

    /**
     * Keeps the tab position in the arguments so initView can read it.
     */
    public static ServiceInfoFragment newInstance(int position) {
        ServiceInfoFragment f = new ServiceInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xrecyclerview, container, false);
    }

    @Override
    protected void initView() {
        position = getArguments().getInt("position", 0);
        if (!isNotOk() && getUserVisibleHint() && mRecyclerView != null) {
            // Setup runs when either the fragment's adapter or the list's adapter is missing, for
            // instance on a rebuilt view; otherwise this call does nothing more.
            if (mAdapter == null || mRecyclerView.getAdapter() == null) {
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                LinearLayoutManager manager = new LinearLayoutManager(mContext);
                mRecyclerView.setLayoutManager(manager);
                mRecyclerView.setRefreshProgressStyle(22);
                mRecyclerView.setLoadingMoreProgressStyle(25);
                mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
                mRecyclerView.setAdapter(mAdapter = new CommonAdapter<ServiceModel>(new ArrayList<>(), R.layout.item_service) {
                    @Override
                    public void convert(CommonHolder holder, ServiceModel item, int position) {
                        holder.setImageFresco(R.id.iconView, "res://com.syrimex.myss/2130903049");
                        TextView oldMoney = holder.getView(R.id.oldMoney);
                        // Setting the flags to strike-through alone crosses out the old price, and
                        // it also replaces any other paint flags on that TextView.
                        oldMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.setText(R.id.title, "元气道拨筋-肩颈舒筋术");
                        holder.setText(R.id.contentView, "极致舒缓");
                        holder.setText(R.id.timeView, "60分钟");
                        holder.setText(R.id.money, "¥ 198");
                        holder.setText(R.id.oldMoney, "¥ 298");
                        holder.setText(R.id.like, "1234人推荐");
                        holder.setOnConvertViewClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                });
                // Pulling down replaces the rows, and reaching the end appends more.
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
                // A one-second delay that emits once, is delivered on the main thread and is
                // cancelled if the view is destroyed first.
                Observable.timer(1, TimeUnit.SECONDS).take(1).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                // The null checks cover a view that was unbound while the timer
                                // ran, since unbind clears both fields.
                                if (mLoadingView != null && mRecyclerView != null) {
                                    // placeholder items until real data is loaded
                                    ArrayList<ServiceModel> dataList = new ArrayList<>();
                                    for (int i = 0; i < 10; i++) {
                                        dataList.add(new ServiceModel());
                                    }
                                    // For the first load, the indicator is hidden, the list is
                                    // shown and its refresh state ends, and then the ten rows
                                    // replace the empty list.
                                    mLoadingView.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    mRecyclerView.refreshComplete();
                                    mAdapter.replaceX(mRecyclerView, dataList);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Simulates a load with the same one-second delay and ten blank items. A refresh replaces the
     * rows, so the list holds 10, while each load more appends 10, giving 20, 30 and so on.
     */
    public void toRefresh(final boolean isRefresh) {
        Observable.timer(1, TimeUnit.SECONDS).take(1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Nothing happens if the view was unbound during the delay.
                        if (mLoadingView != null && mRecyclerView != null) {
                            ArrayList<ServiceModel> dataList = new ArrayList<>();
                            for (int i = 0; i < 10; i++) {
                                dataList.add(new ServiceModel());
                            }
                            if (isRefresh) {
                                mRecyclerView.refreshComplete();
                                mAdapter.replaceX(mRecyclerView, dataList);
                            } else {
                                mRecyclerView.loadMoreComplete();
                                mAdapter.addXAll(mRecyclerView, dataList);
                            }
                        }
                    }
                });
    }
}
