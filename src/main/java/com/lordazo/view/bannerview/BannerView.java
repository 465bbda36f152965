/*
 * Builds a banner from a looping BannerViewPager that fills the layout and a horizontal row of
 * indicator dots anchored at the bottom centre, plus at most one extra overlay view. The
 * four-argument setAdapter hands the adapter to the pager, then creates one dot per real page and
 * a BannerPageChangeListener that swaps dot images; outer page listeners are chained behind that
 * listener. Auto-turning runs through one BannerTask posted on this view: each run advances the
 * pager by one item and reposts itself while isTurning stays true. Touches pause turning on down
 * and restart it on up or cancel, but only while the pager can loop.
 */
package com.lordazo.view.bannerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrimex.myss.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 轮播图控件（BannerView）<br>
 * 带有轮播指示器的View<br>
 *
 */

@SuppressWarnings("ALL")
public class BannerView extends RelativeLayout {

    //指示器布局的id
    public static final int ID_INDICATOR = 0x20;

    //用于防止多次setOtherView显示
    public static final int ID_OTTHERVIEW = 0x21;

    /**
     * Shorthand for the layout sizes used when adding the child views in init.
     */
    private static final int RLP = LayoutParams.MATCH_PARENT;

    private static final int RLW = LayoutParams.WRAP_CONTENT;

    //用于帮助Banner显示和播放play
    private BannerViewPager mViewPager;
    /**
     * Stays null until indicators are built from non-null indicatorIds; until then
     * setOuterPageChangeListener has no effect.
     */
    private BannerViewPager.BannerPageChangeListener listener;
    private LinearLayout mIndicatorLayout;

    // 自动播放图片的延迟时间
    private long autoTurnTime = 1000;

    //是否正在自动轮播
    private boolean isTurning;

    /**
     * A single task instance is kept so that removeCallbacks can cancel exactly the pending post.
     */
    private BannerTask mTask;

    private ArrayList<ImageView> mIndicatorViews = new ArrayList<ImageView>();

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Intercepting here, before children get the event, lets a drag on the pager pause
        // turning; the event is still dispatched normally afterwards.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            // The restart reuses the last interval given to startTurning, 1000 ms if it was never
            // called.
            case MotionEvent.ACTION_UP:
                //重新启动定时器
                if (mViewPager.isCanLoop())
                    startTurning(autoTurnTime);
                break;
            case MotionEvent.ACTION_DOWN:
                //如果正在轮播，让定时器暂停
                if (mViewPager.isCanLoop())
                    stopTurning();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 初始化内部View
     */
    private void init(Context mContext) {

        mTask = new BannerTask(this);

        mViewPager = new BannerViewPager(mContext);
        LayoutParams rlp = new LayoutParams(RLP, RLP);
        // The pager is added before the indicator row, so the dots are drawn on top of the pages.
        addView(mViewPager, rlp);

        mIndicatorLayout = new LinearLayout(mContext);
        // The fixed id lets RelativeLayout rules of other children refer to the indicator row.
        mIndicatorLayout.setId(ID_INDICATOR);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        mIndicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams mIndicatorParams = new LayoutParams(RLW, RLW);
        mIndicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        mIndicatorParams.addRule(CENTER_HORIZONTAL);
        // Converts 16 dp to pixels through DensityUtil for the gap below the dots.
        mIndicatorParams.bottomMargin = DensityUtil.getIntance().dipTopx(16);
        addView(mIndicatorLayout, mIndicatorParams);

    }

    /**
     * The pager adapter is set first because setPageIndicator reads getRealCount from it; null
     * indicatorParams keep the default bottom-centre placement.
     */
    public void setAdapter(int[] indicatorIds, LayoutParams indicatorParams, boolean canLoop, BannerAdapter adapter) {
        mViewPager.setAdapter(canLoop, adapter);
        if (indicatorParams != null)
            mIndicatorLayout.setLayoutParams(indicatorParams);
        setPageIndicator(indicatorIds);
    }

    /**
     * Builds no indicators, so the indicator listener stays as it was and outer listeners may be
     * ignored.
     */
    public void setAdapter(boolean canLoop, BannerAdapter adapter) {
        mViewPager.setAdapter(canLoop, adapter);
    }

    /**
     * 初始化轮播点及其轮播监听器（未定义外部监听器）
     *
     * @param indicatorIds 未选中和选中状态的指示点图片资源
     */
    private void setPageIndicator(int[] indicatorIds) {
        //每次初始化时都清空旧的指示点
        mIndicatorLayout.removeAllViews();
        // Both the layout and the list are cleared so a second setAdapter does not double the
        // dots.
        mIndicatorViews.clear();
        if (indicatorIds != null) {
            int counts = mViewPager.getAdapter().getRealCount();
            for (int i = 0; i < counts; i++) {
                ImageView pointView = new ImageView(getContext());
                pointView.setPadding(5, 0, 5, 0);
                // indicatorIds[0] is the unselected image and [1] the selected one, so the array
                // needs at least two entries; the first dot starts as selected.
                pointView.setImageResource(mIndicatorViews.isEmpty() ? indicatorIds[1] : indicatorIds[0]);
                mIndicatorViews.add(pointView);
                mIndicatorLayout.addView(pointView);
            }
            // The new listener becomes the pager's single outer listener and owns the shared
            // mIndicatorViews list.
            listener = mViewPager.getBannerPageChangeListener(mIndicatorViews, indicatorIds);//通过工厂方法创建轮播监听器
            mViewPager.setOuterPageChangeListener(listener);
            // Syncs the dots with the pager's current page; if the pager sits on real item 2, the
            // third dot gets the selected image.
            listener.onPageSelected(mViewPager.getRealItem());
        }
    }

    /**
     * 停止自动轮播
     */
    public void stopTurning() {
        isTurning = false;
        // Clearing isTurning also stops a task that is already running from reposting itself.
        removeCallbacks(mTask);
    }

    /**
     * 开始自动轮播任务
     *
     * @param autoTurningTime 轮播间隔（毫秒）
     */
    public void startTurning(long autoTurningTime) {
        // Does nothing when the pager cannot loop, so a non-looping banner never auto-turns.
        if (mViewPager.isCanLoop()) {
            if (isTurning) {
                // Cancelling first prevents two pending posts, which would advance the pages twice
                // per interval.
                stopTurning();
            }

            mViewPager.setCanLoop(true);

            this.autoTurnTime = autoTurningTime;
            isTurning = true;
            postDelayed(mTask, autoTurningTime);
        }
    }

    public void setPageTransformer(ViewPager.PageTransformer pageTransformer) {
        // Draws pages in reverse order while the given transformer is applied.
        mViewPager.setPageTransformer(true, pageTransformer);
    }

    /**
     * 设置其他View
     *
     * @param otherView                要添加的View
     * @param randParams               该View的布局参数
     * @param mOuterPageChangeListener 外部页面切换监听器
     */
    public void setOtherView(View otherView, LayoutParams randParams,
                             BannerPageListener mOuterPageChangeListener) {
        // The fixed id allows only one extra view at a time; an older one is removed first.
        View oldView = findViewById(ID_OTTHERVIEW);
        if (oldView != null) {
            removeView(oldView);
        }
        otherView.setId(ID_OTTHERVIEW);
        addView(otherView, randParams);
        setOuterPageChangeListener(mOuterPageChangeListener);
        // Called directly with 0, so the listener must not be null, and it is told page 0 whatever
        // the current page is.
        mOuterPageChangeListener.onPageSelected(0);
    }

    public void setIndicatorVisibility(int visible) {
        mIndicatorLayout.setVisibility(visible);
    }

    public int getIndicatorVisibility() {
        return mIndicatorLayout.getVisibility();
    }

    /**
     * Passing null removes click detection from the pager.
     */
    public void setOnItemClickListener(BannerViewPager.OnItemClickListener onItemClickListener) {
        if (onItemClickListener == null) {
            mViewPager.setOnItemClickListener(null);
        } else {
            mViewPager.setOnItemClickListener(onItemClickListener);
        }
    }

    public void setOuterPageChangeListener(BannerPageListener mOuterPageChangeListener) {
        if (listener != null)
            listener.setOnPageChangeListener(mOuterPageChangeListener);
    }

    /**
     * Turning looping off makes the pager jump to its real position and reload its pages.
     */
    public void setCanLoop(boolean canLoop) {
        mViewPager.setCanLoop(canLoop);
    }

    //自动轮播的定时任务
    private static class BannerTask implements Runnable {
        //这里使用弱引用
        private final WeakReference<BannerView> weak;

        public BannerTask(BannerView bannerView) {
            weak = new WeakReference<>(bannerView);
        }

        @Override
        public void run() {
            BannerView bannerView = weak.get();
            // The isTurning check ends the repost chain after stopTurning.
            if (bannerView != null && bannerView.mViewPager != null && bannerView.isTurning) {
                // Advances by one raw pager position; with a looping adapter raw positions map
                // back to real pages.
                int item = bannerView.mViewPager.getCurrentItem() + 1;
                bannerView.mViewPager.setCurrentItem(item);
                // Reads autoTurnTime on every repost, so a new interval takes effect on the next
                // step.
                bannerView.postDelayed(bannerView.mTask, bannerView.autoTurnTime);
            }
        }
    }

    /**
     * BannerView中ViewPager的监听器
     * 默认空实现onPageScrolled和onPageScrollStateChanged，使用时只需实现onPageSelected
     *
     */
    public static abstract class BannerPageListener implements ViewPager.OnPageChangeListener {

        /**
         * Empty defaults, so a subclass only has to implement onPageSelected.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
