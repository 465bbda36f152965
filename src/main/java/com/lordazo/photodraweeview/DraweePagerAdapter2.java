/*
 * Works like DraweePagerAdapter, except that a subclass configures a Fresco controller builder
 * instead of returning a Uri. instantiateItem creates the view, asks convert to fill a fresh
 * builder, builds the controller and attaches it. destroyItem and isViewFromObject use the view
 * itself as the page key.
 */
package com.lordazo.photodraweeview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import java.util.List;

/**
 * One PhotoDraweeView page per item, showing the controller that convert configures for it.
 */
public abstract class DraweePagerAdapter2<T> extends PagerAdapter {

    private final List<T> items;

    public DraweePagerAdapter2(List<T> items) {
        this.items = items;
    }

    /**
     * Must return a builder, normally the one passed in after setting its image request or
     * listeners. A null return fails in instantiateItem.
     */
    public abstract PipelineDraweeControllerBuilder convert(PhotoDraweeView photoView, PipelineDraweeControllerBuilder controller, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoDraweeView photoView = new PhotoDraweeView(container.getContext());
        // Each page gets a fresh builder from Fresco, so Fresco must be initialized before the
        // pager asks for pages.
        PipelineDraweeControllerBuilder builder = convert(photoView, Fresco.newDraweeControllerBuilder(), items.get(position));
        // Passing the view's current controller lets Drawee reuse it rather than build every part
        // anew.
        photoView.setController(builder.setOldController(photoView.getController()).build());
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
