/*
 * Describes one tappable content item: its image, title and target, plus a numeric type. goLink
 * reads the type to choose what to do with link. It may open a web screen, hand the URI to the
 * system, copy text, open the coupon, goods or category screens, or go to a main tab. Any other
 * type does nothing.
 */
package com.solvotra.qwapp.entity

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.solvotra.qwapp.ui.goods.CategoryActivity
import com.solvotra.qwapp.ui.goods.GoodsActivity
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import com.solvotra.qwapp.ui.main.MainActivity
import com.solvotra.qwapp.ui.main.ShopCarActivity
import com.solvotra.qwapp.ui.user.CouponActivity
import com.solvotra.qwapp.ui.user.WebActivity
import com.selsaza.core.utils._Systems
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class Link(val arg_str: String?,
           val cat_id: String?,
           val img_url: String,
           val link: String,
           val title: String,
           val spm: String,
           val type: Int) {

    fun goLink(context: Context) {
        when (type) {
            5 -> context.startActivity<WebActivity>("123123" to "web", "data" to link)
            6 -> {
                try {
                    // If no app handles the URI, starting it throws, so the error is only logged
                    // and the tap is ignored instead of crashing.
                    val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(link))
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            8 -> {//优惠券
                context.startActivity<CouponActivity>()
            }
            9 -> {
                _Systems.copy(context, link)
                context.toast("已复制到粘贴板")
            }
            10 -> {
                context.startActivity<GoodsDetailActivity>("EXTRA-ID" to link, "KEY" to spm)
            }
            11 -> {
                context.startActivity<GoodsActivity>("EXTRA-ID" to link)
            }
            12 -> {
                // "0" means tab 1 of the main screen rather than a category id; any other value is
                // passed on as the category id.
                if (link == "0") {
                    if (context is MainActivity) {
                        context.switchTab(1)
                    } else {
                        val intent = Intent(context, MainActivity::class.java).putExtra("FDSAF", 1)
                        // CLEAR_TOP removes activities above an existing MainActivity, and a
                        // calling ShopCarActivity is finished so it does not remain behind.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        context.startActivity(intent)
                        if (context is ShopCarActivity) context.finish()
                    }
                } else {
                    context.startActivity<CategoryActivity>("EXTRA-ID" to link)
                }
            }
        }
    }
}
