/*
 * Starts a purchase through one of two pay SDKs. Once paid, it marks the signed-in user as
 * purchased, posts a user RefreshEvent and opens UserServiceActivity with hasMain set. buy() asks
 * the server for order data, makes the SDK call on an io thread inside the Rx chain, and handles
 * the outcome on the main thread. For index 0 the Alipay result is finished inside that chain. For
 * index 1 the chain only sends the WeChat request, and success arrives later through payResult as
 * a PayEvent.
 */
package com.syrimex.myss.ui.UserPage;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.lordazo.bean.User;
import com.lordazo.ossmodule.pay.PayResult;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.SelectedLayout;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.event.RefreshEvent;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PurchaseActivity extends BaseActivity {

    /**
     * Built in initView and used in buy's map step to send the WeChat PayReq.
     */
    private IWXAPI wxapi;
    private PayTask alipay;
    /**
     * Created only for non-zero indexes, so it can still be null when the subscriber or error
     * handler runs, and each of them checks it before dismissing.
     */
    private ProgressDialog dialog = null;

    @Bind(R.id.moneyView)
    TextView mMoneyView;

    @Bind(R.id.purchaseType)
    SelectedLayout mTypeLayout;

    @Bind(R.id.contentView)
    TextView mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
    }

    @Override
    protected boolean isBindEventBusHere(){
        return true;
    }

    /**
     * Completes the WeChat path. Only a successful event is acted on, with the same user update
     * and navigation as the Alipay 9000 branch, and a failed event is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(WXPayEntryActivity.PayEvent event){
        if(event.isOk){
            User onLineUser = UserHelper.getInstance().getOnLineUser();
            onLineUser.setIsPurchased(true);
            UserHelper.getInstance().update(onLineUser);
            EventBus.getDefault().post(new RefreshEvent("user"));

            Bundle bundle = new Bundle();
            bundle.putBoolean("hasMain",true);
            readyGoThenKill(UserServiceActivity.class,bundle);
        }
    }

    @Override
    protected void initView() {
        // Both pay objects must exist before buy runs, since its map step calls them with no null
        // check.
        alipay = new PayTask(this);
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        mMoneyView.setText(Html.fromHtml("<font color=\"#f97799\">120</font>元/年"));
        // The listener does nothing; the chosen method is read later from getIndex() when the
        // submit view is clicked.
        mTypeLayout.setOnSelectClickListener(new SelectedLayout.OnSelectClickListener() {
            @Override
            public void selectClickListener(boolean isSelected) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick(R.id.submitView)
    public void buy() {
        // Read once into a final local so the map and subscriber callbacks branch on the choice
        // made at click time; -1 means nothing is selected.
        final int index = mTypeLayout.getIndex();
        if (index == -1) {
            showMsg("请选择一种支付方式");
            return;
        }
        if (index != 0) {
            dialog = ProgressDialog.show(PurchaseActivity.this, null, "请稍后...");
        }
        // Index 0 asks the server for 'alipay' and any other index for 'wxpay'. After the
        // lifecycle binding, the chain moves to io again so the map step, and the SDK calls inside
        // it, run off the main thread.
        ResultService.getInstance().getApi().doPay(mTypeLayout.getIndex() == 0 ? "alipay" : "wxpay")
                .subscribeOn(Schedulers.io())
                .compose(this.<JsonObject>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<JsonObject, JsonObject>() {
                    @Override
                    public JsonObject call(JsonObject jsonObject) {
                        KLog.e(jsonObject);
                        JsonObject nextObj;
                        JsonUtil json = JsonUtil.newInstance().setJson(jsonObject);
                        // A failed server reply is passed on unchanged so the subscriber can show
                        // its message. Otherwise a new object carries code "0" and puts the pay
                        // step's result in "info".
                        if (json.isFailed()) {
                            nextObj = jsonObject;
                        } else {
                            nextObj = new JsonObject();
                            switch (index) {
                                case 0:
                                    nextObj.addProperty("code", "0");
                                    nextObj.addProperty("info", alipay.pay(json.optString("info"), true));
                                    break;
                                case 1:
                                    // setInfo runs before the optString reads below, which take
                                    // the seven PayReq fields from the same JsonUtil.
                                    json.setInfo();
                                    PayReq request = new PayReq();
                                    request.appId = json.optString("appid");
                                    request.partnerId = json.optString("partnerid");
                                    request.prepayId = json.optString("prepayid");
                                    request.nonceStr = json.optString("noncestr");
                                    request.timeStamp = json.optString("timestamp");
                                    request.sign = json.optString("sign");
                                    request.packageValue = json.optString("package");
                                    nextObj.addProperty("code", "0");
                                    // The boolean from sendReq is stored as info; the payment
                                    // outcome itself is handled later in payResult.
                                    nextObj.addProperty("info", wxapi.sendReq(request));
                                    break;
                                default:
                                    nextObj.addProperty("code", "0");
                                    nextObj.addProperty("info", alipay.pay(json.optString("info"), true));
                                    break;
                            }
                        }
                        return nextObj;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>() {
                               @Override
                               public void call(JsonObject jsonObject) {
                                   KLog.i(jsonObject);
                                   JsonUtil json = JsonUtil.newInstance().setJson(jsonObject);
                                   if (json.isFailed()) {
                                       if (dialog != null && dialog.isShowing()) {
                                           dialog.dismiss();
                                       }
                                       showMsg(json.msg());
                                   } else {
                                       switch (index) {
                                           case 0:
                                               PayResult payResult = new PayResult(json.optString("info"));
                                               // Status 9000 marks the user purchased, refreshes
                                               // and navigates on. Status 8000 shows a pending
                                               // message and closes the screen. Any other status
                                               // shows the cancel message and leaves the screen
                                               // open for another try.
                                               String resultStatus = payResult.getResultStatus();
                                               if (TextUtils.equals(resultStatus, "9000")) {
                                                   User onLineUser = UserHelper.getInstance().getOnLineUser();
                                                   onLineUser.setIsPurchased(true);
                                                   UserHelper.getInstance().update(onLineUser);
                                                   EventBus.getDefault().post(new RefreshEvent("user"));
                                                   showMsg("购买成功！");

                                                   Bundle bundle = new Bundle();
                                                   bundle.putBoolean("hasMain",true);
                                                   readyGoThenKill(UserServiceActivity.class,bundle);
                                               } else if (TextUtils.equals(resultStatus, "8000")) {
                                                   showMsg("支付结果确认中");
                                                   finish();
                                               } else {
                                                   showMsg("支付取消");
                                               }
                                               break;
                                           case 1:
                                               // The WeChat branch only clears the dialog and
                                               // reports when sendReq returned false; a true result
                                               // waits for payResult.
                                               if (dialog != null) {
                                                   if (dialog.isShowing()) {
                                                       dialog.dismiss();
                                                   }
                                               }
                                               if (!json.optBoolean("info")) {
                                                   showMsg("支付失败!");
                                               }
                                               break;
                                       }
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Server, network and mapping errors end here, including
                                // exceptions thrown by the SDK calls inside map. The error is
                                // shown first, and then the dialog is dismissed if one exists.
                                JsonUtil.showError(PurchaseActivity.this.mContext, throwable);
                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        });
    }
}
