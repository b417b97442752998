/*
 * Binds each goods item of a second-style home floor to a row showing a rounded-corner image,
 * category name, title, price and sales count. A tap on the row opens the goods detail screen from
 * the HomeFragment passed in, carrying the goods id and its spm value.
 */
package com.solvotra.qwapp.ui.main

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.entity.HomeEntity
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity

class HomeFloor2GoodsAdapter(
            private val fragment: HomeFragment,
            private val cat:HomeEntity.FloorCat,
            layoutId: Int,
            list: List<HomeEntity.Goods>?)
        : _BaseRecyclerAdapter<HomeEntity.Goods>(layoutId, list){
    override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: HomeEntity.Goods) {
        val image = holder.getView<ImageView>(R.id.iv_image)
        // The corner radius is 5 dp converted to pixels for the image's display density, for
        // example 15 px at density 3.0.
        Glide.with(image).load(goods.goods_cimg)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(image.context.dip(5))))
            .into(image)

        holder.getView<TextView>(com.solvotra.qwapp.R.id.tv_catName).text = goods.cat_name
        holder.getView<TextView>(R.id.tv_name).text = goods.goods_name
        holder.getView<TextView>(R.id.tv_market).text = "¥" + goods.price
        holder.getView<TextView>(R.id.tv_count).text = "已售 " + goods.sale
        holder.rootView.setOnClickListener { fragment.startActivity<GoodsDetailActivity>("EXTRA-ID" to goods.goods_id, "KEY" to goods.spm) }
    }
}
