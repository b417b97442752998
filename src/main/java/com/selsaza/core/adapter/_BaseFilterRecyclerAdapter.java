/*
 * Adds substring filtering to the recycler adapter. sourceClone keeps every item and the parent's
 * list holds what is shown, and the add, remove and set overrides update both. An EditText passed
 * to the constructor feeds its trimmed text to the filter on each change. Filtered results go
 * straight to the parent's set method, bypassing this class's override.
 */
package com.selsaza.core.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public abstract class _BaseFilterRecyclerAdapter<T> extends _BaseRecyclerAdapter<T> implements Filterable {

    private StringFilter mFilter;// 过滤接口
    private List<T> sourceClone;// 数据副本

    public _BaseFilterRecyclerAdapter(int layoutId) {
        super(layoutId);
        sourceClone = new ArrayList<>();
    }

    public _BaseFilterRecyclerAdapter(int layoutId, List<T> list) {
        super(layoutId, list);
        if (list == null) list = new ArrayList<>();
        sourceClone = new ArrayList<>();
        // Copied separately from the list handed to the parent, with null treated as empty, so the
        // copy survives later filtering.
        sourceClone.addAll(list);
    }

    public _BaseFilterRecyclerAdapter(int layoutId, EditText editText) {
        super(layoutId);
        sourceClone = new ArrayList<>();
        // 设置过滤字符
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getFilter().filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public _BaseFilterRecyclerAdapter(EditText editText) {
        this(-1, editText);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null)
            mFilter = new StringFilter();
        return mFilter;
    }

    /**
     * 自定义过滤器
     */
    class StringFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            List<T> temp = null;
            if (TextUtils.isEmpty(prefix)) {// 如果输入的内容为空
                // An empty or cleared search shows every item again, as a new list kept apart from
                // the copy.
                temp = new ArrayList<>(sourceClone);
            } else {
                temp = new ArrayList<>();
                // 遍历所有数据，筛选字符串包含输入内容的对象
                for (T obj : sourceClone) {
                    // Same match as the list filter: a case-sensitive substring of the item's
                    // string form, with "null" used for a null item.
                    if (("" + obj).contains(prefix)) {
                        temp.add(obj);
                    }
                }
            }
            results.values = temp;
            results.count = temp.size();
            return results;
        }

        /**
         * Calling this class's _setItemToUpdate would reset sourceClone to the filtered results
         * and lose every hidden item for the next search, so the parent's version is called
         * instead.
         */
        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // 只更新显示的数据，不改动数据副本
            _BaseFilterRecyclerAdapter.super._setItemToUpdate((List<T>) results.values);
        }
    }

    @Override
    public void _addItemToUpdate(List<T> list) {
        if (sourceClone != null) sourceClone.addAll(list);
        super._addItemToUpdate(list);
    }

    @Override
    public void _addItemToUpdate(T t) {
        if (sourceClone != null) sourceClone.add(t);
        super._addItemToUpdate(t);
    }

    @Override
    public void _addItemToUpdate(int position, T t) {
        if (sourceClone != null) sourceClone.add(position, t);
        super._addItemToUpdate(position, t);
    }

    @Override
    public void _addItemToUpdate(int position, List<T> list) {
        if (sourceClone != null) sourceClone.addAll(position, list);
        super._addItemToUpdate(position, list);
    }

    @Override
    public boolean _removeItemToUpdate(T t) {
        if (sourceClone != null) sourceClone.remove(t);
        return super._removeItemToUpdate(t);
    }

    @Override
    public boolean _removeItemToUpdate(int position) {
        // The position refers to the displayed list, which after filtering may differ from
        // sourceClone, so the object is removed from the copy by equality.
        T t = getListData().remove(position);
        if (t != null) {
            if (sourceClone != null) sourceClone.remove(t);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public void _setItemToUpdate(List<T> list) {
        if (sourceClone != null) sourceClone.clear();
        if (list == null) list = new ArrayList<>();
        // Copied so that the caller's list and the unfiltered data stay independent; a null list
        // becomes empty.
        sourceClone = new ArrayList<>(list);
        super._setItemToUpdate(list);
    }

    @Override
    public void _setItemToUpdate(T t) {
        if (sourceClone != null) {
            sourceClone.clear();
            sourceClone.add(t);
        }
        super._setItemToUpdate(t);
    }

}
