/*
 * Binds the image items of one CategorySectionAdapter section, showing each item's name and its
 * image with rounded corners loaded through Glide. A tap opens GoodsActivity with the item id as
 * "EXTRA-ID". The Activity is reached through parent.fragment, so the fragment must still be
 * attached when the tap happens, or requireActivity throws.
 */
package com.solvotra.qwapp.ui.main

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.entity.CategoryHomeEntity
import com.solvotra.qwapp.ui.goods.GoodsActivity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class CategoryGoodsItemAdapter(val parent: CategorySectionAdapter, val cat: CategoryHomeEntity.Cat, layoutId: Int, datas: List<CategoryHomeEntity.ImgItem>?) : _BaseRecyclerAdapter<CategoryHomeEntity.ImgItem>(layoutId, datas) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: CategoryHomeEntity.ImgItem) {
        holder.getView<TextView>(R.id.tv_name).text = item.name
        holder.getView<ImageView>(R.id.iv_image).also {
            // The 5dp radius is converted to pixels for this view's screen density, so the
            // rounding looks the same at any density.
            Glide.with(it).load(item.img).apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(5)))).into(it)
        }
        holder.rootView.setOnClickListener {
            // Only the item id is passed; the receiving screen gets nothing else from this item.
            parent.fragment.requireActivity().startActivity<GoodsActivity>("EXTRA-ID" to item.id)
        }
    }
}
