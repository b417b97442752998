/*
 * Shows a comment's images as Glide-loaded thumbnails with 5dp rounded corners. Tapping one opens
 * PhotoViewActivity with the comment's comment_original_img value and the tapped position.
 */
package com.solvotra.qwapp.ui.goods

import android.annotation.SuppressLint
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.entity.GoodsDetailEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class CommentImgAdapter(
        val comment: GoodsDetailEntity.Comment,
        layoutId: Int,
        items: List<String>,
        val activity: GoodsDetailActivity)
    : _BaseRecyclerAdapter<String>(layoutId, items) {
    @SuppressLint("CheckResult")
    override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: String) {
        val imageView = viewHolder.getView<ImageView>(R.id.iv_image)
        // into(imageView) replaces any earlier request on the same view, so a recycled cell does
        // not end up with the image of its previous item.
        Glide.with(imageView).load(item)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(imageView.dip(5))))
                .into(imageView)
        viewHolder.rootView.setOnClickListener {
            // The receiving activity must read the extras under the same keys, "data" and "FDSAF".
            activity.startActivity<PhotoViewActivity>("data" to comment.comment_original_img,
                    "FDSAF" to position)
        }
    }

}
