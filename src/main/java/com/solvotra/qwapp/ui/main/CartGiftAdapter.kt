/*
 * Lists the gift goods of one cart: each row from the layout res shows the good's goods_name and a
 * fixed "赠品" tag.
 */
package com.solvotra.qwapp.ui.main

import android.widget.TextView
import com.solvotra.qwapp.entity.ShoppingCarEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

//赠品适配器
class CartGiftAdapter(val cart: ShoppingCarEntity.GoodsCart, res: Int, data: List<ShoppingCarEntity.Good>)
    : _BaseRecyclerAdapter<ShoppingCarEntity.Good>(res, data) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ShoppingCarEntity.Good) {
        val nameTv = holder.getView<TextView>(R.id.tv_goodsName)
        nameTv.text = item.goods_name
        // tv_tag comes from the com.solvotra.qwapp R class, while tv_goodsName comes from the
        // imported com.hongshou.xqt R.
        val tvTag = holder.getView<TextView>(com.solvotra.qwapp.R.id.tv_tag)
        tvTag.text = "赠品"
    }

}
