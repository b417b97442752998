/*
 * Shows the goods found for a keyword taken from the launching intent, as a list or a grid, and
 * lets the user re-sort them. onCreate reads the keyword, then initView wires the clicks, adapter
 * and scroll listener, and initRequest builds the LoadData that fills the adapter through a
 * SimpleListRequestListener. The sort taps in onClick set the shared order and desc fields and
 * call refreshData, which sends every parameter again and starts a refresh. initView must run
 * before initRequest, because the listener takes the adapter.
 */
package com.solvotra.qwapp.ui.goods

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solvotra.qwapp.R
import com.solvotra.qwapp.adapter.GoodsGridAdapter
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.GoodsListEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleListRequestListener
import com.solvotra.qwapp.widget.dialog.ItemSelectPopup
import kotlinx.android.synthetic.main.activity_search_result.*

/**
 * 搜索活动页。
 */
class SearchResultActivity : BaseActivity() {
    private lateinit var adapter: GoodsGridAdapter
    // Set in initRequest; every sort change reuses this instance with new request params.
    private lateinit var loadData: LoadData<GoodsListEntity>
    private lateinit var keyword: String
    // Built on the first tap and reused, so its items and callback are set only once.
    private var defaultPop: ItemSelectPopup? = null
    private var order: String? = null
    // Sales and price send "1" when selected and "0" otherwise; any pick from the popup resets it
    // to "0".
    private var desc: String? = null// 0升序 1降序
    private var filter: String? = null
    private var brand: String? = null
    private var max: String? = null
    private var min: String? = null
    private val set = HashSet<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        // toString() keeps keyword non-null; a missing extra becomes the text "null".
        keyword = intent.getStringExtra("data").toString()
        initView()
        initRequest()
    }

    //初始化网络请求。
    private fun initRequest() {
        loadData = LoadData<GoodsListEntity>(Api.Search, this)
        loadData._setOnLoadingListener(
            SimpleListRequestListener(
                smartRefreshLayout, loadData, adapter
            )
        )
        // The first request sends only the keyword; the sort keys are added in refreshData once
        // the user picks a sort.
        loadData._setRequestParams("SELSAZA" to keyword)
        // autoRefresh starts the load; the listener set above handles the results.
        smartRefreshLayout.autoRefresh()
    }

    private fun initView() {
        tv_default.setOnClickListener(this)
        iv_grid.setOnClickListener(this)
        tv_sales.setOnClickListener(this)
        tv_price.setOnClickListener(this)
        iv_top.setOnClickListener(this)
        tv_titleBar_title.text = keyword
        adapter = GoodsGridAdapter()
        // A selected iv_grid means list mode, so the screen starts as a vertical list.
        adapter.isGridMode = false
        iv_grid.isSelected = true
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter.notifyDataSetChanged()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The cast holds in both modes, since GridLayoutManager extends
                // LinearLayoutManager.
                val layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                // This is checked only when the scroll state changes; the button shows once the
                // last visible position passes 8, e.g. at position 9, the tenth item.
                if (layoutManager.findLastVisibleItemPosition() > 8) {
                    if (iv_top.visibility != View.VISIBLE) {
                        iv_top.visibility = View.VISIBLE
                    }
                } else {
                    if (iv_top.visibility != View.GONE) {
                        iv_top.visibility = View.GONE
                    }
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_default -> {//综合
                if (defaultPop == null) {
                    defaultPop = ItemSelectPopup(this)
                    val items: ArrayList<String> = arrayListOf("\u7efc\u5408", "\u89c6\u9891", "\u62a2\u8d2d", "\u70ed\u9500", "\u65b0\u54c1")
                    // Positions 0 to 4 map to order "1" to "5"; the chosen label replaces the
                    // button text and desc resets to "0" before the reload.
                    defaultPop!!._setOnCallBackListener {position, o ->
                        when (position) {
                            0 -> order = "1"
                            1 -> order = "2"
                            2 -> order = "3"
                            3 -> order = "4"
                            4 -> order = "5"
                        }
                        tv_default.text = items[position]
                        desc = "0"
                        refreshData()
                    }
                    defaultPop!!.setItems(items)
                }
                defaultPop!!.showAsDropDown(tv_default)
            }
            R.id.tv_sales -> {//销量
                // A sales tap resets the price arrow drawable, but tv_price keeps its selected
                // state, so the next price tap goes on from that state.
                tv_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ls_ud, 0)
                // Each tap toggles: selected sends desc "1" with black text, and the next tap
                // sends "0" with grey text.
                tv_sales.isSelected = !tv_sales.isSelected
                order = "6"
                if (tv_sales.isSelected) {
                    desc = "1"
                    tv_sales.setTextColor(Color.BLACK)
                } else {
                    desc = "0"
                    tv_sales.setTextColor(Color.parseColor("#999999"))
                }
                refreshData()
            }
            R.id.tv_price -> {//价格
                // The first tap selects and sends desc "1" with the up arrow; the next sends "0"
                // with the down arrow.
                tv_price.isSelected = !tv_price.isSelected
                order = "7"
                // 价格降序
                if (tv_price.isSelected) {
                    desc = "1"
                    tv_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ls_ud_up, 0)
                    // 价格升序
                } else {
                    desc = "0"
                    tv_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ls_ud_down, 0)
                }
                refreshData()
            }
            R.id.iv_top -> {
                recyclerView.scrollToPosition(0)
                // Hidden at once instead of waiting for the scroll listener.
                iv_top.visibility = View.GONE
            }
            R.id.iv_grid -> {
                iv_grid.isSelected = !iv_grid.isSelected
                if (iv_grid.isSelected) {
                    adapter.isGridMode = false
                    recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                } else {
                    adapter.isGridMode = true
                    // With no data yet the grid gets one column, otherwise two; the span is set
                    // only when toggling, so later loads keep it.
                    var span = 2
                    if (adapter.listData.isNullOrEmpty()) {
                        span = 1
                    }
                    recyclerView.layoutManager = GridLayoutManager(this, span, GridLayoutManager.VERTICAL, false)
                }
                // Rebinds the rows already shown so the adapter's new isGridMode takes effect.
                adapter.notifyDataSetChanged()
            }
        }
    }

    //刷新数据，重新请求网络：搜索关键词、排序键、是否降序、其他过滤条件。
    private fun refreshData() {
        // Sends all seven keys on every call; any field never set goes as null.
        loadData._setRequestParams("SELSAZA" to keyword,
            "order" to order, "desc" to desc, "filter" to filter,
            "brand" to brand, "max_p" to max, "min_p" to min)
        smartRefreshLayout.autoRefresh()
    }
}
