/*
 * Base ViewPager adapter that inflates a fresh page for each instantiateItem call and lets the
 * subclass bind it through a new view holder. The inflated view itself is the page key, which is
 * why isViewFromObject compares identity and destroyItem removes the object as a view.
 */
package com.selsaza.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 适配器基类
 */
public abstract class _BasePagerAdapter<T> extends PagerAdapter {
    private final int layoutId;
    private final List<T> list;

    public _BasePagerAdapter(int layoutId, List<T> list) {
        this.layoutId = layoutId;
        // A non-null list is used as given rather than copied, so it is shared with the caller.
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public abstract void bindViewHolder(_ViewsHolder holder, int position, T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        bindViewHolder(new _ViewsHolder(view), position, list.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Reuses the base ViewHolder's id-to-view cache for page views.
     */
    public static class _ViewsHolder extends _BaseAdapter.ViewHolder {
        public _ViewsHolder(View rootView) {
            super(rootView);
        }
    }
}
