/*
 * Shows the signed-in user's profile page: name, avatar, an approval-status panel and an
 * invitation QR code, plus entries that open other screens. Data comes from getMerchantBasicInfo,
 * which runs on the first visible initView, on pull-to-refresh, on a LoginEvent with isLogin true
 * and on a RefreshEvent tagged "user". It writes the fetched values into the shared User from
 * UserHelper and then into the views. A LoginEvent with isLogin false resets the views and clears
 * inviteUrl; the fetch itself posts that event when the server asks for login. message, infoParent
 * and clicks send users with no online account to LoginActivity.
 */
package com.syrimex.myss.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.InfoView;
import com.lordazo.view.utils.KLog;
import com.neu.qrcode.util.Utils;
import com.syrimex.myss.R;
import com.syrimex.myss.base.LazyFragment;
import com.syrimex.myss.event.LoginEvent;
import com.syrimex.myss.event.MainEvent;
import com.syrimex.myss.event.RefreshEvent;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.ui.UserPage.FeedbackActivity;
import com.syrimex.myss.ui.UserPage.MessageActivity;
import com.syrimex.myss.ui.UserPage.PurchaseActivity;
import com.syrimex.myss.ui.UserPage.SettingActivity;
import com.syrimex.myss.ui.UserPage.UserInfoActivity;
import com.syrimex.myss.ui.UserPage.UserQrcodeActivity;
import com.syrimex.myss.ui.UserPage.UserServiceActivity;
import com.syrimex.myss.ui.UserPage.WalletActivity;
import com.syrimex.myss.util.CommonUtil;
import com.syrimex.myss.util.Constants;
import com.syrimex.myss.util.DensityUtil;
import com.syrimex.myss.widget.StatusLayout;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserFragment extends LazyFragment {

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Bind(R.id.refreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.iconView)
    SimpleDraweeView mIconView;
    @Bind(R.id.userQRCode)
    ImageView mQRCode;
    @Bind(R.id.name)
    TextView mNameView;
    @Bind(R.id.statusLayout)
    StatusLayout mStatusLayout;
    /**
     * URL encoded in the QR code; null until a successful fetch and set back to null on logout, so
     * click(ImageView) tests it to know whether data has loaded.
     */
    String inviteUrl;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hasLogin(LoginEvent event){
        // The isNotOk check returns before any view field is touched.
        if (isNotOk()) return;
        if (event.isLogin){
            getMerchantBasicInfo();
        }else {
            // Logged out: put every view back to the empty state initView shows when no one is
            // signed in, and drop inviteUrl so the QR dialog refuses to open.
            mNameView.setText("点击登录");
            mStatusLayout.addContent(null,null);
            mIconView.setImageURI(Uri.EMPTY);
            mQRCode.setImageBitmap(null);
            inviteUrl = null;
        }
    }

    /**
     * Makes initView's setup run at most once; it is set before any view work.
     */
    boolean isInit = false;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent event){
        // Only RefreshEvents tagged "user" trigger a fetch here; other tags are ignored.
        if (TextUtils.equals(event.tag,"user")){
            getMerchantBasicInfo();
        }
    }

    @Override
    protected void initView() {
        // Setup waits until the fragment passes isNotOk and is visible to the user, so a hidden
        // page does not fetch; isInit then blocks repeat runs.
        if (isNotOk() || !getUserVisibleHint() || isInit) return;
        isInit = true;
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                User user = UserHelper.getInstance().getOnLineUser();
                // With no online user no request is made that could end the spinner, so it is
                // stopped here; otherwise the fetch's success or error callback stops it.
                if (user.isNot()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }else {
                    getMerchantBasicInfo();
                }
            }
        });
        User user = UserHelper.getInstance().getOnLineUser();
        // Same empty state as hasLogin's logout branch, applied on first show when no one is
        // signed in.
        if (user.isNot()) {
            mNameView.setText("点击登录");
            mStatusLayout.addContent(null,null);
            mQRCode.setImageBitmap(null);
            mIconView.setImageURI(Uri.EMPTY);
        } else
            getMerchantBasicInfo();
    }

    @OnClick(R.id.actionBarMenuIcon)
    public void message(){
        User user = UserHelper.getInstance().getOnLineUser();
        // Users with no online account go to LoginActivity with hasMain true instead of the
        // message screen; every login redirect in this class passes that same flag.
        if (user.isNot()){
            Bundle bundle = new Bundle();
            bundle.putBoolean("hasMain",true);
            readyGo(LoginActivity.class,bundle);
        }else {
            readyGo(MessageActivity.class);
        }
    }

    @OnClick(R.id.infoParent)
    public void infoParent(){
        User user = UserHelper.getInstance().getOnLineUser();
        if (user.isNot()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("hasMain",true);
            readyGo(LoginActivity.class,bundle);
        } else
            readyGo(UserInfoActivity.class);
    }

    @OnClick({R.id.userService,R.id.userOrd,
            R.id.userPromotions,R.id.userInvitationCode})
    public void clicks(InfoView clicked){
        // The login check runs before the switch, so none of these four entries is reachable
        // without an online user.
        User user = UserHelper.getInstance().getOnLineUser();
        if (user.isNot()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("hasMain",true);
            readyGo(LoginActivity.class,bundle);
            return;
        }
        switch (clicked.getId()) {
            case R.id.userService:
                // getIsPurchased reflects is_purchased == 1 from the last successful fetch, so
                // users without a purchase are sent to PurchaseActivity instead of
                // UserServiceActivity.
                if (!user.getIsPurchased()){
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hasMain",true);
                    readyGo(PurchaseActivity.class,bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hasMain",true);
                    readyGo(UserServiceActivity.class,bundle);
                }
                break;
            case R.id.userOrd:
                // Orders open no screen here; MainEvent(1) is posted for another subscriber to
                // handle.
                EventBus.getDefault().post(new MainEvent(1));
                break;
            case R.id.userPromotions:
                readyGo(WalletActivity.class);
                break;
            case R.id.userInvitationCode:
                readyGo(UserQrcodeActivity.class);
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.userHelp,R.id.userSuggest, R.id.userSetting})
    public void click(InfoView clicked) {
        // Unlike clicks, these entries need no signed-in user.
        switch (clicked.getId()) {
            case R.id.userHelp:
                Bundle bundle = new Bundle();
                bundle.putString("title", "帮助");
                // The help entry is a web page shown in WebActivity, with its title and url passed
                // in the bundle.
                bundle.putString("url", Constants.URL_9);
                readyGo(WebActivity.class,bundle);
                break;
            case R.id.userSuggest:
                readyGo(FeedbackActivity.class);
                break;
            case R.id.userSetting:
                readyGo(SettingActivity.class);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.userQRCode)
    public void click(ImageView clicked) {
        // The enlarged QR needs inviteUrl from a successful fetch.
        if (TextUtils.isEmpty(inviteUrl))showMsg("暂未获取到数据");
        else {
            // One width-based size serves both sides, so the dialog QR is square; it is 960 on
            // DensityUtil's percent scale, against 120 for the inline QR.
            int size = DensityUtil.getPercentWidthSize(960);
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView textView = new TextView(mContext);
            textView.setTextColor(getResources().getColor(R.color.colorDescription));
            textView.setText("快使用我的二维码加入碧用吧！");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(46));
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.topMargin = DensityUtil.getParentMargin();
            linearLayout.addView(textView, lp);
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // createQRImage encodes inviteUrl again at the dialog size instead of scaling the
            // inline bitmap.
            imageView.setImageBitmap(Utils.createQRImage(inviteUrl, size, size));
            lp = new LinearLayout.LayoutParams(size, size);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            linearLayout.addView(imageView, lp);
            // The dialog shows the caption above the square QR and is built on the hosting
            // activity.
            new AlertDialog.Builder(getActivity()).setView(linearLayout).show();
        }
    }

    private void getMerchantBasicInfo() {
        // The request runs on the io scheduler and results are delivered on the main thread,
        // because both callbacks touch views; bindToLifecycle ends the subscription with the
        // fragment's lifecycle so callbacks stop after it ends.
        ResultService.getInstance().getApi().getMerchantBasicInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(this.<JsonObject>bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject result) {
                        // The spinner is stopped first, whatever the result.
                        mSwipeRefreshLayout.setRefreshing(false);
                        KLog.i(result);
                        JsonUtil util = JsonUtil.newInstance().setJson(result);
                        // A failure whose message is exactly 请登录 logs the user out in UserHelper
                        // and posts LoginEvent(false), which hasLogin turns into the empty state;
                        // any other failure message is just shown.
                        if (util.isFailed()) {
                            if (!util.msg().equals("请登录")){
                                showMsg(util.msg());
                            }else {
                                UserHelper.getInstance().setLoginOut();
                                EventBus.getDefault().post(new LoginEvent(false));
                            }
                        } else {
                            util.setInfo();
                            // Fields are copied onto UserHelper's online user and saved with
                            // update, so later getOnLineUser calls, such as the login and purchase
                            // checks in clicks, see the new values.
                            User user = UserHelper.getInstance().getOnLineUser();
                            user.setName(util.optString("realname"));
                            user.setAvatar(util.optString("avatar"));
                            user.setSex(util.optString("sex"));
                            user.setIsOnline(true);
                            int isPurchased = util.optInt("is_purchased");
                            user.setApprovalStatus(util.optString("approval_status"));
                            user.setHomeApprovalStatus(util.optString("home_approval_status"));
                            user.setShopApprovalStatus(util.optString("shop_approval_status"));
                            // Only is_purchased equal to 1 counts as purchased; 0 or any other
                            // value gives false.
                            user.setIsPurchased(isPurchased==1);
                            user.setDate(new Date());
                            UserHelper.getInstance().update(user);
                            mNameView.setText(CommonUtil.realName(user.getName()));
                            // The status panel gets a listener whose purchase action opens
                            // PurchaseActivity and whose two approval actions both open
                            // UserServiceActivity, each with hasMain true.
                            mStatusLayout.addContent(user, new StatusLayout.StatusListener() {
                                @Override
                                public void purchase() {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("hasMain",true);
                                    readyGo(PurchaseActivity.class,bundle);
                                }

                                @Override
                                public void homeApproval() {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("hasMain",true);
                                    readyGo(UserServiceActivity.class,bundle);
                                }

                                @Override
                                public void shopApproval() {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("hasMain",true);
                                    readyGo(UserServiceActivity.class,bundle);
                                }
                            });
                            // inviteUrl is assigned inside the call, so the 120-size inline QR and the
                            // 960-size dialog QR encode the same URL.
                            mQRCode.setImageBitmap(Utils.createQRImage(
                                    inviteUrl = Constants.ICODE + util.optString("icode"),
                                    DensityUtil.getPercentWidthSize(120),
                                    DensityUtil.getPercentWidthSize(120)
                            ));
                            // The avatar URI is built by joining a fixed image host with the
                            // avatar path just stored on the user.
                            mIconView.setImageURI(Uri.parse("http://images.shop.example/" + user.getAvatar()));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On request or parsing errors the error is shown and the spinner stopped;
                        // the views keep their previous content.
                        JsonUtil.showError(mContext,throwable);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

}
