/*
 * Shows a paged list of merchant messages in a pull-to-refresh list. initView sets up the list,
 * its row adapter and the refresh and load-more listener, then starts one immediate load. Every
 * load goes through toRefresh, whose flag picks both the page index asked of the adapter and
 * whether the returned rows replace or extend the list. The adapter is shared state: it holds the
 * rows and the current page and page count reported by the server. initView uses mRecyclerView
 * directly, so that view must be bound before initView runs.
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
import com.syrimex.myss.model.MessageModel;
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

public class MessageActivity extends BaseActivity {

    @Bind(R.id.recyclerView)
    XRecyclerView mRecyclerView;
    /**
     * Created in initView and read by toRefresh, so toRefresh must not run before initView.
     */
    CommonAdapter<MessageModel> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void initView() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager statusLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(statusLayoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(25);
        mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        // Each row shows the message content and its creation time.
        mRecyclerView.setAdapter(mAdapter=new CommonAdapter<MessageModel>(new ArrayList<MessageModel>(), R.layout.item_message) {
            @Override
            public void convert(CommonHolder holder, MessageModel item, int position) {
                holder.setText(R.id.titleView,item.content);
                // created is treated as seconds and scaled to milliseconds; the 1000L makes the
                // product a long, so 1,500,000,000 becomes 1,500,000,000,000 without overflowing
                // int.
                holder.setText(R.id.timeView, TimeUtil.getTime(item.created*1000L,TimeUtil.NO_S));
            }
        });
        // Pull-down calls toRefresh(true), which replaces the rows; reaching the end calls
        // toRefresh(false), which appends.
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
        // A zero-second timer triggers the first load once: the spinner is shown when the chain is
        // subscribed, then toRefresh(true) runs on the main thread when the timer fires.
        // bindToLifecycle ties the subscription to the activity's lifecycle.
        Observable.timer(0, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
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
                                   // If the timer fails, the spinner started in doOnSubscribe is
                                   // stopped here so it does not stay visible.
                                   JsonUtil.showError(mContext, throwable);
                                   mRecyclerView.refreshComplete();
                               }
                           }
                );
    }

    /**
     * Fetches one page of messages. isRefresh true asks the adapter for the index of a fresh load
     * and replaces the rows; false asks for the following index and appends. The request runs on
     * an io thread, and results are handled on the main thread.
     */
    public void toRefresh(final boolean isRefresh){
        ResultService.getInstance()
                .getApi()
                .getMerchantMessages(mAdapter.nextIndex(isRefresh), CommonAdapter.nextCount())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                               @Override
                               public void call(JsonObject jsonObject) {
                                   // The matching indicator is stopped before the body is checked,
                                   // so it also ends on a failed result or an empty list.
                                   if (isRefresh) {
                                       mRecyclerView.refreshComplete();
                                   } else {
                                       mRecyclerView.loadMoreComplete();
                                   }
                                   KLog.i(jsonObject);
                                   JsonUtil jsonUtil = JsonUtil.newInstance().setJson(jsonObject);
                                   // A failed result only shows the server message; rows and
                                   // paging stay unchanged.
                                   if (jsonUtil.isFailed()) {
                                       showMsg(jsonUtil.msg());
                                   } else {
                                       jsonUtil.setInfo();
                                       TypeToken<List<MessageModel>> tt = new TypeToken<List<MessageModel>>(){};
                                       // Parses the messageList array into models. When this
                                       // yields null, nothing below runs, so paging and rows stay
                                       // as they were.
                                       List<MessageModel> messageList = jsonUtil.getGson().fromJson(jsonUtil.optArray("messageList"), tt.getType());
                                       if (messageList != null) {
                                           // The curpage and pagecount values from the response
                                           // are stored in the adapter for later paging.
                                           mAdapter.setCurpage(jsonUtil.optInt("curpage"));
                                           mAdapter.setPagecount(jsonUtil.optInt("pagecount"));
                                           if(isRefresh) {
                                               mAdapter.replaceX(mRecyclerView, messageList);
                                           }else{
                                               mAdapter.addXAll(mRecyclerView ,messageList);
                                           }
                                       }
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On a network or parse error, the indicator matching isRefresh is
                                // stopped, as in the success path.
                                JsonUtil.showError(mContext, throwable);
                                if(isRefresh){
                                    mRecyclerView.refreshComplete();
                                }else{
                                    mRecyclerView.loadMoreComplete();
                                }
                            }
                        });

    }

}
