/*
 * Shows up to four tag strings of one goods item, and tapping any of them opens that goods item's
 * detail page.
 */
package com.solvotra.qwapp.ui.main

import android.widget.TextView
import com.solvotra.qwapp.entity.HomeEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class HomeFloorGoodsTagAdapter(
    val goodsAdapter: HomeFloorGoodsAdapter,
    val goods: HomeEntity.Goods,
    layout: Int,
    items: MutableList<String>?
) : _BaseRecyclerAdapter<String>(layout, items) {

    /**
     * Caps the rows at four, so six tags show the first four and two tags show both.
     */
    override fun getItemCount(): Int = kotlin.math.min(super.getItemCount(), 4)

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
        val textView = holder.getView<TextView>(R.id.tv_name)
        textView.text = s

        // The listener gets the adapter and not the tag, so every tag opens the same goods.
        holder.rootView.setOnClickListener(HomeFloorGoodsTagClickListener(this))
    }
}
