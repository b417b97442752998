package com.solvotra.qwapp.ui.main

import android.view.View

import com.solvotra.qwapp.entity.Link

internal class HomeFragmentInitDataBindViewHolderClosure2x1(val link: Link) : View.OnClickListener{
    override fun onClick(view: View) {
        link.goLink(view.context)

    }

}
