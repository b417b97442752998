/*
 * Adds substring filtering to the list adapter by keeping two lists: p_list is what the adapter
 * displays, and sourceClone holds every item. The add, remove and set overrides change both lists,
 * while the nested filter rebuilds the displayed list from the copy. When built with a ListView
 * and EditText, each text change is trimmed and passed to the filter. The filter matches on the
 * Filter worker thread and publishes its results back into p_list.
 */
package com.selsaza.core.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class _BaseFilterAdapter<T> extends _BaseAdapter<T> implements Filterable {

    private StringFilter mFilter;// 过滤接口
    private List<T> sourceClone;// 数据副本

    public _BaseFilterAdapter(int layoutId) {
        super(layoutId);
        sourceClone = new ArrayList<>();
    }

    public _BaseFilterAdapter(int layoutId, List<T> list) {
        super(layoutId);
        if (list == null) list = new ArrayList<>();
        p_list.addAll(list);
        // A separate list from p_list, so replacing p_list with filter results never drops items
        // from the copy.
        sourceClone = new ArrayList<>();
        sourceClone.addAll(list);
    }

    public _BaseFilterAdapter(int layoutId, ListView listView, EditText editText) {
        super(layoutId);
        sourceClone = new ArrayList<>();
        // 设置listview过滤字符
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
        // 设置listview默认支持过滤
        listView.setTextFilterEnabled(true);
    }

    public _BaseFilterAdapter(ListView listView, EditText editText) {
        this(-1, listView, editText);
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
                // An empty prefix restores every item, as a new list so that later edits to the
                // displayed list don't touch the copy.
                temp = new ArrayList<>(sourceClone);
            } else {
                temp = new ArrayList<>();
                // 遍历所有数据，筛选字符串包含输入内容的对象
                for (T obj : sourceClone) {
                    // Matches on the item's string form (toString, or "null" for a null item),
                    // case-sensitive and anywhere in the text; for example, prefix "ab" keeps
                    // "cab" but not "Abc".
                    if (("" + obj).contains(prefix)) {
                        temp.add(obj);
                    }
                }
            }
            results.values = temp;
            results.count = temp.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // Runs on the UI thread and swaps in the filtered list; with zero matches it
            // invalidates the data set instead of only reporting a change.
            p_list = (List<T>) results.values;
            if (results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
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
        // The position is in the displayed, possibly filtered list. The removed object is then
        // dropped from the copy by equality, which removes its first equal entry.
        T t = p_list.remove(position);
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
        // A fresh copy, so later changes to the caller's list leave the unfiltered data unchanged.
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
