/*
 * Opens ActiveDetailActivity for a cart promotion, started from the adapter's fragment with the
 * promotion's act_id passed as the "EXTRA-ID" extra.
 */
package com.solvotra.qwapp.ui.main

import android.view.View
import com.solvotra.qwapp.entity.ShoppingCarEntity
import com.solvotra.qwapp.ui.user.ActiveDetailActivity
import org.jetbrains.anko.support.v4.startActivity

//活动详情
class CartActiveDetailClickListener(private val owner: GoodsCartAdapter,
                                                      private val item: ShoppingCarEntity.Active) : View.OnClickListener{
    override fun onClick(v: View) {
        owner.fragment.startActivity<ActiveDetailActivity>(
                "EXTRA-ID" to item.act_id
        )
    }

}
