/*
 * Shows a two-pane category screen: a tab list (tabAdapter) and a section list (adapter), both fed
 * from the same CategoryHomeEntity response. onViewCreated must run initView before initRequest,
 * because initRequest writes into both adapters, and the tab click handlers read categoryData,
 * which initRequest creates. The shared Constant.tabCache lets a recreated fragment show the last
 * stored top-level response at once. Every completed load goes through one LoadingHelper callback,
 * and the isRefreshCache and isRefreshNav flags decide which adapters it updates.
 */
package com.solvotra.qwapp.ui.main

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvotra.qwapp.Constant
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.CategoryHomeEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.tools.refreshDataForExtra
import com.solvotra.qwapp.ui.goods.SearchActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.support.v4.startActivity

class CategoryFragment : BaseFragment(), View.OnClickListener{

    /**
     * Section list adapter; built in initView as a CategorySectionAdapter that receives this
     * fragment, so its child adapters can start activities through it.
     */
    internal lateinit var adapter: _BaseRecyclerAdapter<CategoryHomeEntity.Cat>
    /**
     * Lateinit loader for Api.CategoryHome, created in initRequest; reading it before that throws.
     */
    internal lateinit var categoryData: LoadData<CategoryHomeEntity>
    /**
     * Becomes true at the first response whose cat_id is "0", so each fragment instance writes
     * Constant.tabCache at most once.
     */
    internal var isRefreshCache = false
    internal lateinit var tabAdapter: _BaseRecyclerAdapter<CategoryHomeEntity.Item>
    /**
     * True until the first response arrives; that response's nav list replaces the tabs, and later
     * responses leave the tabs alone.
     */
    private var isRefreshNav = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initView() {
        requireView().findViewById<LinearLayout>(R.id.layout_search).setOnClickListener(this)
        // 分类导航面板适配器
        this.tabAdapter = object : _BaseRecyclerAdapter<CategoryHomeEntity.Item>(R.layout.item_list_category_tab) {
            // Position of the highlighted tab; it starts at 0, so the first tab shows as selected
            // until a tap's reload callback changes it.
            var index = 0
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CategoryHomeEntity.Item) {
                holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).text = s.name
                // 根据索引选中对应项
                if (position == index) {
                    holder.getView<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                    holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).setTextColorResource(R.color.font_black)
                    holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).setBackgroundColor(Color.WHITE)
                    holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                } else {
                    holder.getView<ImageView>(R.id.iv_select).visibility = View.GONE
                    holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).setTextColorResource(R.color.font_gray)
                    holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).setBackgroundColor(Color.alpha(1))
                    holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
                holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).isSelected = position == index
                // A tap reloads categoryData with this tab's id as the "SELSAZA" extra, and the
                // tapped view turns bold on white right away. The callback then moves index to
                // this position and rebinds all rows.
                holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).setOnClickListener { view ->
                    categoryData.refreshDataForExtra("SELSAZA" to s.id) { index = position ; notifyDataSetChanged() }
                    view.setBackgroundColor(Color.WHITE)
                    holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
            }
        }

        this.requireView().findViewById<RecyclerView>(R.id.recyclerViewCategory).apply {
            this.adapter = tabAdapter
        }

        this.adapter = CategorySectionAdapter(this, R.layout.item_list_category_list)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            this.adapter = this@CategoryFragment.adapter
        }
    }

    /**
     * Restores cached data if there is any, installs the completion handler, and only then fires
     * the first request, so the handler is in place before any result can arrive.
     */
    private fun initRequest() {
        this.categoryData = LoadData<CategoryHomeEntity>(Api.CategoryHome, this)
        // 检测分类缓存
        if (Constant.tabCache != null) {
            tabAdapter._setItemToUpdate(Constant.tabCache!!.nav)
            adapter._setItemToUpdate(Constant.tabCache!!.cat)
            isRefreshNav = true
        }
        categoryData._setOnLoadingListener(
            object : LoadingHelper<CategoryHomeEntity>(requireView().findViewById(R.id.layout_context), categoryData) {
                // Runs for the initial load and for every tab reload. Example: the first response
                // with cat_id "0" is cached and set on the tabs, and because isRefreshNav is still
                // true it is set again and the flag is cleared. A later tab response with another
                // cat_id only replaces the section list.
                override fun __onComplete(request: HttpRequest, dataObject: IHttpResult<CategoryHomeEntity>) {
                    // 如果缓存尚未完成，且为分类缓存，则缓存并更新
                    if (!isRefreshCache && dataObject.data.cat_id == "0"){
                        isRefreshCache = true
                        Constant.tabCache = dataObject.data
                        tabAdapter._setItemToUpdate(dataObject.data.nav)
                    }
                    // 首次请求返回后用其结果更新分类面板
                    if (isRefreshNav) {
                        tabAdapter._setItemToUpdate(dataObject.data.nav)
                        isRefreshNav = false
                    }
                    // 更新分类列表内容
                    adapter._setItemToUpdate(dataObject.data.cat)
                }
            })
        // 更新起始分类数据
        categoryData._refreshData("SELSAZA" to 0)
    }

    /**
     * Only layout_search is registered with this listener, in initView.
     */
    override fun onClick(v: View) {
        when(v.id) {
            com.hongshou.xqt.R.id.layout_search -> startActivity<SearchActivity>()
        }
    }
}
