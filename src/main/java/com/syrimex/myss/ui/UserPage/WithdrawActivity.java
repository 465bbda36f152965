/*
 * Lets the merchant withdraw part of the balance to a bank card. initView() styles the card row
 * with a tinted arrow and turns the end of the tips text into a link to a web page. It also shows
 * the available amount from the "money" extra as the input hint, then fetches the merchant's cards
 * and preselects the first. The user can pick another card through BankcardActivity, whose result
 * comes back on request code 10. submit() validates the card and the amount before sending the
 * withdrawal; on success it sets RESULT_OK and finishes, which makes WalletActivity reload its
 * balance.
 */
package com.syrimex.myss.ui.UserPage;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDrawable;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lordazo.view.InputView;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.model.BankcardModel;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.ui.WebActivity;
import com.syrimex.myss.util.DensityUtil;
import com.syrimex.myss.util.TimeUtil;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WithdrawActivity extends BaseActivity {

    /**
     * The clickable span runs from the first 《 to the end of this string, so editing the text
     * moves the link range, and removing 《 would give setSpan a start of -1.
     */
    public static final String tips = "退款前请先仔细阅读《碧用退款说明》";

    @BindDrawable(R.mipmap.ic_right_arrows)
    Drawable ic_right_arrows;

    @Bind(R.id.withdrawCard)
    TextView mCard;

    @Bind(R.id.withdrawContent)
    InputView mContent;

    @Bind(R.id.withdrawTips)
    TextView mTips;

    /**
     * The selected card, which submit() requires. Either the card-list fetch or a BankcardActivity
     * result sets it.
     */
    BankcardModel item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 10:
                    // Only a result that carries a "model" extra replaces the selection; otherwise
                    // the previous card and its text stay.
                    if (data.hasExtra("model")) {
                        item = data.getParcelableExtra("model");
                        // Builds the same four-line card text as getMerchantBankcardList(), so the
                        // two must change together.
                        mCard.setText("卡    号  " + item.number + "\n开户行  " + item.bank + "\n持卡人  " + item.name + "\n手机号  " + item.mobile);
                    }
                    break;
            }
        }
    }

    @Override
    protected void initView() {
        // The width is fixed at getPercentWidthSize(44) and the height keeps the drawable's
        // proportions. For example, with a minimum height of 48, an intrinsic width of 24 and a
        // target width of 66, the height is 48*66/24 = 132.
        ic_right_arrows.setBounds(0, 0, DensityUtil.getPercentWidthSize(44), ic_right_arrows.getMinimumHeight() * DensityUtil.getPercentWidthSize(44) / ic_right_arrows.getIntrinsicWidth());
        // SRC_ATOP keeps the arrow's shape and paints it in the grey 0xffbfbfbf.
        ic_right_arrows.setColorFilter(0xffbfbfbf, PorterDuff.Mode.SRC_ATOP);
        // setCompoundDrawables uses the bounds set above, unlike the intrinsic-bounds variant.
        mCard.setCompoundDrawables(null, null, ic_right_arrows, null);
        mCard.setCompoundDrawablePadding(DensityUtil.getParentSpace());

        SpannableString spann = new SpannableString(tips);
        spann.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //设置文字颜色
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "碧用服务条款协议");
                bundle.putString("url", "http://www.walletapp.example/");
                readyGo(WebActivity.class, bundle);
            }
        }, tips.indexOf("《"), tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTips.setText(spann);
        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpan.
        mTips.setMovementMethod(LinkMovementMethod.getInstance());
        // A missing "money" extra shows an available amount of 0 in the hint.
        mContent.setHint("(可提现金额：¥ " + TimeUtil.DISTANCE_FORMAT.format(getIntent().getDoubleExtra("money", 0)) + ")");
        getMerchantBankcardList();
    }

    @OnClick(R.id.withdrawCard)
    public void selectBankcard() {
        // Request code 10 routes BankcardActivity's result to onActivityResult, which reads the
        // chosen card from the "model" extra.
        readyGo(BankcardActivity.class, 10);
    }


    @OnClick(R.id.submitView)
    public void submit() {
        if (item == null) {
            showMsg("请选择银行卡!");
        } else if (TextUtils.isEmpty(mContent.getText())) {
            showMsg("请填写提现的金额!");
        } else {
            // The amount must be above 0 and no more than the "money" extra. For example, with 100
            // available, 100 passes while 0 and 100.01 are rejected; text that cannot be parsed
            // lands in the catch block.
            double money = 0;
            try {
                money = Double.parseDouble(mContent.getText());
                if (money <= 0 || money > getIntent().getDoubleExtra("money", 0)) {
                    showMsg("填写金额错误");
                    return;
                }
            } catch (Exception e) {
                showMsg("填写金额错误");
                return;
            }

            // The raw input text is sent rather than the parsed double, so the server receives
            // what was typed, such as "50.0".
            ResultService.getInstance().getApi().merchantWithdraw(item.bankcard_id, mContent.getText()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<JsonObject>() {
                        @Override
                        public void call(JsonObject jsonObject) {
                            KLog.i(jsonObject);
                            JsonUtil util = JsonUtil.newInstance().setJson(jsonObject);
                            if (util.isFailed()) {
                                showMsg(util.msg());
                            } else {
                                // setResult comes before finish(), so WalletActivity sees
                                // RESULT_OK for request 10 and fetches the balance again.
                                setResult(RESULT_OK);
                                showMsg("发送成功!");
                                finish();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            JsonUtil.showError(mContext, throwable);
                        }
                    });
        }
    }

    /**
     * Fills the card row from the merchant's card list. An empty or missing list shows a prompt
     * and leaves item unchanged; otherwise the first card is selected.
     */
    private void getMerchantBankcardList() {
        ResultService.getInstance().getApi().getMerchantBankcardList().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        KLog.i(jsonObject);
                        JsonUtil util = JsonUtil.newInstance().setJson(jsonObject);
                        if (util.isFailed()) {
                            showMsg(util.msg());
                        } else {
                            List<BankcardModel> list = util.optModelList("info", new TypeToken<List<BankcardModel>>() {
                            }.getType());
                            if (list == null || list.isEmpty()) {
                                mCard.setText("请选择银行卡");
                            } else {
                                // This overwrites any card already chosen, including one returned
                                // from BankcardActivity before this response arrived.
                                item = list.get(0);
                                mCard.setText("卡    号  " + item.number + "\n开户行  " + item.bank + "\n持卡人  " + item.name + "\n手机号  " + item.mobile);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        JsonUtil.showError(mContext, throwable);
                    }
                });
    }
}
