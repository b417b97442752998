/*
 * On a tag tap, starts GoodsDetailActivity with the goods_id as "EXTRA-ID" and the spm as "KEY",
 * reaching the fragment through the goods and floor adapters.
 */
package com.solvotra.qwapp.ui.main

import android.view.View
import androidx.fragment.app.Fragment
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import org.jetbrains.anko.startActivity

class HomeFloorGoodsTagClickListener(private val tagAdapter: HomeFloorGoodsTagAdapter) : View.OnClickListener {
    override fun onClick(v: View) {
        // Starts from the hosting fragment's activity, not the clicked view's context
        val fragment: Fragment = tagAdapter.goodsAdapter.floorAdapter.fragment
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // the tag is tapped.
        fragment.requireActivity().startActivity<GoodsDetailActivity>(
                "EXTRA-ID" to tagAdapter.goods.goods_id,
                "KEY" to tagAdapter.goods.spm
        )
    }
}
