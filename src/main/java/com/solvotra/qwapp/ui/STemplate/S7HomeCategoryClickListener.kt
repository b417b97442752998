/*
 * On click, passes the clicked view's context to the wrapped Link's goLink.
 */
package com.solvotra.qwapp.ui.STemplate

import android.view.View
import com.solvotra.qwapp.entity.Link

class S7HomeCategoryClickListener(private val link: Link) : View.OnClickListener {
    override fun onClick(view: View) {
        link.goLink(view.context)
    }
}
