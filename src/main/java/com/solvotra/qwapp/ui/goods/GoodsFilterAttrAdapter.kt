/*
 * Binds each filter group's name and fills its nested list with a new inner adapter over that
 * group's children. Each child's highlight and check mark are read from the activity's shared set
 * of selected child ids. Tapping a child adds its id to that set or removes it.
 */
package com.solvotra.qwapp.ui.goods

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvotra.qwapp.entity.GoodsCategoryEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class GoodsFilterAttrAdapter(val activity: GoodsActivity, layoutId: Int) :
    _BaseRecyclerAdapter<GoodsCategoryEntity.Filter>(layoutId) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsCategoryEntity.Filter) {
        holder.getView<TextView>(R.id.tv_name).text = s.name

        // A new anonymous adapter is built on every bind, so the nested list is rebuilt from
        // s.child each time this row is shown.
        holder.getView<RecyclerView>(R.id.recyclerViewCategory).adapter =
            object : _BaseRecyclerAdapter<GoodsCategoryEntity.Child>(
                com.solvotra.qwapp.R.layout.item_list_goods_filter_attr_item, s.child
            ) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, child: GoodsCategoryEntity.Child) {
                    val tvName = holder.getView<TextView>(R.id.tv_name)
                    // Selection comes from activity.set, not from the view, so a recycled holder
                    // shows the state of the child it is now bound to.
                    tvName.isSelected = activity.set.contains(child.id)
                    holder.getView<ImageView>(com.solvotra.qwapp.R.id.iv_select).visibility = if (tvName.isSelected) View.VISIBLE else View.GONE
                    tvName.text = child.name
                    // Toggles the attribute in the selected set and updates its check mark
                    tvName.setOnClickListener {
                        if (activity.set.contains(child.id)) {
                            activity.set.remove(child.id)
                            tvName.isSelected = false
                        } else {
                            activity.set.add(child.id)
                            tvName.isSelected = true
                        }
                        // The check mark follows the new isSelected value. For example, an id
                        // already in the set is removed and its mark is hidden.
                        if (tvName.isSelected)
                            holder.getView<ImageView>(com.solvotra.qwapp.R.id.iv_select).visibility = View.VISIBLE
                        else
                            holder.getView<ImageView>(com.solvotra.qwapp.R.id.iv_select).visibility = View.GONE
                    }
                }
            }
    }
}
