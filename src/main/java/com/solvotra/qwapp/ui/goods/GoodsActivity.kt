/*
 * Shows a paged goods list for the category id passed in the intent, with sort buttons, a
 * list/grid toggle, a right-hand filter drawer and a back-to-top button. All sort and filter
 * choices live in nullable String fields. Every control changes those fields and then calls
 * refreshData, which pushes them into LoadData as request params and starts a pull-refresh. The
 * loading listener fills the main adapter through its superclass. On refresh pages it also fills
 * the title, filter attributes and category lists, and similar goods appear only after the last
 * page. initView must run before initRequest, because the listener is built with the adapter that
 * initView creates.
 */
package com.solvotra.qwapp.ui.goods

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solvotra.qwapp.R
import com.solvotra.qwapp.adapter.GoodsGridAdapter
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.GoodsCategoryEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleLoadingAndListRequestListener
import com.solvotra.qwapp.widget.dialog.ItemSelectPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.widget.view._EditText
import com.selsaza.core.widget.view._ImageView
import com.selsaza.core.widget.view._TextView

/**
 * Handles every click through onClick, dispatching on the view id; each sort or filter branch ends
 * in refreshData.
 */
class GoodsActivity : BaseActivity(), View.OnClickListener {

    private lateinit var adapter: GoodsGridAdapter
    /**
     * Second list for similar goods, kept in list mode and filled only from the last page of
     * results.
     */
    internal lateinit var similerAdapter: GoodsGridAdapter
    private lateinit var loadData: LoadData<GoodsCategoryEntity>
    /**
     * catAdapter and categoryAdapter both receive result.data.parent: the first feeds the top
     * strip and the second the list inside the drawer.
     */
    internal lateinit var catAdapter: _BaseRecyclerAdapter<GoodsCategoryEntity.Parent>
    internal lateinit var attrAdapter: _BaseRecyclerAdapter<GoodsCategoryEntity.Filter>
    internal lateinit var categoryAdapter: _BaseRecyclerAdapter<GoodsCategoryEntity.Parent>
    /**
     * Selected filter values, joined with commas into filter when confirming and emptied on reset.
     */
    internal var set = HashSet<String>()
    /**
     * A missing extra becomes the literal text "null", because the nullable String is passed
     * through toString.
     */
    lateinit var id: String
    /**
     * These fields are sent as request params on every refreshData call and stay null until a
     * control sets them.
     */
    private var min: String? = null
    private var max: String? = null
    private var filter: String? = null
    private var brand: String? = null
    internal var order: String? = null
    internal var desc: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods)
        // Must be set before initRequest, since refreshData sends id under the "SELSAZA" key.
        id = intent.getStringExtra("EXTRA-ID").toString()
        // Order matters: initRequest hands adapter to the listener, and a lateinit read before
        // initView would throw.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.CategoryForGoods, this)
        val loadingListener = object : SimpleLoadingAndListRequestListener<GoodsCategoryEntity>(
            findViewById(R.id.smartRefreshLayout),
            loadData, adapter
        ) {
            // Runs after each page loads; super is called first so the base listener handles the
            // list and refresh state before the extra views change.
            override fun onLoadComplete(
                api: Api?,
                request: HttpRequest,
                result: IHttpResult<GoodsCategoryEntity>
            ) {
                super.onLoadComplete(api, request, result)
                // Only refresh pages replace the title, filter attributes and categories, so
                // load-more pages leave them untouched.
                if (request.isRefresh) {
                    findViewById<TextView>(R.id.tv_titleBar_title).text = result.data.cat_name
                    attrAdapter._setItemToUpdate(result.data.filter_list)
                    categoryAdapter._setItemToUpdate(result.data.parent)
                    // When parent is null or empty the strip is hidden and catAdapter is not
                    // updated, so it keeps its previous items while hidden.
                    if (result.data.parent.isNullOrEmpty()) {
                        findViewById<RecyclerView>(R.id.recyclerViewCat).visibility = View.GONE
                    } else {
                        findViewById<RecyclerView>(R.id.recyclerViewCat).visibility = View.VISIBLE
                        catAdapter._setItemToUpdate(result.data.parent)
                    }
                }
                // Similar goods show only when currentPage has no next page and the list is
                // non-empty, for example a single-page result that carries similar goods;
                // otherwise the title and list are hidden.
                if (!result.data.hasNextPage(request.currentPage) && !result.data.similar_goods.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_simileTitel).visibility = View.VISIBLE
                    similerAdapter._setItemToUpdate(result.data.similar_goods)
                    findViewById<RecyclerView>(R.id.recyclerViewForSimilerGoods).visibility =
                        View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_simileTitel).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerViewForSimilerGoods).visibility =
                        View.GONE
                }
            }
        }
        // The listener is attached before refreshData so the first response reaches it.
        loadData._setOnLoadingListener(loadingListener)
        refreshData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_default).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_grid).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sales).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_price).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_filter).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_top).setOnClickListener(this)
        // The screen starts in list mode. A selected iv_grid means list mode, which is the reverse
        // of what the name suggests, and onClick relies on that mapping.
        adapter = GoodsGridAdapter()
        adapter.isGridMode = false
        findViewById<_ImageView>(R.id.iv_grid).isSelected = true
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter.notifyDataSetChanged()
        similerAdapter = GoodsGridAdapter()
        similerAdapter.isGridMode = false
        findViewById<RecyclerView>(R.id.recyclerViewForSimilerGoods).adapter = similerAdapter
        findViewById<RecyclerView>(R.id.recyclerViewForSimilerGoods).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        catAdapter = GoodsTopCategoryAdapter(this, R.layout.item_list_category_cat_top)
        findViewById<RecyclerView>(R.id.recyclerViewCat).adapter = catAdapter
        // Locking closed stops swipe gestures only; tv_filter still opens the drawer in code with
        // openDrawer.
        findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        )
        findViewById<_TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_reset).setOnClickListener(this)
        attrAdapter = GoodsFilterAttrAdapter(this, R.layout.item_list_goods_filter_attr)
        findViewById<RecyclerView>(R.id.recyclerViewAttr).adapter = attrAdapter
        categoryAdapter = GoodsFilterCategoryAdapter(this, R.layout.item_list_goods_filter_attr_item)
        findViewById<RecyclerView>(R.id.recyclerViewCategory).adapter = categoryAdapter
        // The back-to-top button is shown once the last visible position passes 8, that is from
        // position 9 (the tenth item) on. It is checked only when the scroll state changes.
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The cast also holds in grid mode, because GridLayoutManager extends
                // LinearLayoutManager.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                if (lastVisibleItemPosition > 8) {
                    // Visibility is compared first so it is set only when it actually changes.
                    if (findViewById<ImageView>(R.id.iv_top).visibility != View.VISIBLE)
                        findViewById<ImageView>(R.id.iv_top).visibility = View.VISIBLE
                } else {
                    if (findViewById<ImageView>(R.id.iv_top).visibility != View.GONE)
                        findViewById<ImageView>(R.id.iv_top).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Sends the current id, sort and filter values, then scrolls both the outer NestedScrollView
     * and the list back to the top, so the new results start at the top.
     */
    internal fun refreshData() {
        loadData._setRequestParams(
            "SELSAZA" to id, "order" to order, "desc" to desc,
            "filter" to filter, "brand" to brand, "max_p" to max, "min_p" to min
        )
        findViewById<NestedScrollView>(R.id.sv_topsv).scrollY = 0
        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        // autoRefresh starts the pull-refresh, which leads to a fresh first-page request with the
        // params set above.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_default -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.RIGHT)
                // The popup is built once and reused. Its callback maps item index 0..4 to order
                // "1".."5", shows the chosen label on tv_default and resets desc to "0".
                if (defaultPop == null) {
                    defaultPop = ItemSelectPopup(this)
                    val strings = arrayListOf("综合", "视频", "抢购", "热销", "新品")
                    defaultPop!!._setOnCallBackListener { type, _ ->
                        when (type) {
                            0 -> order = "1"
                            1 -> order = "2"
                            2 -> order = "3"
                            3 -> order = "4"
                            4 -> order = "5"
                        }
                        findViewById<TextView>(R.id.tv_default).text = strings[type]
                        desc = "0"
                        refreshData()
                    }
                    defaultPop!!.setItems(strings)
                }
                defaultPop!!.showAsDropDown(findViewById(R.id.tv_default))
            }
            R.id.iv_grid -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.RIGHT)
                // Each tap flips the selection. Selected switches to list mode, and unselected
                // switches to a grid.
                val isSelected = !findViewById<_ImageView>(R.id.iv_grid).isSelected
                findViewById<_ImageView>(R.id.iv_grid).isSelected = isSelected
                if (findViewById<_ImageView>(R.id.iv_grid).isSelected) {
                    adapter.isGridMode = false
                    findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                        LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                } else {
                    adapter.isGridMode = true
                    // An empty list gets a single span and a filled list gets two. The span count
                    // is fixed here and is not recomputed when data arrives later.
                    val spanCount = if (adapter.listData.isNullOrEmpty()) 1 else 2
                    findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                        GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false)
                }
                // Rebinds all items so the adapter redraws them for the new mode.
                adapter.notifyDataSetChanged()
            }
            R.id.tv_sales -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.RIGHT)
                // Sorting by sales puts the price arrow back to its neutral icon. The selected
                // state of tv_price is left unchanged.
                findViewById<TextView>(R.id.tv_price).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ls_ud,
                    0
                )
                findViewById<TextView>(R.id.tv_sales).isSelected =
                    !findViewById<TextView>(R.id.tv_sales).isSelected
                // Sales sort uses order "6"; a selected state means desc "1" with black text, and
                // unselected means desc "0" with grey text.
                order = "6"
                if (findViewById<TextView>(R.id.tv_sales).isSelected) {
                    desc = "1"
                    findViewById<TextView>(R.id.tv_sales).setTextColor(Color.BLACK)
                } else {
                    desc = "0"
                    findViewById<TextView>(R.id.tv_sales).setTextColor(Color.parseColor("#999999"))
                }
                refreshData()
            }
            R.id.tv_price -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.RIGHT)
                findViewById<TextView>(R.id.tv_price).isSelected =
                    !findViewById<TextView>(R.id.tv_price).isSelected
                // Price sort uses order "7". The first tap selects it, giving desc "1" and the up
                // arrow, and the next tap gives desc "0" and the down arrow.
                order = "7"
                if (findViewById<TextView>(R.id.tv_price).isSelected) {
                    desc = "1"
                    findViewById<TextView>(R.id.tv_price).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ls_ud_up,
                        0
                    )
                } else {
                    desc = "0"
                    findViewById<TextView>(R.id.tv_price).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ls_ud_down,
                        0
                    )
                }
                refreshData()
            }
            R.id.iv_top -> {
                // Same reset as in refreshData, but without a new request; the button hides itself
                // right away.
                findViewById<NestedScrollView>(R.id.sv_topsv).scrollY = 0
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                findViewById<ImageView>(R.id.iv_top).visibility = View.GONE
            }
            R.id.tv_filter -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.RIGHT)
            }
            R.id.tv_reset -> {
                // Reset clears all filter fields, the price inputs and the selection set, then
                // reloads immediately with the drawer still open.
                filter = null
                brand = null
                max = null
                min = null
                findViewById<_EditText>(R.id.edit_max).setText("")
                findViewById<_EditText>(R.id.edit_min).setText("")
                set.clear()
                // Rebinds the attribute items after the set is emptied.
                attrAdapter.notifyDataSetChanged()
                refreshData()
            }
            R.id.tv_confirm -> {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.RIGHT)
                // An empty set gives an empty string, not null; a set holding a and b gives "a,b"
                // in the set's iteration order.
                filter = set.joinToString(",")
                // Blank input, including whitespace only, becomes null; otherwise the raw text is
                // kept without trimming.
                min = if (findViewById<_EditText>(R.id.edit_min).text.isNullOrBlank()) null else
                    findViewById<_EditText>(R.id.edit_min).text.toString()
                max = if (findViewById<_EditText>(R.id.edit_max).text.isNullOrBlank()) null else
                    findViewById<_EditText>(R.id.edit_max).text.toString()
                // Hides the keyboard that the price inputs may have opened.
                _EditTexts._hideInputMethod(this)
                refreshData()
            }
        }
    }

    /**
     * Created the first time tv_default is tapped and reused after that.
     */
    private var defaultPop: ItemSelectPopup? = null
}
