/*
 * Click handler that launches GoodsActivity from the adapter's activity, passing the parent
 * category's cat_id under the "EXTRA-ID" extra for that screen.
 */
package com.solvotra.qwapp.ui.goods

import android.view.View

import com.solvotra.qwapp.entity.GoodsCategoryEntity

import org.jetbrains.anko.startActivity

class GoodsCategoryClickListener(val adapter: CategoryTagAdapter,
                                 val parent: GoodsCategoryEntity.Parent): View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.activity.startActivity<GoodsActivity>("EXTRA-ID" to parent.cat_id)
    }

}
