/*
 * Opens the held Link in the context of the view that was clicked.
 */
package com.solvotra.qwapp.ui.goods

import android.view.View
import com.solvotra.qwapp.entity.Link

internal class CategoryFloorAdClickListener(private val link: Link) : View.OnClickListener {
    override fun onClick(view: View) {
        link.goLink(view.context)
    }
}
