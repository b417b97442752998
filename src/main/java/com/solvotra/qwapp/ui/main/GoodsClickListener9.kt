package com.solvotra.qwapp.ui.main

import android.view.View
import androidx.fragment.app.Fragment
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import org.jetbrains.anko.internals.AnkoInternals

class GoodsClickListener9(private val outer: HomeFragmentInitDataBindViewHolderBindViewHolderClosure9x4x1) : View.OnClickListener {
    override fun onClick(v: View) {
        // Starts from the hosting fragment's activity, not the clicked view's context
        val fragment: Fragment = outer.outer.outer.fragment
        AnkoInternals.internalStartActivity(
                fragment.requireActivity(),
                GoodsDetailActivity::class.java,
                arrayOf(
                        "EXTRA-ID" to outer.s2.goods_id,
                        "KEY" to outer.s2.spm
                )
        )
    }
}
