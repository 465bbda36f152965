/*
 * Shows the merchant's account balance and lets the user start a withdrawal or open the bill list.
 * initView() fetches the balance on an IO thread, handles the reply on the main thread and keeps
 * the parsed amount in money. submit() reads that field: it refuses a zero balance, or passes the
 * amount to WithdrawActivity with request code 10. When that activity returns RESULT_OK,
 * onActivityResult runs initView() again, so the balance is fetched anew.
 */
package com.syrimex.myss.ui.UserPage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WalletActivity extends BaseActivity {

    @Bind(R.id.moneyView)
    TextView mMoneyView;

    /**
     * Holds the last parsed balance. It stays 0 until a fetch succeeds, and it is reset to 0 when
     * the reply cannot be parsed, which submit() treats as nothing to withdraw.
     */
    double money = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the one submit() passes when opening
        // WithdrawActivity, so a successful withdrawal reloads the balance.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 10:
                    initView();
                    break;
            }
        }
    }

    @Override
    protected void initView() {
        // The request runs on an IO thread and its result is observed on the main thread so the
        // handler can touch mMoneyView. bindToLifecycle() ties the subscription to this activity's
        // lifecycle.
        ResultService.getInstance().getApi().getMerchantAccountBalance().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        KLog.i(jsonObject);
                        JsonUtil util = JsonUtil.newInstance().setJson(jsonObject);
                        if (util.isFailed()) {
                            showMsg(util.msg());
                        } else {
                            // The local string is what gets displayed, while the field keeps the
                            // parsed number; for example, an info value of "12.5" shows as ¥ 12.5,
                            // not 12.50.
                            String money = util.optString("info");
                            try {
                                WalletActivity.this.money = Double.parseDouble(money);
                            } catch (NumberFormatException e) {
                                // Non-numeric text shows as ¥ 0.00 and also blocks withdrawal,
                                // because submit() checks for a zero balance.
                                WalletActivity.this.money = 0;
                                money = "0.00";
                            }
                            mMoneyView.setText(Html.fromHtml("账户余额：<font color=\"#f97799\" >" + "¥ " + money + "</font>"));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        JsonUtil.showError(mContext, throwable);
                    }
                });
    }

    @OnClick(R.id.submitView)
    public void submit() {
        // An exact comparison with 0 works here, since money only ever comes from a parse or the
        // literal 0.
        if (money == 0) {
            showMsg("暂未余额可提现");
        } else {
            Bundle bundle = new Bundle();
            bundle.putDouble("money", money);
            readyGo(WithdrawActivity.class, bundle, 10);
        }
    }

    @OnClick(R.id.actionBarMenuText)
    public void click() {
        readyGo(BillListActivity.class);
    }
}
