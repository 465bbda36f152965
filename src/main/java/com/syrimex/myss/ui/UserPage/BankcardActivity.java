/*
 * Shows the merchant's bank cards and acts as a picker: tapping a card returns it to the caller, a
 * long press offers deletion, and the menu item opens AddBankcardActivity. refresh loads the list
 * from the server and replaces the adapter's contents. It runs at the end of initView and again
 * when the add screen comes back with RESULT_OK. Server calls run on an IO thread and deliver on
 * the main thread. Failed replies are reported through showMsg and errors through
 * JsonUtil.showError.
 */
package com.syrimex.myss.ui.UserPage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.base.CommonAdapter;
import com.syrimex.myss.base.CommonHolder;
import com.syrimex.myss.model.BankcardModel;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BankcardActivity extends BaseActivity {

    /**
     * Request code that readyGo passes to the add screen. onActivityResult reloads only when both
     * this code and RESULT_OK come back, so backing out of an add leaves the list untouched.
     */
    private static final int REQUEST_BANKCARD = 10;

    @Bind(R.id.recyclerView) RecyclerView mRecyclerView;
    /**
     * Assigned inside initView. Both refresh and the delete callback use it, so they depend on
     * initView having run first.
     */
    CommonAdapter<BankcardModel>mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcard);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK==resultCode&&requestCode==REQUEST_BANKCARD){
            refresh();
        }
    }

    protected void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        // The adapter starts with an empty list that refresh fills. Each row puts its own label in
        // front of the card's number, bank, holder and phone.
        mRecyclerView.setAdapter(mAdapter =new CommonAdapter<BankcardModel>(new ArrayList<BankcardModel>(),R.layout.item_bankcard) {
            @Override public void convert(CommonHolder holder, final BankcardModel item, int position) {
                holder.setText(R.id.bankcardNo,"卡  号  "+item.number);
                holder.setText(R.id.bankcardName,"开户行  "+item.bank);
                holder.setText(R.id.bankcardUser,"持卡人  "+item.name);
                holder.setText(R.id.bankcardPhone,"手机号  "+item.mobile);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Intent intent=new Intent();
                        // The chosen card is returned under the "model" extra, which requires
                        // BankcardModel to be Serializable or Parcelable for putExtra to accept
                        // it. The activity then finishes with RESULT_OK.
                        intent.putExtra("model",item);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
                holder.setOnConvertViewLongClickListener(new View.OnLongClickListener() {
                    @Override public boolean onLongClick(View v) {
                        // Deletion asks for confirmation first. The negative button has no
                        // listener and only dismisses the dialog.
                        new AlertDialog.Builder(BankcardActivity.this)
                                .setTitle(R.string.dialog_msg_title)
                                .setMessage("要删除吗？")
                                .setNegativeButton("取消",null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        // The card is removed from the adapter only after the
                                        // server reports success, and the list is not reloaded. A
                                        // failed reply keeps the row and shows the server's
                                        // message.
                                        ResultService.getInstance().getApi().deleteMerchantBankcard(item.bankcard_id)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.io())
                                                .compose(bindToLifecycle())
                                                .subscribe(new Action1<JsonObject>() {
                                                    @Override public void call(JsonObject jsonObject) {
                                                        KLog.i(jsonObject);
                                                        JsonUtil jsonUtil=JsonUtil.newInstance().setJson(jsonObject);
                                                        if (jsonUtil.isFailed()) showMsg(jsonUtil.msg());
                                                        else mAdapter.remove(item);
                                                    }
                                                }, new Action1<Throwable>() {
                                                    @Override public void call(Throwable throwable) {
                                                        JsonUtil.showError(mContext,throwable);
                                                    }
                                                });
                                    }
                                }).show();
                        // Returning true consumes the long press, so the row's click listener does
                        // not also fire and return the card.
                        return true;
                    }
                });
            }
        });
        // Loads the first list as soon as the adapter exists, because refresh writes into
        // mAdapter.
        refresh();
    }

    @OnClick(R.id.actionBarMenuText) public void addBankcard(){
        // Started for a result under REQUEST_BANKCARD so that onActivityResult can tell this
        // return apart.
        readyGo(AddBankcardActivity.class,REQUEST_BANKCARD);
    }

    private void refresh() {
        ResultService.getInstance().getApi()
                .getMerchantBankcardList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override public void call(JsonObject jsonObject) {
                        KLog.i(jsonObject);
                        JsonUtil jsonUtil=JsonUtil.newInstance().setJson(jsonObject);
                        if (jsonUtil.isFailed()) showMsg(jsonUtil.msg());
                        else{
                            // Cards are read from the reply's "info" array. If that yields null,
                            // the adapter keeps its current rows rather than being cleared;
                            // otherwise replaceAll swaps in the whole list.
                            List<BankcardModel> modelList = jsonUtil.optModelList("info", new TypeToken<List<BankcardModel>>() {}.getType());
                            if (modelList!=null) mAdapter.replaceAll(modelList);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        JsonUtil.showError(mContext,throwable);
                    }
                });
    }
}
