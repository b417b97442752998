/*
 * Tests the category tab and its template variants, the category landing page and the goods list
 * with price and sales sorting, price and attribute filters and paging. Both tap and loadMore
 * first wait until the list's SmartRefreshLayout is idle. loadToEnd repeats loadMore, waiting for
 * the list to grow each round, until the layout reports no more pages. Every test starts from
 * startWithTemplates after tabCache has been cleared, moves around by clicking shown texts, and
 * checks adapter data or shown texts.
 */
package com.solvotra.qwapp

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.hongshou.xqt.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.solvotra.qwapp.AppTestSupport.texts
import com.solvotra.qwapp.entity.CategoryEntity
import com.solvotra.qwapp.entity.GoodsEntity
import com.solvotra.qwapp.ui.goods.CategoryActivity
import com.solvotra.qwapp.ui.goods.GoodsActivity
import com.solvotra.qwapp.ui.main.CategoryFragment
import com.solvotra.qwapp.ui.main.CategorySectionAdapter
import com.solvotra.qwapp.ui.main.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The goods a list shows, in order. */
@Suppress("UNCHECKED_CAST")
fun shownGoods(list: RecyclerView): List<GoodsEntity> = (list.adapter as _BaseRecyclerAdapter<GoodsEntity>).listData

/** Taps [id] once the screen's list is at rest (its last load done), as a user would. */
fun tap(a: Activity, id: Int) {
    // The activity must have a SmartRefreshLayout with id smartRefreshLayout; the tap only happens
    // once its state is None.
    await("the list at rest") { a.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).state == RefreshState.None }
    a.findViewById<View>(id).performClick()
}

/**
 * Scrolls the list to its end, where the layout (no footer: auto load-more) calls the screen's load-more
 * listener when more can be loaded: false when it has no more to load.
 */
fun loadMore(refresh: SmartRefreshLayout): Boolean {
    await("the list at rest") { refresh.state == RefreshState.None }
    // The load-more flag and listener are private fields, so they are read by reflection;
    // getDeclaredField throws if a field of that name does not exist.
    val field = { name: String -> SmartRefreshLayout::class.java.getDeclaredField(name).apply { isAccessible = true }.get(refresh) }
    // A null flag and a false flag both count as nothing more to load.
    if (field("mEnableLoadMore") != true) return false
    (field("mLoadMoreListener") as OnLoadMoreListener).onLoadMore(refresh)
    return true
}

/** Pulls a list up to its end, page by page. */
fun loadToEnd(refresh: SmartRefreshLayout, list: RecyclerView) {
    while (true) {
        // The count taken before the load lets the wait see the new page arrive; a load that adds
        // nothing would keep the wait from finishing.
        val before = shownGoods(list).size
        if (!loadMore(refresh)) return
        await("the next page") { shownGoods(list).size > before }
    }
}

@RunWith(RobolectricTestRunner::class)
class CategoryTest {

    @Before
    fun noCachedTabs() {
        // Constant.tabCache is static, so a tab cached by an earlier test would carry over into
        // the next one.
        Constant.tabCache = null
    }

    @Test
    fun categoryTabListsCategoriesAndTheLeftNavSwitchesTheRightList() {
        val main = startWithTemplates(1, 1)
        main.findViewById<View>(R.id.tab_category).performClick()
        await("the category tab") { shown(main) is CategoryFragment }
        val tab = shown(main)
        val view = tab.requireView()
        await("the categories") { texts(view).containsAll(listOf("生鲜水果", "个护清洁", "新鲜水果", "海鲜水产")) }
        // Loading the tab fills the cache, here with cat_id 0.
        assertEquals("0", Constant.tabCache!!.cat_id)

        // Choosing a left-nav entry replaces the right list, so the fresh-fruit sub-category
        // disappears.
        click(view, "休闲零食")
        await("the snacks") { texts(view).containsAll(listOf("坚果炒货", "饼干糕点")) }
        assertFalse(texts(view).contains("新鲜水果"))
        click(view, "坚果炒货")
        val goods = next<GoodsActivity>()
        await("坚果炒货's goods") { texts(goods.window.decorView).contains("每日坚果 混合果仁 750g/30袋") }
    }

    @Test
    fun aSectionRowBoundAgainShowsOnlyItsOwnHeaderAndList() {
        val main = startWithTemplates(1, 1)
        main.findViewById<View>(R.id.tab_category).performClick()
        await("the category tab") { shown(main) is CategoryFragment }
        val list = shown(main).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as CategorySectionAdapter
        await("the sections") { adapter.itemCount > 0 }
        val cat = adapter.getItem(0)
        // Both rows come from one item. The first keeps its section type and the copy's type is
        // brand, which is a section other than cat.
        adapter._setItemToUpdate(listOf(cat, cat.copy(type = "brand")))
        // One holder is bound to positions 0, 1 and then 0 again, as a recycled row would be. Each
        // bind must reset what the one before it set.
        val row = adapter.createViewHolder(list, adapter.getItemViewType(0))
        adapter.bindViewHolder(row, 0)
        adapter.bindViewHolder(row, 1) // a section other than "cat": no header, no sub-categories
        // After the brand bind, no adapter is left on the nested list from the cat bind.
        assertEquals(null, row.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter)
        adapter.bindViewHolder(row, 0)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.ll_head).visibility)
    }

    @Test
    fun everyCategoryTemplateShowsItsAdPosition() {
        for (t in 2..9) {
            // Each pass starts a new app with category template t, and the fragment class follows
            // from t: t = 2 gives S0_CategoryFragment and t = 9 gives S7_CategoryFragment.
            val main = startWithTemplates(1, t)
            main.findViewById<View>(R.id.tab_category).performClick()
            await("template $t") { shown(main).javaClass.simpleName == "S${t - 2}_CategoryFragment" }
            val tab = shown(main)
            await("template $t's ads") { items(tab.requireView()) >= 3 }
        }
    }

    @Test
    fun categoryLandingShowsSubCategoriesHotAndOtherGoods() {
        val main = startWithTemplates(1)
        val home = shown(main) as HomeFragment
        await("the home") { find(home.requireView(), "粮油调味") != null }
        click(home.requireView(), "粮油调味") // a type 12 tile: the category's landing
        val cat = next<CategoryActivity>()
        val view = cat.window.decorView
        // The landing shows two sub-categories and a goods of this category, and its title bar
        // takes the tile's name.
        await("the landing") { texts(view).containsAll(listOf("米面粮油", "调味品", "五常稻花香大米 5kg")) }
        assertEquals("粮油调味", cat.findViewById<TextView>(R.id.tv_titleBar_title).text.toString())
        assertTrue(texts(view).contains("每日坚果 混合果仁 750g/30袋")) // other goods: best sellers elsewhere

        // a floor row bound again with a floor that has no ad hides the ad
        val floors = cat.findViewById<RecyclerView>(R.id.recyclerViewFloor)
        @Suppress("UNCHECKED_CAST") val floorAdapter = floors.adapter as _BaseRecyclerAdapter<CategoryEntity.Cat>
        val gson = Gson()
        // Each floor goes through Gson as a JSON tree with its ad member removed, which gives a
        // copy with no ad.
        floorAdapter._setItemToUpdate(floorAdapter.listData.map { gson.fromJson(gson.toJsonTree(it).asJsonObject.apply { remove("ad") }, CategoryEntity.Cat::class.java) })
        settle()
        // The rebound first row must hide its ad image instead of keeping the one from its earlier
        // bind.
        assertEquals(View.GONE, floors.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_ad).visibility)
        click(view, "调味品")
        // The sub-category's id reaches the goods list as the EXTRA-ID extra, here 32.
        assertEquals("32", next<GoodsActivity>().intent.getStringExtra("EXTRA-ID"))
    }

    /**
     * Opens the goods list of the home tile named cat in a fresh app; next infers GoodsActivity
     * from the return type.
     */
    private fun goodsOf(cat: String): GoodsActivity {
        val main = startWithTemplates(1)
        val home = shown(main) as HomeFragment
        await("the home") { find(home.requireView(), cat) != null }
        click(home.requireView(), cat)
        return next()
    }

    @Test
    fun goodsSortByPriceBothWaysFilterByPriceAndPageToTheEnd() {
        val goods = goodsOf("新鲜水果")
        val list = goods.findViewById<RecyclerView>(R.id.recyclerView)
        val refresh = goods.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // The first page holds 4 goods.
        await("page 1") { shownGoods(list).size == 4 }

        tap(goods, R.id.tv_price)
        await("dearest first") { shownGoods(list).firstOrNull()?.price == "159.00" }
        // Paging to the end gives 6 goods, still dearest first, and the similar-goods list shows
        // once no pages are left.
        loadToEnd(refresh, list)
        assertEquals(listOf("159.00", "89.90", "79.00", "49.90", "39.90", "29.90"), shownGoods(list).map { it.price })
        assertEquals(View.VISIBLE, goods.findViewById<View>(R.id.recyclerViewForSimilerGoods).visibility)

        // A second tap flips the order to cheapest first and starts again from page 1, so only 4
        // goods show.
        tap(goods, R.id.tv_price)
        await("cheapest first") { shownGoods(list).firstOrNull()?.price == "29.90" }
        assertEquals(listOf("29.90", "39.90", "49.90", "79.00"), shownGoods(list).map { it.price })

        goods.findViewById<View>(R.id.tv_filter).performClick()
        goods.findViewById<EditText>(R.id.edit_min).setText("40")
        goods.findViewById<EditText>(R.id.edit_max).setText("90")
        // Only 49.90, 79.00 and 89.90 fall between 40 and 90. They fit on one page, so the layout
        // turns off load-more.
        tap(goods, R.id.tv_confirm)
        await("40 to 90") { shownGoods(list).map { it.price } == listOf("49.90", "79.00", "89.90") }
        assertFalse(loadMore(refresh))
    }

    @Test
    fun goodsFilterAttributesSalesOrderAndReset() {
        val goods = goodsOf("新鲜水果")
        val list = goods.findViewById<RecyclerView>(R.id.recyclerView)
        await("page 1") { shownGoods(list).size == 4 }
        // The attribute list lives in the filter drawer, and its entries load before the drawer is
        // opened.
        val drawer = goods.findViewById<View>(R.id.recyclerViewAttr)
        await("the filters") { texts(drawer).containsAll(listOf("服务", "进口", "类型", "新品")) }

        goods.findViewById<View>(R.id.tv_filter).performClick()
        click(drawer, "进口")
        click(drawer, "新品")
        tap(goods, R.id.tv_confirm)
        // Only goods 1018 and 1020 are both imported and new.
        await("imported and new") { shownGoods(list).map { it.goods_id } == listOf("1018", "1020") }
        settle() // the refreshed filter list keeps the chosen attributes checked
        // Each attribute's check mark sits beside its text, under the same parent.
        val mark = { name: String -> (find(drawer, name)!!.parent as View).findViewById<View>(R.id.iv_select).visibility }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(mark("进口"), mark("新品")))

        tap(goods, R.id.tv_sales) // best sellers first, the filter still on
        await("by sales") { shownGoods(list).map { it.goods_id } == listOf("1018", "1020") }

        tap(goods, R.id.tv_reset)
        // Reset clears the attributes and keeps the sales order, so page 1 lists 1017, 1019, 1001
        // and 1002.
        await("all again, by sales") { shownGoods(list).map { it.goods_id } == listOf("1017", "1019", "1001", "1002") }
    }
}
