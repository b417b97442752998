/*
 * Shows one placeholder row in place of items when the list is empty, but only after data has been
 * supplied. The list constructor and each add or set override raise the isDataInit flag before
 * delegating. getCount, getItemViewType and getView test that flag together with the parent's
 * emptiness check, so the row count, view type and view agree.
 */
package com.selsaza.core.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.List;

/**
 * 带空页面
 */
public abstract class _BaseEmptyAdapter<T> extends _BaseAdapter<T> {

    /**
     * Stays false with the no-argument constructor until an add or set call. Until then the
     * adapter reports the parent's count and never shows the placeholder.
     */
    private boolean isDataInit = false;


    public _BaseEmptyAdapter(List<T> list) {
        super(list);
        isDataInit = true;
    }

    public _BaseEmptyAdapter() {
        super();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());

        // The placeholder can only be row 0, because getCount reports exactly one row in this
        // state.
        if (position == 0 & isDataInit && _isEmpty()) // 没有数据
            return __getEmptyView(inflater, convertView, parent);
        return getView(this.inflater, getItem(position), position, convertView, parent);
    }

    /**
     * 返回空布局
     */
    protected View __getEmptyView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new TextView(inflater.getContext());
            // The height is the parent's measured height, so the lone placeholder row fills the
            // list and the centred text sits in its middle.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getMeasuredHeight()));
            ((TextView) convertView).setGravity(Gravity.CENTER);
        }
        ((TextView) convertView).setText("暂无数据");
        return convertView;
    }

    @Override
    public int getCount() {
        if (_isEmpty() && isDataInit)
            return 1;

        return super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder gets its own type, 1, since getViewTypeCount is 2. This keeps a recycled
        // placeholder TextView from being passed to item rows as convertView, and keeps item views
        // from reaching the placeholder branch.
        if (position == 0 & isDataInit && _isEmpty())
            return getViewTypeCount() - 1;

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void _addItemToUpdate(T object) {
        isDataInit = true;
        super._addItemToUpdate(object);
    }

    public void _addItemToUpdate(List<T> list) {
        isDataInit = true;
        super._addItemToUpdate(list);
    }

    public void _addItemToUpdate(int index, T object) {
        isDataInit = true;
        super._addItemToUpdate(index, object);
    }

    public void _addItemToUpdate(int index, List<T> list) {
        isDataInit = true;
        super._addItemToUpdate(index, list);
    }

    public void _setItemToUpdate(T object) {
        isDataInit = true;
        super._setItemToUpdate(object);
    }

    public void _setItemToUpdate(List<T> list) {
        isDataInit = true;
        super._setItemToUpdate(list);
    }
}
