/*
 * Collects a service-shop application: name, address, device code and three photos. Each photo
 * view opens AvatarActivity with request code 11, 12 or 13. onActivityResult keeps the returned
 * Intent for that code and shows a resized preview. submit checks the form in order, uploads the
 * three images through ImageUtil, then sends shopApprove with the uploaded object keys. On success
 * it posts a RefreshEvent, sets RESULT_OK and finishes. The photo Intents are the state shared
 * between picking and submitting, so a photo must be picked before submit can pass validation.
 */
package com.syrimex.myss.ui.UserPage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.JsonObject;
import com.lordazo.bean.User;
import com.lordazo.ossmodule.model.PutObjectRequest;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.event.RefreshEvent;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.ui.PhotoPage.AvatarActivity;
import com.syrimex.myss.util.ImageUtil;
import com.trello.rxlifecycle.ActivityEvent;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ServiceShopActivity extends BaseActivity {

    @Bind(R.id.serviceShopName)
    AppCompatEditText mName;
    @Bind(R.id.serviceShopAddress)
    AppCompatEditText mAddress;
    @Bind(R.id.serviceShopCardPhoto)
    SimpleDraweeView mCardPhoto;
    @Bind(R.id.serviceShopBusinessPhoto)
    SimpleDraweeView mBusinessPhoto;
    @Bind(R.id.serviceShopNumber)
    AppCompatEditText mNumber;
    @Bind(R.id.serviceShopDevicePhoto)
    SimpleDraweeView mDevicePhoto;

    /**
     * Each Intent holds the picker result for one photo; null means none picked yet. submit reads
     * the "_imgPath" and "aspectRatio" extras from them.
     */
    private Intent photoIntent, businessIntent, deviceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_shop);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick keeps the earlier Intent and preview.
        if (RESULT_OK == resultCode) {
            PipelineDraweeControllerBuilder controller;
            int h;
            switch (requestCode) {
                // The codes 11, 12 and 13 match the ones passed to readyGo in cardPhoto,
                // businessPhoto and devicePhoto.
                case 11:
                    photoIntent = data;
                    // The preview is a fixed width, scaled from 252 design units, and its height
                    // is that width divided by the aspect ratio, truncated. For example, a width
                    // of 252 px and a ratio of 1.5 give 168.
                    h = (int) (AutoUtils.getPercentWidthSize(252) / Double.parseDouble(data.getStringExtra("aspectRatio")));
                    // ResizeOptions makes Fresco decode the local file at preview size rather than
                    // at full resolution.
                    controller = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://com.syrimex.myss/" + data.getStringExtra("_imgPath")))
                            .setResizeOptions(new ResizeOptions(AutoUtils.getPercentWidthSize(252), h))
                            .build());
                    // Passing the old controller lets Fresco reuse it when the view's image is
                    // replaced.
                    controller.setOldController(mCardPhoto.getController());
                    mCardPhoto.setController(controller.build());
                    break;
                case 12:
                    businessIntent = data;
                    h = (int) (AutoUtils.getPercentWidthSize(252) / Double.parseDouble(data.getStringExtra("aspectRatio")));
                    controller = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://com.syrimex.myss/" + data.getStringExtra("_imgPath")))
                            .setResizeOptions(new ResizeOptions(AutoUtils.getPercentWidthSize(252), h))
                            .build());
                    controller.setOldController(mBusinessPhoto.getController());
                    mBusinessPhoto.setController(controller.build());
                    break;
                case 13:
                    deviceIntent = data;
                    h = (int) (AutoUtils.getPercentWidthSize(252) / Double.parseDouble(data.getStringExtra("aspectRatio")));
                    controller = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://com.syrimex.myss/" + data.getStringExtra("_imgPath")))
                            .setResizeOptions(new ResizeOptions(AutoUtils.getPercentWidthSize(252), h))
                            .build());
                    controller.setOldController(mDevicePhoto.getController());
                    mDevicePhoto.setController(controller.build());
                    break;
            }
        }
    }

    @OnClick(R.id.serviceShopCardPhoto)
    public void cardPhoto() {
        // The request code routes the result to case 11 in onActivityResult.
        readyGo(AvatarActivity.class, 11);
    }

    @OnClick(R.id.serviceShopBusinessPhoto)
    public void businessPhoto() {
        readyGo(AvatarActivity.class, 12);
    }

    @OnClick(R.id.serviceShopDevicePhoto)
    public void devicePhoto() {
        readyGo(AvatarActivity.class, 13);
    }

    @OnClick(R.id.submitView)
    public void submit() {
        // Checks run in the order the form is laid out. Only the first missing item is reported,
        // and nothing is uploaded until every check passes.
        if (TextUtils.isEmpty(mName.getText())) showMsg("请输入商家名称");
        else if (TextUtils.isEmpty(mAddress.getText())) showMsg("请输入商家地址");
        else if (photoIntent == null) showMsg("请上传身份证照片");
        else if (businessIntent == null) showMsg("请上传营业执照");
        else if (TextUtils.isEmpty(mNumber.getText())) showMsg("请输入您的仪器编码");
        else if (deviceIntent == null) showMsg("请上传仪器照片");
        else {
            // The online user's id goes into every object key.
            User user = UserHelper.getInstance().getOnLineUser();
            final ArrayList<PutObjectRequest> requests = new ArrayList<>();
            // The object key is "approval/", then a millisecond timestamp moved on by the photo's
            // index (so keys built within one millisecond differ), the user id, "_", the aspect
            // ratio and ".jpg". Add order fixes the indexes read later: 0 is the card, 1 the
            // licence, 2 the device.
            requests.add(ImageUtil.setOssPut("approval/" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date()) + user.getId() + "_" + photoIntent.getStringExtra("aspectRatio") + ".jpg", photoIntent.getStringExtra("_imgPath")));
            if (businessIntent != null)
                requests.add(ImageUtil.setOssPut("approval/" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date(System.currentTimeMillis() + requests.size())) + user.getId() + "_" + businessIntent.getStringExtra("aspectRatio") + ".jpg", businessIntent.getStringExtra("_imgPath")));
            if (deviceIntent != null)
                requests.add(ImageUtil.setOssPut("approval/" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date(System.currentTimeMillis() + requests.size())) + user.getId() + "_" + deviceIntent.getStringExtra("aspectRatio") + ".jpg", deviceIntent.getStringExtra("_imgPath")));
            // The dialog is shown before subscribing, and each way the chain can end dismisses it.
            final ProgressDialog dialog = ProgressDialog.show(this, null, "正在上传图片...");
            // Uploads run on the io scheduler and emit one Boolean for the whole batch.
            ImageUtil.obserbableUpdate(mContext, requests)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean aBoolean) {
                            // When the upload fails, the dialog is dismissed here; the concatMap
                            // below then turns the false into an error.
                            if (!aBoolean) dialog.dismiss();
                            return aBoolean;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .concatMap(new Func1<Boolean, Observable<JsonObject>>() {
                        @Override
                        public Observable<JsonObject> call(Boolean aBoolean) {
                            // OnErrorThrowable sends the failure to the error callback, which
                            // shows it through JsonUtil.showError.
                            if (!aBoolean) {
                                throw OnErrorThrowable.from(new Exception("上传图片失败!"));
                            }
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("shop_name", mName.getText().toString());
                            map.put("shop_address", mAddress.getText().toString());
                            map.put("device_code", mNumber.getText().toString());
                            // Indexes 0, 1 and 2 come from the order the requests were added:
                            // card, licence, device.
                            map.put("id_card_picture", requests.get(0).getObjectKey());
                            map.put("license_img", requests.get(1).getObjectKey());
                            if (deviceIntent != null)
                                map.put("device_img", requests.get(2).getObjectKey());
                            // concatMap makes the approval request only after the upload result
                            // arrives, and emits the server's JSON reply.
                            return ResultService.getInstance().getApi().shopApprove(map);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<JsonObject>() {
                        @Override
                        public void call(JsonObject jsonObject) {
                            // The isShowing guard covers the case where the upload-failure step
                            // already dismissed the dialog.
                            if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            KLog.i(jsonObject);
                            JsonUtil util = JsonUtil.newInstance().setJson(jsonObject);
                            // JsonUtil decides from the reply whether the call failed. On failure
                            // the server message is shown and the form stays open for another try.
                            if (util.isFailed()) showMsg(util.msg());
                            else {
                                showMsg("提交成功！");
                                // Subscribers on the default EventBus receive a RefreshEvent
                                // tagged "user". The caller receives RESULT_OK before the screen
                                // closes.
                                EventBus.getDefault().post(new RefreshEvent("user"));
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            // This path covers both upload failure and any error from the approval
                            // request.
                            JsonUtil.showError(mContext, throwable);
                        }
                    });
        }
    }
}
