/*
 * Shows and edits the signed-in merchant's profile: avatar, real name, sex and phone. When the
 * screen starts it fetches the merchant's basic info, updates the cached User through UserHelper
 * and fills the views. If the server reports the account as unapproved, it logs out locally and
 * opens the login screen. Tapping the avatar row opens AvatarActivity for a result, and a returned
 * image is uploaded to OSS before its object key is sent to the server. Logout succeeds on the
 * server first, then clears the local login and tells other screens through EventBus.
 */
package com.syrimex.myss.ui.UserPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.lordazo.bean.User;
import com.lordazo.ossmodule.model.PutObjectRequest;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.InfoView;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.OtherActivity;
import com.syrimex.myss.event.MainEvent;
import com.syrimex.myss.event.RefreshEvent;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.ui.LoginActivity;
import com.syrimex.myss.ui.PhotoPage.AvatarActivity;
import com.syrimex.myss.ui.PhotoPage.GalleryActivity;
import com.syrimex.myss.util.CommonUtil;
import com.syrimex.myss.util.ImageUtil;
import com.trello.rxlifecycle.ActivityEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserInfoActivity extends OtherActivity
{
    /**
     * The avatar image; tapping it opens the gallery on the current avatar.
     */
    @Bind(R.id.userInfoAvatar)
    SimpleDraweeView mAvatar;
    /**
     * Index 0 is name, 1 is sex and 2 is phone; onActivityResult and getUserBasicInfo both rely on
     * these positions.
     */
    @Bind({R.id.userInfoName, R.id.userInfoSex, R.id.userInfoPhone})
    List<InfoView> views;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
    }
    
    @Override
    protected void resetLayout(@DrawableRes int color)
    {
        // The color the caller passes is ignored; this screen always uses colorBackground.
        super.resetLayout(R.color.colorBackground);
    }
    
    @Override
    protected void initView()
    {
        // Each run of this hook loads the profile from the server again, so the views reflect
        // server data rather than only the cached user.
        getUserBasicInfo();
    }
    
    @OnClick({R.id.userAvatarParent, R.id.userInfoAvatar, R.id.userInfoName, R.id.userInfoPhone, R.id.userInfoSex})
    public void click(View view)
    {
        switch(view.getId())
        {
            case R.id.userAvatarParent:
                // 修改头像
                Intent intent = new Intent(mContext, AvatarActivity.class);
                // Request code 1 is the one onActivityResult treats as a new avatar, and the
                // isCrop extra is passed to AvatarActivity.
                intent.putExtra("isCrop", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.userInfoAvatar:
                // 查看头像
                User user = UserHelper.getInstance().getOnLineUser();
                // The gallery is opened only when the cached user has a non-empty avatar key;
                // otherwise the tap does nothing.
                if(!TextUtils.isEmpty(user.getAvatar()))
                {
                    Bundle bundle = new Bundle();
                    // The gallery gets a one-item list, and position 0 selects that single avatar.
                    bundle.putStringArrayList("imageList", new ArrayList<>(Collections.singletonList(user.getAvatar())));
                    bundle.putInt("position", 0);
                    bundle.putInt("type", 0);
                    readyGo(GalleryActivity.class, bundle);
                }
                break;
        }
    }
    
    @OnClick(R.id.userInfoLoginout)
    public void loginout()
    {
        // The request runs on an io thread, and its result is handled on the main thread.
        // bindToLifecycle drops the subscription with the activity lifecycle, so callbacks do not
        // reach a finished screen.
        ResultService.getInstance()
                .getApi()
                .logout()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Action1<JsonObject>()
                {
                    @Override
                    public void call(JsonObject jsonObject)
                    {
                        KLog.i(jsonObject);
                        // The local login is cleared only after the server call succeeds; on error
                        // the user stays signed in.
                        UserHelper.getInstance().setLoginOut();
                        // MainEvent(true) goes to any EventBus subscriber, which lets the main
                        // screen react to the logout.
                        EventBus.getDefault().post(new MainEvent(true));
                        Bundle bundle = new Bundle();
                        // hasMain=false is passed so LoginActivity knows no main screen is kept
                        // behind it.
                        bundle.putBoolean("hasMain", false);
                        readyGoThenKill(LoginActivity.class, bundle);
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        // On a network or server error only the error is shown; no local state
                        // changes.
                        JsonUtil.showError(mContext, throwable);
                    }
                });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A canceled or failed result is ignored, so the avatar and name stay as they were.
        if(resultCode == Activity.RESULT_OK)
        {
            switch(requestCode)
            {
                // A crop result from AvatarActivity starts the OSS upload.
                case 1:
                    // 修改头像
                    uploadPicture(data);
                    break;
                // For code 11 only the name view (index 0) is updated with the returned content;
                // the cached User's name is not changed here.
                case 11:
                    // 修改真实姓名
                    views.get(0).setContent(data.getStringExtra("content"));
                    break;
            }
        }
    }
    
    private void getUserBasicInfo()
    {
        ResultService.getInstance()
                .getApi()
                .getMerchantBasicInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Action1<JsonObject>()
                {
                    @Override
                    public void call(JsonObject jsonObject)
                    {
                        KLog.i(jsonObject);
                        JsonUtil jsonUtil = JsonUtil.newInstance().setJson(jsonObject);
                        // On a failed response only the server message is shown; the views and the
                        // cached user stay unchanged.
                        if(jsonUtil.isFailed())
                        {
                            showMsg(jsonUtil.msg());
                        }
                        else
                        {
                            jsonUtil.setInfo();
                            // An unapproved account is signed out locally and sent to login with
                            // hasMain=false, and its profile is not shown.
                            if(TextUtils.equals(jsonUtil.optString("approval_status"), "unapproved"))
                            {
                                // 登出
                                UserHelper.getInstance().setLoginOut();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("hasMain", false);
                                readyGoThenKill(LoginActivity.class, bundle);
                            }
                            else
                            {
                                // The cached online user is overwritten with the response fields
                                // and then saved with UserHelper.update, so other screens that
                                // read the cached user see the new values.
                                User user = UserHelper.getInstance().getOnLineUser();
                                user.setName(jsonUtil.optString("realname"));
                                user.setAvatar(jsonUtil.optString("avatar"));
                                user.setSex(jsonUtil.optString("sex"));
                                user.setIsOnline(true);
                                user.setApprovalStatus(jsonUtil.optString("approval_status"));
                                user.setHomeApprovalStatus(jsonUtil.optString("home_approval_status"));
                                user.setShopApprovalStatus(jsonUtil.optString("shop_approval_status"));
                                // Only an is_purchased value of 1 counts as purchased; any other
                                // value gives false.
                                user.setIsPurchased(jsonUtil.optInt("is_purchased") == 1);
                                user.setDate(new Date());
                                UserHelper.getInstance().update(user);
                                // The name goes through CommonUtil.realName before it is shown, so
                                // the view may not show the raw server value.
                                views.get(0).setContent(CommonUtil.realName(user.getName()));
                                // Sex is shown as one of two fixed labels chosen by isFemale.
                                views.get(1).setContent(user.isFemale() ? "女" : "男");
                                // Phone comes from the cached user, not from this response, so it
                                // shows whatever was stored before.
                                views.get(2).setContent(user.getPhone());
                                // The avatar field holds an object key, and the shown image URI is
                                // a fixed bucket base with that key appended.
                                mAvatar.setImageURI(Uri.parse("http://oss-bucket.example/" + user.getAvatar()));
                            }
                        }
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        JsonUtil.showError(mContext, throwable);
                    }
                });
    }
    
    /**
     * Uploads the cropped image to OSS, then tells the server the new object key, and only then
     * updates the cached user and the avatar view. A progress dialog covers the whole chain.
     */
    private void uploadPicture(Intent data)
    {
        // 头像上传至OSS
        final User user = UserHelper.getInstance().getOnLineUser();
        final ArrayList<PutObjectRequest> requests = new ArrayList<>(1);
        // The object key is "avatar/" plus a 17-digit millisecond timestamp, the user id, "_", the
        // aspectRatio extra and ".jpg". For user id 42 and aspect ratio "1.0" that gives
        // "avatar/<timestamp>42_1.0.jpg". The _imgPath extra is the local file to upload.
        requests.add(ImageUtil.setOssPut("avatar/" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date()) + user.getId() + "_" +
                data.getStringExtra
                        ("aspectRatio") + ".jpg",
                data
                        .getStringExtra("_imgPath")));
        // The dialog stays up until the upload fails, the server replies, or an error arrives;
        // each of those paths dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(UserInfoActivity.this, null, "正在上传头像...");
        // The Boolean from the upload reports success. bindUntilEvent(DESTROY) stops the chain
        // when the activity is destroyed.
        ImageUtil.obserbableUpdate(mContext, requests)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Boolean, Boolean>()
                {
                    @Override
                    public Boolean call(Boolean aBoolean)
                    {
                        // The dialog is closed here only on failure; on success it stays up
                        // through the server update that follows.
                        if(!aBoolean)
                        {
                            progressDialog.dismiss();
                        }
                        return aBoolean;
                    }
                })
                .observeOn(Schedulers.io())
                .concatMap(new Func1<Boolean, Observable<JsonObject>>()
                {
                    @Override
                    public Observable<JsonObject> call(Boolean aBoolean)
                    {
                        // The server update uses the same key that was uploaded, read back from
                        // the single request in the list.
                        if(aBoolean)
                        {
                            return ResultService.getInstance()
                                    .getApi()
                                    .updateMerchantInfo(requests.get(0).getObjectKey());
                        }
                        else
                        {
                            // A failed upload becomes an error in the stream, so the error handler
                            // below dismisses the dialog and shows the message.
                            throw OnErrorThrowable.from(new Exception("上传头像失败!"));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>()
                {
                    @Override
                    public void call(JsonObject jsonObject)
                    {
                        if(progressDialog != null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                        KLog.i(jsonObject);
                        JsonUtil jsonUtil = JsonUtil.newInstance().setJson(jsonObject);
                        if(jsonUtil.isFailed())
                        {
                            showMsg(jsonUtil.msg());
                        }
                        else
                        {
                            // The server message is shown whether the update failed or succeeded.
                            showMsg(jsonUtil.msg());
                            // The cached avatar key changes only after the server has accepted it,
                            // so a failed update leaves the old avatar in place.
                            user.setAvatar(requests.get(0).getObjectKey());
                            user.setDate(new Date());
                            UserHelper.getInstance().update(user);
                            mAvatar.setImageURI(Uri.parse("http://oss-bucket.example/" + user.getAvatar()));
                            // RefreshEvent("user") tells other EventBus subscribers that the
                            // user's profile has changed.
                            EventBus.getDefault().post(new RefreshEvent("user"));
                        }
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        // Errors from the upload, the exception thrown for a failed upload, or the
                        // server call all end here after the dialog is closed.
                        if(progressDialog != null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                        JsonUtil.showError(mContext, throwable);
                    }
                });
    }
}
