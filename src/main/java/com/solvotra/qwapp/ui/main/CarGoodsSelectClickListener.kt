/*
 * Toggles whether one cart item is checked: the selected state of ivSelect picks which key,
 * "no_check_ids" or "check_ids", carries rec_id through the fragment's checkData, and the block
 * given to refreshDataForExtra flips the view and sets can_handsel.
 */
package com.solvotra.qwapp.ui.main

import android.view.View
import com.solvotra.qwapp.entity.ShoppingCarEntity
import com.solvotra.qwapp.ui.main.GoodsCartAdapter.CarGoodsAdapter
import com.solvotra.qwapp.tools.refreshDataForExtra

/**
 * 点击选中的按钮 商品
 */
class CarGoodsSelectClickListener(private val adapter: CarGoodsAdapter,
                                                                                     private val ivSelect: View,
                                                                                     private val good: ShoppingCarEntity.Good): View.OnClickListener {
    override fun onClick(v: View?) {
        // ivSelect.isSelected is the only state read, so the view's selection, not can_handsel,
        // decides the direction.
        if (ivSelect.isSelected) {
            //取消选中商品
            adapter.owner.fragment.checkData.refreshDataForExtra(*arrayOf(
                    "no_check_ids" to good.rec_id)) {
                ivSelect.isSelected = false
                good.can_handsel = "1" // 0,挑选 1 取消
            }
        } else {//选中商品
            adapter.owner.fragment.checkData.refreshDataForExtra(*arrayOf(
                    "check_ids" to good.rec_id)) {
                ivSelect.isSelected = true
                good.can_handsel = "0"// 0,挑选 1 取消
            }
        }

    }

}
