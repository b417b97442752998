/*
 * On a click, calls goLink on the floor's heading with the clicked view's context.
 */
package com.solvotra.qwapp.ui.STemplate

import android.view.View
import com.solvotra.qwapp.entity.HomeEntity0

class S1HomeFloorTitleClickListener (private val floor: HomeEntity0.Home0FloorCat): View.OnClickListener {
    override fun onClick(v: View) {
        floor.floor_heading.goLink(v.context)
    }
}
