/*
 * Base ListView adapter that keeps its own item list, inflates one row layout and caches child
 * views per row in a ViewHolder stored as the row's tag. getView inflates only when the recycled
 * row lacks a ViewHolder tag, then hands holder, position and item to the subclass's
 * bindViewHolder. Every mutation helper edits the internal list and calls notifyDataSetChanged.
 */
package com.selsaza.core.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 适配器基类
 */
public abstract class _BaseAdapter<T> extends BaseAdapter {
    protected List<T> p_list;
    protected LayoutInflater inflater;
    private int layoutId;

    public _BaseAdapter() {
        // Leaves layoutId at -1, which the protected getView cannot inflate, so subclasses using
        // this constructor or the list one override that getView.
        this(-1);
    }

    public _BaseAdapter(List<T> list) {
        this(-1);
        // Items are copied into the adapter's own list, so later changes to the caller's list do
        // not show up here.
        if (list != null) p_list.addAll(list);
    }

    public _BaseAdapter(int layoutId) {
        this.layoutId = layoutId;
        p_list = new ArrayList<>();
    }

    protected abstract void bindViewHolder(ViewHolder holder, int position, T item);

    @Override
    public int getCount() {
        return p_list.size();
    }

    @Override
    public T getItem(int position) {
        return p_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater comes from the first parent seen and is reused for every later row.
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
        return getView(inflater, getItem(position), position, convertView, parent);
    }

    protected View getView(LayoutInflater inflater, T item, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view whose tag is something other than a ViewHolder is ignored, and a fresh
        // row is inflated instead.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindViewHolder(holder, position, item);
        return convertView;
    }

    public boolean _isEmpty() {
        return p_list.isEmpty();
    }

    public void _setItemToUpdate(List<T> list) {
        // Clear is skipped when the argument is the adapter's own list, because clearing it would
        // empty the list before addAll reads it.
        if (list != p_list) {
            p_list.clear();
            if (list != null) p_list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void _setItemToUpdate(T t) {
        p_list.clear();
        p_list.add(t);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(List<T> list) {
        if (list != null) p_list.addAll(list);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(T t) {
        p_list.add(t);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(int index, T t) {
        p_list.add(index, t);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(int index, List<T> list) {
        if (list != null) p_list.addAll(index, list);
        notifyDataSetChanged();
    }

    public boolean _removeItemToUpdate(T t) {
        // The adapter notifies even when nothing was removed.
        boolean removed = p_list.remove(t);
        notifyDataSetChanged();
        return removed;
    }

    /**
     * For an adapter of Integer items, a plain int argument picks this index overload rather than
     * the item one.
     */
    public boolean _removeItemToUpdate(int position) {
        if (position < 0 || position >= p_list.size()) return false;
        p_list.remove(position);
        notifyDataSetChanged();
        return true;
    }

    public static class ViewHolder {
        public final View rootView;
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View rootView) {
            this.rootView = rootView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // A missing id caches null, so every later call repeats the lookup. If the view is not
            // of type V, the caller's assignment throws ClassCastException.
            View view = views.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
