/*
 * Opens the privately held link through goLink using the clicked view's context; visible within
 * the module only.
 */
package com.solvotra.qwapp.ui.main

import android.view.View
import com.solvotra.qwapp.entity.Link

internal class HomeFloor2MoreClickListener(private val link: Link) : View.OnClickListener {
    override fun onClick(v: View) {
        link.goLink(v.context)
    }
}
