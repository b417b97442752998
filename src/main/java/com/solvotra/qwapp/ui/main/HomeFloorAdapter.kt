/*
 * Binds each home-page floor into one of two row layouts, picked per item by its goods_direct flag
 * through __getItemViewType. Both branches do the same setup: they tint the divider lines and
 * title with the heading's arg_str color, load the heading logo with Glide, attach a "more" click
 * listener, and install nested category and goods adapters built from the floor's cat_list and
 * goods_list. Only layout 0 also shows a rounded promotional image, and only when the floor's
 * longing value converts into a Link. Layout 1's goods adapter receives the fragment, while layout
 * 0's receives this adapter.
 */
package com.solvotra.qwapp.ui.main

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.solvotra.qwapp.R
import com.solvotra.qwapp.entity.HomeEntity
import com.solvotra.qwapp.entity.Link
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.json.JSONArray

// 首页楼层列表适配器，goods_direct == 1 时使用第二种布局
class HomeFloorAdapter(
        val fragment: HomeFragment,
        private val data: HomeEntity,
        list: List<HomeEntity.FloorCat>?)
    : _BaseRecyclerAdapter<HomeEntity.FloorCat>(list) {

    override fun getLayoutResource(viewType: Int): Int {
        // View type 0 maps to item_list_home_floor and any other value to item_list_home_floor2;
        // __getItemViewType only ever returns 0 or 1.
        return if (viewType == 0) R.layout.item_list_home_floor else R.layout.item_list_home_floor2
    }

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: HomeEntity.FloorCat) {
        // The branch recomputes the view type from the item at this position, so it matches the
        // layout that getLayoutResource inflated for the same goods_direct value.
        if (__getItemViewType(position) == 0) {
            // Color.parseColor throws IllegalArgumentException when arg_str is not a color string
            // it recognizes, such as "#FF5500".
            val heading = s.heading                         // 标头

            // 左分隔横线
            holder.getView<TextView>(R.id.tv_lineLeft).textColor =
                    Color.parseColor(heading.arg_str)

            // 右分隔横线
            holder.getView<TextView>(R.id.tv_lineRight).textColor =
                    Color.parseColor(heading.arg_str)

            // 标题
            holder.getView<TextView>(com.hongshou.xqt.R.id.tv_title).textColor =
                    Color.parseColor(heading.arg_str)
            holder.getView<TextView>(com.hongshou.xqt.R.id.tv_title).text = heading.title

            // Logo
            Glide.with(holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_logo))
                    .load(heading.img_url)
                    .into(holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_logo))

            // 更多
            holder.getView<View>(R.id.iv_more).setOnClickListener(HomeFloorMoreClickListener(heading))

            // 图片：longing 为非空对象时才转换为链接
            val longing = s.longing
            // longing is untyped. Only a non-empty Map passes, so an empty map, a JSONArray or
            // null yields no link, and the image view is then left untouched.
            val link = if (longing != null && longing !is JSONArray && longing is Map<*, *> && longing.isNotEmpty()) {
                val gson = Gson()
                // The map is turned back into JSON and parsed as Link, so Gson fills Link's fields
                // from keys with matching names.
                gson.fromJson(gson.toJson(longing), Link::class.java)
            } else {
                null
            }
            if (link != null) {
                holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image).visibility = View.VISIBLE
                val imageView = holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image)
                // The corner radius is 5 dp converted to pixels with the view's context; at
                // density 3 this is 15 px.
                Glide.with(imageView)
                    .load(link.img_url)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(imageView.context.dip(5))))
                    .into(imageView)

                // The click listener keeps the parsed Link that the image was loaded from.
                holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image).setOnClickListener(HomeFloorImageClickListener(link))
            }

            //分类列表
            holder.getView<RecyclerView>(com.hongshou.xqt.R.id.recyclerViewCategory)
                .setAdapter(HomeFloorCategoryAdapter(s,
                    R.layout.item_grid_home_floor_category,
                    s.cat_list))

            // 商品列表
            holder.getView<RecyclerView>(com.hongshou.xqt.R.id.recyclerViewGoods)
                .setAdapter(HomeFloorGoodsAdapter(this,
                    s,
                    R.layout.item_list_home_floor_goods,
                    s.goods_list))

        } else {
            // This is the same heading styling as layout 0, but with no promotional image, and it
            // uses the floor2 variants of the "more" listener and the nested adapters.
            val heading = s.heading                         // 标头

            // 左分隔横线
            holder.getView<TextView>(R.id.tv_lineLeft).textColor =
                    Color.parseColor(heading.arg_str)

            // 右分隔横线
            holder.getView<TextView>(R.id.tv_lineRight).textColor =
                    Color.parseColor(heading.arg_str)

            // 标题
            holder.getView<TextView>(com.hongshou.xqt.R.id.tv_title).textColor =
                    Color.parseColor(heading.arg_str)
            holder.getView<TextView>(com.hongshou.xqt.R.id.tv_title).text = heading.title

            // Logo
            Glide.with(holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_logo))
                .load(heading.img_url)
                .into(holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_logo))

            // 更多
            holder.getView<View>(R.id.iv_more).setOnClickListener(HomeFloor2MoreClickListener(heading))

            //分类列表
            holder.getView<RecyclerView>(com.hongshou.xqt.R.id.recyclerViewCategory)
                .setAdapter(HomeFloor2CategoryAdapter(s,
                    R.layout.item_grid_home_floor_category2,
                    s.cat_list))

            // 商品列表
            holder.getView<RecyclerView>(com.hongshou.xqt.R.id.recyclerViewGoods)
                .setAdapter(HomeFloor2GoodsAdapter(fragment,
                    s,
                    R.layout.item_list_home_floor_goods2,
                    s.goods_list))

        }
    }

    override fun __getItemViewType(position: Int): Int {
        // Only goods_direct exactly equal to 1 selects layout 1; any other value, such as 0 or 2,
        // falls back to layout 0.
        return if (getItem(position).goods_direct == 1) 1 else 0
    }
}
