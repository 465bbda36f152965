/*
 * Maps pager positions onto a list of items and builds each page from one layout through the
 * subclass's convert. getCount reads the attached pager's loop flag, so setViewPager has to come
 * before the pager asks for a count for looping to take effect. toRealPosition folds every pager
 * position back into the list by remainder, and instantiateItem uses it to pick the item and hand
 * a holder from BannerHolder.get to convert. The resulting view is added to the container and
 * returned as the page key, which isViewFromObject matches by identity.
 */
package com.lordazo.view.bannerview;

import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter for BannerViewPager. In loop mode it repeats the real items many times over, so
 * the pager can keep turning in either direction.
 */
public abstract class BannerAdapter<T> extends PagerAdapter {

    /**
     * Number of copies of the list in loop mode: with 4 items the pager reports 1200 positions.
     */
    private static final int LOOP_TIMES = 300;

    private final List<T> datas;
    private final int layoutId;
    private BannerViewPager viewPager;

    public BannerAdapter(List<T> datas, @LayoutRes int layoutId) {
        this.datas = datas;
        this.layoutId = layoutId;
    }

    protected abstract void convert(BannerHolder holder, T item, int position);

    public void setViewPager(BannerViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public int getRealCount() {
        return datas == null ? 0 : datas.size();
    }

    public int toRealPosition(int position) {
        int realCount = getRealCount();
        // With 4 items, position 1201 gives 1; an empty list gives 0 rather than dividing by zero.
        return realCount == 0 ? 0 : position % realCount;
    }

    @Override
    public int getCount() {
        return viewPager != null && viewPager.isCanLoop() ? getRealCount() * LOOP_TIMES : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = toRealPosition(position);
        BannerHolder holder = BannerHolder.get(null, container, layoutId);
        // convert gets the real index, so subclasses only ever see 0 to size-1.
        convert(holder, datas.get(realPosition), realPosition);
        View view = holder.getConvertView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
