/*
 * Recycler adapter that shows each tag string in its cell's tv_name TextView. The item list may be
 * null when given to the base adapter, and a null string leaves the text empty.
 */
package com.solvotra.qwapp.ui.goods

import android.widget.TextView

import com.solvotra.qwapp.entity.GoodsDetailEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class GoodsTagAdapter(
        val entity: GoodsDetailEntity,
        layoutId: Int,
        items: List<String>?)
    : _BaseRecyclerAdapter<String>(layoutId, items) {

    override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: String?) {
        viewHolder.getView<TextView>(R.id.tv_name).text = item
    }

}
