/*
 * Raises one cart item's quantity by one through the fragment's updateData, sending rec_id and the
 * new num; no upper limit is checked here.
 */
package com.solvotra.qwapp.ui.main

import android.view.View
import android.widget.TextView
import com.solvotra.qwapp.entity.ShoppingCarEntity
import com.solvotra.qwapp.ui.main.GoodsCartAdapter.CarGoodsAdapter
import com.solvotra.qwapp.tools.refreshDataForExtra

//加商品数量
class CarGoodsPlusClickListener(private val adapter: CarGoodsAdapter,
                                                                                     private val good: ShoppingCarEntity.Good,
                                                                                     private val countTv: TextView): View.OnClickListener{

    override fun onClick(v: View?) {
        adapter.owner.fragment.updateData.refreshDataForExtra(*arrayOf(
                "rec_id" to good.rec_id,
                "num" to good.goods_number + 1
        )) {
            // The text is set from goods_number + 1 before the model is bumped, so both end at the
            // same value, e.g. 3 becomes 4.
            countTv.text = (good.goods_number + 1).toString()
            good.goods_number = good.goods_number + 1
        }
    }
}
