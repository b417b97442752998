/*
 * Drives the cart tab under Robolectric and checks totals, selection, deletion, batch collecting,
 * full-reduce discounts, the empty state and a sale countdown. Each test first calls cartTab,
 * which logs in as user 1 and adds goods through the server's AddCart call before it opens the
 * tab, so the tab's first load already holds those lines. Rows are then found by their shown names
 * through line and driven by clicks. The server's own cart and favourite lists, read through the
 * api helpers, confirm what the screen changed.
 */
package com.solvotra.qwapp

import android.view.View
import android.widget.TextView
import com.hongshou.xqt.R
import com.solvotra.qwapp.AppTestSupport.loginAs
import com.solvotra.qwapp.AppTestSupport.startApp
import com.solvotra.qwapp.AppTestSupport.texts
import com.solvotra.qwapp.AppTestSupport.waitUntil
import com.solvotra.qwapp.ui.main.HomeFragment
import com.solvotra.qwapp.ui.main.MainActivity
import com.solvotra.qwapp.ui.main.ShopCarFragment
import com.solvotra.qwapp.AppTestSupport.server
import com.solvotra.qwapp.AppTestSupport.startNext
import com.solvotra.qwapp.ui.order.OrderConfirmActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.OrdersTestState

@RunWith(RobolectricTestRunner::class)
class CartTest {
    /**
     * oil is goods 1010 and sauce is 1012: after the sauce is deleted, the line left on the server
     * is 1010.
     */
    private val oil = "压榨一级花生油 5L"
    private val sauce = "郫县豆瓣酱 1kg"
    /**
     * cartTab sets this; tests read its fragment manager and the activities it starts.
     */
    private lateinit var main: MainActivity

    /** Logged in with [goods] (id to spec) in the cart, on the cart tab. */
    private fun cartTab(vararg goods: Pair<String, String>): View {
        main = startApp()
        loginAs("1")
        // An empty spec string adds goods that have no spec. api asserts error_code 0, so a
        // rejected add fails the test here.
        goods.forEach { api("AddCart", "goods_id" to it.first, "product_id" to it.second, "goods_number" to "1") }
        main.findViewById<View>(R.id.tab_shopCar).performClick()
        // The tab switch shows the fragment asynchronously, so the test waits for a visible
        // ShopCarFragment before it takes the view; single fails if more than one exists.
        waitUntil("the cart tab") { main.supportFragmentManager.fragments.any { it is ShopCarFragment && it.isVisible } }
        return main.supportFragmentManager.fragments.single { it is ShopCarFragment }.requireView()
    }

    /**
     * Reads the footer text, such as ¥105.80; tests poll it because it only changes after the
     * server replies.
     */
    private fun total(cart: View) = cart.findViewById<TextView>(R.id.tv_total).text.toString()

    /** The view of the cart line showing [name]. */
    private fun line(cart: View, name: String): View {
        // The !! throws when the name is not shown. findViewById also checks the view itself, so
        // the climb stops at the first ancestor that holds a select box, which is the whole row.
        var v = viewWithText(cart, name)!!
        while (v.findViewById<View>(R.id.iv_select) == null) v = v.parent as View
        return v
    }

    @Test
    fun quantitySelectionAndDeleteChangeTheTotal() {
        // Oil plus one sauce is ¥105.80 and a second sauce makes ¥122.60, so a sauce costs ¥16.80
        // and the oil ¥89.00; unselecting the oil leaves 2 × 16.80 = ¥33.60.
        val cart = cartTab("1010" to "", "1012" to "")
        waitUntil("the cart") { total(cart) == "¥105.80" }
        line(cart, sauce).findViewById<View>(R.id.iv_numAdd).performClick()
        waitUntil("the new total") { total(cart) == "¥122.60" }
        assertEquals("2", line(cart, sauce).findViewById<TextView>(R.id.tv_count).text.toString())

        line(cart, oil).findViewById<View>(R.id.iv_select).performClick()
        waitUntil("the total without the oil") { total(cart) == "¥33.60" }
        // The checkout label counts selected lines, not pieces: one sauce line with quantity 2
        // reads (1).
        assertEquals("去结算(1)", cart.findViewById<TextView>(R.id.tv_submit).text.toString())

        cart.findViewById<View>(R.id.tv_all).performClick() // select all: checkout opens the order
        waitUntil("all selected") { total(cart) == "¥122.60" }
        assertTrue(cart.findViewById<View>(R.id.tv_submit).isEnabled)
        cart.findViewById<View>(R.id.tv_submit).performClick()
        // nextStartedActivity reads the started intent from the shadow; the order screen itself is
        // not run.
        assertEquals(OrderConfirmActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        cart.findViewById<View>(R.id.tv_all).performClick() // unselect all: no checkout
        waitUntil("none selected") { total(cart) == "¥0.00" }
        // With nothing selected the total is ¥0.00 and checkout is disabled.
        assertFalse(cart.findViewById<View>(R.id.tv_submit).isEnabled)

        line(cart, sauce).findViewById<View>(R.id.iv_del).performClick()
        waitUntil("the line gone") { viewWithText(cart, sauce) == null }
        // On the server only goods 1010 remains, with can_handsel 1. The total stays ¥0.00 because
        // nothing was selected again after unselect all.
        assertEquals(listOf("1010" to "1"), cartLines().map { it["goods_id"].asString to it["can_handsel"].asString })
        assertEquals("¥0.00", total(cart))
    }

    @Test
    fun batchCollectPutsTheChosenGoodsInTheFavourites() {
        val cart = cartTab("1010" to "", "1012" to "")
        waitUntil("the cart") { total(cart) == "¥105.80" }
        // In edit mode, collecting with no line chosen only shows a toast; tv_allEdit then chooses
        // every line.
        cart.findViewById<View>(R.id.tv_edit).performClick()
        cart.findViewById<View>(R.id.tv_collect).performClick()
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast())
        cart.findViewById<View>(R.id.tv_allEdit).performClick()
        cart.findViewById<View>(R.id.tv_collect).performClick()
        waitUntil("the favourites") { favourites().toSet() == setOf("1010", "1012") }
        // Collecting copies the lines into the favourites and leaves both cart lines in place.
        assertEquals(2, cartLines().size)
    }

    @Test
    fun fullReduceFollowsTheSelectionWithItsGift() {
        // Goods 1001 in spec 100102 costs ¥170.81 and goods 1002 costs ¥39.90, together ¥210.71;
        // 210.71 − 30 = ¥180.71.
        val cart = cartTab("1001" to "100102", "1002" to "")
        // 170.81 + 39.90 reaches 200: 30 off and the gift
        waitUntil("the cart") { total(cart) == "¥180.71" }
        assertTrue(texts(cart).containsAll(listOf("优惠已减30.00", "特级酿造生抽 500ml×2瓶", "赠品")))
        // Sets up user 1's server state, which the order confirmation reads at checkout.
        OrdersTestState.addressAndCoupon(server, "1")
        cart.findViewById<View>(R.id.tv_submit).performClick()
        val order = startNext() as OrderConfirmActivity // the same 30 off and gift: the cart's total less the 5 coupon
        // 180.71 − 5 = ¥175.71.
        waitUntil("the confirmation") { order.findViewById<TextView>(R.id.tv_payPrice).text.toString() == "¥175.71" }
        assertTrue(texts(order.window.decorView).toString(), texts(order.window.decorView).containsAll(listOf("¥30.00", "特级酿造生抽 500ml×2瓶")))
        // The cart view still takes clicks after the order screen starts. The mango line is
        // already at quantity 1, so minus only shows a toast.
        line(cart, "海南贵妃芒果 5斤装").findViewById<View>(R.id.iv_numDel).performClick()
        assertEquals("不能再减少了哦", ShadowToast.getTextOfLatestToast())

        line(cart, "海南贵妃芒果 5斤装").findViewById<View>(R.id.iv_select).performClick()
        // Without the mango only ¥170.81 stays selected. That reaches only the 100 tier, so 10
        // comes off (¥160.81) and the 200 tier's gift line goes away.
        waitUntil("the lower grade") { total(cart) == "¥160.81" && viewWithText(cart, "特级酿造生抽 500ml×2瓶") == null }
        assertEquals("优惠已减10.00", cart.findViewById<TextView>(R.id.tv_discount).text.toString())
    }

    @Test
    fun theEmptyCartShowsHotGoodsAndGoShoppingReturnsHome() {
        val cart = cartTab()
        // An empty cart shows its empty layout together with a goods list that includes the
        // cherries.
        waitUntil("the empty cart") { cart.findViewById<View>(R.id.layout_empty).visibility == View.VISIBLE && viewWithText(cart, CHERRIES) != null }
        cart.findViewById<View>(R.id.tv_goShop).performClick()
        // singleOrNull is null while more than one fragment is visible during the switch, so the
        // wait holds until only the home fragment shows.
        waitUntil("the home tab") { main.supportFragmentManager.fragments.singleOrNull { it.isVisible } is HomeFragment }
    }

    @Test
    fun aLineOnSaleCountsDownToItsEnd() {
        val cart = cartTab("1003" to "100301")
        // Goods 1003 in spec 100301 is on sale, so its row carries the ll_time countdown block.
        waitUntil("the cart") { viewWithText(cart, "舟山鲜冻带鱼段 1kg") != null }
        var line = viewWithText(cart, "舟山鲜冻带鱼段 1kg")!!
        // This climbs like line, but stops at the ancestor that holds the countdown block.
        while (line.findViewById<View>(R.id.ll_time) == null) line = line.parent as View
        assertEquals(View.VISIBLE, line.findViewById<View>(R.id.ll_time).visibility)
        // For the sale end the server sends for goods 1003, the day field reads 01 and the hour
        // field reads 23.
        assertEquals(listOf("01", "23"), listOf(R.id.tv_dd, R.id.tv_hh).map { line.findViewById<TextView>(it).text.toString() })
    }
}
