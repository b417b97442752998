/*
 * Fills the ordered-goods rows on the order confirmation screen with each item's image, name,
 * quantity, price and attribute text. How many rows appear depends on the activity's isExpand
 * flag, which is read on each item count. After that flag changes, the activity must refresh this
 * adapter before the new row count shows.
 */
package com.solvotra.qwapp.ui.order

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.entity.PreConfirmOrderEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import org.jetbrains.anko.dip
import kotlin.math.min

class OrderConfirmGoodsAdapter(
        private val activity: OrderConfirmActivity
        , private val orderData: PreConfirmOrderEntity
        , layoutId: Int
        , listData: List<PreConfirmOrderEntity.Goods>?
) : _BaseRecyclerAdapter<PreConfirmOrderEntity.Goods>(layoutId, listData) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, data: PreConfirmOrderEntity.Goods) {
        val ivImage = holder.getView<ImageView>(R.id.iv_image)
        Glide.with(ivImage).load(data.goods_img).apply(RequestOptions.bitmapTransform(RoundedCorners(ivImage.context.dip(5)))).into(ivImage)
        holder.getView<TextView>(R.id.tv_name).text = data.goods_name
        // The quantity follows a multiplication sign, so 2 is shown as ×2.
        holder.getView<TextView>(R.id.tv_count).text = "×" + data.goods_number
        holder.getView<TextView>(R.id.tv_market).text = "¥" + data.goods_price
        holder.getView<TextView>(R.id.tv_desc).text = data.goods_attr
    }

    override fun getItemCount(): Int {
        //未展开时最多显示5个商品
        if (!activity.isExpand) {
            // While collapsed, 8 goods show as 5 rows and 3 goods show as 3 rows.
            return min(super.getItemCount(), 5)
        }
        return super.getItemCount()
    }
}
