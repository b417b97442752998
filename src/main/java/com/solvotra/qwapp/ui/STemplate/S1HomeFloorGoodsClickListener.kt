/*
 * Forwards each click to the captured Link, opening it with the clicked view's context.
 */
package com.solvotra.qwapp.ui.STemplate

import android.view.View
import com.solvotra.qwapp.entity.Link

class S1HomeFloorGoodsClickListener(private val link: Link): View.OnClickListener {

    override fun onClick(v: View) {
        //首页楼层
        link.goLink(v.context)
    }
}
