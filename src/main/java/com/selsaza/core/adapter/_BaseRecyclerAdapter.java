/*
 * Base RecyclerView adapter that binds items from an internal list. When that list is empty and
 * getEmptyLayoutResource returns non-zero, it reports one row of a reserved view type, which
 * inflates and binds the empty layout instead. getItemViewType, getItemCount and onBindViewHolder
 * all consult showEmpty. Every mutation helper ends with notifyDataSetChanged, so the switch
 * between the items and the placeholder shows on the next full refresh.
 */
package com.selsaza.core.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类，列表为空且有空布局时显示空布局
 */
public abstract class _BaseRecyclerAdapter<T> extends RecyclerView.Adapter<_ViewHolder> {
    /**
     * View types returned by __getItemViewType must differ from this value, or onCreateViewHolder
     * would inflate the empty layout for them.
     */
    private static final int TYPE_EMPTY = -10086;

    private final int layoutId;
    private List<T> list = new ArrayList<>();

    public _BaseRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    /** 布局由 getLayoutResource 给出 */
    public _BaseRecyclerAdapter(List<T> list) {
        // With layoutId 0, inflation works only if getLayoutResource is overridden.
        this(0, list);
    }

    public _BaseRecyclerAdapter(int layoutId, List<T> list) {
        this.layoutId = layoutId;
        this.list = own(list);
    }

    /** 使用传入的列表本身（可变时），删改同步到调用方的数据 */
    private static <T> List<T> own(List<T> list) {
        // Results of Arrays.asList are not java.util.ArrayList, so they get copied and later add
        // and remove calls work on them. A null list becomes a new empty one.
        if (list instanceof ArrayList) return list;
        return list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    protected abstract void bindViewHolder(_ViewHolder holder, int position, T item);

    public int getLayoutResource(int viewType) {
        return layoutId;
    }

    public int __getItemViewType(int position) {
        return 0;
    }

    public int getEmptyLayoutResource() {
        return 0;
    }

    public void onBindEmptyViewHolder(_ViewHolder holder) {
    }

    private boolean showEmpty() {
        return list.isEmpty() && getEmptyLayoutResource() != 0;
    }

    @Override
    public int getItemViewType(int position) {
        return showEmpty() ? TYPE_EMPTY : __getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // For example, an empty list with an empty layout gives a count of 1, an empty list
        // without one gives 0, and three items give 3.
        return showEmpty() ? 1 : list.size();
    }

    @Override
    public _ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_EMPTY ? getEmptyLayoutResource() : getLayoutResource(viewType);
        return new _ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(_ViewHolder holder, int position) {
        // The placeholder row never reaches getItem, which would throw on the empty list.
        if (showEmpty()) onBindEmptyViewHolder(holder);
        else bindViewHolder(holder, position, getItem(position));
    }

    public T getItem(int position) {
        return list.get(position);
    }

    /**
     * Returns the live list, so edits made through it are not notified until one of the update
     * helpers runs.
     */
    public List<T> getListData() {
        return list;
    }

    public boolean _isEmpty() {
        return list.isEmpty();
    }

    public void _setItemToUpdate(List<T> list) {
        // This replaces the list reference instead of copying items into the current list.
        this.list = own(list);
        notifyDataSetChanged();
    }

    public void _setItemToUpdate(T t) {
        list.clear();
        list.add(t);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(List<T> list) {
        if (list != null) this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(T t) {
        list.add(t);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(int position, T t) {
        list.add(position, t);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(int position, List<T> list) {
        if (list != null) this.list.addAll(position, list);
        notifyDataSetChanged();
    }

    public boolean _removeItemToUpdate(T t) {
        boolean removed = list.remove(t);
        notifyDataSetChanged();
        return removed;
    }

    public boolean _removeItemToUpdate(int position) {
        if (position < 0 || position >= list.size()) return false;
        list.remove(position);
        notifyDataSetChanged();
        return true;
    }

    public void _clearItemToUpdate() {
        list.clear();
        notifyDataSetChanged();
    }
}
