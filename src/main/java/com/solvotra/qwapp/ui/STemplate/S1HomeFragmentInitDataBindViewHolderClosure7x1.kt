package com.solvotra.qwapp.ui.STemplate

import android.view.View
import com.solvotra.qwapp.entity.HomeEntity0

class S1HomeFragmentInitDataBindViewHolderClosure7x1 (private val s: HomeEntity0.Home0FloorCat): View.OnClickListener {
    override fun onClick(v: View) {
        s.floor_heading.goLink(v.context)
    }
}
