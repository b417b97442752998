/*
 * Checks the mine tab, which MainActivity.switchTab(3) shows, under different users_template_id
 * values. The default template gives MineFragment and id 3 gives S0_UserCenterFragment. Tests log
 * in with AppTestSupport.loginAs and place or ship orders on the shop server to set the badge
 * counts. A tap's effect is read from Robolectric's record of started activities or from the
 * Unicorn calls.
 */
package com.solvotra.qwapp

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.hongshou.xqt.R
import com.solvotra.qwapp.AppTestSupport.loginAs
import com.solvotra.qwapp.AppTestSupport.server
import com.solvotra.qwapp.AppTestSupport.startApp
import com.solvotra.qwapp.AppTestSupport.waitUntil
import com.solvotra.qwapp.ui.STemplate.S0_UserCenterFragment
import com.solvotra.qwapp.ui.main.MainActivity
import com.solvotra.qwapp.ui.main.MineFragment
import com.solvotra.qwapp.ui.order.OrderListActivity
import com.solvotra.qwapp.ui.user.LoginActivity
import com.qiyukf.unicorn.api.Unicorn
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.Orders
import shopserver.placeOrder

/** The "mine" tab: the user centre picked by users_template_id, its counts from the stand-in's state. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    @After
    fun defaultTemplate() {
        System.clearProperty("shop.users_template_id")
    }

    private fun mineTab(main: MainActivity): Fragment {
        main.switchTab(3)
        var f: Fragment? = null
        // The wait keeps pumping until exactly one visible fragment has a view. With none or
        // several, singleOrNull gives null and the wait goes on.
        waitUntil("the mine tab") { f = main.supportFragmentManager.fragments.singleOrNull { it.isVisible && it.view != null }; f != null }
        return f!!
    }

    private fun text(f: Fragment, id: Int) = f.requireView().findViewById<TextView>(id).text.toString()
    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next start that has
     * not yet been checked.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun loggedOutEntriesAskForLoginAndALoginShowsTheUsersCounts() {
        val mine = mineTab(startApp())
        assertTrue(mine is MineFragment)
        waitUntil("the guest header") { text(mine, R.id.tv_nickName) == "登录/注册" }
        // While logged out, the to-pay badge is hidden.
        assertEquals(View.GONE, mine.requireView().findViewById<View>(R.id.tv_orderPayNum).visibility)
        mine.requireView().findViewById<View>(R.id.tv_coupon).performClick()
        // The coupon entry needs a login, so it starts LoginActivity.
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)

        // a login: 1 to pay, 2 to ship, 1 to receive; the login-changed event reloads the tab
        loginAs("1")
        placeOrder(server, "1", "1002", "4")
        placeOrder(server, "1", "1003", "3")
        placeOrder(server, "1", "1005", "3")
        Orders.ship(server, placeOrder(server, "1", "1001", "3"))
        // The event is posted only after all four orders exist, so the reload counts every one of
        // them.
        EventBus.getDefault().post("FASFSF")
        waitUntil("the user's header") { text(mine, R.id.tv_nickName) == "测试用户" }
        // Expected counts are 1 to pay, 2 to ship and 1 to receive.
        assertEquals(listOf("1", "2", "1"), listOf(R.id.tv_orderPayNum, R.id.tv_orderSendNum, R.id.tv_orderTakeNum).map { text(mine, it) })
        assertEquals(View.GONE, mine.requireView().findViewById<View>(R.id.tv_orderCommentNum).visibility)
        assertEquals("积分 0", text(mine, R.id.tv_integral))

        mine.requireView().findViewById<View>(R.id.tv_orderSend).performClick()
        val list = nextStarted()
        assertEquals(OrderListActivity::class.java.name, list.component!!.className)
        // The to-ship entry opens OrderListActivity with 2 in the FDSAF extra.
        assertEquals(2, list.getIntExtra("FDSAF", -1))
    }

    @Test
    fun anSTemplateShowsTheLoggedInUser() {
        System.setProperty("shop.users_template_id", "3") // S0_UserCenterFragment
        val main = startApp()
        loginAs("1")
        val mine = mineTab(main)
        assertTrue(mine is S0_UserCenterFragment)
        waitUntil("the user's header") { text(mine, R.id.tv_name) == "测试用户" }
        assertEquals("等级 注册用户", text(mine, R.id.iv_level))
        assertEquals(View.GONE, mine.requireView().findViewById<View>(R.id.tv_loginIn).visibility)
        // tv_order_3 passes 3 in the same FDSAF extra.
        mine.requireView().findViewById<View>(R.id.tv_order_3).performClick()
        assertEquals(3, nextStarted().getIntExtra("FDSAF", -1))
    }

    @Test
    fun s3sHeadAndAccountRowOpenTheLoginWhenSignedOut() {
        System.setProperty("shop.users_template_id", "6") // S3_UserCenterFragment
        val mine = mineTab(startApp())
        for (id in listOf(R.id.iv_head, R.id.llayout_account)) {
            mine.requireView().findViewById<View>(id).performClick()
            // The safe calls turn a missing start into an assertion failure instead of a
            // NullPointerException.
            assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        }
    }

    @Test
    fun theHelpEntryHandsTheServiceTheNameAsAJsonString() {
        for (t in listOf("3", "8")) { // S0, S5
            // Each pass starts the app anew under its own template and checks that the help entry
            // hands Unicorn real_name as a JSON array string.
            System.setProperty("shop.users_template_id", t)
            val main = startApp()
            loginAs("1")
            mineTab(main).requireView().findViewById<View>(R.id.tv_help).performClick()
            assertEquals("[{\"key\":\"real_name\",\"value\":\"测试用户\"}]", Unicorn.getUserInfo().data)
        }
    }
}
