/*
 * Recycler adapter for category tags on the goods detail screen. Each cell shows the category name
 * in dark grey text on a light grey background, and its click goes to a GoodsCategoryClickListener
 * built from this adapter and the item.
 */
package com.solvotra.qwapp.ui.goods

import android.graphics.Color
import android.widget.TextView

import com.solvotra.qwapp.entity.GoodsCategoryEntity
import com.solvotra.qwapp.entity.GoodsDetailEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class CategoryTagAdapter(
        val activity: GoodsDetailActivity,
        val entity: GoodsDetailEntity,
        layoutId: Int,
        items: List<GoodsCategoryEntity.Parent>)
    : _BaseRecyclerAdapter<GoodsCategoryEntity.Parent>(layoutId, items){

    override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: GoodsCategoryEntity.Parent?) {
        // A null item returns early, leaving whatever text and listener the recycled cell had
        // before.
        if (item == null) {
            return
        }

        viewHolder.getView<TextView>(R.id.tv_name).text = item.cat_name
        viewHolder.getView<TextView>(R.id.tv_name).setBackgroundColor(Color.rgb(240, 240, 240))
        viewHolder.getView<TextView>(R.id.tv_name).setTextColor(Color.rgb(51, 51, 51))

        viewHolder.rootView.setOnClickListener(GoodsCategoryClickListener(this, item))

    }

}
