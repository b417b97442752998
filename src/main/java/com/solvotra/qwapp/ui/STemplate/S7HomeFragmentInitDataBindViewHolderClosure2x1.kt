package com.solvotra.qwapp.ui.STemplate

import android.view.View
import com.solvotra.qwapp.entity.Link

class S7HomeFragmentInitDataBindViewHolderClosure2x1(private val link: Link) : View.OnClickListener {
    override fun onClick(view: View) {
        link.goLink(view.context)
    }
}
