/*
 * Collects a home approval made of an ID-card photo, a device photo and a typed device code, and
 * shows the signed-in user's phone, name and sex. Each photo is picked in AvatarActivity, its
 * result intent is kept in a field, and it is previewed through Fresco. submit checks all three
 * inputs, uploads both images as object-storage put requests, then sends their object keys with
 * the code to homeApprove. On success it posts a user RefreshEvent, sets RESULT_OK and finishes.
 */
package com.syrimex.myss.ui.UserPage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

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

public class ServiceHomeActivity extends BaseActivity {

    /**
     * Result intent for request 11; non-null means an ID-card photo was chosen, and submit reads
     * its _imgPath and aspectRatio extras.
     */
    private Intent photoIntent;
    /**
     * The same for request 12 and the device photo.
     */
    private Intent deviceIntent;

    @Bind(R.id.serviceHomePhone)
    TextView mPhone;
    @Bind(R.id.serviceHomeName)
    TextView mName;
    @Bind(R.id.serviceHomeSex)
    TextView mSex;

    @Bind(R.id.serviceHomePhoto)
    SimpleDraweeView mCardPhoto;

    @Bind(R.id.serviceHomeDevicePhoto)
    SimpleDraweeView mDevicePhoto;

    @Bind(R.id.serviceHomeNumber)
    EditText mNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_home);
    }

    @Override
    protected void initView() {
        User user = UserHelper.getInstance().getOnLineUser();
        mPhone.setText("手机号码：" + user.getPhone());
        mName.setText("真实姓名：" + user.getName());
        mSex.setText("性\b\b\b\b\b\b别：" + (user.isFemale() ? "女" : "男"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the stored intent and the preview unchanged, so an earlier
        // choice is kept.
        if (RESULT_OK == resultCode) {
            Uri icon;
            PipelineDraweeControllerBuilder builder;
            int height;
            switch (requestCode) {
                case 11:
                    photoIntent = data;
                    // The height keeps the picked image's ratio at the scaled preview width: a
                    // scaled width of 504 with aspectRatio "1.5" gives 336. The extra must parse
                    // as a number.
                    height = (int) (AutoUtils.getPercentWidthSize(63 * 4) / Double.parseDouble(data.getStringExtra("aspectRatio")));
                    icon = Uri.parse("file://com.syrimex.myss/" + data.getStringExtra("_imgPath"));
                    builder = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(icon)
                                    .setResizeOptions(new ResizeOptions(AutoUtils.getPercentWidthSize(63 * 4), height)).build());
                    // Handing over the old controller lets Fresco reuse it when a new photo
                    // replaces an earlier one.
                    builder.setOldController(mCardPhoto.getController());
                    mCardPhoto.setController(builder.build());
                    break;
                case 12:
                    deviceIntent = data;
                    height = (int) (AutoUtils.getPercentWidthSize(63 * 4) / Double.parseDouble(data.getStringExtra("aspectRatio")));
                    icon = Uri.parse("file://com.syrimex.myss/" + data.getStringExtra("_imgPath"));
                    builder = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(icon)
                                    .setResizeOptions(new ResizeOptions(AutoUtils.getPercentWidthSize(63 * 4), height)).build());
                    builder.setOldController(mDevicePhoto.getController());
                    mDevicePhoto.setController(builder.build());
                    break;
            }
        }
    }

    @OnClick(R.id.serviceHomePhoto)
    public void cardPhoto() {
        // The request code decides which intent field and preview onActivityResult fills: 11 for
        // the card photo, 12 for the device photo.
        readyGo(AvatarActivity.class, 11);
    }

    @OnClick(R.id.serviceHomeDevicePhoto)
    public void devicePhoto() {
        readyGo(AvatarActivity.class, 12);
    }

    @OnClick(R.id.submitView)
    public void submit() {
        // Checks run in the order card photo, device code, device photo. The first missing input
        // is reported and nothing is uploaded.
        if (photoIntent == null) {
            showMsg("请上传身份证照片");
            return;
        }
        if(TextUtils.isEmpty(mNumber.getText())){
            showMsg("请输入您的仪器编码");
            return;
        }
        if(deviceIntent ==null){
            showMsg("请上传仪器照片");
            return;
        }

        User onLineUser = UserHelper.getInstance().getOnLineUser();
        final ArrayList<PutObjectRequest> requests = new ArrayList<>();

        // For user id 42 and aspectRatio "1.5", the key is "approval/" plus a 17-digit
        // yyyyMMddHHmmssSSS stamp plus "42_1.5.jpg", so the ratio travels in the object name.
        String fileName = "approval/" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault())
                .format(new Date()) + onLineUser.getId() + "_" + photoIntent.getStringExtra("aspectRatio") + ".jpg";

        // The card upload is added first, so index 0 holds its key and index 1 the device key when
        // the approval params are built.
        requests.add(ImageUtil.setOssPut(fileName, photoIntent.getStringExtra("_imgPath")));

        if (deviceIntent != null) {
            // The photo's index moves the timestamp on, so the two keys differ within one millisecond.
            String deviceName = "approval/" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault())
                    .format(new Date(System.currentTimeMillis() + requests.size())) + onLineUser.getId() + "_" + deviceIntent.getStringExtra("aspectRatio") + ".jpg";
            requests.add(ImageUtil.setOssPut(deviceName, deviceIntent.getStringExtra("_imgPath")));
        }
        // The dialog is final so every later step can close it, and it is shown before the upload
        // starts.
        final ProgressDialog dialog = ProgressDialog.show(ServiceHomeActivity.this, null, "正在上传图片...");
        // The upload runs on io and is dropped at DESTROY. A false result dismisses the dialog on
        // the main thread, and then concatMap on io turns it into an error. That error skips
        // homeApprove and goes to the error handler.
        ImageUtil.obserbableUpdate(mContext, requests)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        if (!aBoolean) {
                            dialog.dismiss();
                        }
                        return aBoolean;
                    }
                })
                .observeOn(Schedulers.io())
                .concatMap(new Func1<Boolean, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(Boolean aBoolean) {
                        if (!aBoolean) {
                            throw OnErrorThrowable.from(new Exception("上传图片失败!"));
                        }
                        HashMap<String, String> params = new HashMap<>();
                        // The device code is read from the field only after the upload has
                        // finished, so the text at that moment is what gets sent.
                        params.put("device_code",mNumber.getText().toString());
                        params.put("id_card_picture", requests.get(0).getObjectKey());
                        if (deviceIntent != null) {
                            params.put("device_img", requests.get(1).getObjectKey());
                        }
                        return ResultService.getInstance().getApi().homeApprove(params);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>() {
                               @Override
                               public void call(JsonObject jsonObject) {
                                   if (dialog != null) {
                                       if (dialog.isShowing()) {
                                           dialog.dismiss();
                                       }
                                   }
                                   KLog.i(jsonObject);
                                   JsonUtil json = JsonUtil.newInstance().setJson(jsonObject);
                                   // A failed reply keeps the screen open with both photos and the
                                   // code still set, so submit can be tried again.
                                   if (json.isFailed()) {
                                       showMsg(json.msg());
                                   } else {
                                       showMsg("提交成功！");
                                       EventBus.getDefault().post(new RefreshEvent("user"));
                                       // RESULT_OK tells the calling screen that the approval was
                                       // sent.
                                       setResult(RESULT_OK);
                                       finish();
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The isShowing check avoids a second dismiss after the map step
                                // has already closed the dialog on a failed upload.
                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                                JsonUtil.showError(mContext, throwable);
                            }
                        });
    }
}
