/*
 * Fragment base that calls onVisible, which runs initView by default, each time the user-visible
 * hint turns on, and calls onInvisible when it turns off. isNotOk lets subclasses skip work until
 * onViewCreated has run, since the hint can change before the view exists.
 */
package com.syrimex.myss.base;

import android.os.Bundle;
import android.view.View;

import com.lordazo.view.utils.KLog;

public abstract class LazyFragment extends BaseFragment {

    /**
     * Set once in onViewCreated and never cleared in this class.
     */
    private boolean isPrepared;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            KLog.e(getClass().getSimpleName() + ":Visible");
            onVisible();
        } else {
            KLog.e(getClass().getSimpleName() + ":Hint");
            onInvisible();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        isPrepared = true;
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 当fragment可见的时候去初始化界面
     */
    protected void onVisible() {
        initView();
    }

    protected void onInvisible() {
    }

    protected boolean isNotOk() {
        return !isPrepared;
    }
}
