/*
 * Drives the home tab of MainActivity under Robolectric for each home template id. It checks which
 * fragment is shown, what that fragment lists, and which screen or dialog each tap opens.
 * startWithTemplates sets the template system properties around AppTestSupport.startApp, shown
 * picks the one visible fragment, and await pumps the main looper until content from the shop
 * server appears. find and click walk the visible view tree by text and hand a tap to the nearest
 * ancestor with a click listener. next waits for the activity the app asked to start. Loading is
 * asynchronous, so each assertion on server data comes after an await on its text.
 */
package com.solvotra.qwapp

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hongshou.xqt.R
import com.qiyukf.unicorn.api.Unicorn
import com.solvotra.qwapp.AppTestSupport.startApp
import com.solvotra.qwapp.AppTestSupport.startNext
import com.solvotra.qwapp.AppTestSupport.texts
import com.solvotra.qwapp.ui.STemplate.S0_HomeFragment
import com.solvotra.qwapp.ui.goods.GoodsActivity
import com.solvotra.qwapp.ui.goods.SearchActivity
import com.solvotra.qwapp.ui.goods.SearchResultActivity
import com.solvotra.qwapp.ui.main.HomeFragment
import com.solvotra.qwapp.ui.main.HomeFragment0
import com.solvotra.qwapp.ui.main.MainActivity
import com.solvotra.qwapp.ui.user.LoginActivity
import com.solvotra.qwapp.widget.CustomWebView
import com.solvotra.qwapp.widget.dialog.FullWebDialog
import android.content.Intent
import com.solvotra.qwapp.AppTestSupport.launch
import com.solvotra.qwapp.AppTestSupport.server
import org.robolectric.shadows.ShadowDialog
import shopserver.emptyFloor
import shopserver.setPopLayer
import com.selsaza.core.adapter._BaseRecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import java.time.Duration

/** Lets the app run, its clock going on as a phone's does (animations, delayed posts), until [done] holds. */
fun await(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
    // The deadline is wall-clock time, while the looper moves on in 50 ms steps of virtual time
    // and the real 10 ms sleep gives work on other threads a chance to finish. With the default
    // 15000 ms, a condition that never holds fails after about fifteen real seconds.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        // The condition is checked before the deadline, so one that turns true on the last pass
        // still returns instead of timing out.
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** Starts the app under the given template ids (the stand-in's Token hands them out). */
fun startWithTemplates(sites: Int = 1, category: Int = 1): MainActivity {
    // The properties only need to hold while startApp runs. They are cleared in finally even when
    // startup throws, so a template id never reaches a later test's start.
    System.setProperty("shop.sites_template_id", "$sites")
    System.setProperty("shop.category_template_id", "$category")
    try {
        return startApp()
    } finally {
        System.clearProperty("shop.sites_template_id")
        System.clearProperty("shop.category_template_id")
    }
}

/** The shown fragment of the main screen. */
fun shown(main: MainActivity): Fragment = main.supportFragmentManager.fragments.single { it.isVisible }

/** The first shown view under [root] whose text is [text]. */
fun find(root: View, text: String): View? {
    // An invisible or gone view hides its whole subtree, so no text under it can match. The search
    // is depth-first in child order, so the first match wins.
    if (root.visibility != View.VISIBLE) return null
    if (root is TextView && root.text?.toString() == text) return root
    if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
    return null
}

/** Clicks the text [text] as a finger would: the nearest view that listens to clicks gets it. */
fun click(root: View, text: String) {
    // When no shown view has the text, the failure message lists every text under root, which
    // helps spot a wrong or missing string.
    var v: View? = find(root, text) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
    // A text view inside a tile may have no listener of its own, so the walk climbs the parents
    // until one has. A parent that is not a View ends the walk with null, and the !! below then
    // throws.
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    v!!.performClick()
}

/** How many items the lists and pagers under [root] hold, and how many single images lead somewhere. */
fun items(root: View): Int = when (root) {
    is RecyclerView -> root.adapter?.itemCount ?: 0
    is ViewPager -> root.adapter?.count ?: 0
    is ImageView -> if (root.hasOnClickListeners()) 1 else 0
    is ViewGroup -> (0 until root.childCount).sumOf { items(root.getChildAt(it)) }
    else -> 0
}

/** Waits until the app asks for an activity of type [T] and starts it. */
inline fun <reified T : Activity> next(): T {
    var a: Activity? = null
    // startNext gives null until the app has asked for an activity, so await keeps pumping. The
    // assertion then prints the actual activity when its type is not T.
    await("${T::class.simpleName}") { a = startNext(); a != null }
    assertTrue("$a", a is T)
    return a as T
}

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun homeTemplate1ShowsTheShopAndItsButtonsAndTilesOpenTheirScreens() {
        // Template 1 gives HomeFragment. The await makes sure both a tile and a goods name came
        // from the server before the search hint is read.
        val main = startWithTemplates(1)
        val home = shown(main) as HomeFragment
        await("the home") { texts(home.requireView()).containsAll(listOf("新鲜水果", "智利进口车厘子 JJ级 2斤装")) }
        assertEquals("车厘子", home.requireView().findViewById<TextView>(R.id.tv_search).text.toString())

        // next consumes each started activity, so every tap's check sees only the start that its
        // own tap caused.
        home.requireView().findViewById<View>(R.id.tv_search_btn).performClick()
        // The search button passes the hint text as the query in the data extra.
        assertEquals("车厘子", next<SearchResultActivity>().intent.getStringExtra("data"))
        home.requireView().findViewById<View>(R.id.tv_search).performClick()
        next<SearchActivity>()
        home.requireView().findViewById<View>(R.id.iv_sign).performClick()
        next<LoginActivity>()
        home.requireView().findViewById<View>(R.id.iv_kefu).performClick()
        // The service entry is checked through Unicorn.getLastTitle rather than through next.
        assertEquals("在线客服", Unicorn.getLastTitle())

        click(home.requireView(), "新鲜水果") // a type 11 tile: the category's goods
        val goods = next<GoodsActivity>()
        // GoodsActivity loads its own list, so its window is awaited before the title bar is read.
        await("the goods of 新鲜水果") { texts(goods.window.decorView).contains("智利进口车厘子 JJ级 2斤装") }
        assertEquals("新鲜水果", goods.findViewById<TextView>(R.id.tv_titleBar_title).text.toString())
    }

    @Test
    fun homeTemplate2ShowsHome0() {
        // Template 2 gives HomeFragment0, whose tile for 新鲜水果 opens GoodsActivity with 11 in
        // EXTRA-ID.
        val main = startWithTemplates(2)
        val home = shown(main) as HomeFragment0
        await("home0") { texts(home.requireView()).containsAll(listOf("生鲜水果", "休闲零食", "车厘子")) }
        assertTrue(texts(home.requireView()).contains("蛋黄酥 雪媚娘 12枚装")) // goods_recommend: the hot goods
        click(home.requireView(), "新鲜水果")
        assertEquals("11", next<GoodsActivity>().intent.getStringExtra("EXTRA-ID"))
    }

    @Test
    fun aHome0FloorRowBoundToAnotherFloorShowsNoneOfTheFirstFloorsAdOrGoods() {
        val main = startWithTemplates(2)
        emptyFloor(server, 1) // 休闲零食: no ad, and now no goods
        // emptyFloor changes only the server's data, so MainActivity is launched again to load the
        // floors afresh.
        val floors = shown(launch(Intent(main, MainActivity::class.java)) as MainActivity).requireView().findViewById<RecyclerView>(R.id.recyclerViewFloor)
        await("home0's floors") { floors.adapter != null }
        val adapter = floors.adapter as _BaseRecyclerAdapter<*>
        // One holder is created, then bound to floor 0 and afterwards to floor 1, the way
        // RecyclerView reuses a row. Binding floor 1 has to hide what floor 0 showed.
        val row = adapter.createViewHolder(floors, adapter.getItemViewType(0))
        adapter.bindViewHolder(row, 0) // 生鲜水果: an ad and goods
        adapter.bindViewHolder(row, 1)
        // Both the ad image and the goods list must be GONE after the rebind, not merely empty.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.layout_image, R.id.recyclerView_goods).map { row.itemView.findViewById<View>(it).visibility })
    }

    @Test
    fun everySTemplateShowsItsAdPositionAndS0AndS4TilesLeadOn() {
        // Ids 3 to 10 map in order to S0 through S7; for example, 7 gives S4_HomeFragment. Each
        // must show at least four items as counted by items: list and pager entries plus clickable
        // images.
        for (t in 3..10) {
            val main = startWithTemplates(t)
            val home = shown(main)
            assertEquals("template $t", "S${t - 3}_HomeFragment", home.javaClass.simpleName)
            await("template $t's ads") { items(home.requireView()) >= 4 }
        }
        // Template 3 is started again as S0 so that its link to the category tab can be followed.
        val main = startWithTemplates(3)
        val home = shown(main) as S0_HomeFragment
        await("S0's categories and floors") { texts(home.requireView()).containsAll(listOf("生鲜水果", "个护清洁", "全部分类")) }
        click(home.requireView(), "全部分类") // type 12 link 0: the category tab
        // The tab change is checked by class name only.
        await("the category tab") { shown(main).javaClass.simpleName == "CategoryFragment" }

        val s4 = shown(startWithTemplates(7)).requireView() // S4's floor row: each tile opens its own goods
        await("S4's floors") { texts(s4).contains("每日坚果 混合果仁 750g/30袋") }
        // Child 0 is the first laid-out floor row. Clicks are searched only inside it, so texts
        // from other floors cannot match.
        val row = s4.findViewById<RecyclerView>(R.id.recyclerViewFloor).getChildAt(0)
        // nextStartedActivity removes the intent it returns, so each opened() reads only the start
        // caused by the click just before it.
        fun opened() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("EXTRA-ID")
        click(row, "每日坚果 混合果仁 750g/30袋")
        assertEquals("1005", opened())
        click(row, "五常稻花香大米 5kg")
        assertEquals("1009", opened())
        row.findViewById<View>(R.id.iv_image_long).performClick()
        assertEquals("1015", opened())
    }

    @Test
    fun aPopLayerShowsOnceInAFullWebDialog() {
        val main = startWithTemplates(1)
        // The pop layer URL is a page on the test server, and setPopLayer registers it there
        // before any home is launched.
        val pop = server.baseUrl() + "web/integration"
        setPopLayer(server, pop)
        // Only FullWebDialogs are kept from every dialog Robolectric saw shown, so other dialogs
        // cannot affect the counts.
        fun popups() = ShadowDialog.getShownDialogs().filterIsInstance<FullWebDialog>()
        // Each call launches MainActivity anew and returns the view of its shown fragment.
        fun home(): View = shown(launch(Intent(main, MainActivity::class.java)) as MainActivity).requireView()

        home()
        await("the pop layer") { popups().isNotEmpty() }
        val url = shadowOf(popups().single().findViewById<CustomWebView>(R.id.webView)).lastLoadedUrl
        // The web view loads the pop URL with a query string appended, so only the part up to ? is
        // compared.
        assertTrue(url, url.startsWith("$pop?"))
        assertTrue(popups().single().isShowing)

        val again = home()
        await("the home again") { texts(again).contains("新鲜水果") }
        // A second home launch loads the same data, yet only one FullWebDialog has ever been
        // shown.
        assertEquals(1, popups().size)
    }
}
