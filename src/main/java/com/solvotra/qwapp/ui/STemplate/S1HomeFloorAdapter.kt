/*
 * Binds each home-page floor category into a row with its heading title, a click handler on the
 * title bar, an optional ad image and an optional nested grid of goods. The ad and goods sections
 * are made visible only when their data is present. The goods grid gets its own adapter, built on
 * every bind, whose cells alternate margins by position.
 */
package com.solvotra.qwapp.ui.STemplate

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.solvotra.qwapp.entity.HomeEntity0
import com.solvotra.qwapp.entity.Link
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

import java.util.concurrent.atomic.AtomicReference

import org.jetbrains.anko.dip

class S1HomeFloorAdapter(val floorAds: AtomicReference<ArrayList<HomeEntity0.Home0FloorCat>?>,
                       layoutId: Int, data: MutableList<HomeEntity0.Home0FloorCat>?)
    : _BaseRecyclerAdapter<HomeEntity0.Home0FloorCat>(layoutId, data) {

    override fun bindViewHolder(holder: _ViewHolder, p: Int, item: HomeEntity0.Home0FloorCat) {
        holder.getView<TextView>(R.id.tv_name).text = item.floor_heading.title
        // Each bind attaches a new listener holding this category, so a recycled row reports the
        // item it currently shows.
        holder.getView<LinearLayout>(com.solvotra.qwapp.R.id.ll_title).setOnClickListener (S1HomeFloorTitleClickListener(item))
        if (item.floor_ad != null) {
            holder.getView<View>(com.solvotra.qwapp.R.id.layout_image).visibility = View.VISIBLE
            holder.getView<ImageView>(R.id.img_image).apply {
                // The one-dp corner radius is converted to pixels for the screen density.
                Glide.with(this).load(item.floor_ad.img_url)
                    .apply(bitmapTransform(RoundedCorners(context.dip(1))))
                    .into(this)
            }
            holder.getView<ImageView>(R.id.img_image).setOnClickListener (S1HomeFloorAdClickListener(item))
        }
        if (!item.goods_list.isNullOrEmpty()) {
            holder.getView<RecyclerView>(com.solvotra.qwapp.R.id.recyclerView_goods).visibility = View.VISIBLE
            // A fresh adapter is created on each bind, backed directly by this category's goods
            // list.
            holder.getView<RecyclerView>(com.solvotra.qwapp.R.id.recyclerView_goods).adapter = object : _BaseRecyclerAdapter<Link>(com.solvotra.qwapp.R.layout.item_grid_img_title, item.goods_list) {
                // Inside here, item is the grid cell's Link, shadowing the outer floor category.
                override fun bindViewHolder(iholder: _ViewHolder, position: Int, item: Link) {
                    iholder.getView<ImageView>(R.id.iv_image).apply {
                        Glide.with(this).load(item.img_url)
                            .apply(bitmapTransform(RoundedCorners(context.dip(1))))
                            .into(this)
                    }
                    iholder.getView<TextView>(R.id.tv_title).text = item.title
                    iholder.rootView.setOnClickListener (S1HomeFloorGoodsClickListener(item))

                    // Even and odd grid columns get mirrored margins
                    val params = iholder.getView<FrameLayout>(com.solvotra.qwapp.R.id.fv_img_bj).getLayoutParams() as LinearLayout.LayoutParams
                    // For example, position 2 gets left 5 and right 10, while position 3 gets left
                    // 10 and right 5.
                    if (position%2 == 0){
                        params.leftMargin = 5
                        params.rightMargin = 10
                    }else{
                        params.rightMargin = 5
                        params.leftMargin = 10
                    }
                    // Setting the params again requests a layout pass so the new margins take
                    // effect.
                    iholder.getView<FrameLayout>(com.solvotra.qwapp.R.id.fv_img_bj).setLayoutParams(params)
                }
            }
        }
    }
}
