/*
 * Binds each goods line of an order detail into a RecyclerView row: a rounded thumbnail, name,
 * quantity, price and attributes. The comment button and row taps launch other screens through the
 * hosting OrderDetailActivity.
 */
package com.solvotra.qwapp.ui.order

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.entity.OrderDetailEntity
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class OrderDetailGoodsAdapter(private val activity: OrderDetailActivity, private val data: OrderDetailEntity, layout: Int, list: List<OrderDetailEntity.Goods>?) : _BaseRecyclerAdapter<OrderDetailEntity.Goods>(layout, list) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderDetailEntity.Goods) {
        //图片
        val view = holder.getView<ImageView>(R.id.iv_image)
        Glide.with(view)
                .load(s.goods_thumb)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(view.context.dip(5))))
                .into(view)
        //名称
        val nameView = holder.getView<TextView>(R.id.tv_name)
        nameView.text = s.goods_name
        //数量
        val countView = holder.getView<TextView>(R.id.tv_count)
        countView.text = "x"+s.goods_number
        //价格
        val priceView = holder.getView<TextView>(R.id.tv_market)
        priceView.text = "¥"+s.goods_price
        //描述
        val descView = holder.getView<TextView>(R.id.tv_desc)
        descView.text = s.goods_attr

        // comments are hidden on the xiaomi build flavor
        if (s.can_pinglun == "1" && !"xqt-qq".contains("-xiaomi", true)) {
            holder.getView<View>(com.solvotra.qwapp.R.id.tv_comment).visibility = View.VISIBLE
            holder.getView<View>(com.solvotra.qwapp.R.id.tv_comment).setOnClickListener {
                // Starting from the activity with request code 22 sends the result back to
                // OrderDetailActivity, with the order id, goods id and thumbnail as extras.
                activity.startActivityForResult<OrderCommentActivity>(22, "EXTRA-ID" to s.order_id, "data" to s.goods_id, "value" to s.goods_thumb)
            }
        }else {
            holder.getView<View>(com.solvotra.qwapp.R.id.tv_comment).visibility = View.GONE
        }

        // The listener is replaced on every bind, so a recycled row always opens the goods detail
        // for the item it currently shows.
        holder.rootView.setOnClickListener {
            activity.startActivity<GoodsDetailActivity>("EXTRA-ID" to s.goods_id, "KEY" to s.spm)
        }
    }
}
