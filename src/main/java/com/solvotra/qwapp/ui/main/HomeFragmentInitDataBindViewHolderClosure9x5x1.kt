package com.solvotra.qwapp.ui.main

import android.view.View
import com.solvotra.qwapp.entity.Link

internal class HomeFragmentInitDataBindViewHolderClosure9x5x1(private val link: Link) : View.OnClickListener {
    override fun onClick(v: View) {
        link.goLink(v.context)
    }
}
