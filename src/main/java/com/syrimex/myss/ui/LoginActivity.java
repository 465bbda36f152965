/*
 * A phone-number and text-code login screen. sendTextCode asks the server to send a code to the
 * entered number, and login submits the number, the code and device details. On success, login
 * stores a new User built from the response and then routes by approval status and by the HAS_MAIN
 * extra. The tips line carries a clickable span that opens the terms page, and the phone field is
 * prefilled from the first stored user.
 */
package com.syrimex.myss.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;
import com.lordazo.view.InputView;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.event.LoginEvent;
import com.syrimex.myss.event.MainEvent;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.ui.UserPage.PerfectInformationActivity;
import com.umeng.message.UmengRegistrar;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {
    /**
     * The span in initView starts after the length of the fixed prefix, so this text must keep
     * starting with that prefix.
     */
    public static final String tips="点击注册即表示同意《青禾服务条款协议》";
    public static final String HAS_MAIN = "hasMain";//是否有主界面
    @Bind(R.id.phoneNumber)
    InputView mPhoneNumber;
    @Bind(R.id.captchaView)
    InputView mCaptchaView;
    @Bind(R.id.actionBarMenuIcon)
    ImageView mActionBarMenuIcon;
    @Bind(R.id.sendView)
    Button mSendView;
    @Bind(R.id.submitView)
    Button mSubmitView;
    @Bind(R.id.tipsView)
    TextView mTipsView;

    boolean hasMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is true, so callers that omit the extra are treated as if a main screen is
        // already beneath this one.
        hasMain = getIntent().getBooleanExtra(HAS_MAIN, true);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        SpannableString spann = new SpannableString(tips);
        spann.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "青禾服务条款协议");
                bundle.putString("url", "http://www.terms-site.example/misc/static_page/8");
                readyGo(WebActivity.class, bundle);
            }
        }, "点击注册即表示同意".length(), tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTipsView.setText(spann);
        // Without LinkMovementMethod, the TextView would not deliver touches to the ClickableSpan.
        mTipsView.setMovementMethod(LinkMovementMethod.getInstance());

        List<User> allUser = UserHelper.getInstance().getAllUser();
        if (allUser != null && !allUser.isEmpty()) {
            // Only the first user in the returned list is used; with no stored users, the field is
            // left as laid out.
            mPhoneNumber.setContent(allUser.get(0).getPhone());
        }
    }

    @OnClick({R.id.actionBarMenuIcon, R.id.sendView, R.id.submitView, R.id.tipsView})
    public void click(View view) {
        // tipsView has no case here, so switching on its id does nothing.
        switch (view.getId()) {
            case R.id.actionBarMenuIcon:
                finish();
                break;
            case R.id.sendView:

                sendTextCode();
                break;
            case R.id.submitView:
                login();
                break;
        }
    }

    private void sendTextCode() {

        // The number must be non-empty and exactly 11 characters before any request is sent.
        if (TextUtils.isEmpty(mPhoneNumber.getText())){
            showMsg("请输入手机号");
        }else if (mPhoneNumber.getText().length()!=11){
            showMsg("手机号错误");
        }else {
            ResultService.getInstance()
                    .getApi()
                    .sendTextCode(mPhoneNumber.getText())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .compose(this.<JsonObject>bindToLifecycle())
                    .subscribe(new Action1<JsonObject>() {
                        @Override
                        public void call(JsonObject jsonObject) {
                            KLog.i(jsonObject);
                            JsonUtil util= JsonUtil.newInstance().setJson(jsonObject);
                            // The server message is shown whether the request succeeded or failed.
                            showMsg(util.msg());

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            JsonUtil.showError(mContext,throwable);
                        }
                    });
        }
    }

    private void login() {
        if (TextUtils.isEmpty(mCaptchaView.getText())){
            showMsg("请输入验证码");
        }else if (mCaptchaView.getText().length()<=4){
            showMsg("验证码不正确");
        }else {
            HashMap<String,String> map=new HashMap<>();
            map.put("mobile",mPhoneNumber.getText());
            map.put("text_code",mCaptchaView.getText());
            map.put("dev_token", UmengRegistrar.getRegistrationId(mContext));
            map.put("dev_type","android");
            map.put("dev_os",Build.MODEL);

            ResultService.getInstance()
                    .getApi()
                    .login(map)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .compose(this.<JsonObject>bindToLifecycle())
                    .subscribe(new Action1<JsonObject>() {
                        @Override
                        public void call(JsonObject jsonObject) {
                            KLog.i(jsonObject);
                            JsonUtil util= JsonUtil.newInstance().setJson(jsonObject);
                            // A failed result only shows the message, and the user stays on this
                            // screen.
                            if (util.isFailed()){
                                showMsg(util.msg());
                            }else {
                                util.setInfo();
                                User user=new User();
                                user.setId(util.optLong("merchant_id"));
                                user.setPhone(util.optString("mobile"));
                                user.setName(user.getPhone());
                                user.setAvatar("~");
                                user.setSex("male");
                                user.setToken(util.optString("api_token"));
                                user.setIsOnline(true);
                                user.setApprovalStatus(util.optString("approval_status"));
                                user.setHomeApprovalStatus(util.optString("home_approval_status"));
                                user.setShopApprovalStatus(util.optString("shop_approval_status"));
                                // Only a value of 1 counts as purchased; any other value stores
                                // false.
                                user.setIsPurchased(util.optInt("is_purchased")==1);
                                user.setDate(new Date());

                                UserHelper.getInstance().setLoginOut();
                                UserHelper.getInstance().insert(user);
                                KLog.e(user.getApprovalStatus());
                                KLog.e("你麻痹"+ hasMain);

                                // Unapproved users are sent on with HAS_MAIN passed through.
                                // Approved users either notify the existing main screen through
                                // EventBus and finish, or start MainActivity fresh, both with the
                                // same value 2.
                                if (!user.isApproved()){//认证信息
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(HAS_MAIN, hasMain);
                                    readyGoThenKill(PerfectInformationActivity.class, bundle);
                                }else if (hasMain) {
                                    EventBus.getDefault().post(new MainEvent(2));
                                    EventBus.getDefault().post(new LoginEvent(true));
                                    showMsg("登录成功！");
                                    finish();
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("position", 2);
                                    readyGoThenKill(MainActivity.class, bundle);
                                }

                            }


                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            JsonUtil.showError(mContext,throwable);
                        }
                    });
        }
    }

    @Override
    public void finish() {
        // Hiding the keyboard here covers every way this screen closes, including the menu icon
        // and each successful login path.
        hideSoftKeyboard();
        super.finish();
    }
}
