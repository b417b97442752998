/*
 * Pager adapter for the photo viewer: each page loads its URL with Glide in one of two modes
 * chosen by isSource, and every page's image gets a tap listener that closes the hosting activity.
 */
package com.solvotra.qwapp.ui.goods

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BasePagerAdapter

import org.jetbrains.anko.dip

class PhotoPagerAdapter(
        val activity: PhotoViewActivity,
        val isSource: Boolean,
        val imgsetImgs: ArrayList<String>?,
        layoutId: Int,
        items: List<String>?) : _BasePagerAdapter<String>(layoutId, items) {

    override fun bindViewHolder(holder: _BasePagerAdapter._ViewsHolder, position: Int, item: String?) {
        // Source mode decodes a raw bitmap through PhotoViewSimpleTarget, which sets it on the
        // PhotoView or falls back to a rounded load.
        if (isSource) {
            Glide.with(activity)
                    .asBitmap()
                    .load(item)
                    .into(PhotoViewSimpleTarget(holder, item))

        } else {
            // The corner radius is 5 dp, converted to pixels for this view.
            val imageView = holder.getView<ImageView>(R.id.iv_image)
            Glide.with(imageView).load(item)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(imageView.dip(5))))
                    .into(imageView)
        }

        // Registered after either branch, so tapping any page closes the viewer.
        holder.getView<PhotoView>(R.id.iv_image).setOnPhotoTapListener(PhotoTapListener(this))
    }

}
