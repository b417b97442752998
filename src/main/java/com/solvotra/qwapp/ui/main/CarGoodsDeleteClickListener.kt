/*
 * Deletes one cart item: the click sends the item's rec_id under "rec_ids" through the fragment's
 * delData, and the block handed to refreshDataForExtra then updates the list.
 */
package com.solvotra.qwapp.ui.main

import android.view.View
import com.solvotra.qwapp.entity.ShoppingCarEntity
import com.solvotra.qwapp.ui.main.GoodsCartAdapter.CarGoodsAdapter
import com.solvotra.qwapp.tools.refreshDataForExtra

//删除商品
class CarGoodsDeleteClickListener(private val adapter: CarGoodsAdapter,
                                                                                     private val good: ShoppingCarEntity.Good) : View.OnClickListener{
    override fun onClick(view: View?) {
        adapter.owner.fragment.delData.refreshDataForExtra(*arrayOf(
                "rec_ids" to good.rec_id
        )){
            adapter._removeItemToUpdate(good)
            // isNullOrEmpty covers both a null and an emptied goods list, so either case triggers
            // a full reload of the cart.
            if (adapter.cart.goods.isNullOrEmpty()) {
                //删除了最后一件商品 重新请求刷新
                adapter.owner.fragment.loadData._refreshData()
            }

        }
    }

}
