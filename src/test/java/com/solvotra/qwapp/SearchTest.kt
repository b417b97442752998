/*
 * Covers the search screen: the hot keyword tags, the history kept between screen instances,
 * result ordering and paging, and the reply with no matches. openSearch reaches SearchActivity
 * through the home search box once the home content is shown. search submits a query the way the
 * keyboard does. Results open in SearchResultActivity with the keyword in the "data" extra.
 */
package com.solvotra.qwapp

import android.app.Instrumentation
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.hongshou.xqt.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.solvotra.qwapp.AppTestSupport.texts
import com.solvotra.qwapp.ui.goods.SearchActivity
import com.solvotra.qwapp.ui.goods.SearchResultActivity
import com.solvotra.qwapp.ui.main.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    private fun openSearch(): SearchActivity {
        val main = startWithTemplates(1)
        val home = shown(main) as HomeFragment
        // The search box is only clicked once the home content shows a known goods name.
        await("the home") { texts(home.requireView()).contains("车厘子") }
        home.requireView().findViewById<View>(R.id.tv_search).performClick()
        return next()
    }

    /** Types [word] and presses the keyboard's search key. */
    private fun search(s: SearchActivity, word: String) {
        val edit = s.findViewById<EditText>(R.id.edit_query)
        edit.setText(word)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Texts of the history list in display order, so the equality check below also checks order.
     */
    private fun history(s: SearchActivity) = texts(s.findViewById(R.id.recyclerViewHistory))

    @Test
    fun searchesLandInTheKeptHistoryAndCanBeDeleted() {
        val s = openSearch()
        // The hot keyword tags come from the server and must include these three.
        assertTrue(texts(s.findViewById(R.id.recyclerViewTag)).containsAll(listOf("车厘子", "每日坚果", "蛋黄酥")))
        search(s, "坚果")
        assertEquals("坚果", next<SearchResultActivity>().intent.getStringExtra("data"))
        click(s.findViewById(R.id.recyclerViewTag), "蛋黄酥") // a hot keyword searches too
        assertEquals("蛋黄酥", next<SearchResultActivity>().intent.getStringExtra("data"))
        await("the history") { history(s).containsAll(listOf("坚果", "蛋黄酥")) }

        search(s, "   ") // an empty query does nothing
        // startNext gives null when nothing was started, so a blank query opens no result screen.
        assertEquals(null, AppTestSupport.startNext())

        // The history row is the parent of the text showing 坚果, and its delete icon sits in that
        // same row.
        val row = find(s.findViewById(R.id.recyclerViewHistory), "坚果")!!.parent as View
        row.findViewById<View>(R.id.iv_del).performClick()
        await("坚果 deleted") { !history(s).contains("坚果") }
        Instrumentation().callActivityOnPause(s) // leaving the screen keeps the history on the device
        // A new SearchActivity instance must read the history back, and only 蛋黄酥 is left after the
        // deletion.
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        await("the kept history") { history(again) == listOf("蛋黄酥") }
    }

    @Test
    fun aSearchShowsOnlyMatchingGoodsInTheAskedOrderAndPagesToTheEnd() {
        val s = openSearch()
        search(s, "装")
        val result = next<SearchResultActivity>()
        val list = result.findViewById<RecyclerView>(R.id.recyclerView)
        val refresh = result.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // The keyword 装 matches seven goods, and the first page shows four of them.
        await("page 1") { shownGoods(list).size == 4 }

        // Sorting by sales reloads the list with the best seller 1017 first. Paging to the end
        // must then give all seven in sales order.
        tap(result, R.id.tv_sales)
        await("best sellers first") { shownGoods(list).firstOrNull()?.goods_id == "1017" }
        loadToEnd(refresh, list)
        assertEquals(listOf("1017", "1008", "1019", "1001", "1007", "1002", "1018"), shownGoods(list).map { it.goods_id })
        // Every result's name contains the keyword.
        assertTrue(shownGoods(list).all { it.goods_name.contains("装") })

        tap(result, R.id.tv_price)
        await("dearest first") { shownGoods(list).firstOrNull()?.price == "89.90" }
        // The first price tap sorts dearest first, and only the first page of four is checked.
        assertEquals(listOf("89.90", "79.00", "49.90", "39.90"), shownGoods(list).map { it.price })
        // A second tap on the same header reverses to cheapest first.
        tap(result, R.id.tv_price)
        await("cheapest first") { shownGoods(list).firstOrNull()?.price == "29.90" }
    }

    @Test
    fun aKeywordWithNoMatchShowsTheEmptyState() {
        val s = openSearch()
        search(s, "榴莲 冻干")
        val result = next<SearchResultActivity>()
        val refresh = result.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // The first wait sees the search start, so the second cannot pass on the idle state from
        // before any request was made.
        await("the search") { refresh.state != RefreshState.None }
        await("the empty reply") { refresh.state == RefreshState.None && texts(result.window.decorView).contains("暂无数据") }
        // loadMore must report false on an empty result, since there is nothing further to page.
        assertFalse(loadMore(refresh))
    }
}
