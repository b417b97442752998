/*
 * Binds each Link of a floor category to a row that shows its title and a Glide-loaded image, and
 * makes a tap on the row open that link through goLink.
 */
package com.solvotra.qwapp.ui.main

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.solvotra.qwapp.entity.HomeEntity
import com.solvotra.qwapp.entity.Link
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class HomeFloor2CategoryAdapter(
            private val cat: HomeEntity.FloorCat,
            layoutId: Int,
            list: List<Link>?)
        : _BaseRecyclerAdapter<Link>(layoutId, list){
    override fun bindViewHolder(holder: _ViewHolder, position: Int, link: Link) {
        holder.getView<TextView>(R.id.tv_name).text = link.title
        val image = holder.getView<ImageView>(R.id.iv_image)
        Glide.with(image)
            .load(link.img_url).into(image)

        // goLink receives the tapped view's context, not a context stored in the adapter.
        holder.rootView.setOnClickListener { link.goLink(it.context) }
    }
}
