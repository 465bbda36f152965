/*
 * RecyclerView view holder that wraps one item view and offers chained setters keyed by view id.
 * Child views are cached in a SparseArray, so findViewById runs once per found id. Each setter
 * goes through getView, logs the id in hex and skips the change when the view (or its input) is
 * missing, then returns this so calls can chain. The item view passes through AutoUtils.auto
 * before reaching the base ViewHolder, so AutoLayout scaling is applied once at construction.
 */
package com.syrimex.myss.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordazo.view.utils.KLog;
import com.zhy.autolayout.utils.AutoUtils;

public class CommonHolder extends RecyclerView.ViewHolder {

    /**
     * Maps a view id to its child view. A lookup that fails stores null, so that id is searched
     * again on every later call.
     */
    private SparseArray<View> mViews = null;
    private View mConvertView;
    private static final String TAG = CommonHolder.class.getSimpleName();

    /**
     * Inflates with attachToRoot false so RecyclerView attaches the item itself; parent is still
     * passed so the root's layout params are resolved.
     */
    private CommonHolder(Context context, ViewGroup parent, int layoutId) {
        this(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }


    public static CommonHolder get(Context context, ViewGroup parent, int layoutId) {
        return new CommonHolder(context, parent, layoutId);
    }

    /**
     * Wraps a view that is already inflated, for example a header created elsewhere.
     */
    public static CommonHolder get(View v) {
        return new CommonHolder(v);
    }

    private CommonHolder(View itemView) {
        // The view is scaled in place before super, so itemView and mConvertView are the same
        // object.
        super(CommonHolder.autoView(itemView));
        mConvertView = itemView;
        mViews = new SparseArray<>();
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * Returns its argument so it can be used inline in the super call.
     */
    public static View autoView(View view) {
        AutoUtils.auto(view);
        return view;
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so a mismatched T fails with ClassCastException where the caller
        // assigns the result, not inside this method.
        return (T) view;
    }

    /**
     * 设置文本内容
     */
    public CommonHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        if (tv == null) {
            KLog.e("获取TextView失败,viewId==0x" + Integer.toHexString(viewId));
        } else
            tv.setText(TextUtils.isEmpty(text) ? "" : text);

        return this;
    }

    /**
     * 设置文字颜色
     */
    public CommonHolder setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        if (tv == null) {
            KLog.e("获取TextView失败,viewId==0x" + Integer.toHexString(viewId));
        } else
            tv.setTextColor(color);

        return this;
    }

    /**
     * 设置背景资源
     */
    public CommonHolder setBackgroundResource(int viewId, @DrawableRes int resId) {
        View view = getView(viewId);
        if (view == null) {
            KLog.e("获取View失败,viewId==0x" + Integer.toHexString(viewId));
        } else
            view.setBackgroundResource(resId);

        return this;
    }

    /**
     * 设置ImageView的图片资源
     */
    public CommonHolder setImageResource(int viewId, int imgId) {
        ImageView imageView = getView(viewId);
        if (imageView == null) {
            KLog.e("获取ImageView失败,viewId==0x" + Integer.toHexString(viewId));
        } else
            imageView.setImageResource(imgId);
        return this;
    }

    /**
     * 设置ImageView的图片
     */
    public CommonHolder setImageBitmap(int viewId, Bitmap bm) {

        ImageView imageView = getView(viewId);

        // A null bitmap is reported with the same missing-view message and leaves the current
        // image unchanged.
        if ((imageView == null) || bm == null) {
            KLog.e("获取ImageView失败,viewId==0x" + Integer.toHexString(viewId));
        } else
            imageView.setImageBitmap(bm);
        return this;
    }

    /**
     * 设置图片的uri，gif和webp自动播放动画
     */
    public CommonHolder setImageFresco2(int viewId, String uri) {


        SimpleDraweeView simpleDraweeView = getView(viewId);

        // An empty uri leaves whatever the view showed before.
        if ((simpleDraweeView == null) || TextUtils.isEmpty(uri)) {
            KLog.e("获取SimpleDraweeView失败,viewId==0x" + Integer.toHexString(viewId));
        } else {

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(uri));
            simpleDraweeView.setController(builder
                    .setAutoPlayAnimations(uri.endsWith(".gif") || uri.endsWith(".webp"))
                    .build());
        }
        return this;
    }

    /**
     * 设置图片的uri
     */
    public CommonHolder setImageFresco(int viewId, String uri) {

        SimpleDraweeView simpleDraweeView = getView(viewId);

        if ((simpleDraweeView == null) || TextUtils.isEmpty(uri)) {
            KLog.e("获取SimpleDraweeView失败,viewId==0x" + Integer.toHexString(viewId));
        } else
            simpleDraweeView.setImageURI(Uri.parse(uri));

        return this;
    }

    public CommonHolder setVisibility(int viewId, int visibility) {
        View v = getView(viewId);
        if (v == null) {
            KLog.e("获取ImageView失败,viewId==0x" + Integer.toHexString(viewId));
        } else
            v.setVisibility(visibility);

        return this;
    }

    public CommonHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view == null) {
            KLog.e("获取view失败,viewId==0x" + Integer.toHexString(viewId));
        } else
            view.setOnClickListener(listener);

        return this;
    }

    /**
     * Both convert-view setters act on the item root, which is also the holder's itemView.
     */
    public CommonHolder setOnConvertViewClickListener(View.OnClickListener listener) {
        mConvertView.setOnClickListener(listener);
        return this;
    }

    public CommonHolder setOnConvertViewLongClickListener(View.OnLongClickListener listener) {
        mConvertView.setOnLongClickListener(listener);
        return this;
    }
}
