/*
 * Binds each Link of a floor category to a row, showing its title and its img_url image and
 * opening the link on tap.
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

class HomeFloorCategoryAdapter(
        val cat: HomeEntity.FloorCat,
        layout: Int,
        items: List<Link>?
) : _BaseRecyclerAdapter<Link>(layout, items) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, link: Link) {
        val title = holder.getView<TextView>(R.id.tv_name)
        title.text = link.title
        val ivBg = holder.getView<ImageView>(R.id.iv_image)
        // The image is loaded as is, with no corner rounding applied.
        Glide.with(ivBg).load(link.img_url).into(ivBg)

        // Each bind sets a fresh listener, so a reused row opens the link it now shows.
        holder.rootView.setOnClickListener(HomeFloorCategoryClickListener(link))
    }
}
