/*
 * On click, calls goLink on the floor_ad Link of the floor category it was built with, using the
 * clicked view's context.
 */
package com.solvotra.qwapp.ui.main

import android.view.View

import com.solvotra.qwapp.entity.HomeEntity0

class Home0FloorAdClickListener(
    private val cat: HomeEntity0.Home0FloorCat
) : View.OnClickListener {

    override fun onClick(view: View) {
        cat.floor_ad.goLink(view.context)
    }

}
