/*
 * Closes the photo viewer when the photo is tapped, reaching the activity through the pager
 * adapter.
 */
package com.solvotra.qwapp.ui.goods

import android.widget.ImageView

import com.github.chrisbanes.photoview.OnPhotoTapListener

class PhotoTapListener(val adapter: PhotoPagerAdapter): OnPhotoTapListener {
    override fun onPhotoTap(view: ImageView?, x: Float, y: Float) {
        adapter.activity.finish()
    }
}
