/*
 * Binds one category floor per row: a title, an optional ad image with rounded corners, a nested
 * grid of sub-categories and a nested goods grid. Every bind builds new adapters for both inner
 * RecyclerViews from that floor's own lists, so a recycled row always shows the current floor's
 * content. Tapping a sub-category opens GoodsActivity with its id, and tapping the ad is handled
 * by CategoryFloorAdClickListener.
 */
package com.solvotra.qwapp.ui.goods

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.adapter.GoodsGridAdapter
import com.solvotra.qwapp.entity.CategoryEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class CategoryFloorAdapter(private val activity:CategoryActivity, private val entity: CategoryEntity,layoutResId: Int, data: List<CategoryEntity.Cat>?) : _BaseRecyclerAdapter<CategoryEntity.Cat>(layoutResId, data) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CategoryEntity.Cat) {
        holder.getView<TextView>(R.id.tv_title).text = s.title

        // Visibility is set in both branches because a recycled holder may still show the previous
        // floor's ad.
        s.ad?.let { ad ->
            holder.getView<ImageView>(R.id.iv_ad).visibility = View.VISIBLE
            holder.getView<ImageView>(R.id.iv_ad).apply {
                // The corner radius is 5dp, converted to pixels for the view's screen density by
                // Anko's dip.
                Glide.with(this).load(ad.img_url)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(dip(5))))
                        .into(this)
            }
            holder.getView<ImageView>(R.id.iv_ad).setOnClickListener(CategoryFloorAdClickListener(ad))
        } ?: run { holder.getView<ImageView>(R.id.iv_ad).visibility = View.GONE }

        holder.getView<RecyclerView>(R.id.recyclerViewCat).let {catRecycler ->
            catRecycler.adapter = object  : _BaseRecyclerAdapter<CategoryEntity.CatX>(com.solvotra.qwapp.R.layout.item_grid_category_cat, s.cat){
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CategoryEntity.CatX) {
                    holder.getView<TextView>(R.id.tv_name).text = s.name
                    holder.getView<TextView>(R.id.tv_desc).text = s.des
                    holder.rootView.setOnClickListener {
                        // The activity passed into the constructor starts GoodsActivity, with the
                        // sub-category id under "EXTRA-ID".
                        activity.startActivity<GoodsActivity>("EXTRA-ID" to s.id)
                    }
                }
            }
        }

        holder.getView<RecyclerView>(R.id.recyclerViewGoods).apply {
            // The goods grid is rebuilt on each bind from this floor's goods list.
            adapter = GoodsGridAdapter(s.goods)
        }
    }


}
