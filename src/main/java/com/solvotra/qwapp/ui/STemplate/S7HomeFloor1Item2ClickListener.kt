/*
 * On click, opens the Link at index 13 of the given list; a shorter list or another element type
 * there throws.
 */
package com.solvotra.qwapp.ui.STemplate

import android.view.View
import com.solvotra.qwapp.entity.Link

class S7HomeFloor1Item2ClickListener(private val data: List<*>) : View.OnClickListener {
    override fun onClick(view: View) {
        val link = data[13] as Link
        link.goLink(view.context)
    }
}
