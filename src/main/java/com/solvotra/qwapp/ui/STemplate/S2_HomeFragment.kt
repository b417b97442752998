/*
 * Builds a home screen from one flat list of ad links, split by position into a banner pager, a
 * four-item category grid and one floor section with its own goods grid. onViewCreated wires the
 * search field click, then starts the request. The loading helper's completion callback passes the
 * result list to initData, which builds every adapter. A tap on any banner, category, floor
 * heading or good calls goLink on that Link.
 */
package com.solvotra.qwapp.ui.STemplate

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.HomeEntity0
import com.solvotra.qwapp.entity.Link
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.ui.goods.SearchActivity
import com.solvotra.qwapp.ui.goods.SearchResultActivity
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Views

import kotlinx.android.synthetic.main.fragment_s2__home.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class S2_HomeFragment : BaseFragment() {

    /**
     * Kept as a field because initRequest passes it to the LoadingHelper constructor. It is
     * assigned only in initRequest.
     */
    private lateinit var homeData: LoadData<List<Link>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_s2__home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        homeData = LoadData<List<Link>>(Api.AdsWithId, this)
        // The listener is attached before _refreshData, so the completion callback can reach
        // initData.
        homeData._setOnLoadingListener(object : LoadingHelper<List<Link>>(scrollView, homeData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                initData(result.data as MutableList<Link>)
            }
        })
        // Sends a single key/value pair as the request parameter.
        homeData._refreshData("SELSAZA" to "1386")
    }

    // Ad list layout: 0-2 banner, 3 category title, 4-7 categories, 8 floor heading, 9+ floor goods
    private fun initData(data: MutableList<Link>) {
        // minOf caps the banner at three pages. With two items the pager gets subList(0, 2), a
        // view backed by data rather than a new list.
        viewPager.adapter = object : _BasePagerAdapter<Link>(R.layout.lib_page_image, data.subList(0, minOf(3, data.size))) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: Link) {
                val view = holder.getView<ImageView>(android.R.id.icon)
                Glide.with(view).load(s.img_url).into(view)
                holder.rootView.setOnClickListener { s.goLink(it.context) }
            }
        }
        pagerIndicator.setupWithViewPager(viewPager)
        // An empty result hides the lv_conter container. The empty banner and floor adapters are
        // still set.
        if (data.isEmpty()) {
            lv_conter.visibility = View.GONE
        }
        // The size check guards the index. With only three items, data[3] would throw
        // IndexOutOfBounds.
        if (data.size >= 4) {
            tv_cattitel.text=data[3].title
        }
        // The grid is filled and shown only when all four category slots 4 to 7 exist. With seven
        // items it keeps the visibility set in the layout.
        if (data.size >= 8) {
            recyclerViewCategory.adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data.subList(4, 8)) {
                override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: Link) {
                    // Each cell is sized from a quarter of the screen width. At 1080 px that gives
                    // 270, minus 80 gives a 190 px square image, with 10 px margins on each side.
                    val w = (_Views.getWidth((activity as Context)) * 0.25).toInt()
                    val wh = w - 80
                    val layoutParams = LinearLayout.LayoutParams(wh, wh)
                    layoutParams.rightMargin = 10
                    layoutParams.leftMargin = 10
                    holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image).layoutParams = layoutParams
                    holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image).let {
                        Glide.with(it).load(s.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(5)))).into(it)
                    }
                    holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).let {
                        it.text = s.title
                    }
                    holder.rootView.setOnClickListener { s.goLink(it.context) }
                }
            }
            recyclerViewCategory.visibility = View.VISIBLE
        }
        // Holds at most one floor section, since only one is ever added.
        val floorAds = ArrayList<HomeEntity0.Home0FloorCat>()

        // A floor needs a heading at index 8 and at least one good from index 9. With ten items
        // the goods list is subList(9, 10), a single Link. The heading Link fills both of the
        // first two constructor arguments.
        if (data.size >= 10) {
            floorAds.add(HomeEntity0.Home0FloorCat(data[8], data[8], data.subList(9, data.size)))
        }
        // The adapter is set even when floorAds is empty, which leaves the floor list with no
        // rows.
        recyclerViewFloor.adapter = object : _BaseRecyclerAdapter<HomeEntity0.Home0FloorCat>(R.layout.item_list_ys_home_floor, floorAds) {
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: HomeEntity0.Home0FloorCat) {
                holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).let {
                    it.text = s.floor_heading.title
                }
                holder.getView<LinearLayout>(R.id.ll_title).let {
                    it.setOnClickListener { s.floor_heading.goLink(it.context) }
                }
                // The goods grid is made visible and given an adapter only when the section has
                // goods. Otherwise it keeps the visibility set in the layout.
                if (!s.goods_list.isNullOrEmpty()) {
                    holder.getView<RecyclerView>(R.id.recyclerView_goods).let {
                        it.visibility = View.VISIBLE
                        it.adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_img_title, s.goods_list) {
                            // This s is one good and shadows the outer floor section s.
                            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: Link) {
                                holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image).let {
                                    Glide.with(it).load(s.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(1)))).into(it)
                                }
                                holder.getView<TextView>(com.hongshou.xqt.R.id.tv_title).let {
                                    // Size and color are set on every bind, overriding whatever
                                    // the item layout defines.
                                    it.textSize = 16f
                                    it.textColor = Color.BLACK
                                    it.text = s.title
                                }
                                holder.rootView.setOnClickListener { s.goLink(it.context) }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun initView() {
        // The fragment itself is the click listener, and onClick chooses the action by view id.
        tv_search.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == com.hongshou.xqt.R.id.tv_search) {
            // Empty search text opens SearchActivity. Otherwise SearchResultActivity receives the
            // current text under the key "data".
            if (tv_search.text.isNullOrEmpty()) {
                requireActivity().startActivity<SearchActivity>()
            } else {
                requireActivity().startActivity<SearchResultActivity>("data" to tv_search.text)
            }

        }
    }

}
