/*
 * Extends ViewPager so that positions are reported as real adapter positions through
 * BannerAdapter.toRealPosition; a looping layout still reports indices from 0 to realCount-1. The
 * constructor installs one internal page-change listener that skips repeated selections and
 * forwards real positions to a single outer listener; addOnPageChangeListener is overridden to
 * ignore new listeners. onTouchEvent treats a down/up pair that moves less than 5 px horizontally
 * as a click on the current real item. setPageChangeDuration swaps ViewPager's private mScroller
 * by reflection for a scroller with a fixed duration. BannerPageChangeListener is the
 * indicator-aware listener that BannerView sets as the outer listener.
 */
package com.lordazo.view.bannerview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 带有无限轮播和Listener支持的 ViewPager
 *
 */

@SuppressWarnings("ALL")
public class BannerViewPager extends ViewPager {

    // 触屏点击的偏移量
    private static final float sens = 5f;
    // 触屏时距离左边的偏移量
    private float oldX = 0f;
    // 是否可以滚动
    private boolean isScrollable = true;
    // 是否可以循环
    private boolean canLoop = false;
    //界面切换监听器
    private OnPageChangeListener mOuterPageChangeListener;

    /**
     * Must be set through setAdapter(boolean, BannerAdapter) before pages are selected or
     * scrolled, since the internal listener uses it without a null check.
     */
    private BannerAdapter mAdapter;

    // 界面点击事件
    private OnItemClickListener onItemClickListener;

    /**
     * 构造方法<br>
     * 实例化ViewPager,并设置页面改变监听器
     *
     * @param context 上下文
     */
    public BannerViewPager(Context context) {
        this(context, null);
    }

    /**
     * 构造方法<br>
     * 实例化ViewPager,并设置页面改变监听器
     *
     * @param context 上下文
     * @param attrs   属性
     */
    public BannerViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Registered through super directly; this listener is the only path by which page events
        // reach the outer listener.
        super.setOnPageChangeListener(new OnPageChangeListener() {
            //获取上一个已经选中的View
            private float mPreviousPosition = -1;

            @Override
            public void onPageSelected(int position) {

                int realPosition = mAdapter.toRealPosition(position);

                //这里是为了避免执行多次onPageSelected
                if (mPreviousPosition != realPosition) {

                    mPreviousPosition = realPosition;

                    //通知外部监听器
                    if (mOuterPageChangeListener != null)
                        mOuterPageChangeListener.onPageSelected(realPosition);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                if (mOuterPageChangeListener != null) {
                    position = mAdapter.toRealPosition(position);
                    //如果是最后一个界面，且左滑超过一半
                    if (position == mAdapter.getRealCount() - 1 && positionOffset > 0.5) {
                        mOuterPageChangeListener.onPageScrolled(0, 0, 0);
                    } else if (position != mAdapter.getRealCount() - 1) {
                        mOuterPageChangeListener.onPageScrolled(position,
                                positionOffset, positionOffsetPixels);
                    } else {
                        mOuterPageChangeListener.onPageScrolled(position,
                                0, 0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mOuterPageChangeListener != null) {
                    mOuterPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });

    }

    /**
     * 设置适配器
     *
     *
     * @param canLoop  是否循环轮播
     * @param adapter 适配器
     */
    public void setAdapter(boolean canLoop, BannerAdapter adapter) {
        mAdapter = adapter;
        // The adapter receives its pager before super.setAdapter.
        mAdapter.setViewPager(this);
        // canLoop has to be set before getFirstItem reads it.
        this.canLoop = canLoop;
        super.setAdapter(mAdapter);
        // Jumps without animation to the first item: raw position realCount when looping, e.g. 4
        // for four pages, otherwise 0.
        setCurrentItem(getFirstItem(), false);
    }

    /**
     * 获取ViewPager中viewpager显示的第一个item
     *
     * @return 第一个item的位置
     */
    public int getFirstItem() {
        return canLoop ? mAdapter.getRealCount() : 0;
    }

    /**
     * 获取ViewPager中viewpager显示的最后一个item
     *
     * @return 最后一个item的位置
     */
    public int getLastItem() {
        // Is realCount - 1 whether or not looping is on.
        return mAdapter.getRealCount() - 1;
    }

    /**
     * 拦截触摸事件<br>
     * 如果没有设置滚动,则触摸无反应
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 如果不能滚动,则不拦截触摸事件
        if (!isScrollable)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 触摸事件的回调<br>
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is off, touches are not consumed here, so no click is reported either.
        if (!isScrollable)
            return false;
        if (onItemClickListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the x coordinate is recorded; vertical movement never cancels a click.
                    oldX = ev.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    // 如果按下和抬起时在一个位置,则调用点击事件
                    if (Math.abs(oldX - ev.getX()) < sens) {
                        onItemClickListener.onItemClick(getRealItem());
                    }
                    oldX = 0f;
                    break;
            }
        }
        // The event still reaches ViewPager so dragging keeps working alongside click detection.
        return super.onTouchEvent(ev);
    }

    /**
     * 设置切换页面的时间
     * 将滚动的设置为自定义的速度
     */
    public void setPageChangeDuration(int duration) {
        try {
            // Reads the private "mScroller" field by reflection; any failure is printed and the
            // existing scroller stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new ViewPagerScroller(getContext(), duration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取界面真实的(无偏移的)位置
     *
     * @return 真实位置
     */
    public int getRealItem() {
        // Returns 0 when no adapter is set.
        return mAdapter != null ? mAdapter
                .toRealPosition(super.getCurrentItem()) : 0;
    }

    public boolean isScrollable() {
        return isScrollable;
    }

    public void setScrollable(boolean scrollable) {
        isScrollable = scrollable;
    }

    public boolean isCanLoop() {
        return canLoop;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        // The real position is read before the adapter is notified, so it still reflects the old
        // raw position.
        if (!canLoop)
            setCurrentItem(getRealItem(), false);
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Left empty, so listeners added this way are ignored; use setOuterPageChangeListener.
     */
    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
    }

    public void setOuterPageChangeListener(OnPageChangeListener listener) {
        this.mOuterPageChangeListener = listener;
    }

    /**
     * 用于替换ViewPager的mScroller,从而控制页面切换的速度
     *
     */
    public static class ViewPagerScroller extends Scroller {

        /**
         * Milliseconds used for every scroll unless the two-argument constructor sets another
         * value.
         */
        private int mDuration = 800;

        public ViewPagerScroller(Context context) {
            super(context);
        }

        public ViewPagerScroller(Context context, int duration) {
            super(context);
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                                int duration) {
            // Ignores the requested duration, so every animated page change, drags and
            // setCurrentItem alike, takes mDuration.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

    }

    /**
     * 设置条目点击监听器
     *
     * @param onItemClickListener 点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置点击接口
     *
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public BannerAdapter getAdapter() {
        return mAdapter;
    }

    class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Refers to the dot list passed in by the caller, not a copy.
         */
        private ArrayList<ImageView> pointViews;
        private int[] indicatorIds;
        private OnPageChangeListener mOuterPageChangeListener;

        /**
         * @param pointViews   指示点View集合
         * @param indicatorIds 未选中和选中状态的指示点图片资源
         */
        public BannerPageChangeListener(ArrayList<ImageView> pointViews, int[] indicatorIds) {
            this.pointViews = pointViews;
            this.indicatorIds = indicatorIds;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mOuterPageChangeListener != null)
                mOuterPageChangeListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            if (mOuterPageChangeListener != null)
                mOuterPageChangeListener.onPageScrolled(position,
                        positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int selectedIndex) {
            // selectedIndex is a real position; each dot gets indicatorIds[1] if its index
            // matches, otherwise indicatorIds[0].
            for (int i = 0; i < pointViews.size(); i++) {
                pointViews.get(i).setImageResource(
                        selectedIndex == i ? indicatorIds[1] : indicatorIds[0]);
            }

            if (mOuterPageChangeListener != null)
                mOuterPageChangeListener.onPageSelected(selectedIndex);
        }

        public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
            this.mOuterPageChangeListener = onPageChangeListener;
        }
    }

    /**
     * BannerPageChangeListener is an inner class, so creating it needs a pager instance; this
     * factory provides one.
     */
    public BannerPageChangeListener getBannerPageChangeListener(ArrayList<ImageView> pointViews, int[] indicatorIds) {
        return new BannerPageChangeListener(pointViews, indicatorIds);
    }

}
