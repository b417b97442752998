/*
 * Fills the gift rows of a pre-confirm order, showing each gift's name next to a fixed tag label.
 */
package com.solvotra.qwapp.ui.order

import android.widget.TextView
import com.solvotra.qwapp.entity.PreConfirmOrderEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class OrderConfirmGiftAdapter(
        private val orderData: PreConfirmOrderEntity
        , layoutId: Int
        , listData: List<PreConfirmOrderEntity.Gift>?
) : _BaseRecyclerAdapter<PreConfirmOrderEntity.Gift>(layoutId, listData) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, data: PreConfirmOrderEntity.Gift) {
        holder.getView<TextView>(R.id.tv_goodsName).text = data.goods_name
        // Every row gets the same tag text, which marks the item as a gift.
        holder.getView<TextView>(com.solvotra.qwapp.R.id.tv_tag).text = "赠品"
    }
}
