/*
 * Subclasses supply only convert. instantiateItem creates a new view for each page, loads the Uri
 * that convert returns and adds the view to the pager. The view itself is the page key, so
 * destroyItem removes it and isViewFromObject compares by identity.
 */
package com.lordazo.photodraweeview;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One PhotoDraweeView page per item, showing the Uri that convert returns for it.
 */
public abstract class DraweePagerAdapter<T> extends PagerAdapter {

    /**
     * Kept by reference, so getCount reflects later changes to the list. As with any PagerAdapter,
     * the pager learns of them only through notifyDataSetChanged.
     */
    private final List<T> items;

    public DraweePagerAdapter(List<T> items) {
        this.items = items;
    }

    /**
     * Receives the new view so the subclass can adjust it before its image is set.
     */
    public abstract Uri convert(PhotoDraweeView photoView, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is created on every call; destroyed pages are not reused.
        PhotoDraweeView photoView = new PhotoDraweeView(container.getContext());
        photoView.setImageURI(convert(photoView, items.get(position)));
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pairs with instantiateItem returning the view itself as the key.
        return view == object;
    }
}
