/*
 * Covers starting the app at SplashActivity: the consent dialog, the start ad, the countdown, and
 * a server that is down and later comes back. Most tests call freshInstall, so consent has not
 * been given yet. They launch the entry activity and follow what the splash starts next.
 * Constant.isAgree holds the consent and Constant.BASE_HOST the server address the app uses.
 */
package com.solvotra.qwapp

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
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
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import com.solvotra.qwapp.ui.main.HomeFragment
import com.solvotra.qwapp.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer
import shopserver.dropStartAd

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * The consent prompt is taken as the latest alert dialog. The cast fails if that dialog is not
     * an android.app.AlertDialog.
     */
    private fun consentDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /**
     * The package's launch Intent, the same entry a home-screen start uses.
     */
    private fun launcher(): Intent = RuntimeEnvironment.getApplication().let { it.packageManager.getLaunchIntentForPackage(it.packageName)!! }

    @Test
    fun firstStartAgreesAndShowsTheHomeTabWithTheShopsGoods() {
        freshInstall()
        val splash = AppTestSupport.launch()
        assertTrue(splash is SplashActivity)
        val dialog = consentDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_agree).performClick()

        // Agreeing stores consent, starts MainActivity and finishes the splash. The app must then
        // point at this test's server and hold a non-empty token.
        assertTrue(Constant.isAgree)
        var main: android.app.Activity? = null
        waitUntil("MainActivity") { main = startNext(); main != null }
        assertTrue(main is MainActivity)
        assertTrue(splash.isFinishing)
        assertEquals(server.baseUrl(), Constant.BASE_HOST)
        assertTrue(UserInfoManager.token!!.token.isNotEmpty())

        val home = (main as MainActivity).supportFragmentManager.fragments.single { it.isVisible }
        assertTrue(home is HomeFragment)
        // The home floors load asynchronously. One goods name is waited for, and then its category
        // and price must also be shown.
        waitUntil("the home floors") { texts(home.requireView()).contains("智利进口车厘子 JJ级 2斤装") }
        assertTrue(texts(home.requireView()).containsAll(listOf("生鲜水果", "¥89.90")))
    }

    @Test
    fun tappingTheStartAdOpensItEvenWhenTheNewTokenHasNone() {
        AppTestSupport.startApp() // keeps the start ad
        // dropStartAd changes the server so that a newly issued token carries no start ad. The ad
        // kept from the first start must still open.
        dropStartAd(server)
        val splash = AppTestSupport.launch()
        splash.findViewById<View>(R.id.iv_lauchv).performClick()
        waitUntil("the main screen") { splash.isFinishing }
        val ad = shadowOf(splash.application).nextStartedActivity // the latest first: the ad's goods over the main screen
        assertEquals(listOf(GoodsDetailActivity::class.java.name, "1001"), listOf(ad.component!!.className, ad.getStringExtra("EXTRA-ID")))
        server.reset()
    }

    @Test
    fun backOnTheSplashStopsItsCountdown() {
        freshInstall()
        // Consent is set directly, so the splash goes to its countdown without the dialog.
        Constant.isAgree = true
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher()).setup()
        splash.get().onBackPressed()
        splash.pause().stop().destroy()
        // The looper is idled 70 times with 100 ms between, about 7 s and past the 5 s countdown.
        // No activity may have started after back and destroy.
        repeat(70) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) } // past the 5 s countdown
        assertEquals(null, startNext())
    }

    @Test
    fun refusedConsentClosesTheApp() {
        freshInstall()
        val splash = AppTestSupport.launch()
        consentDialog().findViewById<View>(R.id.tv_noagree).performClick()

        // Refusing consent finishes the splash, leaves isAgree false and starts nothing.
        assertTrue(splash.isFinishing)
        assertFalse(Constant.isAgree)
        assertEquals(null, startNext())
    }

    @Test
    fun serverDownShowsTheErrorAndReloadsOnceItIsUp() {
        // A server is started on port 0, which lets the system pick a free port, and is stopped at
        // once. The port is then known but nothing listens on it.
        val later = ShopServer.start(0)
        val port = later.port()
        later.stop()
        freshInstall("http://127.0.0.1:$port/")
        val splash = AppTestSupport.launch()
        consentDialog().findViewById<View>(R.id.tv_agree).performClick()

        // The error dialog is told apart from the consent AlertDialog by its type.
        waitUntil("the error dialog") { ShadowDialog.getLatestDialog().let { it !is AlertDialog && it.isShowing } }
        val retry = ShadowDialog.getLatestDialog()
        assertTrue(texts(retry.window!!.decorView).containsAll(listOf("请求失败", "服务器无响应,请稍后重试")))

        // The server is started again on the same port before retrying. button1 is the dialog's
        // positive button, and finally stops the server even if an assertion fails.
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
