/*
 * Holds the view and server helpers the shopping tests use, then tests the goods detail screen.
 * The tests cover adding to the cart with a spec and quantity, buy now, token renewal, favourites,
 * coupon claiming, the chat button and the params and service dialogs. viewWithText finds a
 * visible text depth first, clickText climbs from that text to a clickable ancestor, and
 * dialogShowing waits for the latest showing dialog that holds a text. api posts a form with the
 * app's token and asserts error_code 0. cartLines and favourites read the server's lists through
 * api, so tests can check what a screen changed.
 */
package com.solvotra.qwapp

import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hongshou.xqt.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.solvotra.qwapp.AppTestSupport.loginAs
import com.solvotra.qwapp.AppTestSupport.server
import com.solvotra.qwapp.AppTestSupport.startApp
import com.solvotra.qwapp.AppTestSupport.startNext
import com.solvotra.qwapp.AppTestSupport.texts
import com.solvotra.qwapp.AppTestSupport.waitUntil
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.solvotra.qwapp.entity.GoodsDetailEntity
import com.solvotra.qwapp.manager.UserInfoManager
import com.qiyukf.unicorn.api.Unicorn
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import com.solvotra.qwapp.ui.main.MainActivity
import com.solvotra.qwapp.ui.order.OrderConfirmActivity
import com.solvotra.qwapp.ui.user.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

// ---- helpers of the shopping tests

/** The shown view under [root] whose text is [text]. */
internal fun viewWithText(root: View, text: String): View? {
    // A view that is not VISIBLE hides its whole subtree, so text under it is never found.
    if (root.visibility != View.VISIBLE) return null
    if (root is TextView && root.text?.toString() == text) return root
    // Children are searched in order, depth first, and the first match wins; when texts repeat,
    // the earliest one in the tree is returned.
    if (root is ViewGroup) for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
    return null
}

/** Clicks the view showing [text], or its nearest ancestor that takes clicks. */
internal fun clickText(root: View, text: String) {
    // The failure message lists every text under root, showing what was on screen instead.
    var v: View? = viewWithText(root, text) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
    // Climbs to the first view with a click listener, because the text often sits inside a
    // clickable row. If no ancestor has one, v ends as null and the !! throws.
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    v!!.performClick()
}

/** The views of the shown dialog that shows [text]. */
internal fun dialogShowing(text: String): View {
    var found: View? = null
    waitUntil("a dialog with $text") {
        // When several showing dialogs hold the text, the last one shown is taken. Assigning
        // inside the condition hands the result out of the wait.
        found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && viewWithText(it.window!!.decorView, text) != null }?.window?.decorView
        found != null
    }
    return found!!
}

/** Pulls up a list to its next page, as the user's pull fires the layout's load-more listener. */
internal fun pullUp(layout: SmartRefreshLayout) {
    // The listener is a private field, so reflection reads it. Unlike loadMore, this neither waits
    // for the layout to be idle nor checks that load-more is enabled.
    val f = SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }
    (f.get(layout) as OnLoadMoreListener).onLoadMore(layout)
}

/** Lets the main looper's clock run on by [ms] (animations, delayed taps). */
internal fun runFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** A finger tap on [v]. */
internal fun tap(v: View) {
    // Sends down and up events 50 ms apart at the view's centre. A view that is not laid out yet
    // has width and height 0, so it gets the events at its corner.
    val t = SystemClock.uptimeMillis()
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.width / 2f, v.height / 2f, 0))
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.width / 2f, v.height / 2f, 0))
    // A second of looper time lets delayed tap handlers run before the test goes on.
    runFor(1000)
}

/** Asks the stand-in an Api with the app's token (what the server holds for the app's user): the reply's data. */
internal fun api(name: String, vararg params: Pair<String, String>): JsonObject {
    // Posts to api/name on the server with the token the app holds, so the call acts as the app's
    // logged-in user; token!! fails when the app has no token.
    val c = URL(server.baseUrl() + "api/" + name).openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Authorization", UserInfoManager.token!!.token)
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    // Only values are URL-encoded and keys are sent as they are; with no params the body is empty.
    c.outputStream.use { out -> out.write(params.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray()) }
    val reply = JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    // Any error_code other than 0 fails the test, with the whole reply as the message. The whole
    // reply is returned, not only its data.
    assertEquals(reply.toString(), "0", reply["error_code"].asString)
    return reply
}

internal fun cartLines(): List<JsonObject> =
    api("CartList")["data"].asJsonObject["cart_goods"].asJsonArray.flatMap { g -> g.asJsonObject["goods"].asJsonArray.map { it.asJsonObject } }

internal fun favourites(): List<String> = api("CollectList")["data"].asJsonObject["goods_list"].asJsonArray.map { it.asJsonObject["goods_id"].asString }

/** Opens a goods of the home tab by its name, as a user would. */
internal fun openGoodsFromHome(main: MainActivity, name: String): GoodsDetailActivity {
    // single needs exactly one visible fragment, which is the home tab right after start.
    val home = main.supportFragmentManager.fragments.single { it.isVisible }.requireView()
    waitUntil("the home goods") { viewWithText(home, name) != null }
    clickText(home, name)
    val detail = startNext() as GoodsDetailActivity
    // Waiting for the same name shows the detail's data has loaded before the caller reads it.
    waitUntil("the goods detail") { detail.findViewById<TextView>(R.id.tv_goodsName).text.toString() == name }
    return detail
}

/**
 * The cherries are goods 1001, as the tests' extras show.
 */
internal const val CHERRIES = "智利进口车厘子 JJ级 2斤装"

@RunWith(RobolectricTestRunner::class)
class GoodsDetailTest {

    @Test
    fun goodsPageShowsTheGoodsAndAddsAChosenSpecAndQuantityToTheCart() {
        val main = startApp()
        loginAs("1")
        val detail = openGoodsFromHome(main, CHERRIES)
        val shown = texts(detail.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("89.90", "2356人购买", "评价(26)", "共有2种套餐可选", "满100减10，满200减30")))

        detail.findViewById<View>(R.id.tv_addCar).performClick()
        val dialog = dialogShowing("两件装")
        clickText(dialog, "两件装")
        // Plus raises the quantity to 2, and the dialog's price still shows the spec's unit price
        // of ¥170.81.
        dialog.findViewById<View>(R.id.iv_numAdd).performClick()
        assertEquals("¥170.81", dialog.findViewById<TextView>(R.id.tv_market).text.toString())
        dialog.findViewById<View>(R.id.tv_buy).performClick()

        // The badge counts cart lines, so one line of quantity 2 shows 1.
        waitUntil("the cart count") { detail.findViewById<TextView>(R.id.tv_shopCount).text.toString() == "1" }
        // The server holds one line of goods 1001 in the two-pack spec with quantity 2; 2 × 170.81
        // = 341.62, and 341.62 − 30 = 311.62.
        val line = cartLines().single()
        assertEquals(listOf("1001", "规格:两件装", "2"), listOf("goods_id", "goods_attr", "goods_number").map { line[it].asString })
        // 2 x 170.81, less the full-reduce 200-30
        assertEquals("311.62", api("CartList")["data"].asJsonObject["total_yuan"].asString)
    }

    @Test
    fun specIsRequiredGoodsWithoutSpecsGoStraightInAndBuyNowOpensTheOrder() {
        val main = startApp()
        loginAs("1")
        val detail = openGoodsFromHome(main, CHERRIES)
        detail.findViewById<View>(R.id.tv_addCar).performClick()
        // Buying before a spec is chosen only shows a toast.
        dialogShowing("两件装").findViewById<View>(R.id.tv_buy).performClick()
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast())

        detail.findViewById<View>(R.id.tv_buy).performClick()
        val dialog = dialogShowing("确定购买")
        clickText(dialog, "标准装")
        // Buy now starts the order screen with goods 1001, quantity 1 and product 100101 in its
        // extras, and adds nothing to the cart.
        dialog.findViewById<View>(R.id.tv_buy).performClick()
        val order = shadowOf(detail).nextStartedActivity
        assertEquals(OrderConfirmActivity::class.java.name, order.component!!.className)
        assertEquals(listOf("1001", "1", "100101"), listOf("EXTRA-ID", "EXTRA-num", "data").map { order.getStringExtra(it) })
        assertTrue(cartLines().isEmpty())

        // Goods 1002 has no specs, so add-to-cart puts it in the cart without a spec dialog.
        val mango = AppTestSupport.launch(android.content.Intent(detail, GoodsDetailActivity::class.java).putExtra("EXTRA-ID", "1002")) as GoodsDetailActivity
        waitUntil("the mango") { mango.findViewById<TextView>(R.id.tv_goodsName).text.isNotEmpty() }
        assertEquals(2, mango.findViewById<RecyclerView>(R.id.recyclerViewImg).adapter!!.itemCount) // its newest comment's photos
        mango.findViewById<View>(R.id.tv_addCar).performClick()
        waitUntil("the cart line") { cartLines().map { it["goods_id"].asString } == listOf("1002") }
    }

    @Test
    fun anExpiredTokenIsRenewedAndTheGoodsLoadAfterAll() {
        val main = startApp()
        // After the reset the server no longer knows the app's token, so the goods load only if
        // the app gets a new token and repeats the request.
        server.reset() // the server no longer knows the app's token
        val detail = AppTestSupport.launch(android.content.Intent(main, GoodsDetailActivity::class.java).putExtra("EXTRA-ID", "1001")) as GoodsDetailActivity
        waitUntil("the goods") { detail.findViewById<TextView>(R.id.tv_goodsName).text.toString() == CHERRIES }
    }

    @Test
    fun collectThenUncollect() {
        val main = startApp()
        loginAs("1")
        val detail = openGoodsFromHome(main, CHERRIES)
        // The title bar's right button opens a menu dialog. After collecting, the dismissed menu's
        // label reads 取消收藏.
        detail.findViewById<View>(R.id.tv_titleBar_right).performClick()
        clickText(dialogShowing("收藏商品"), "收藏商品")
        waitUntil("the favourite") { favourites() == listOf("1001") && ShadowDialog.getShownDialogs().any { !it.isShowing && viewWithText(it.window!!.decorView, "取消收藏") != null } }

        detail.findViewById<View>(R.id.tv_titleBar_right).performClick()
        clickText(dialogShowing("取消收藏"), "取消收藏")
        waitUntil("no favourite") { favourites().isEmpty() }
    }

    @Test
    fun claimingACouponLoggedOutGoesToLoginAndLoggedInClaimsIt() {
        val main = startApp()
        val detail = openGoodsFromHome(main, CHERRIES)
        detail.findViewById<View>(R.id.tv_coupon).performClick()
        // Claiming a coupon while logged out opens the login screen instead.
        clickText(dialogShowing("生鲜水果专享券"), "立即领取")
        assertTrue(startNext() is LoginActivity)

        loginAs("1")
        detail.findViewById<View>(R.id.tv_coupon).performClick()
        val coupons = dialogShowing("生鲜水果专享券")
        clickText(coupons, "立即领取")
        waitUntil("the claimed coupon") { viewWithText(coupons, "已领取") != null }
        // rows bound again with the other coupon: the unclaimed one looks unclaimed
        @Suppress("UNCHECKED_CAST") val rows = coupons.findViewById<RecyclerView>(R.id.recyclerView).adapter as _BaseRecyclerAdapter<GoodsDetailEntity.GoodsCoupon>
        // reversed() puts each coupon into the other coupon's holder.
        rows._setItemToUpdate(rows.listData.reversed())
        runFor(100)
        assertEquals(Color.WHITE, (viewWithText(coupons, "立即领取") as TextView).currentTextColor)
        // After the claim, the server lists one usable coupon for user 1 when asked with SELSAZA
        // 0.
        val usable = api("CouponForType", "SELSAZA" to "0")["data"].asJsonArray.map { it.asJsonObject["des"].asString }
        assertEquals(1, usable.size)
    }

    @Test
    fun theChatButtonOpensChatWithTheGoods() {
        val detail = openGoodsFromHome(startApp(), CHERRIES)
        detail.findViewById<View>(R.id.tv_service).performClick()
        assertEquals("在线客服", Unicorn.getLastTitle())
        val source = Unicorn.getLastSource()
        // The chat source's product card carries the goods name, the ￥89.90 price note and the
        // goods web page at the base URL plus web/goods/1001.
        val goods = source.productDetail
        assertEquals(listOf("商品详情页_xqt-qq", 0L, CHERRIES, "￥89.90", server.baseUrl() + "web/goods/1001"),
            listOf(source.title, source.groupId, goods.title, goods.note, goods.url))
    }

    @Test
    fun theParamsAndServiceRowsShowTheirLists() {
        val detail = openGoodsFromHome(startApp(), CHERRIES)
        detail.findViewById<View>(R.id.tv_params).performClick()
        // The params dialog lists the goods number SX1001 and its category; the service dialog
        // lists its three services.
        assertTrue(texts(dialogShowing("商品编号")).containsAll(listOf("SX1001", "商品分类", "新鲜水果")))
        detail.findViewById<View>(R.id.tv_serviceMessage).performClick()
        assertTrue(texts(dialogShowing("七天无理由退货")).containsAll(listOf("正品保障", "签收后七天内可无理由退货", "极速退款")))
    }
}
