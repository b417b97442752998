package com.solvotra.qwapp.ui.STemplate

import android.view.View
import com.solvotra.qwapp.entity.Link

class S1HomeFragmentInitDataBindViewHolderBindViewHolderClosure7x3x1(private val t: Link): View.OnClickListener {

    override fun onClick(v: View) {
        //首页楼层
        t.goLink(v.context)
    }
}
