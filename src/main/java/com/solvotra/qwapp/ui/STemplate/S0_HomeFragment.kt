/*
 * Builds the home screen from one flat list of links fetched over the network. The list is split
 * by position: the first two items feed a looping banner, the next five feed a category grid, and
 * each later group of five becomes one "floor" section. onViewCreated registers the click handlers
 * and then starts the request, and the LoadingHelper callback passes the result to initData, which
 * sets up all three sections in one pass. Clicks on the header views lead to the search screens or
 * to the Unicorn customer-service chat.
 */
package com.solvotra.qwapp.ui.STemplate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.BuildConfig
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.HomeEntity0
import com.solvotra.qwapp.entity.Link
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.ui.goods.SearchActivity
import com.solvotra.qwapp.ui.goods.SearchResultActivity
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget._CirclePageIndicatorView
import com.selsaza.core.widget._LooperViewPager
import com.selsaza.core.widget.view._FrameLayout

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class S0_HomeFragment : BaseFragment() {

    /**
     * Assigned only in initRequest, so reading it before onViewCreated has run would throw for an
     * uninitialized lateinit.
     */
    private lateinit var homeData :LoadData<List<Link>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_s0__home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        // Both calls use requireView(), so they only work once the view has been created, which is
        // why they run here and not in onCreate.
        initRequest()
    }

    private fun initRequest() {

        homeData = LoadData(Api.AdsWithId, this)
        // The helper is given the scroll view and this loader; only __onComplete is overridden,
        // and it casts the payload straight to List<Link>.
        homeData._setOnLoadingListener(object : LoadingHelper<List<Link>>(requireView().findViewById<NestedScrollView>(R.id.scrollView),homeData){
                override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                    initData(result.data as List<Link>)
                }
            })

        // Sends one key/value parameter pair, and a new request is made each time the view is
        // created.
        homeData._refreshData("SELSAZA" to "1341")

    }

    /**
     * Splits the list by index; for example, 17 items give banner 0–1, categories 2–6, floor one
     * from 7–11 and floor two from 12–16.
     */
    private fun initData(data: List<Link>) {

        /**
         * 轮播广告
         */
        requireView().findViewById<_LooperViewPager>(R.id.viewPager).adapter = object :
            _BasePagerAdapter<Link>(R.layout.lib_page_image, data.subList(0, minOf(2, data.size))) {
            // The banner shows at most two pages, minOf(2, size), so a list with one item gives a
            // single page and an empty list gives none.
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: Link) {
                val imageView = holder.getView<ImageView>(android.R.id.icon)
                Glide.with(imageView).load(s.img_url).into(imageView)
                holder.rootView.setOnClickListener {

                    s.goLink(it.context)
                }
            }
        }
        // The indicator is attached after the adapter is set, so it can read the page count.
        requireView().findViewById<_CirclePageIndicatorView>(R.id.pagerIndicator)
            .setupWithViewPager(requireView().findViewById<_LooperViewPager>(R.id.viewPager))
        // Only an empty list hides the banner container; the category and floor sections are
        // handled separately below.
        if (data.isEmpty()){
            requireView().findViewById<_FrameLayout>(R.id.lv_conter).visibility = View.GONE
        }


        /**
         * 分类列表
         */
        if (data.size >= 7) {

            // Uses exactly indices 2–6; with fewer than seven items no adapter is set and the grid
            // keeps the visibility set in its layout.
            requireView().findViewById<RecyclerView>(R.id.recyclerViewCategory).adapter =
                object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data.subList(2, 7)) {
                    override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: Link) {
                        holder.getView<ImageView>(R.id.iv_image)
                            .let {
                                Glide.with(it).load(s.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(5)))).into(it)
                            }
                        holder.getView<TextView>(R.id.tv_name).text = s.title
                        holder.rootView.setOnClickListener {
                            s.goLink(it.context)
                        }
                    }

                }
            requireView().findViewById<RecyclerView>(R.id.recyclerViewCategory).visibility = View.VISIBLE
        }


        /**
         * 首页楼层
         */
        val floorAds = mutableListOf<HomeEntity0.Home0FloorCat>()
        // Buffer for the current group of five, replaced with a new list once it fills.
        var floorAd0 = mutableListOf<Link>()
        // Starting at minOf(7, size) gives an empty range for short lists. An unfinished tail
        // group is dropped: 20 items leave 13 after index 7, which makes two floors, and the last
        // 3 items are never shown.
        data.subList(minOf(7, data.size), data.size).forEach {
            if (floorAd0.size<5){
                floorAd0.add(it)
            }
            if (floorAd0.size==5){
                // The first item is the heading, the second the floor ad, and the last three the
                // goods. subList is a view on floorAd0, so the buffer is replaced rather than
                // cleared; clear() would modify the backing list structurally and break views
                // already stored.
                val floorCat = HomeEntity0.Home0FloorCat(
                    floorAd0[0],
                    floorAd0[1],
                    floorAd0.subList(2, 5)
                )
                floorAds.add(floorCat)
                floorAd0 = mutableListOf<Link>()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewFloor).adapter = object :
            _BaseRecyclerAdapter<HomeEntity0.Home0FloorCat>(
                R.layout.item_list_as_home_floor, floorAds
            ) {
            // The heading title and the click on the whole title row both come from floor_heading.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: HomeEntity0.Home0FloorCat) {
                holder.getView<TextView>(R.id.tv_name).setText(s.floor_heading.title)
                holder.getView<LinearLayout>(R.id.ll_title).setOnClickListener {
                    s.floor_heading.goLink(it.context)
                }

                // The image block is made visible and bound only when floor_ad is non-null.
                s.floor_ad?.let {
                    holder.getView<View>(R.id.layout_image).visibility = View.VISIBLE
                    holder.getView<ImageView>(R.id.img_image).let { it2 ->
                        Glide.with(it2).load(it.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(it2.context.dip(1)))).into(it2)
                    }
                    holder.getView<ImageView>(R.id.img_image).setOnClickListener {
                        s.floor_ad.goLink(it.context)
                    }
                }
                // A new nested adapter is created on every bind, and the goods grid is shown only
                // when the list has items.
                s.goods_list?.apply {
                    if (isNotEmpty()) {
                        holder.getView<RecyclerView>(R.id.recyclerView_goods).visibility = View.VISIBLE
                        holder.getView<RecyclerView>(R.id.recyclerView_goods).adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_img_title, this) {
                            override fun bindViewHolder(holder: _ViewHolder, position: Int, t: Link) {
                                holder.getView<ImageView>(R.id.iv_image)
                                    .let {
                                        Glide.with(it).load(t.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(1)))).into(it)
                                    }
                                holder.getView<TextView>(R.id.tv_title).text = t.title
                                holder.rootView.setOnClickListener {
                                    t.goLink(it.context)
                                }
                            }
                        }
                    }
                }

            }

        }


    }

    /**
     * The fragment itself is passed as the listener, so all three clicks go through onClick below,
     * keyed by view id.
     */
    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_message).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_kf).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_message -> {
                requireActivity().startActivity<SearchActivity>()
            }
            R.id.tv_search -> {
                // Empty search text opens the search screen; otherwise the text is passed to the
                // results screen under the "data" extra.
                if (requireView().findViewById<TextView>(R.id.tv_search).text.isNullOrEmpty()) {
                    requireActivity().startActivity<SearchActivity>()
                } else {
                    requireActivity().startActivity<SearchResultActivity>("data" to requireView().findViewById<TextView>(R.id.tv_search).text)
                }

            }
            R.id.iv_kf -> {
                // User info is sent only for a logged-in user. JSONObject.quote escapes the name
                // and wraps it in quotes; if other_name is null the let yields null, and
                // concatenation writes the literal null, which is still valid JSON.
                if (UserInfoManager.user != null) {
                    val info = YSFUserInfo()
                    info.data = "[{\"key\":\"real_name\",\"value\":" + UserInfoManager.user?.other_name?.let { JSONObject.quote(it) } + "}]"
                    Unicorn.setUserInfo(info)
                }
                // The consult source carries the group id from BuildConfig and sets robotFirst
                // before the chat screen opens.
                val source = ConsultSource("", "首页_xqt-qq", null)
                source.groupId = BuildConfig.QY_GROUP_ID
                source.robotFirst = true
                Unicorn.openServiceActivity(v.context, "在线客服", source)
            }
        }
    }
}
