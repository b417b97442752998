/*
 * Tests WebActivity and its surroundings: the URL and headers a page loads with, the file chooser
 * result, the JS bridge registered as zt, and quapp links entering through SplashActivity. Pages
 * are opened with the page type in the "123123" extra and an optional path in "data".
 * Robolectric's shadow WebView records the last URL, the headers and the reload count that the
 * assertions read.
 */
package com.solvotra.qwapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import com.alipay.sdk.app.PayTask
import com.hongshou.xqt.R
import com.qiyukf.unicorn.api.Unicorn
import com.solvotra.qwapp.AppTestSupport.launch
import com.solvotra.qwapp.AppTestSupport.loginAs
import com.solvotra.qwapp.AppTestSupport.server
import com.solvotra.qwapp.AppTestSupport.startApp
import com.solvotra.qwapp.AppTestSupport.waitUntil
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.tools.JsToAndroid
import com.solvotra.qwapp.ui.SplashActivity
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import com.solvotra.qwapp.ui.main.MainActivity
import com.solvotra.qwapp.ui.user.WebActivity
import com.solvotra.qwapp.widget.CustomWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Web pages and the JS bridge, chat, deep links. */
@RunWith(RobolectricTestRunner::class)
class WebTest {

    /**
     * Read from RuntimeEnvironment on each use, so it always refers to the current test's
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    /**
     * Opens WebActivity with the page type in the "123123" extra.
     */
    private fun web(type: String) = launch(Intent(app, WebActivity::class.java).putExtra("123123", type)) as WebActivity

    @Test
    fun aLegalPageLoadsItsStandInPageWithTheToken() {
        startApp()
        val token = UserInfoManager.token!!.token
        val view = web("legal").findViewById<CustomWebView>(R.id.webView)
        val web = shadowOf(view)
        val url = web.lastLoadedUrl
        // The page URL is built on the test server's base URL, with platform=android as its first
        // query parameter.
        assertTrue(url, url.startsWith(server.baseUrl() + "web/service/legal?platform=android&"))
        assertFalse(url, url.contains(token)) // the token goes in the header only
        assertEquals(token, web.lastAdditionalHttpHeaders["Authorization"])
        // Fetches the same URL directly from the test server to check the page it serves.
        assertTrue(URL(url).readText().contains("<h1>法律声明</h1>"))
        // Mixed content must be blocked on this page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.settings.mixedContentMode)
    }

    @Test
    fun theBrandPageGoesOverHttpsAndALinkWithAQueryKeepsItsParameters() {
        startApp()
        val token = UserInfoManager.token!!.token
        val brand = shadowOf(web("brand").findViewById<CustomWebView>(R.id.webView)).lastLoadedUrl
        // The brand page loads over https and, here too, without the token in its URL.
        assertTrue(brand, brand.startsWith("https://") && !brand.contains(token))
        // Type web with a relative path in data: the path's own from=home query is kept and
        // platform=android is added.
        val page = launch(Intent(app, WebActivity::class.java).putExtra("123123", "web").putExtra("data", "web/goods/1003?from=home"))
        val url = Uri.parse(shadowOf(page.findViewById<CustomWebView>(R.id.webView)).lastLoadedUrl)
        assertEquals(listOf("home", "android"), listOf(url.getQueryParameter("from"), url.getQueryParameter("platform")))
    }

    @Test
    fun aFileChosenForAnUploadReachesThePageWithoutAReload() {
        startApp()
        val page = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java).putExtra("123123", "integration")).setup()
        val view = page.get().findViewById<CustomWebView>(R.id.webView)
        var chosen: Array<Uri>? = null
        // Calls the page's chrome client as the WebView would for a file input, and the callback
        // records the chosen Uris. The params object asks for one file of any type.
        view.webChromeClient!!.onShowFileChooser(view, { chosen = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN; override fun getAcceptTypes() = arrayOf("*/*"); override fun isCaptureEnabled() = false
            override fun getTitle() = null; override fun getFilenameHint() = null; override fun createIntent() = Intent()
        })
        val chooser = nextStarted()
        // The activity is paused and stopped while the chooser is open, then gets the result and
        // resumes. The Uri must reach the callback, and the WebView must not reload on the way
        // back.
        page.pause().stop()
        shadowOf(page.get()).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/photo.jpg")))
        page.restart().resume()
        assertEquals("content://files/photo.jpg", chosen!!.single().toString())
        assertEquals(0, shadowOf(view).reloadInvocations) // loaded once, and the chosen file stays on the page
    }

    @Test
    fun bridgeCallsOpenTheirScreensChatAndPayment() {
        startApp()
        loginAs("1")
        val page = web("integration")
        // The bridge object is taken from the WebView under the name zt and called directly with
        // the JSON strings a page would pass.
        val zt = shadowOf(page.findViewById<CustomWebView>(R.id.webView)).getJavascriptInterface("zt") as JsToAndroid

        // clickGoGoods opens GoodsDetailActivity with the id from its JSON in EXTRA-ID.
        zt.clickGoGoods("""{"id":"1003","spm":"web.topic"}""")
        val goods = nextStarted()
        assertEquals(GoodsDetailActivity::class.java.name, goods.component!!.className)
        assertEquals("1003", goods.getStringExtra("EXTRA-ID"))

        // clickGoKeFu opens the Unicorn chat with this page's source title and the logged-in
        // user's data.
        zt.clickGoKeFu()
        assertEquals("专题网页_xqt-qq", Unicorn.getLastSource().title)
        assertTrue(Unicorn.getUserInfo().data.contains("测试用户"))

        // buy VIP with Alipay: Api.Pay gives the order string, a paid answer reloads the page
        val webView = shadowOf(page.findViewById<CustomWebView>(R.id.webView))
        // The reload count is taken before paying, so the wait below only sees the reload that the
        // payment causes.
        val reloads = webView.reloadInvocations
        // The next PayTask answer is set in advance, so the purchase completes without a real
        // payment screen.
        PayTask.setNextResult("9000", "{}", "")
        zt.clickGoBuyVip("""{"id":"2","pay_id":"4"}""")
        waitUntil("the reload after paying") { webView.reloadInvocations > reloads }
    }

    @Test
    fun aQuappLinkOfType1OpensThatGoodsAfterTheMainScreen() {
        startApp()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("quapp://id=1005&type=1"))
        // The link must resolve to SplashActivity through the manifest's intent filters.
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(SplashActivity::class.java.name, target.name)
        val splash = launch(link.setClassName(app, target.name))
        // Clicking tv_time skips the start ad countdown.
        splash.findViewById<View>(R.id.tv_time).performClick() // skip the start ad
        waitUntil("the main screen") { splash.isFinishing }
        val goods = nextStarted() // the latest first: the goods over the main screen
        assertEquals(GoodsDetailActivity::class.java.name, goods.component!!.className)
        assertEquals("1005", goods.getStringExtra("EXTRA-ID"))
        // Below the goods screen, the next started intent is MainActivity.
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun aQuappLinkOfAnUnknownTypeOpensTheMainScreenOnly() {
        startApp()
        val splash = launch(Intent(Intent.ACTION_VIEW, Uri.parse("quapp://id=1005&type=x")).setClassName(app, SplashActivity::class.java.name))
        splash.findViewById<View>(R.id.tv_time).performClick()
        waitUntil("the main screen") { splash.isFinishing }
        // With type x, the latest started intent is MainActivity, and no goods screen is opened on
        // top of it.
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }
}
