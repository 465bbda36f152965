/*
 * Wraps one inflated item layout, caches its child views by id and offers chained setters for
 * text, colour, background, images, visibility and click listeners. get() either inflates a new
 * layout, which stores the new holder as the root view's tag, or reads the holder back from an
 * existing view's tag, so each item view carries one holder. Most setters resolve their target
 * through getView(), which does the findViewById lookup on first use and caches the result. When
 * the target view (or the bitmap or url) is missing, the setter logs through KLog instead of
 * throwing. Every setter returns the holder so calls can be chained.
 */
package com.lordazo.view.bannerview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordazo.view.utils.KLog;

/**
 * ListView、GridView、RecycleView等adapter的ViewHolder
 *
 */
public class BannerHolder {

    //存放View系列的集合
    private SparseArray<View> mViews = null;

    //convertView
    private View mConvertView;

    private BannerHolder(View convertView) {
        mViews = new SparseArray<>();
        mConvertView = convertView;
        // Storing the holder in the tag is what lets get() recover it for a recycled view; without
        // this the cast in get() would yield null.
        mConvertView.setTag(this);
    }

    private BannerHolder(ViewGroup parent, @LayoutRes int layoutId) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // without adding the view to it.
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public static BannerHolder get(View convertView, ViewGroup parent, @LayoutRes int layoutId) {
        // A non-null convertView must be one created through get(), because its holder is read
        // back from the tag; any other tag type makes the cast throw.
        return convertView == null ? new BannerHolder(parent, layoutId) : (BannerHolder) convertView.getTag();
    }

    /**
     * 获取convertView
     *
     * @return 当前的convertView
     */
    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过viewId获取控件
     *
     * @param viewId id值
     * @param <T>    要获取的View
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A cache hit skips findViewById; a miss, including an id that was not found before,
        // triggers a fresh lookup.
        View view = mViews.get(viewId);

        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A null lookup result is also stored, but SparseArray.get() returns null for it, so
            // that id is searched again on the next call.
            mViews.put(viewId, view);
        }

        // The cast is unchecked, so asking for the wrong widget type fails with ClassCastException
        // at the caller's assignment.
        return (T) view;
    }

    /**
     * 根据id设置文本内容
     *
     * @param viewId     TextView的id
     * @param textString 要设置的文本内容
     * @return ViewHolder
     */
    public BannerHolder setText(int viewId, String textString) {

        TextView textView = getView(viewId);
        if (textView == null) {
            KLog.e("获取TextView失败,viewId==0x" + Integer.toHexString(viewId));
        } else {
            // Null or empty text becomes "", so a reused view never keeps its previous text.
            textView.setText(TextUtils.isEmpty(textString) ? "" : textString);
        }
        return this;
    }

    /**
     * 根据id设置文本颜色
     *
     * @param viewId    TextView的id
     * @param textColor 文字颜色
     * @return ViewHolder
     */
    public BannerHolder setTextColor(int viewId, int textColor) {

        TextView textView = getView(viewId);
        if (textView == null) {
            KLog.e("获取TextView失败,viewId==0x" + Integer.toHexString(viewId));
        } else {
            textView.setTextColor(textColor);
        }
        return this;
    }

    /**
     * 根据id设置背景
     *
     * @param viewId     要设置背景的View的id
     * @param drawableId 背景对应的资源
     * @return ViewHolder
     */
    public BannerHolder setBackgroundResource(int viewId, @DrawableRes int drawableId) {
        View view = getView(viewId);
        if (view == null) {
            KLog.e("获取View失败,viewId==0x" + Integer.toHexString(viewId));
        } else {
            view.setBackgroundResource(drawableId);
        }
        return this;
    }

    /**
     * 根据id设置图片
     *
     * @param viewId     ImageView的id
     * @param drawableId 图片对应的资源
     * @return ViewHolder
     */
    public BannerHolder setImageResource(int viewId, int drawableId) {

        ImageView imageView = getView(viewId);

        if (imageView == null) {
            KLog.e("获取ImageView失败,viewId==0x" + Integer.toHexString(viewId));
        } else {
            imageView.setImageResource(drawableId);
        }
        return this;
    }

    /**
     * 根据id设置图片
     *
     * @param viewId ImageView的id
     * @param bmp    图片
     * @return ViewHolder
     */
    public BannerHolder setImageBitmap(int viewId, Bitmap bmp) {

        ImageView imageView = getView(viewId);

        // A null bitmap also takes the logging branch, leaving the previous image in place even
        // though the view was found.
        if (imageView == null || bmp == null) {
            KLog.e("获取ImageView失败,viewId==0x" + Integer.toHexString(viewId));
        } else {
            imageView.setImageBitmap(bmp);
        }
        return this;
    }


    /**
     * 要显示的图片，必须给出重载mWidth和mHeight确定的大小
     * 此方法对gif和webp会自动播放动图
     *
     * @param viewId SimpleDraweeView的id
     * @param url    图片路径
     * @return ViewHolder
     */
    public BannerHolder setImageFresco2(int viewId, String url) {

        SimpleDraweeView draweeView = getView(viewId);

        // An empty or null url is treated like a missing view: only the log line is written.
        if (draweeView == null || TextUtils.isEmpty(url)) {
            KLog.e("获取SimpleDraweeView失败,viewId==0x" + Integer.toHexString(viewId));
        } else {
            DraweeController draweeController = Fresco.newDraweeControllerBuilder().
                    setUri(Uri.parse(url)).
                    setAutoPlayAnimations(url.endsWith(".gif") || url.endsWith(".webp")).build();

            draweeView.setController(draweeController);
        }

        return this;
    }

    /**
     * 要显示的图片，必须给出重载mWidth和mHeight确定的大小
     * 此方法不会自动播放动图
     *
     * @param viewId SimpleDraweeView的id
     * @param url    图片路径
     * @return ViewHolder
     */
    public BannerHolder setImageFresco(int viewId, String url) {

        SimpleDraweeView draweeView = getView(viewId);

        if (draweeView == null || TextUtils.isEmpty(url)) {
            KLog.e("获取SimpleDraweeView失败,viewId==0x" + Integer.toHexString(viewId));
        } else {

            // setImageURI uses Fresco's default controller, which does not start animations.
            draweeView.setImageURI(Uri.parse(url));
        }

        return this;
    }

    /**
     * 根据id设置可见性
     *
     * @param viewId     View的id
     * @param visibility 是否显示
     * @return ViewHolder
     */
    public BannerHolder setVisibility(int viewId, int visibility) {

        View view = getView(viewId);

        if (view == null) {
            KLog.e("获取ImageView失败,viewId==0x" + Integer.toHexString(viewId));
        } else {
            view.setVisibility(visibility);
        }
        return this;
    }

    /**
     * 为指定viewId的控件设置点击监听器
     *
     * @param viewId   控件的id
     * @param listener 点击监听器
     * @return ViewHolder
     */
    public BannerHolder setOnClickListener(int viewId, View.OnClickListener listener) {

        View view = getView(viewId);

        if (view == null) {
            KLog.e("获取view失败,viewId==0x" + Integer.toHexString(viewId));
        } else {
            view.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 为ConvertView设置点击监听器
     *
     * @param listener 点击监听器
     * @return ViewHolder
     */
    public BannerHolder setOnConvertViewClickListener(View.OnClickListener listener) {

        // Acts on the item root directly and does not go through the view cache.
        mConvertView.setOnClickListener(listener);

        return this;
    }

    /**
     * 为当前convertView设置长按监听器
     *
     * @param listener 长按监听器
     * @return ViewHolder
     */
    public BannerHolder setOnConvertViewLongClickListener(View.OnLongClickListener listener) {
        mConvertView.setOnLongClickListener(listener);
        return this;
    }

}
