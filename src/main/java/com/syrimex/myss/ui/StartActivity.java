/*
 * Launch screen that decides where the app goes first. If the saved version name differs from the
 * running app's, it shows a guide banner of four images and continues only when the last image is
 * tapped, saving the version so the next launch skips the guide; otherwise it waits two seconds. A
 * user whose isNot() is true then goes to ProtocolActivity. Any other user has merchant details
 * fetched, copied onto the stored user, and MainActivity opened at position 2. A failed request
 * still opens MainActivity for such a user.
 */
package com.syrimex.myss.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.bannerview.BannerAdapter;
import com.lordazo.view.bannerview.BannerHolder;
import com.lordazo.view.bannerview.BannerView;
import com.lordazo.view.bannerview.BannerViewPager;
import com.lordazo.view.bannerview.transformer.RotatePageTransformer;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.util.CommonUtil;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StartActivity extends BaseActivity {

    /**
     * Preferences file "UserSetting", holding the version name for which the guide was last
     * completed.
     */
    SharedPreferences sp;
    boolean hasGuide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("UserSetting" , MODE_PRIVATE);
        KLog.e("UmengRegistrar.getRegistrationId(mContext)==" + UmengRegistrar.getRegistrationId(mContext));
        // The guide shows whenever the saved name differs from the current one, so it shows again
        // after each version change.
        hasGuide = !TextUtils.equals(sp.getString("VersionName", ""), CommonUtil.getVersionName(mContext));
        if (!hasGuide) {
            // Emits once after two seconds. bindToLifecycle drops the emission if the activity
            // ends first, and observeOn puts the navigation on the main thread.
            Observable.timer(2, TimeUnit.SECONDS).take(1)
                    .subscribeOn(Schedulers.io())
            .compose(this.<Long>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            User user = UserHelper.getInstance().getOnLineUser();
                            // Users with isNot() true go to ProtocolActivity, and everyone else
                            // goes through the merchant-info request.
                            if(user.isNot()) {
                                readyGoThenKill(ProtocolActivity.class);
                            } else {
                                getMerchantBasicInfo();
                            }
                        }
                    });
        } else {
            // The banner is built in code and becomes the whole content view further down.
            BannerView mBannerView = new BannerView(mContext);
            final List<Integer> datas = new ArrayList<>();
            datas.add(R.mipmap.ic_guide_one);
            datas.add(R.mipmap.ic_guide_two);
            datas.add(R.mipmap.ic_guide_three);
            datas.add(R.mipmap.ic_guide_four);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mBannerView.setAdapter(false
                    , new BannerAdapter<Integer>(datas, R.layout.item_banner) {
                @Override
                protected void convert(BannerHolder holder, Integer item, int position) {
                    holder.setImageResource(R.id.bannerIcon, item);
                }
            });
            mBannerView.setPageTransformer(new RotatePageTransformer());
            mBannerView.startTurning(1000);
            mBannerView.setOnItemClickListener(new BannerViewPager.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // With four images only index 3 (datas.size() - 1) continues, and taps on the
                    // other images do nothing.
                    if(position==datas.size()-1){
                        // The version is saved before navigating, so the next launch takes the
                        // timer path.
                        sp.edit().putString("VersionName", CommonUtil.getVersionName(mContext)).apply();
                        User user = UserHelper.getInstance().getOnLineUser();
                        if(user.isNot()) {
                            readyGoThenKill(ProtocolActivity.class);
                        } else {
                            getMerchantBasicInfo();
                        }
                    }
                }
            });
            // Gives the banner a white window background.
            getWindow().setBackgroundDrawableResource(android.R.color.white);
            setContentView(mBannerView);
        }
    }

    /**
     * All setup happens in onCreate.
     */
    @Override
    protected void initView() {

    }

    /**
     * Runs the request on an io thread and handles the result on the main thread; every branch,
     * including the error handler, ends in readyGoThenKill.
     */
    private void getMerchantBasicInfo() {
        ResultService.getInstance().getApi().getMerchantBasicInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(this.<JsonObject>bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        KLog.i(jsonObject);
                        JsonUtil util = JsonUtil.newInstance().setJson(jsonObject);
                        // A failed response logs the user out but still opens MainActivity at
                        // position 2.
                        if (util.isFailed()) {
                            UserHelper.getInstance().setLoginOut();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 2);
                            readyGoThenKill(MainActivity.class, bundle);
                        } else {
                            util.setInfo();
                            // An "unapproved" account is logged out the same way, even though the
                            // request succeeded.
                            if (TextUtils.equals(util.optString("approval_status"), "unapproved")) {
                                UserHelper.getInstance().setLoginOut();
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", 2);
                                readyGoThenKill(MainActivity.class, bundle);
                            } else {
                                // Copies profile and approval fields onto the online user before
                                // opening MainActivity.
                                User user = UserHelper.getInstance().getOnLineUser();
                                user.setName(util.optString("realname"));
                                user.setAvatar(util.optString("avatar"));
                                user.setSex(util.optString("sex"));
                                user.setIsOnline(true);
                                user.setApprovalStatus(util.optString("approval_status"));
                                user.setHomeApprovalStatus(util.optString("home_approval_status"));
                                user.setShopApprovalStatus(util.optString("shop_approval_status"));
                                // Counts as purchased only when is_purchased equals 1, so 0 and 2
                                // both give false.
                                user.setIsPurchased(util.optInt("is_purchased") == 1);
                                // Stamps the current time before the user is passed to
                                // UserHelper.update.
                                user.setDate(new Date());
                                UserHelper.getInstance().update(user);
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", 2);
                                readyGoThenKill(MainActivity.class, bundle);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error does not log anyone out: a user whose isNot() is false goes on
                        // to MainActivity with the details already stored.
                        User user = UserHelper.getInstance().getOnLineUser();
                        if(user.isNot()) {
                            readyGoThenKill(ProtocolActivity.class);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 2);
                            readyGoThenKill(MainActivity.class, bundle);
                        }
                    }
                });
    }
}
