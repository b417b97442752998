/*
 * Redraws each cart row whose goods carry a countdown, then either reloads the cart data when some
 * good's expiry has passed or runs again one second later on the fragment's handler. When no good
 * has a positive expiry_at, it does not schedule itself again.
 */
package com.solvotra.qwapp.ui.main

class CartCountdownRunnable(val fragment: ShopCarFragment) : Runnable {
    override fun run() {
        var isDownTimer = false
        var isFinish = false

        fragment.adapter.listData.forEachIndexed { index, cart ->
            for (good in cart.goods) {
                if (good.expiry_at > 0) {
                    isDownTimer = true
                    //倒计时结束 req
                    val difference = System.currentTimeMillis() - (good.expiry_at) * 1000
                    if (difference >= 0) {
                        isFinish = true
                    }
                    fragment.requireActivity().runOnUiThread {
                        fragment.adapter.notifyItemChanged(index)
                    }
                    // Only the first timed good in each cart is checked, so each row is redrawn at
                    // most once per tick.
                    break
                }
            }
        }
        if (isDownTimer) {
            if (isFinish) {
                fragment.loadData._refreshData()
            } else {
                fragment.handler.postDelayed(this, 1000)
            }
        }
    }
}
