/*
 * Collects the user's sex, real name, national ID number and an optional avatar, and submits them
 * for approval before the user can go on. submit checks the inputs, asks the server to validate
 * the ID number and compares the sex the server reports with the one chosen; only then does
 * approve send the data. onActivityResult keeps a picked avatar in mIntent, and approve then hands
 * off to uploadPicture. uploadPicture uploads the image first and sends the approval with its
 * object key. On success the locally stored user is updated and the app moves to the main screen;
 * backing out instead logs the user out.
 */
package com.syrimex.myss.ui.UserPage;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Button;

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
import com.lordazo.view.CheckLayout;
import com.lordazo.view.InputView;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.event.LoginEvent;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.ui.MainActivity;
import com.syrimex.myss.ui.PhotoPage.AvatarActivity;
import com.syrimex.myss.util.CommonUtil;
import com.syrimex.myss.util.ImageUtil;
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

public class PerfectInformationActivity extends BaseActivity {

    @Bind(R.id.piAvatar)
    SimpleDraweeView mPiAvatar;
    @Bind(R.id.piSexLayout)
    CheckLayout mPiSexLayout;
    @Bind(R.id.piTrueName)
    InputView mPiTrueName;
    @Bind(R.id.piIdCard)
    InputView mPiIdCard;
    @Bind(R.id.submitView)
    Button mSubmitView;
    /**
     * Result of the avatar picker, holding the _imgPath and aspectRatio extras; non-null means
     * approve must upload a picture first.
     */
    Intent mIntent;
    /**
     * Request parameters for the approval; the success callbacks read realname and avatar back
     * from it, so it must not be cleared while a request is in flight.
     */
    HashMap<String,String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_information);
    }

    @Override
    protected void initView() {
        mPiSexLayout.setOnCheckClickListener(new CheckLayout.OnCheckClickListener() {
            @Override
            public void CheckClickListener(boolean hasChecked) {

            }
        });
        // Shown each time the view is set up, telling the user their information must be completed
        // first; the button only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_msg_title)
                .setMessage("为了保障您在碧用app的权益，需要先完善您的信息。")
                .setPositiveButton("确认",null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving. Choosing to continue keeps the screen;
        // exiting logs the user out, posts LoginEvent(false) so listeners learn of the logout,
        // then leaves.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_msg_title)
                .setMessage("完善信息后才能登录并使用碧用的服务，确定退出吗？")
                .setNegativeButton("继续完善",null)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserHelper.getInstance().setLoginOut();
                        EventBus.getDefault().post(new LoginEvent(false));
                        // Calls the superclass directly; calling onBackPressed here would show
                        // this dialog again instead of leaving.
                        PerfectInformationActivity.super.onBackPressed();
                    }
                })
                .show();
    }

    @OnClick(R.id.actionBarMenuIcon)
    public void close(){
        // The action bar icon goes through the same confirmation as the back key.
        onBackPressed();
    }

    //拍头像
    @OnClick(R.id.piAvatar)
    public void takeAvatar(){
        // Opens the avatar picker with cropping on; request code 1 is matched in onActivityResult.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCrop", true);
        readyGo(AvatarActivity.class, bundle,1);
    }

    @OnClick(R.id.submitView)
    public void submit(){
        // Checks run in order and stop at the first problem: sex not chosen (index -1), empty
        // name, empty ID number. Only then does the server validate the ID number.
        if(mPiSexLayout.getIndex() ==-1){
            showMsg("请选择性别");
        }else if(TextUtils.isEmpty(mPiTrueName.getText())){
            showMsg("请输入真实姓名");
        }else if(TextUtils.isEmpty(mPiIdCard.getText())){
            showMsg("请输入身份证号");
        }else {
            ResultService.getInstance()
                    .getApi()
                    .checkCardNo(mPiIdCard.getText())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<JsonObject>() {
                                   @Override
                                   public void call(JsonObject jsonObject) {
                                       KLog.i(jsonObject);
                                       JsonUtil jsonUtil = JsonUtil.newInstance().setJson(jsonObject);
                                       // resultcode is compared as the string 200; any other value
                                       // is reported as an invalid 15- or 18-digit ID.
                                       if (jsonUtil.optString("resultcode").equals("200")) {
                                           jsonUtil.setJson(jsonUtil.optObject("result"));
                                           // The sex from the ID check must match the choice:
                                           // index 0 needs 男 (male) and index 1 needs 女 (female).
                                           // On a mismatch nothing is submitted.
                                           if ((mPiSexLayout.getIndex()==0 && !jsonUtil.optString("sex").equals("男")) ||
                                                   (mPiSexLayout.getIndex()==1 && !jsonUtil.optString("sex").equals("女"))){
                                               showMsg("请输入正确性别");
                                           }else{
                                               approve();
                                           }
                                       } else {
                                           showMsg("请输入正确的15或18位身份证");
                                       }
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    JsonUtil.showError(mContext, throwable);
                                }
                            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, leaving any earlier mIntent in place.
        if(resultCode == RESULT_OK){
            hideSoftKeyboard();
            switch (requestCode){
                case 1:
                    // Kept so approve knows an avatar was picked and uploadPicture can read its
                    // path and aspect ratio.
                    mIntent = data;
                    // Preview height is the scaled width divided by the aspect ratio, cut to an
                    // int: a width of 300 with aspectRatio 1.5 gives 200. A missing or non-numeric
                    // aspectRatio throws here.
                    int height = (int)(AutoUtils.getPercentWidthSize(252) / Double.parseDouble(data.getStringExtra("aspectRatio")));
                    PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://com.syrimex.myss/"+ data.getStringExtra("_imgPath")))
                                    .setResizeOptions(new ResizeOptions(AutoUtils.getPercentWidthSize(252), height)).build());
                    // Passing the old controller lets Fresco reuse it when swapping the preview
                    // image.
                    controller.setOldController(mPiAvatar.getController());
                    mPiAvatar.setController(controller.build());
                    break;
            }
        }
    }

    private void approve(){
        // With an avatar picked, uploadPicture performs both the upload and the approval;
        // otherwise the approval is sent without an avatar.
        if(mIntent !=null)
            uploadPicture();
        else{
            map.clear();
            map.put("id_card", mPiIdCard.getText());
            map.put("sex", mPiSexLayout.getIndex()==0 ? "male" : "female");
            map.put("realname",mPiTrueName.getText());
            // The dialog is dismissed in both callbacks; the isShowing check skips a dialog that
            // is already gone.
            final ProgressDialog dialog = ProgressDialog.show(this, null, "正在上传...");
            ResultService.getInstance()
                    .getApi()
                    .approve(map)
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<JsonObject>() {
                                   @Override
                                   public void call(JsonObject jsonObject) {
                                       if(dialog!=null && dialog.isShowing())
                                           dialog.dismiss();
                                       KLog.i(jsonObject);
                                       JsonUtil jsonUtil = JsonUtil.newInstance().setJson(jsonObject);
                                       if(jsonUtil.isFailed()){
                                           showMsg(jsonUtil.msg());
                                       }else{
                                            showMsg("审核通过！");
                                            // The stored user is updated from the submitted
                                            // values: the name from the map, the current date,
                                            // online, approved and the chosen sex.
                                            User user = UserHelper.getInstance().getOnLineUser();
                                            user.setName(map.get("realname"));
                                            user.setDate(new Date());
                                            user.setIsOnline(true);
                                            user.setApprovalStatus("approved");
                                            user.setSex(mPiSexLayout.getIndex()==0 ? "male" : "female");
                                            UserHelper.getInstance().update(user);
                                            // If a main screen is already present,
                                            // LoginEvent(true) informs it and this screen
                                            // finishes; otherwise readyGoThenKill is called for
                                            // MainActivity with position 2.
                                            if(CommonUtil.hasMainActivity(PerfectInformationActivity.this)){
                                                EventBus.getDefault().post(new LoginEvent(true));
                                                finish();
                                            }else {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("position",2);
                                                readyGoThenKill(MainActivity.class,bundle);
                                            }
                                       }
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    if(dialog!=null && dialog.isShowing())
                                        dialog.dismiss();
                                    JsonUtil.showError(mContext, throwable);
                                }
                            });
        }
    }

    /**
     * 上传头像，并将头像地址提交
     */
    private void uploadPicture(){
        // Runs the avatar upload and then the approval as one chain; the dialog stays up across
        // both steps.
        final User user = UserHelper.getInstance().getOnLineUser();
        final ArrayList<PutObjectRequest> requests = new ArrayList<>(1);
        // The key is avatar/, a 17-digit timestamp down to milliseconds, the user id, an
        // underscore, the aspect ratio and .jpg. For example, user id 42 and ratio 1.5 end the key
        // with 42_1.5.jpg.
        String objectKey = "avatar/" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date()) + user.getId()+"_"+ mIntent.getStringExtra("aspectRatio") +".jpg";
        requests.add(ImageUtil.setOssPut(objectKey, mIntent.getStringExtra("_imgPath")));
        final ProgressDialog dialog = ProgressDialog.show(this, null, "正在上传头像...");
        ImageUtil.obserbableUpdate(mContext, requests)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        if(!aBoolean){
                            dialog.dismiss();
                        }
                        return aBoolean;
                    }
                })
                .observeOn(Schedulers.io())
                .concatMap(new Func1<Boolean, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(Boolean aBoolean) {
                        // A failed upload becomes an error, so the approval is skipped and the
                        // error subscriber reports it; the map step has already dismissed the
                        // dialog.
                        if(!aBoolean)  throw  OnErrorThrowable.from(new Exception("上传图片失败!"));
                        map.clear();
                        map.put("id_card", mPiIdCard.getText());
                        map.put("sex", mPiSexLayout.getIndex()==0 ? "male" : "female");
                        map.put("realname",mPiTrueName.getText());
                        // The uploaded object key is sent as the avatar and later read back from
                        // the map for the stored user.
                        map.put("avatar", requests.get(0).getObjectKey());
                        return ResultService.getInstance()
                                .getApi()
                                .approve(map);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>() {
                               @Override
                               public void call(JsonObject jsonObject) {
                                   if(dialog!=null && dialog.isShowing())
                                       dialog.dismiss();
                                   KLog.i(jsonObject);
                                   JsonUtil jsonUtil = JsonUtil.newInstance().setJson(jsonObject);
                                   if(jsonUtil.isFailed()){
                                       showMsg(jsonUtil.msg());
                                   }else{
                                       // Shows the server's info text rather than a fixed message.
                                       showMsg(jsonUtil.optString("info"));
                                       user.setAvatar(map.get("avatar"));
                                       user.setName(map.get("realname"));
                                       user.setDate(new Date());
                                       user.setApprovalStatus("approved");
                                       user.setSex(mPiSexLayout.getIndex()==0 ? "male" : "female");
                                       UserHelper.getInstance().update(user);
                                       Bundle bundle = new Bundle();
                                       bundle.putInt("position",2);
                                       // This path always calls readyGoThenKill for MainActivity
                                       // with position 2, and posts LoginEvent(true) only when the
                                       // starting intent carried hasMain true.
                                       readyGoThenKill(MainActivity.class, bundle);
                                       if(getIntent().getBooleanExtra("hasMain",false)){
                                           EventBus.getDefault().post(new LoginEvent(true));
                                       }
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Reached by a network error, a failed approval request or the
                                // failed-upload error thrown above.
                                if(dialog!=null && dialog.isShowing())
                                    dialog.dismiss();
                                JsonUtil.showError(mContext,throwable);
                            }
                        });
    }

}
