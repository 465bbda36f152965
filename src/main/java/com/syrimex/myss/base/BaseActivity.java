/*
 * Shared activity behaviour. Both setContentView overrides hand off to onContentSet, which binds
 * the ButterKnife fields, calls resetLayout with the white colour and then initView. Subclasses
 * therefore set their content from onCreate after super, and a second setContentView would bind
 * and run initView again. EventBus registration is opt-in through isBindEventBusHere and is undone
 * in onDestroy, where the views are also unbound. The remaining helpers show toasts, hide the
 * keyboard and start activities with optional extras and request codes.
 */
package com.syrimex.myss.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's activities. Subclasses call setContentView from onCreate; the views are then
 * bound, resetLayout runs and initView follows.
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showMsg and callbacks in subclasses use this as their Context.
        mContext = this;
        // Registered before setContentView, so events may reach a subscriber before initView.
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        onContentSet();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentSet();
    }

    private void onContentSet() {
        ButterKnife.bind(this);
        resetLayout(android.R.color.white);
        // initView comes last, so subclasses can rely on bound fields and on what resetLayout
        // changed.
        initView();
    }

    protected abstract void initView();

    /**
     * Runs once the views are bound, before initView. The base leaves the layout as it is.
     */
    protected void resetLayout(@DrawableRes int bg) {
    }

    /**
     * Subclasses return true to be registered. The answer must not change over the lifetime,
     * because onDestroy asks again to decide whether to unregister.
     */
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected void showMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    protected void hideSoftKeyboard() {
        View view = getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void readyGo(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        startActivity(new Intent(this, clazz).putExtras(bundle));
    }

    protected void readyGo(Class<?> clazz, int requestCode) {
        startActivityForResult(new Intent(this, clazz), requestCode);
    }

    protected void readyGo(Class<?> clazz, Bundle bundle, int requestCode) {
        startActivityForResult(new Intent(this, clazz).putExtras(bundle), requestCode);
    }

    protected void readyGoThenKill(Class<?> clazz) {
        // finish after starting takes this activity off the back stack, so Back does not return to
        // it.
        readyGo(clazz);
        finish();
    }

    protected void readyGoThenKill(Class<?> clazz, Bundle bundle) {
        readyGo(clazz, bundle);
        finish();
    }
}
