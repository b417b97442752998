/*
 * Pager adapter that loads each gallery image URL into its page's ImageView through Glide. Corners
 * are rounded by 5dp, converted to pixels for the view's density.
 */
package com.solvotra.qwapp.ui.goods

import android.annotation.SuppressLint
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.entity.GoodsDetailEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BasePagerAdapter

import org.jetbrains.anko.dip

class GalleryAdapter(
        val entity: GoodsDetailEntity,
        layoutId: Int,
        items: List<String>)
    : _BasePagerAdapter<String>(layoutId, items) {
    @SuppressLint("CheckResult")
    override fun bindViewHolder(viewHolder: _BasePagerAdapter._ViewsHolder, position: Int, item: String?) {
        val imageView = viewHolder.getView<ImageView>(R.id.iv_image)
        Glide.with(imageView)
                .load(item)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(imageView.dip(5))))
                .into(imageView)
    }

}
