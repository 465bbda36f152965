package com.syrimex.myss.base;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list of items shown with one layout. It also keeps the paging state
 * of the last reply: pages count from 1, and loading more stops once curpage reaches pagecount.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonHolder> {

    private static final int PAGE_SIZE = 10;

    private final List<T> mData;
    private final int mLayoutId;
    // Before any reply nothing is loaded and one page is assumed, so loading more stays on.
    private int curpage = 0;
    private int pagecount = 1;

    public CommonAdapter(List<T> data, @LayoutRes int layoutId) {
        mData = data;
        mLayoutId = layoutId;
    }

    public abstract void convert(CommonHolder holder, T item, int position);

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CommonHolder.get(parent.getContext(), parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        convert(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The "curpage" to request: the first page on refresh, else the page after the last one loaded.
     */
    public String nextIndex(boolean isRefresh) {
        return String.valueOf(isRefresh ? 1 : curpage + 1);
    }

    public static String nextCount() {
        return String.valueOf(PAGE_SIZE);
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public void replaceAll(List<T> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        if (mData.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void replaceX(XRecyclerView view, List<T> data) {
        replaceAll(data);
        view.setLoadingMoreEnabled(curpage < pagecount);
    }

    public void addXAll(XRecyclerView view, List<T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
        view.setLoadingMoreEnabled(curpage < pagecount);
    }
}
