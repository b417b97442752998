/*
 * Glide target for source-mode pages: a decoded bitmap goes into the page's PhotoView, and a
 * failed bitmap load retries the same URL as an ordinary load into that view with 5 dp rounded
 * corners.
 */
package com.solvotra.qwapp.ui.goods

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BasePagerAdapter

import org.jetbrains.anko.dip

class PhotoViewSimpleTarget(val holder: _BasePagerAdapter._ViewsHolder, val url: String?)
    : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The bitmap is set directly, with no rounding applied, unlike the fallback path.
        holder.getView<PhotoView>(R.id.iv_image).setImageBitmap(resource)
    }

    // Falls back to a normal drawable load when the bitmap could not be decoded
    override fun onLoadFailed(errorDrawable: Drawable?) {
        val imageView = holder.getView<ImageView>(R.id.iv_image)
        // The holder and url captured at construction identify which page to retry.
        Glide.with(imageView).load(url)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(imageView.dip(5))))
                .into(imageView)
    }
}
