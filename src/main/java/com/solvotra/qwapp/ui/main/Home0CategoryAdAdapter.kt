/*
 * Binds each Link of a category ad list into one row. Glide loads img_url into iv_image with 5 dp
 * rounded corners, which Anko's dip converts to pixels for the current screen density. The title
 * goes into tv_name, and a tap anywhere on the row calls that item's goLink with the row's
 * context.
 */
package com.solvotra.qwapp.ui.main

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.entity.HomeEntity0
import com.solvotra.qwapp.entity.Link
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

import org.jetbrains.anko.dip

class Home0CategoryAdAdapter(
    private val data: HomeEntity0,
    layoutId: Int,
    items: MutableList<Link>
) : _BaseRecyclerAdapter<Link>(layoutId, items) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: Link) {
        val imageView = holder.getView(R.id.iv_image) as ImageView
        Glide
            .with(imageView)
            .load(item.img_url)
            .apply(
                RequestOptions
                    .bitmapTransform(RoundedCorners(imageView.context.dip(5)))
            )
            .into(imageView)
        (holder.getView(R.id.tv_name) as TextView).text = item.title
        // The listener is set again on every bind, so a recycled row always calls goLink on the
        // item it now shows, not on an earlier one.
        holder.rootView.setOnClickListener {
            item.goLink(it.context)
        }
    }

}
