package com.solvotra.qwapp.ui.main

import android.view.View

import com.solvotra.qwapp.entity.Link

class HomeFragment0InitDataClosure4x1(private val link: Link) : View.OnClickListener {

    override fun onClick(view: View) {
        link.goLink(view.context)
    }

}
