/*
 * Binds each Link to a row by loading its img_url into iv_image with rounded corners and opening
 * that link when the row is tapped.
 */
package com.solvotra.qwapp.ui.main

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.entity.HomeEntity
import com.solvotra.qwapp.entity.Link
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import org.jetbrains.anko.dip

class HomeCatRecommendAdapter(
    val data: HomeEntity,
    layout: Int,
    items: List<Link>?
) : _BaseRecyclerAdapter<Link>(layout, items) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Link) {
        // Sets the image visible on every bind, whatever state the recycled view was left in.
        holder.getView<ImageView>(R.id.iv_image).visibility = View.VISIBLE
        val imageView = holder.getView<ImageView>(R.id.iv_image)
        // dip(5) turns 5 dp into pixels for the screen density, for example 10 px at density 2.0.
        Glide.with(imageView).load(s.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(imageView.context.dip(5)))).into(imageView)

        // Each bind sets a new listener, so a recycled row opens only its current link.
        holder.rootView.setOnClickListener(HomeCatRecommendClickListener(s))
    }
}
