/*
 * Shared fragment behaviour tied to the lifecycle. The context is taken in onAttach, ButterKnife
 * binds to the created view before initView and unbinds in onDestroyView, and the optional
 * EventBus registration spans onCreate to onDestroy, so it survives the view being recreated. The
 * helpers show toasts and start activities from the stored context.
 */
package com.syrimex.myss.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.trello.rxlifecycle.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's fragments. Subclasses inflate their own view in onCreateView; once it is
 * created the views are bound and initView runs.
 */
public abstract class BaseFragment extends RxFragment {

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only here, so showMsg and readyGo need the fragment to be attached.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs again each time the view is recreated, matching the unbind in onDestroyView.
        ButterKnife.bind(this, view);
        initView();
    }

    protected abstract void initView();

    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected void showMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    protected void readyGo(Class<?> clazz) {
        startActivity(new Intent(mContext, clazz));
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        startActivity(new Intent(mContext, clazz).putExtras(bundle));
    }

    protected void readyGo(Class<?> clazz, int requestCode) {
        // The fragment's own startActivityForResult is used, so the result comes back to this
        // fragment's onActivityResult.
        startActivityForResult(new Intent(mContext, clazz), requestCode);
    }
}
