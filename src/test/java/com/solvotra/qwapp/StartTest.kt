package com.solvotra.qwapp

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.hongshou.xqt.R
import com.solvotra.qwapp.AppTestSupport.freshInstall
import com.solvotra.qwapp.AppTestSupport.server
import com.solvotra.qwapp.AppTestSupport.startNext
import com.solvotra.qwapp.AppTestSupport.texts
import com.solvotra.qwapp.AppTestSupport.waitUntil
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.ui.SplashActivity
import com.solvotra.qwapp.ui.main.HomeFragment
import com.solvotra.qwapp.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun consentDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun firstStartAgreesAndShowsTheHomeTabWithTheShopsGoods() {
        freshInstall()
        val splash = AppTestSupport.launch()
        assertTrue(splash is SplashActivity)
        val dialog = consentDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_agree).performClick()

        assertTrue(Constant.isAgree)
        var main: android.app.Activity? = null
        waitUntil("MainActivity") { main = startNext(); main != null }
        assertTrue(main is MainActivity)
        assertTrue(splash.isFinishing)
        assertEquals(server.baseUrl(), Constant.BASE_HOST)
        assertTrue(UserInfoManager.token!!.token.isNotEmpty())

        val home = (main as MainActivity).supportFragmentManager.fragments.single { it.isVisible }
        assertTrue(home is HomeFragment)
        waitUntil("the home floors") { texts(home.requireView()).contains("智利进口车厘子 JJ级 2斤装") }
        assertTrue(texts(home.requireView()).containsAll(listOf("生鲜水果", "¥89.90")))
    }

    @Test
    fun refusedConsentClosesTheApp() {
        freshInstall()
        val splash = AppTestSupport.launch()
        consentDialog().findViewById<View>(R.id.tv_noagree).performClick()

        assertTrue(splash.isFinishing)
        assertFalse(Constant.isAgree)
        assertEquals(null, startNext())
    }

    @Test
    fun serverDownShowsTheErrorAndReloadsOnceItIsUp() {
        val later = ShopServer.start(0)
        val port = later.port()
        later.stop()
        freshInstall("http://127.0.0.1:$port/")
        val splash = AppTestSupport.launch()
        consentDialog().findViewById<View>(R.id.tv_agree).performClick()

        waitUntil("the error dialog") { ShadowDialog.getLatestDialog().let { it !is AlertDialog && it.isShowing } }
        val retry = ShadowDialog.getLatestDialog()
        assertTrue(texts(retry.window!!.decorView).containsAll(listOf("请求失败", "服务器无响应,请稍后重试")))

        val up = ShopServer.start(port)
        try {
            retry.findViewById<TextView>(android.R.id.button1).performClick()
            waitUntil("MainActivity") { startNext() is MainActivity }
            assertTrue(splash.isFinishing)
        } finally {
            up.stop()
        }
    }
}
