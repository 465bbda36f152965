/*
 * Shows whether the merchant's home service and shop service are opened. It fetches basic info,
 * saves it to the cached User, then adds one status view to each row container. A row gets a
 * button that starts the application flow when its status is unapproved or approve_fail, and a
 * text label when it is approving or approved. When a flow returns RESULT_OK, the info is fetched
 * again and the old status views are replaced. The hasMain flag from the launching intent decides
 * where Back goes and is passed on to login.
 */
package com.syrimex.myss.ui.UserPage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.JsonObject;
import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.OtherActivity;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.ui.LoginActivity;
import com.syrimex.myss.ui.MainActivity;
import com.syrimex.myss.util.DensityUtil;
import com.syrimex.myss.util.ViewFactory;

import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserServiceActivity extends OtherActivity
{
    /**
     * Read from the hasMain extra, false when absent. When false, Back opens MainActivity instead
     * of returning, and a forced logout tells LoginActivity that no main screen is behind it.
     */
    boolean hasMain;

    @Bind(R.id.userServiceHomeLayout)
    FrameLayout mHomeLayout;
    @Bind(R.id.userServiceShopLayout)
    FrameLayout mShopLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read before setContentView so the flag is set before any later view setup or fetch needs
        // it.
        hasMain = getIntent().getBooleanExtra("hasMain", false);
        setContentView(R.layout.activity_user_service);
    }
    
    @Override
    protected void resetLayout(@DrawableRes int color)
    {
        super.resetLayout(R.color.colorBackground);
    }

    @Override
    protected void initView()
    {
        getMerchantBasicInfo();
    }

    @Override
    public void onBackPressed()
    {
        if(hasMain)
        {
            super.onBackPressed();
        }
        else
        {
            Bundle bundle = new Bundle();
            bundle.putInt("position", 2);
            // Without a main screen behind, Back opens MainActivity at position 2 and this
            // activity is replaced.
            readyGoThenKill(MainActivity.class, bundle);
        }
    }
    
    private void getMerchantBasicInfo()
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
                        if(jsonUtil.isFailed())
                        {
                            showMsg(jsonUtil.msg());
                        }
                        else
                        {
                            jsonUtil.setInfo();
                            // An unapproved account is signed out and sent to login, and the
                            // current hasMain value is passed along.
                            if(TextUtils.equals(jsonUtil.optString("approval_status"), "unapproved"))
                            {
                                UserHelper.getInstance().setLoginOut();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("hasMain", hasMain);
                                readyGoThenKill(LoginActivity.class, bundle);
                            }
                            else
                            {
                                User user = UserHelper.getInstance().getOnLineUser();
                                user.setName(jsonUtil.optString("realname"));
                                user.setAvatar(jsonUtil.optString("avatar"));
                                user.setSex(jsonUtil.optString("sex"));
                                user.setIsOnline(true);
                                user.setApprovalStatus(jsonUtil.optString("approval_status"));
                                user.setHomeApprovalStatus(jsonUtil.optString("home_approval_status"));
                                user.setShopApprovalStatus(jsonUtil.optString("shop_approval_status"));
                                // Only is_purchased == 1 counts as purchased.
                                user.setIsPurchased(jsonUtil.optInt("is_purchased") == 1);
                                user.setDate(new Date());
                                // The user is saved before the status views are rebuilt, and the
                                // checks below read the statuses back from this object.
                                UserHelper.getInstance().update(user);
                                // 移除上次添加的状态控件
                                if(mHomeLayout.getChildCount() > 1)
                                    mHomeLayout.removeViewAt(1);
                                // Each call adds at most one status view to each row. Removing the
                                // child at index 1, when there is more than one child, clears the
                                // view added by the previous call, so repeated refreshes replace
                                // it instead of stacking.
                                if(mShopLayout.getChildCount() > 1)
                                    mShopLayout.removeViewAt(1);
                                // Both unapproved and approve_fail show a button whose text
                                // depends on which one it is. Any status other than these four
                                // adds no status view, and the row is left without one.
                                if(TextUtils.equals(user.getHomeApprovalStatus(), "unapproved") || TextUtils.equals(user.getHomeApprovalStatus(), "approve_fail"))
                                {
                                    // 未开通
                                    Button homeBtn = ViewFactory.getButtonView(mContext);
                                    // The text size is given in pixels from DensityUtil's
                                    // screen-scaled size, so it scales with the display, not with
                                    // the user's font setting.
                                    homeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(46));
                                    homeBtn.setPadding(0, 0, 0, 0);
                                    homeBtn.setText(TextUtils.equals(user.getHomeApprovalStatus(), "unapproved") ? "点击开通" : "审核失败");
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // END with CENTER_VERTICAL puts the status at the trailing
                                    // edge of the row, centered vertically.
                                    params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                                    mHomeLayout.addView(homeBtn, params);
                                    homeBtn.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            // Request code 11 makes onActivityResult reload the
                                            // info when the home application returns RESULT_OK.
                                            readyGo(ServiceHomeActivity.class, 11);
                                        }
                                    });
                                }
                                else if(TextUtils.equals(user.getHomeApprovalStatus(), "approving") || TextUtils.equals(user.getHomeApprovalStatus(), "approved"))
                                {
                                    // 审核中或已开通
                                    TextView homeStatusView = ViewFactory.getTitleView(mContext);
                                    // The approving and approved labels use different text colors,
                                    // picked by the same status test as the label text.
                                    homeStatusView.setTextColor(TextUtils.equals(user.getHomeApprovalStatus(), "approving") ? 0xffbfbfbf : 0xff777777);
                                    homeStatusView.setText(TextUtils.equals(user.getHomeApprovalStatus(), "approving") ? "正在审核" : "已开通");
                                    homeStatusView.setPadding(DensityUtil.getParentMargin(), 0, 0, DensityUtil.getParentMargin());
                                    // Full row height with end padding keeps the label aligned
                                    // inside the row.
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                                    mHomeLayout.addView(homeStatusView, params);
                                }
                                // The shop row follows the same rules as the home row, except that
                                // its button uses request code 12.
                                if(TextUtils.equals(user.getShopApprovalStatus(), "unapproved") || TextUtils.equals(user.getShopApprovalStatus(), "approve_fail"))
                                {
                                    // 未开通
                                    Button shopBtn = ViewFactory.getButtonView(mContext);
                                    shopBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(46));
                                    shopBtn.setPadding(0, 0, 0, 0);
                                    shopBtn.setText(TextUtils.equals(user.getShopApprovalStatus(), "unapproved") ? "点击开通" : "审核失败");
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                                    mShopLayout.addView(shopBtn, params);
                                    shopBtn.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            // Request code 12 makes onActivityResult reload the
                                            // info when the shop application returns RESULT_OK.
                                            readyGo(ServiceShopActivity.class, 12);
                                        }
                                    });
                                }
                                else if(TextUtils.equals(user.getShopApprovalStatus(), "approving") || TextUtils.equals(user.getShopApprovalStatus(), "approved"))
                                {
                                    // 审核中或已开通
                                    TextView shopStatusView = ViewFactory.getTitleView(mContext);
                                    shopStatusView.setTextColor(TextUtils.equals(user.getShopApprovalStatus(), "approving") ? 0xffbfbfbf : 0xff777777);
                                    shopStatusView.setText(TextUtils.equals(user.getShopApprovalStatus(), "approving") ? "正在审核" : "已开通");
                                    shopStatusView.setPadding(DensityUtil.getParentMargin(), 0, 0, DensityUtil.getParentMargin());
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                                    mShopLayout.addView(shopStatusView, params);
                                }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK refreshes. Codes 11 and 12 both reload the full info, which rebuilds both
        // rows, not just the one that changed.
        if(resultCode == Activity.RESULT_OK)
        {
            switch(requestCode)
            {
                case 11:
                    getMerchantBasicInfo();
                    break;
                case 12:
                    getMerchantBasicInfo();
                    break;
            }
        }
    }
}
