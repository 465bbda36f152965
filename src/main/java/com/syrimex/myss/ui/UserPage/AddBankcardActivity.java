/*
 * Collects a bank card's number, bank, holder name and bound phone, checks that none of them is
 * empty, and sends them to the server to add a merchant bank card. A reply that is not marked
 * failed sets RESULT_OK and closes the screen, which makes the BankcardActivity that opened it
 * reload its list.
 */
package com.syrimex.myss.ui.UserPage;

import android.os.Bundle;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.lordazo.view.InputView;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AddBankcardActivity extends BaseActivity {

    @Bind(R.id.bankcardNo) InputView mBankcardNo;//卡号
    @Bind(R.id.bankcardName) InputView mBankcardName;//开户行
    @Bind(R.id.bankcardUser) InputView mBankcardUser;//持卡人姓名
    @Bind(R.id.bankcardPhone) InputView mBankcardPhone;//银行绑定手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bankcard);
    }

    protected void initView() {

    }

    /**
     * Fields are checked in screen order and only the first empty one is reported, so the user
     * fixes them one at a time. TextUtils.isEmpty treats null the same as empty text.
     */
    @OnClick(R.id.actionBarMenuText) public void addBankcard(){
        if (TextUtils.isEmpty(mBankcardNo.getText())){
            showMsg("请输入您的银行卡号");
        }else if (TextUtils.isEmpty(mBankcardName.getText())){
            showMsg("请输入开户银行");
        }else if (TextUtils.isEmpty(mBankcardUser.getText())){
            showMsg("请输入持卡人姓名");
        }else if (TextUtils.isEmpty(mBankcardPhone.getText())){
            showMsg("请输入银行绑定手机号");
        }else{
            // The API takes the holder name first, then the number, bank and phone, which differs
            // from the field order above. Keep this argument order when changing either side. The
            // request runs on an IO thread and the callbacks run on the main thread, so they may
            // show messages and call finish.
            ResultService.getInstance().getApi().addMerchantBankcard(
                    mBankcardUser.getText(),
                    mBankcardNo.getText(),
                    mBankcardName.getText(),
                    mBankcardPhone.getText())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<JsonObject>() {
                        @Override public void call(JsonObject jsonObject) {
                            KLog.i(jsonObject);
                            JsonUtil jsonUtil=JsonUtil.newInstance().setJson(jsonObject);
                            // A failed reply shows the server's message and leaves the form open
                            // for correction. Network or parse errors go to the second callback
                            // instead.
                            if (jsonUtil.isFailed()) showMsg(jsonUtil.msg());
                            else{
                                showMsg("添加成功");
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override public void call(Throwable throwable) {
                            JsonUtil.showError(mContext,throwable);
                        }
                    });
        }
    }

}
