/*
 * Binds one category section row per item: it sets the title, and only for sections typed "cat"
 * shows the header and fills a nested three-column grid with the section's list through
 * CategoryGoodsItemAdapter.
 */
package com.solvotra.qwapp.ui.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvotra.qwapp.entity.CategoryHomeEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class CategorySectionAdapter(
    val fragment: CategoryFragment,
    layoutId: Int
) : _BaseRecyclerAdapter<CategoryHomeEntity.Cat>(layoutId) {

    override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, s: CategoryHomeEntity.Cat) {
        viewHolder.getView<TextView>(R.id.tv_title).text = s.title
        // Exact, case-sensitive match; every other value takes the else branch.
        if (s.type == "cat") {
            viewHolder.getView<View>(com.solvotra.qwapp.R.id.ll_head).visibility = View.VISIBLE
            // A new grid manager is built on each bind; fragment.activity!! throws if the fragment
            // is detached.
            viewHolder.getView<RecyclerView>(R.id.recyclerView).layoutManager =
                GridLayoutManager(fragment.activity!!, 3, RecyclerView.VERTICAL, false)
            viewHolder.getView<RecyclerView>(R.id.recyclerView).adapter = CategoryGoodsItemAdapter(this, s, com.solvotra.qwapp.R.layout.item_grid_category, s.list)
        } else {
            // Sections other than "cat" hide their header and show no sub-categories
            viewHolder.getView<View>(com.solvotra.qwapp.R.id.ll_head).visibility = View.GONE
            // Clearing the adapter stops a recycled row from still showing a previous "cat"
            // section's grid.
            viewHolder.getView<RecyclerView>(R.id.recyclerView).adapter = null
        }
    }

}
