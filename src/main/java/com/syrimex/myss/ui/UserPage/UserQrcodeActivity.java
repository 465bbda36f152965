/*
 * Fetches the merchant's basic info and shows a QR code built from it. setContentView in onCreate
 * runs initView through BaseActivity. There the request runs on an IO thread, its reply is handled
 * on the main thread, and the subscription is bound to the activity lifecycle, so it ends when the
 * screen goes. A reply marked as failed shows its message as a toast, and a thrown error goes to
 * JsonUtil.showError.
 */
package com.syrimex.myss.ui.UserPage;

import android.os.Bundle;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.lordazo.view.TitleBar;
import com.lordazo.view.utils.KLog;
import com.neu.qrcode.util.Utils;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.util.Constants;
import com.syrimex.myss.util.DensityUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The signed-in merchant's invitation QR code: the invite URL with the icode from the profile,
 * the same URL the Me tab encodes.
 */
public class UserQrcodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, because it triggers initView, which looks up views of
        // this layout.
        setContentView(R.layout.activity_user_qrcode);
    }

    @Override
    protected void initView() {
        ((TitleBar) findViewById(R.id.qrcodeTitle)).setTitle("我的邀请码");
        final ImageView qrCode = (ImageView) findViewById(R.id.qrcodeImage);
        ResultService.getInstance().getApi().getMerchantBasicInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(this.<JsonObject>bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        KLog.i(jsonObject);
                        JsonUtil util = JsonUtil.newInstance().setJson(jsonObject);
                        if (util.isFailed()) {
                            showMsg(util.msg());
                        } else {
                            util.setInfo();
                            // 960 of the 1080 design pixels: on a 720-pixel-wide screen this is
                            // 960 * 720 / 1080 = 640, giving a 640 by 640 code.
                            int size = DensityUtil.getPercentWidthSize(960);
                            // createQRImage returns null when encoding fails, which leaves the
                            // ImageView empty.
                            qrCode.setImageBitmap(Utils.createQRImage(Constants.ICODE + util.optString("icode"), size, size));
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
