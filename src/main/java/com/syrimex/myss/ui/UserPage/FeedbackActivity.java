/*
 * Sends the user's feedback text, with an optional contact entry, to the server, and closes the
 * screen when the reply is not marked failed.
 */
package com.syrimex.myss.ui.UserPage;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.OtherActivity;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeedbackActivity extends OtherActivity {

    @Bind(R.id.contentView) AppCompatEditText mContentView;
    @Bind(R.id.linkType) AppCompatEditText mLinkType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void resetLayout(@DrawableRes int color) {
        super.resetLayout(R.color.colorBackground);
    }

    @Override protected void initView() {

    }

    /**
     * The keyboard is hidden first, even when nothing is sent. An empty content field does nothing
     * at all and shows the user no message.
     */
    @OnClick(R.id.actionBarMenuText) public void send(){
        hideSoftKeyboard();
        if (!TextUtils.isEmpty(mContentView.getText())){
            HashMap<String,String>map=new HashMap<>();
            map.put("content",mContentView.getText().toString());
            // The link key is added only when the contact field has text, so an empty contact is
            // sent as a missing key rather than an empty value.
            if (!TextUtils.isEmpty(mLinkType.getText())){
                map.put("link",mLinkType.getText().toString());
            }
            ResultService.getInstance().getApi()
                    .sendFeedback(map)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<JsonObject>() {
                        @Override public void call(JsonObject jsonObject) {
                            KLog.i(jsonObject);
                            JsonUtil jsonUtil=JsonUtil.newInstance().setJson(jsonObject);
                            // A failed reply shows the server's message and keeps the typed text.
                            // Success shows a message and finishes without setting a result.
                            if (jsonUtil.isFailed()) showMsg(jsonUtil.msg());
                            else{
                                showMsg("发送成功！");
                                finish();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override public void call(Throwable throwable) {
                            JsonUtil.showError(mContext,throwable);
                        }
                    });
        }
    }
}
