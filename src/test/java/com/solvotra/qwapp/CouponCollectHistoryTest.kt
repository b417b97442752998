/*
 * Covers the coupon, favourite and history screens reached from the mine tab. fromMine opens each
 * screen from that tab, and couponTab selects a coupon tab by index, where the index matches the
 * ItemFragment's type. Server state is prepared beforehand with api calls such as GetCoupon and
 * GoodsCollect. Results are checked on screen and through the server's lists or the local history
 * database. Many waits call runFor inside their condition so the main looper's clock moves between
 * polls.
 */
package com.solvotra.qwapp

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.hongshou.xqt.R
import com.solvotra.qwapp.AppTestSupport.loginAs
import com.solvotra.qwapp.AppTestSupport.startApp
import com.solvotra.qwapp.AppTestSupport.startNext
import com.solvotra.qwapp.AppTestSupport.texts
import com.solvotra.qwapp.AppTestSupport.waitUntil
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import com.solvotra.qwapp.ui.main.MainActivity
import com.solvotra.qwapp.ui.user.CollectActivity
import com.solvotra.qwapp.ui.user.CouponActivity
import com.solvotra.qwapp.ui.user.CouponDetailActivity
import com.solvotra.qwapp.ui.user.HistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CouponCollectHistoryTest {

    /** Opens an entry of the mine tab, as a user would. */
    private fun fromMine(main: MainActivity, id: Int): Activity {
        main.findViewById<View>(R.id.tab_mine).performClick()
        // The entry exists only once the mine tab's view is created, so the test waits for it.
        waitUntil("the mine tab") { main.findViewById<View>(id) != null }
        main.findViewById<View>(id).performClick()
        // Returns the activity the click started; the !! fails when nothing started.
        return startNext()!!
    }

    /**
     * Selects coupon tab type and returns the view of the visible ItemFragment whose type equals
     * that index. runFor(500) lets the switch settle first, and single fails unless exactly one
     * fragment matches.
     */
    private fun couponTab(a: FragmentActivity, type: Int): View {
        a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(type)!!.select()
        runFor(500)
        return a.supportFragmentManager.fragments.single { it is CouponActivity.ItemFragment && it.type == type && it.isVisible }.requireView()
    }

    @Test
    fun aClaimedCouponIsUsableWithItsDetailAndAnExpiredOneOnlyExpired() {
        val main = startApp()
        loginAs("1")
        // Claims coupon bid 1 for user 1 on the server before the coupon screen opens.
        api("GetCoupon", "bid" to "1")
        val coupons = fromMine(main, R.id.tv_coupon) as CouponActivity
        val usable = couponTab(coupons, 0)
        // runFor inside the condition moves the clock on each poll, so delayed loads can finish.
        waitUntil("the usable coupon") { runFor(100); texts(usable).contains("生鲜水果专享券 满99可用") }
        assertEquals(1, usable.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // Tab 2 lists one coupon with the same name as the claimed one.
        val expired = couponTab(coupons, 2)
        waitUntil("the expired coupon") { runFor(100); texts(expired).contains("生鲜水果专享券 满99可用") }
        assertEquals(1, expired.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // Tab 1 lists a different coupon.
        val used = couponTab(coupons, 1)
        waitUntil("the used coupon") { runFor(100); texts(used).contains("全场通用券 满50可用") }

        couponTab(coupons, 0).findViewById<View>(R.id.tv_detail).performClick()
        val detail = startNext() as CouponDetailActivity
        // The detail shows 10 and the two category names among its texts, and its goods list holds
        // 8 goods.
        waitUntil("the coupon detail") { texts(detail.window.decorView).containsAll(listOf("10", "新鲜水果", "海鲜水产")) }
        assertEquals(8, detail.findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter!!.itemCount)
    }

    @Test
    fun aRecreatedCouponScreenStillShowsTheUsedCouponsOnTheirTab() {
        startApp()
        loginAs("1")
        // Building the screen and then recreating it makes its tab fragments come back through the
        // fragment manager instead of a first start.
        val coupons = Robolectric.buildActivity(CouponActivity::class.java).setup().recreate().get()
        val used = couponTab(coupons, 1)
        waitUntil("the used coupon") { runFor(100); texts(used).contains("全场通用券 满50可用") }
    }

    @Test
    fun favouritesListOpenAndDeleteWithConfirmationThenTheEmptyStateGoesHome() {
        val main = startApp()
        loginAs("1")
        // Adds goods 1001 and then 1002 to the favourites on the server.
        api("GoodsCollect", "goods_id" to "1001")
        api("GoodsCollect", "goods_id" to "1002")
        val collect = fromMine(main, R.id.tv_collect) as CollectActivity
        val list = collect.findViewById<RecyclerView>(R.id.recyclerView)
        // The later favourite comes first: the mango, then the cherries, each followed by its
        // price.
        waitUntil("the favourites") { runFor(100); texts(list) == listOf("海南贵妃芒果 5斤装", "¥39.90", CHERRIES, "¥89.90") }

        clickText(list, CHERRIES)
        assertEquals("1001", (startNext() as GoodsDetailActivity).intent.getStringExtra("EXTRA-ID"))

        // Child 1 is the cherries row. Deleting asks for confirmation, and the positive button
        // confirms it.
        list.getChildAt(1).findViewById<View>(R.id.iv_del).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("one favourite") { favourites() == listOf("1002") && !texts(list).contains(CHERRIES) }
        list.getChildAt(0).findViewById<View>(R.id.iv_del).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("no favourite") { favourites().isEmpty() && viewWithText(list, "海南贵妃芒果 5斤装") == null }
        // Once empty, the list shows a go-shopping view; clicking it starts MainActivity and
        // finishes the favourites screen.
        waitUntil("the empty state") { list.findViewById<View>(R.id.tv_goShop) != null }
        list.findViewById<View>(R.id.tv_goShop).performClick()
        assertTrue(startNext() is MainActivity)
        assertTrue(collect.isFinishing)
    }

    @Test
    fun visitedGoodsShowInTheHistoryNewestFirstAndClearEmptiesIt() {
        val main = startApp()
        // Visiting the cherries, then the mango from the cherries' goods list, records two history
        // entries.
        val cherries = openGoodsFromHome(main, CHERRIES)
        clickText(cherries.findViewById(R.id.recyclerViewGoods), "海南贵妃芒果 5斤装")
        val mango = startNext() as GoodsDetailActivity
        waitUntil("the mango") { mango.findViewById<TextView>(R.id.tv_goodsName).text.isNotEmpty() }

        val history = fromMine(main, R.id.tv_history) as HistoryActivity
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        runFor(100)
        // The newest entry comes first: the mango before the cherries, each with its price.
        assertEquals(listOf("海南贵妃芒果 5斤装", "¥39.90", CHERRIES, "¥89.90"), texts(list))
        clickText(list, CHERRIES)
        val again = startNext() as GoodsDetailActivity
        assertEquals("1001", again.intent.getStringExtra("EXTRA-ID"))
        waitUntil("the cherries again") { again.findViewById<TextView>(R.id.tv_goodsName).text.isNotEmpty() }

        // The title bar's right button clears the history, both on screen and in BrowserHistoryDb.
        history.findViewById<View>(R.id.tv_titleBar_right).performClick()
        runFor(100)
        assertTrue(viewWithText(list, CHERRIES) == null)
        assertTrue(com.solvotra.qwapp.manager.BrowserHistoryDb.getInstance().history.isEmpty())
    }
}
