/*
 * Binds parent categories as a single-choice list. The row whose cat_id equals activity.id is
 * highlighted. A tap stores that cat_id in activity.id and then calls activity.refreshData().
 */
package com.solvotra.qwapp.ui.goods

import android.widget.TextView

import com.solvotra.qwapp.entity.GoodsCategoryEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class GoodsFilterCategoryAdapter(val activity: GoodsActivity, layoutId: Int) :
    _BaseRecyclerAdapter<GoodsCategoryEntity.Parent>(layoutId) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsCategoryEntity.Parent) {
        holder.getView<TextView>(R.id.tv_name).text = s.cat_name
        holder.getView<TextView>(R.id.tv_name).isSelected = s.cat_id == activity.id

        holder.getView<TextView>(R.id.tv_name).setOnClickListener {
            // The id is assigned before refreshData, so the refresh sees the newly chosen
            // category.
            activity.id = s.cat_id
            activity.refreshData()
        }
    }
}
