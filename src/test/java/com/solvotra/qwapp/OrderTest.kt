/*
 * Drives the order screens under Robolectric against the shop server from AppTestSupport. Orders
 * are put straight onto the server with placeOrder, Orders.ship and receive. The UI is then
 * walked, from the mine tab or a launched Intent, through OrderListActivity, OrderDetailActivity,
 * OrderLogisticsActivity and OrderCommentActivity. Each hop goes through next, which waits for the
 * started activity and checks its class. The expected server state is read back through
 * OrdersTestState.
 */
package com.solvotra.qwapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hongshou.xqt.R
import com.solvotra.qwapp.AppTestSupport.launch
import com.solvotra.qwapp.AppTestSupport.loginAs
import com.solvotra.qwapp.AppTestSupport.server
import com.solvotra.qwapp.AppTestSupport.startApp
import com.solvotra.qwapp.AppTestSupport.startNext
import com.solvotra.qwapp.AppTestSupport.texts
import com.solvotra.qwapp.AppTestSupport.waitUntil
import com.solvotra.qwapp.ui.order.OrderCommentActivity
import com.solvotra.qwapp.ui.order.OrderDetailActivity
import com.solvotra.qwapp.ui.order.OrderListActivity
import com.solvotra.qwapp.ui.order.OrderLogisticsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import shopserver.Orders
import shopserver.OrdersTestState
import shopserver.placeOrder
import shopserver.receive

/** Orders: list tabs, detail, receipt, logistics, comment; seed user 1 logged in. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {

    /**
     * Finds the order_sn the server gave to order id among user 1's orders. first throws
     * NoSuchElementException when no order has that id, so each call also asserts that the order
     * exists. The list and detail texts are matched against this number, not the id.
     */
    private fun sn(id: String) = OrdersTestState.orders(server, "1").first { it.get("order_id").asString == id }.get("order_sn").asString

    /**
     * Polls startNext until some activity has been started, then fails unless its class equals cls
     * exactly, so a subclass does not pass. The unchecked cast on the last line relies on that
     * assertion.
     */
    private fun <T : Activity> next(cls: Class<T>): T {
        var a: Activity? = null
        waitUntil(cls.simpleName) { a = startNext(); a != null }
        assertEquals(cls, a!!.javaClass)
        @Suppress("UNCHECKED_CAST") return a as T
    }

    /** The texts shown by the order list's tab [tab]. */
    private fun tabTexts(list: OrderListActivity, tab: Int): List<String> {
        // The page is selected first, so the ViewPager has that tab's fragment attached before the
        // lookup below.
        list.findViewById<ViewPager>(R.id.viewPager).currentItem = tab
        // The fragment's type equals the tab index. In the first test these are 0 all, 1 to pay, 2
        // to ship and 3 to receive. single throws when none or several fragments have this type,
        // and the cast expects every fragment in the manager to be an ItemFragment.
        val f = list.supportFragmentManager.fragments.single { (it as OrderListActivity.ItemFragment).type == tab }
        return texts(f.requireView())
    }

    @Test
    fun ordersLandInTheirTabsAndConfirmingReceiptMovesOneOn() {
        val main = startApp()
        loginAs("1")
        // Three orders for user 1, for goods 1002, 1003 and 1001, and only the third is shipped.
        // The waits below expect ids[0] under to pay, ids[1] under to ship and ids[2] under to
        // receive.
        val ids = listOf(placeOrder(server, "1", "1002", "4"), placeOrder(server, "1", "1003", "3"), placeOrder(server, "1", "1001", "3"))
        Orders.ship(server, ids[2])
        // Index 3 is the mine tab. The wait finds it as the single visible fragment that has the
        // all-orders entry.
        main.switchTab(3)
        var all: View? = null
        waitUntil("the mine tab") { all = main.supportFragmentManager.fragments.singleOrNull { it.isVisible }?.view?.findViewById(R.id.tv_orderAll); all != null }
        all!!.performClick()
        val list = next(OrderListActivity::class.java)
        waitUntil("all orders") { tabTexts(list, 0).contains(sn(ids[2])) } // newest first
        // Tab 0 must hold all three orders. The count comes from the adapter, not from the bound
        // rows, so rows off screen count too.
        assertEquals(3, list.supportFragmentManager.fragments.single { (it as OrderListActivity.ItemFragment).type == 0 }
            .requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        waitUntil("to pay") { tabTexts(list, 1).contains(sn(ids[0])) }
        // The to-pay tab shows a 去支付 button text and must not list the order that is waiting to
        // ship.
        assertTrue(tabTexts(list, 1).let { "去支付" in it && sn(ids[1]) !in it })
        waitUntil("to ship") { tabTexts(list, 2).contains(sn(ids[1])) }
        waitUntil("to receive") { tabTexts(list, 3).contains(sn(ids[2])) }
        // Order numbers are picked out as all-digit texts longer than ten characters, so the
        // to-receive tab must show the shipped order and no other.
        assertEquals(listOf(sn(ids[2])), tabTexts(list, 3).filter { it.length > 10 && it.all(Char::isDigit) })

        // the row opens the detail: shipped, with its logistics
        val f = list.supportFragmentManager.fragments.single { (it as OrderListActivity.ItemFragment).type == 3 }
        // Position 0 of the to-receive tab is the shipped order, the only one listed there.
        f.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = next(OrderDetailActivity::class.java)
        // The detail loads asynchronously, so the wait holds until the status reads 待收货, awaiting
        // receipt.
        waitUntil("the detail") { detail.findViewById<TextView>(R.id.tv_status).text == "待收货" }
        assertTrue(detail.findViewById<TextView>(R.id.tv_logistics).text.startsWith("【派送中】"))
        detail.findViewById<View>(R.id.tv_logistics).performClick()
        val logistics = next(OrderLogisticsActivity::class.java)
        // The logistics list must reach six steps; the third step's text carries SF followed by
        // the order number.
        waitUntil("the steps") { texts(logistics.findViewById(R.id.recyclerView)).size == 6 }
        assertTrue(texts(logistics.findViewById(R.id.recyclerView))[2].contains("SF" + sn(ids[2])))

        val confirm = detail.findViewById<TextView>(R.id.tv_confirm)
        assertEquals("确认收货", confirm.text)
        // Confirming receipt asks first, and the positive button of the latest alert dialog
        // accepts.
        confirm.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("to comment") { detail.findViewById<TextView>(R.id.tv_status).text == "待评价" }
        // After receipt the detail shows 待评价 and the server holds status "4" for that order.
        assertEquals("4", OrdersTestState.orders(server, "1").first { it.get("order_id").asString == ids[2] }.get("status").asString)
    }

    @Test
    fun aCommentLandsInTheGoodsCommentsAndAShortOneIsRefused() {
        startApp()
        loginAs("1")
        val id = placeOrder(server, "1", "1001", "3")
        Orders.ship(server, id)
        // The order is placed, shipped and received on the server alone, so the detail opens
        // already in the state where goods can be commented.
        receive(server, "1", id)
        // EXTRA-ID carries the order id to OrderDetailActivity, which is started directly without
        // the list.
        val detail = launch(Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java).putExtra("EXTRA-ID", id))
        val goods = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // findViewHolderForAdapterPosition stays null until the detail has loaded and bound its
        // goods rows.
        waitUntil("the goods") { goods.findViewHolderForAdapterPosition(0) != null }
        goods.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_comment).performClick()
        val comment = next(OrderCommentActivity::class.java)

        comment.findViewById<EditText>(R.id.edit_message).setText("好吃")
        comment.findViewById<View>(R.id.tv_submit).performClick()
        // A two-character text is refused by a toast asking for at least five characters, and
        // nothing reaches the server: the comments for goods 1001 stay null.
        assertEquals("评论需要至少输入5个字", ShadowToast.getTextOfLatestToast())
        assertEquals(null, OrdersTestState.comments(server, "1001"))

        // Rating 4 must come back from the server as comment_rank "4", with the seed user's
        // nickname as user_name.
        comment.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        comment.findViewById<EditText>(R.id.edit_message).setText("车厘子很新鲜，个头大")
        comment.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil("the comment sent") { comment.isFinishing }
        val c = OrdersTestState.comments(server, "1001")!!.single().asJsonObject
        assertEquals(listOf("车厘子很新鲜，个头大", "4", "测试用户"), listOf("content", "comment_rank", "user_name").map { c.get(it).asString })
        assertEquals("5", OrdersTestState.orders(server, "1").single().get("status").asString) // all goods commented: done
        // Index 0 of the goods comment list must be the new comment, so that list puts the newest
        // first.
        val newest = api("CommentList", "goods_id" to "1001", "c_type" to "10")["data"].asJsonObject["comment_list"].asJsonArray[0]
        assertEquals("车厘子很新鲜，个头大", newest.asJsonObject["content"].asString)

        shadowOf(detail).receiveResult(comment.intent, shadowOf(comment).resultCode, null) // back to the detail: it reloads
        // receiveResult hands the comment screen's result code to the detail, and that is what
        // makes it reload. 已完成 matches server status 5.
        waitUntil("the detail reloaded") { detail.findViewById<TextView>(R.id.tv_status).text == "已完成" }
        // With every goods commented, the row's comment button is GONE, not merely invisible.
        assertEquals(View.GONE, goods.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_comment).visibility)
    }
}
