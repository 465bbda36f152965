/*
 * Activity base that applies a background by wrapping the current content root. resetLayout moves
 * the first child of the content frame into a new AutoFrameLayout that takes over system-window
 * fitting and padding clipping, and sets the drawable on the old root. It needs mContentView bound
 * with a child at index 0.
 */
package com.syrimex.myss.base;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.ContentFrameLayout;
import android.view.ViewGroup;

import butterknife.Bind;

import com.zhy.autolayout.AutoFrameLayout;

public abstract class OtherActivity extends BaseActivity {

    @Nullable
    @Bind(android.R.id.content)
    ContentFrameLayout mContentView;

    @Override
    protected void resetLayout(@DrawableRes int bg) {
        if (mContentView != null) {

            // 0.1 获取当前界面的根 View
            ViewGroup oldContent = (ViewGroup) mContentView.getChildAt(0);
            // 0.2 从内容 View 中移除当前的根 View
            mContentView.removeViewAt(0);

            // 1.1 新建一个布局文件
            AutoFrameLayout newContent = new AutoFrameLayout(mContext);
            newContent.setFitsSystemWindows(true);
            newContent.setClipToPadding(true);
            // 1.2 将当前的新布局添加进根 view
            mContentView.addView(newContent, 0, oldContent.getLayoutParams());

            //2.1 设置背景
            oldContent.setBackgroundResource(bg);
            // 2.2 原布局不再适配系统窗口
            oldContent.setFitsSystemWindows(false);
            // Only the wrapper fits system windows, so the background on the old root can extend
            // under the system bars.
            oldContent.setClipToPadding(false);
            // 2.3 将之前的布局贴在现在的view上
            newContent.addView(oldContent);
        }
    }
}
