/*
 * Shows the optional add-on goods on the order confirmation screen and lets the user tick or
 * untick each one. A tap flips the item's isCheck flag and sums the prices of all checked add-ons
 * into the activity's jgPric. It then decides the shipping fee again for the selected payment
 * method and calls activity.calc() to update the totals. The shared PreConfirmOrderEntity and the
 * activity's fields also hold the state that the pay adapter writes.
 */
package com.solvotra.qwapp.ui.order

import android.graphics.Paint
import android.view.View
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

class OrderConfirmMoreGoodsAdapter(
        val activity: OrderConfirmActivity
        , val orderData: PreConfirmOrderEntity
        , layoutId: Int
        , listData: List<PreConfirmOrderEntity.Goods>?
) : _BaseRecyclerAdapter<PreConfirmOrderEntity.Goods>(layoutId, listData) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, data: PreConfirmOrderEntity.Goods) {
        val ivImage = holder.getView<ImageView>(R.id.iv_image)
        Glide.with(ivImage).load(data.goods_img).apply(RequestOptions.bitmapTransform(RoundedCorners(ivImage.context.dip(5)))).into(ivImage)
        holder.getView<TextView>(R.id.tv_name).text = data.goods_name
        holder.getView<TextView>(com.solvotra.qwapp.R.id.tv_addPrice).text = "加购价¥" + data.goods_price
        holder.getView<TextView>(com.solvotra.qwapp.R.id.tv_oldPrice).text = "¥" + data.market_price
        // Strike-through is added to the existing paint flags without clearing any of them.
        holder.getView<TextView>(com.solvotra.qwapp.R.id.tv_oldPrice).paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
        val ivSelect = holder.getView<View>(com.solvotra.qwapp.R.id.iv_select)
        ivSelect.isSelected = data.isCheck
        holder.rootView.setOnClickListener {
            // The view is set from the old flag before the flag is flipped, so the view and the
            // flag end up matching.
            ivSelect.isSelected = !data.isCheck
            data.isCheck = !data.isCheck

            // jgPric is reset and summed again from all add-on goods in orderData, so repeated
            // taps never count an item twice; for example, checked items priced 9.9 and 5 give
            // 14.9.
            activity.jgPric = 0.0
            if (!orderData.jiagou?.jiagou_goods.isNullOrEmpty()) {
                for (g in orderData.jiagou.jiagou_goods) {
                    if (g.isCheck) {
                        activity.jgPric += g.goods_price.toDouble()
                    }
                }
            }

            // Only the payment method whose id matches activity.payId decides the fee, and if none
            // matches, the fee is left unchanged.
            for (s in orderData.pay_list) {
                if (s.id == activity.payId) {
                    //符合包邮条件
                    if (orderData.fee_goods_amount.toDouble() + activity.jgPric >= s.fee_amount.toDouble()) {
                        orderData.fee = "0"
                    } else {
                        orderData.fee = orderData.ship_fee
                    }
                    break
                }
            }
            activity.calc()
        }
    }
}
