/*
 * Drives OrderConfirmActivity and OrderResultActivity against the shop server as user 1. It covers
 * pricing, submitting, SMS confirmation of cash-on-delivery orders, and Alipay and WeChat payment
 * answers. confirm logs in, seeds an address and coupon, and lets a test fill the cart before
 * launching the confirmation, either as buy-now with goods extras or as cart checkout without
 * them. submitAndOpenResult taps submit and launches the OrderResultActivity intent the app
 * started. Prices on screen are then compared with the orders and cart read back through
 * OrdersTestState.
 */
package com.solvotra.qwapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.solvotra.qwapp.AppTestSupport.launch
import com.solvotra.qwapp.AppTestSupport.loginAs
import com.solvotra.qwapp.AppTestSupport.server
import com.solvotra.qwapp.AppTestSupport.startApp
import com.solvotra.qwapp.AppTestSupport.startNext
import com.solvotra.qwapp.AppTestSupport.waitUntil
import com.solvotra.qwapp.entity.PreConfirmOrderEntity
import com.solvotra.qwapp.ui.order.OrderConfirmActivity
import com.solvotra.qwapp.ui.order.OrderResultActivity
import com.hongshou.xqt.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.Orders
import shopserver.OrdersTestState
import shopserver.placeOrder

/** Order confirmation and payment, from the start, logged in as seed user 1 with an address and a 满50减5 coupon. */
@RunWith(RobolectricTestRunner::class)
class OrderConfirmTest {

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The order confirmation as the goods detail's buy-now (or, without goods, the cart's checkout) opens it. */
    private fun confirm(goodsId: String? = null, num: Int = 1, spec: String? = null, cart: () -> Unit = {}): OrderConfirmActivity {
        startApp()
        loginAs("1")
        OrdersTestState.addressAndCoupon(server, "1")
        // cart runs after login and seeding but before the launch, so the confirmation loads
        // whatever lines it added.
        cart()
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity::class.java)
        // Buy-now passes the goods id, the count as a string, the spec in data and the KEY value.
        // Without goodsId none of these are set, which is the cart form.
        if (goodsId != null) intent.putExtra("EXTRA-ID", goodsId).putExtra("EXTRA-num", "$num").putExtra("data", spec).putExtra("KEY", "test.buy")
        return launch(intent) as OrderConfirmActivity
    }

    private fun submitAndOpenResult(a: OrderConfirmActivity): Activity {
        a.findViewById<View>(R.id.tv_submit).performClick()
        var next: Intent? = null
        // Robolectric does not start activities by itself, so the intent is taken from the started
        // activities and launched here.
        waitUntil("the order result") { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
        assertEquals(OrderResultActivity::class.java.name, next!!.component!!.className)
        return launch(next)
    }

    @Test
    fun buyNowCashOnDeliveryIsPricedAndConfirmedByTheSmsCode() {
        // Three of goods 1017 with spec 101702.
        val a = confirm("1017", 3, "101702")
        // 3 × 56.81 (两件装) = 170.43, free shipping from 99, 生鲜满减 100-10, best coupon 5 -> 155.43
        waitUntil("the priced order") { text(a, R.id.tv_payPrice) == "¥155.43" }
        assertEquals("¥170.43", text(a, R.id.tv_goodsPrice))
        assertEquals("¥0.00", text(a, R.id.tv_freight))
        // Only the saving of the best coupon is shown.
        assertEquals("已减5.00", text(a, R.id.tv_couponSelect))

        val result = submitAndOpenResult(a)
        waitUntil("the code screen") { text(result, R.id.tv_title) == "下单成功,请输入短信验证码" }
        val order = OrdersTestState.orders(server, "1").single()
        assertEquals("155.43", order.get("order_amount").asString)
        val line = order.getAsJsonArray("goods").single().asJsonObject
        assertEquals(listOf("56.81", "规格:两件装"), listOf(line["goods_price"].asString, line["goods_attr"].asString))
        assertEquals("2", order.get("status").asString) // cash on delivery: to ship
        // The code the server issued to this order's phone number.
        val code = server.lastSmsCode("13800138000", "1")!!

        val edit = result.findViewById<EditText>(R.id.edit_privacy)
        // A wrong code is typed, chosen to differ from the issued one. No button is tapped,
        // because the result screen reacts to the text itself.
        edit.setText(if (code == "0000") "1111" else "0000")
        waitUntil("the refusal") { ShadowToast.shownToastCount() > 0 }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        // msg_validate stays 0 after the wrong code and turns 1 only after the right one.
        assertEquals("0", order.get("msg_validate").asString)

        edit.setText(code)
        waitUntil("the confirmation") { text(result, R.id.tv_status) == "验证成功" }
        assertEquals("1", order.get("msg_validate").asString)
    }

    @Test
    fun cartCheckoutOrdersTheCheckedLinesWithAnAddOnAndEmptiesThem() {
        // The cart has two checked lines, 1002 and 1011 ×2, plus an unchecked 1005. Only checked
        // lines are priced and ordered.
        val a = confirm {
            OrdersTestState.addToCart(server, "1", "1002", 1, true)
            OrdersTestState.addToCart(server, "1", "1011", 2, true)
            OrdersTestState.addToCart(server, "1", "1005", 1, false)
        }
        // 39.90 + 2 × 19.90 = 79.70, shipping 10 (under 99), coupon 5 -> 84.70
        waitUntil("the priced cart") { text(a, R.id.tv_payPrice) == "¥84.70" }
        assertEquals("¥10.00", text(a, R.id.tv_freight))

        // the first add-on (1007 at 80%: 23.92) lifts the goods over 99: no shipping -> 79.70 + 23.92 - 5
        val addOns = a.findViewById<RecyclerView>(R.id.recyclerViewMoreGoods)
        // Tapping add-on row 0 reprices at once, so no wait is needed before the check.
        addOns.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("¥98.62", text(a, R.id.tv_payPrice))
        // rows bound again with the other add-on show its own check
        @Suppress("UNCHECKED_CAST") val addOnRows = addOns.adapter as _BaseRecyclerAdapter<PreConfirmOrderEntity.Goods>
        // Reversing the add-on list rebinds the same holders to other items, so a stale selection
        // would show up on the wrong row.
        addOnRows._setItemToUpdate(addOnRows.listData.reversed())
        settle()
        // After the reversal 1007 sits in row 1, so only row 1 shows as selected.
        assertEquals(listOf(false, true), (0..1).map { addOns.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.iv_select).isSelected })

        // leaving with an unchecked cart line left shows the reminder
        a.onBackPressed()
        // Back does not leave while 1005 is still unchecked in the cart; fl_backstop is shown
        // instead, and its tv_backstop is tapped before submitting.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.fl_backstop).visibility)
        a.findViewById<View>(R.id.tv_backstop).performClick()

        submitAndOpenResult(a)
        val order = OrdersTestState.orders(server, "1").single()
        assertEquals("98.62", order.get("order_amount").asString)
        // The order holds the two checked lines followed by the add-on, and only the unchecked
        // 1005 stays in the cart.
        assertEquals(listOf("1002", "1011", "1007"), order.getAsJsonArray("goods").map { it.asJsonObject.get("goods_id").asString })
        assertEquals(listOf("1005"), OrdersTestState.cart(server, "1").map { it.get("goods_id").asString })
    }

    @Test
    fun alipayUnpaidShowsTheFailureAndAPaidRetrySucceeds() {
        val a = confirm("1002")
        // 39.90 + shipping 10; the coupon needs 50
        waitUntil("the priced order") { text(a, R.id.tv_payPrice) == "¥49.90" }
        val pays = a.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, pays.adapter!!.itemCount) // WeChat is not installed: cash on delivery and Alipay
        pays.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Row 1 is Alipay, with payId 4.
        assertEquals("4", a.payId)

        val result = submitAndOpenResult(a)
        // The first attempt ends in failure, the retry button shows the amount, and the order's
        // status stays 1.
        waitUntil("the failure") { text(result, R.id.tv_status) == "支付失败" }
        assertEquals("重新支付49.90", text(result, R.id.tv_submit))
        val order = OrdersTestState.orders(server, "1").single()
        assertEquals("1", order.get("status").asString) // to pay

        // setNextResult fixes what the next PayTask call returns, and payNotify marks the order
        // paid on the server, so the retry finds both.
        PayTask.setNextResult("9000", "{}", "")
        Orders.payNotify(server, order.get("order_id").asString) // what Alipay's notify tells the shop
        result.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil("the success") { text(result, R.id.tv_status) == "支付成功" }
        assertEquals("2", order.get("status").asString)
    }

    /** WeChat's answer to a PayReq: it starts <package>.wxapi.WXPayEntryActivity with the PayResp. */
    private fun weChatPays(errCode: Int): Activity? {
        // Only prepayId and errCode are set, and errCode decides which outcome the app sees.
        val resp = PayResp().apply { prepayId = "wx-prepay"; this.errCode = errCode }
        val bundle = Bundle().also { resp.toBundle(it) }
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        val app = RuntimeEnvironment.getApplication()
        val args = MMessageActV2.Args().apply {
            // Unlike the login answer, targetClassName is set, so the SDK starts
            // WXPayEntryActivity.
            targetPkgName = app.packageName; targetClassName = app.packageName + ".wxapi.WXPayEntryActivity"
            this.bundle = bundle; content = "weixin://sendresp"
        }
        assertTrue(MMessageActV2.send(app, args))
        return startNext()
    }

    @Test
    fun weChatPayAnswerDeliveredToWXPayEntryActivityShowsThePaidOrder() {
        startApp()
        loginAs("1")
        // placeOrder creates the order directly on the server, so no confirmation screen takes
        // part.
        val orderId = placeOrder(server, "1", "1002", "12")
        val result = launch(Intent(RuntimeEnvironment.getApplication(), OrderResultActivity::class.java).putExtra("EXTRA-ID", orderId))
        // An order that has not been paid shows the failure status at first.
        waitUntil("the unpaid order") { text(result, R.id.tv_status) == "支付失败" }

        // A cancelled payment still finishes the entry activity, and the result screen gets
        // RESULT_CANCELED.
        val cancelled = weChatPays(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertTrue(cancelled is WXPayEntryActivity && cancelled.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).resultCode) // PayCallBack(false): nothing reloads

        Orders.payNotify(server, orderId) // what WeChat's notify tells the shop
        // Once the order is paid on the server, ERR_OK gives the result screen RESULT_OK and it
        // reloads to show success.
        assertTrue(weChatPays(BaseResp.ErrCode.ERR_OK)!!.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(result).resultCode)
        waitUntil("the success") { text(result, R.id.tv_status) == "支付成功" }
        assertEquals("2", OrdersTestState.orders(server, "1").single().get("status").asString)
    }
}
