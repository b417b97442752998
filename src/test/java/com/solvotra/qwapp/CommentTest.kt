/*
 * Checks the goods comment list with its level tabs and paging, the comment photo viewer, the
 * full-reduce activity page and the goods video player, each reached from a goods detail screen.
 * openComments goes from the home tab to the cherries' detail and then to its comments, and waits
 * for the 18-record count. The comments helper reads the list's adapter data for the assertions.
 * Paging runs through pullUp and closing a photo through a touch tap; runFor moves the clock where
 * views need time to lay out.
 */
package com.solvotra.qwapp

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hongshou.xqt.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.solvotra.qwapp.AppTestSupport.startApp
import com.solvotra.qwapp.AppTestSupport.startNext
import com.solvotra.qwapp.AppTestSupport.texts
import com.solvotra.qwapp.AppTestSupport.waitUntil
import com.solvotra.qwapp.entity.CommentListEntity
import com.solvotra.qwapp.ui.goods.GoodsCommentActivity
import com.solvotra.qwapp.ui.goods.AudioPlayActivity
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import com.solvotra.qwapp.AppTestSupport.launch
import com.solvotra.qwapp.AppTestSupport.server
import android.content.Intent
import cn.jzvd.JzvdStd
import com.solvotra.qwapp.ui.goods.PhotoViewActivity
import com.solvotra.qwapp.ui.user.ActiveDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentTest {

    /**
     * Returns the comments the list adapter holds, in order; the cast is unchecked.
     */
    private fun comments(a: GoodsCommentActivity): List<CommentListEntity.Comment> {
        @Suppress("UNCHECKED_CAST")
        return (a.findViewById<RecyclerView>(R.id.recyclerView).adapter as _BaseRecyclerAdapter<CommentListEntity.Comment>).listData
    }

    /**
     * Opens the cherries' comments as a user would and returns once the default tab's count reads
     * 18 records.
     */
    private fun openComments(): GoodsCommentActivity {
        val detail = openGoodsFromHome(startApp(), CHERRIES)
        detail.findViewById<View>(R.id.tv_commentMore).performClick()
        val a = startNext() as GoodsCommentActivity
        waitUntil("the good comments") { a.findViewById<TextView>(R.id.tv_count).text.toString() == "共18条记录" }
        return a
    }

    @Test
    fun tabsFilterByLevelAndPagingLoadsTheNextPage() {
        val a = openComments()
        // The first page holds 10 of the 18 comments; pulling up loads the other 8.
        assertEquals(10, comments(a).size)
        pullUp(a.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
        waitUntil("the second page") { comments(a).size == 18 }
        assertTrue(comments(a).all { it.content.contains(Regex("回购|家人|性价比|一如既往")) })

        // Each tab replaces the list and its count: 5 records for 差评 and 8 for 晒图, where every
        // comment carries 2 photos.
        clickText(a.findViewById(R.id.recyclerViewCategory), "差评")
        waitUntil("the bad comments") { a.findViewById<TextView>(R.id.tv_count).text.toString() == "共5条记录" }
        assertTrue(comments(a).all { it.content.contains(Regex("破损|失望")) })
        clickText(a.findViewById(R.id.recyclerViewCategory), "晒图")
        waitUntil("the photo comments") { a.findViewById<TextView>(R.id.tv_count).text.toString() == "共8条记录" }
        assertTrue(comments(a).all { it.comment_img_list.size == 2 })
    }

    @Test
    fun aCommentPhotoOpensAtItsIndexAndATapClosesIt() {
        val a = openComments()
        clickText(a.findViewById(R.id.recyclerViewCategory), "晒图")
        waitUntil("the photo comments") { a.findViewById<TextView>(R.id.tv_count).text.toString() == "共8条记录" }
        // Takes the first comment row and its photo strip, which fills after the row is bound.
        val first = a.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        val images = first.findViewById<RecyclerView>(R.id.recyclerViewImg)
        waitUntil("the photos") { images.childCount == 2 }
        // Clicking the second photo opens the viewer at index 1.
        images.getChildAt(1).performClick()

        val photos = startNext() as PhotoViewActivity
        val pager = photos.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(1, pager.currentItem)
        // The pager has as many pages as the first comment has original images.
        assertEquals(comments(a)[0].comment_original_img.size, pager.adapter!!.count)
        // Lets the pager create its page views before one is looked up.
        runFor(100)
        // firstNotNullOf takes the first page that has an image view and throws if none has one; a
        // touch tap on it must finish the viewer.
        tap((0 until pager.childCount).firstNotNullOf { pager.getChildAt(it).findViewById<View>(R.id.iv_image) })
        assertTrue(photos.isFinishing)
    }

    @Test
    fun theFullReduceRowOpensTheActivityWithItsGiftsAndGoods() {
        val detail = openGoodsFromHome(startApp(), CHERRIES)
        detail.findViewById<View>(R.id.tv_coupon).performClick()
        // The coupon row opens a dialog that lists the full-reduce activity, and clicking its text
        // opens the activity page.
        clickText(dialogShowing("满100减10，满200减30"), "满100减10，满200减30")
        val act = startNext() as ActiveDetailActivity
        waitUntil("the activity") { texts(act.window.decorView).contains("生鲜满减") }
        // The first tv_role click shows the rule list with both tiers and the gift, and runFor
        // lets it appear before the texts are read. The second click hides the list.
        act.findViewById<View>(R.id.tv_role).performClick()
        runFor(100)
        val shown = texts(act.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("活动1满100减10", "活动2满200减30", "[赠品]特级酿造生抽 500ml×2瓶\n价值：¥29.90", CHERRIES)))
        act.findViewById<View>(R.id.tv_role).performClick()
        assertEquals(View.GONE, act.findViewById<View>(R.id.recyclerViewRole).visibility)
        // The activity's goods list holds 8 goods.
        assertEquals(8, act.findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter!!.itemCount)
    }

    @Test
    fun aGoodsVideoPlaysWithItsUrlAndName() {
        val main = startApp()
        // Opens goods 1003 directly by intent, without going through the home tab.
        val detail = launch(Intent(main, GoodsDetailActivity::class.java).putExtra("EXTRA-ID", "1003")) as GoodsDetailActivity
        waitUntil("the video row") { detail.findViewById<View>(R.id.layout_audio).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.layout_audio).performClick()
        val player = (startNext() as AudioPlayActivity).findViewById<JzvdStd>(R.id.jzvd)
        // The player's URL is the server's base URL plus img/video/1003.mp4. Both its data source
        // and its title view carry the goods name.
        assertEquals(server.baseUrl() + "img/video/1003.mp4", player.jzDataSource.currentUrl.toString())
        assertEquals("舟山鲜冻带鱼段 1kg", player.jzDataSource.title)
        assertEquals("舟山鲜冻带鱼段 1kg", player.titleTextView.text.toString())
    }
}
