// Stand-in for the XRecyclerView library (com.jcodecraeer): a RecyclerView with pull-to-refresh at the top and load-more at the end.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener listener;
    private Drawable arrow;
    private boolean refreshing, loadingMore, loadingMoreEnabled = true;
    private float downY;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No spinners are drawn here; the arrow alone shows a refresh in progress.
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        arrow = ContextCompat.getDrawable(getContext(), resId);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    // Only shows the state: the callers load by themselves.
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    // A downward drag released while the list is at its top asks for a refresh.
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && listener != null && !refreshing
                && e.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop() && !canScrollVertically(-1)) {
            setRefreshing(true);
            listener.onRefresh();
        }
        return super.dispatchTouchEvent(e);
    }

    // Scrolling down until the last item shows asks for the next page.
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy <= 0 || listener == null || refreshing || loadingMore || !loadingMoreEnabled
                || getAdapter() == null || getChildCount() == 0) return;
        View last = getChildAt(getChildCount() - 1);
        if (getChildAdapterPosition(last) == getAdapter().getItemCount() - 1) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (refreshing && arrow != null) {
            int left = (getWidth() - arrow.getIntrinsicWidth()) / 2;
            arrow.setBounds(left, 0, left + arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
            arrow.draw(canvas);
        }
    }
}
