/*
 * Binds each goods item of a home floor to a row with a rounded image, name, price, sales count
 * and hot, new and video badges. It also fills a nested RecyclerView with the item's tags through
 * HomeFloorGoodsTagAdapter. Taps on the row and on the tag list open the goods detail screen
 * through the fragment held by the owning HomeFloorAdapter, passing the goods id and spm.
 */
package com.solvotra.qwapp.ui.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.solvotra.qwapp.entity.HomeEntity
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity
import org.json.JSONArray

class HomeFloorGoodsAdapter(
            val floorAdapter: HomeFloorAdapter,
            private val cat: HomeEntity.FloorCat,
            layoutId: Int,
            list: List<HomeEntity.Goods>?)
        : _BaseRecyclerAdapter<HomeEntity.Goods>(layoutId, list){
    override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: HomeEntity.Goods) {
        val image = holder.getView<ImageView>(R.id.iv_image)
        Glide.with(image).load(goods.goods_img).apply(RequestOptions.bitmapTransform(RoundedCorners(image.context.dip(5)))).into(image)

        holder.getView<TextView>(R.id.tv_name).text = goods.goods_name
        holder.getView<TextView>(R.id.tv_market).text = "¥" + goods.price
        holder.getView<TextView>(R.id.tv_count).text = "已售 " + goods.sale
        // Each badge is shown only when its flag is exactly the string "1". Any other value,
        // including null, sets GONE so the badge takes no space. The else branch is needed because
        // a recycled row keeps the previous item's visibility.
        if (goods.is_hot == "1"){
            holder.getView<TextView>(R.id.tv_hot).visibility =  View.VISIBLE
        }else{
            holder.getView<TextView>(R.id.tv_hot).visibility =  View.GONE
        }
        if (goods.is_new == "1"){
            holder.getView<TextView>(R.id.tv_new).visibility =  View.VISIBLE
        }else{
            holder.getView<TextView>(R.id.tv_new).visibility =  View.GONE
        }
        if (goods.is_video == "1"){
            holder.getView<TextView>(R.id.tv_video).visibility =  View.VISIBLE
        }else{
            holder.getView<TextView>(R.id.tv_video).visibility =  View.GONE
        }
        // goods_tag may arrive as a JSONArray or a List; anything else yields no tags
        val tags = goods.goods_tag
        val tagList: MutableList<String>? = when (tags) {
            is JSONArray -> {
                val gson = Gson()
                val result = ArrayList<String>()
                for (i in 0 until tags.length()) {
                    // Gson turns each element into JSON text and then parses that text back as a
                    // String.
                    result.add(gson.fromJson(gson.toJson(tags.get(i)), String::class.java))
                }
                result
            }
            is List<*> -> {
                val gson = Gson()
                val result = ArrayList<String>()
                for (i in tags.indices) {
                    result.add(gson.fromJson(gson.toJson(tags[i]), String::class.java))
                }
                result
            }
            else -> null
        }
        // A new tag adapter is set on every bind, so the nested list shows this item's tags. A
        // null tagList is passed on as it is.
        holder.getView<RecyclerView>(R.id.recyclerViewTag).adapter =
            HomeFloorGoodsTagAdapter(this, goods, com.solvotra.qwapp.R.layout.item_grid_home_floor_tag, tagList)
        // Both click targets start the same detail screen with the same extras.
        holder.getView<RecyclerView>(R.id.recyclerViewTag).setOnClickListener {
            floorAdapter.fragment.startActivity<GoodsDetailActivity>("EXTRA-ID" to goods.goods_id, "KEY" to goods.spm)
        }
        holder.rootView.setOnClickListener { floorAdapter.fragment.startActivity<GoodsDetailActivity>("EXTRA-ID" to goods.goods_id, "KEY" to goods.spm) }

    }
}
