/*
 * Lists the payment methods on the order confirmation screen and records which one the user picks.
 * Each row's icon is chosen by the method's id, and a row shows as selected when its id equals
 * activity.payId. A tap saves the new payId, shows that method's discount and redraws all rows. It
 * also copies the discount into orderData.pay_jian and decides the shipping fee again against this
 * method's threshold, adding in jgPric. Finally it calls activity.calc().
 */
package com.solvotra.qwapp.ui.order

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solvotra.qwapp.R
import com.solvotra.qwapp.entity.PreConfirmOrderEntity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class OrderConfirmPayAdapter(
        val activity: OrderConfirmActivity
        , val orderData: PreConfirmOrderEntity
        , layoutId: Int
        , listData: List<PreConfirmOrderEntity.Pay>?
) : _BaseRecyclerAdapter<PreConfirmOrderEntity.Pay>(layoutId, listData) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, data: PreConfirmOrderEntity.Pay) {
        // A null id goes to the else branch, and any unknown id clears the icon so a reused row
        // never keeps an old image.
        when (data.id ?: "") {
            "3" -> {
                holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image).setImageResource(R.drawable.pay_hd)
            }
            "4" -> {
                holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image).setImageResource(R.drawable.buy_zfb)
            }
            "12" -> {
                holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image).setImageResource(R.drawable.pay_wx)
            }
            else -> holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image).setImageDrawable(null)
        }
        holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).text = data.name
        holder.getView<TextView>(com.hongshou.xqt.R.id.tv_desc).text = data.txt
        var ivSelect = holder.getView<View>(R.id.iv_select)
        // Selection comes from the activity's payId rather than from a flag on each row.
        ivSelect.isSelected = activity.payId == data.id
        holder.rootView.setOnClickListener {
            activity.payId = data.id
            activity.findViewById<TextView>(R.id.tv_payDiscount).text = "¥" + data.jian

            // All rows are redrawn because the row that was selected before must also lose its
            // mark.
            notifyDataSetChanged()

            orderData.pay_jian = data.jian
            //符合包邮条件
            if (orderData.fee_goods_amount.toDouble() + activity.jgPric >= data.fee_amount.toDouble()) {
                orderData.fee = "0"
            } else {
                orderData.fee = orderData.ship_fee
            }

            activity.calc()
        }
    }
}
