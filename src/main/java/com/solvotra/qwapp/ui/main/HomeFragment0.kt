/*
 * Builds the home screen from one network request: onViewCreated wires click listeners and then
 * loads Api.Home0 through LoadData, whose completion callback hands the HomeEntity0 to initData.
 * initData fills the banner pager, the category grid, the top ad, up to three announcement images,
 * the floor list and the recommended goods grid. It opens a web pop-up when pop_layer is new and
 * installs a scroll listener that fades the title bar. onClick sends search taps to the search
 * screens and message taps to the Unicorn customer-service screen. All views are reached through
 * synthetic accessors, so initData must only run after the view exists.
 */
package com.solvotra.qwapp.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.BuildConfig
import com.solvotra.qwapp.R
import com.solvotra.qwapp.adapter.GoodsGridAdapter
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.HomeEntity0
import com.solvotra.qwapp.entity.Link
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.tools.StringAttr
import com.solvotra.qwapp.ui.goods.SearchActivity
import com.solvotra.qwapp.ui.goods.SearchResultActivity
import com.solvotra.qwapp.widget.dialog.FullWebDialog
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import kotlinx.android.synthetic.main.fragment_home0.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class HomeFragment0 : BaseFragment() {

    /**
     * Assigned in initRequest; because it is lateinit, reading it before that call throws.
     */
    private lateinit var homeData: LoadData<HomeEntity0>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home0, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before the request so the header buttons respond while data loads; both
        // calls need the inflated view.
        initView()
        initRequest()
    }

    private fun initRequest() {
        homeData = LoadData<HomeEntity0>(Api.Home0, this)
        // Only the completion hook is overridden, and it passes result.data straight to initData.
        homeData._setOnLoadingListener(object : LoadingHelper<HomeEntity0>(scrollView, homeData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<HomeEntity0>) {
                initData(result.data)
            }
        })
        // Starts the load; nothing is drawn from the entity until __onComplete fires.
        homeData._refreshData()
    }


    private fun initView() {
        // All five controls share onClick, which tells them apart by view id.
        iv_message_1.setOnClickListener(this)
        iv_message_2.setOnClickListener(this)
        iv_search.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        iv_search2.setOnClickListener(this)
    }
    private var pop_ad by StringAttr()
    private fun initData(data: HomeEntity0) {
        // hot_keywords goes into the shared UserInfoManager, while hot_key becomes the search box
        // text that the iv_search2 branch of onClick later reads.
        UserInfoManager.keyword = data.hot_keywords
        tv_search.text = data.hot_key
        viewPager.adapter = object : _BasePagerAdapter<Link>(R.layout.lib_page_image, data.banner) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: Link) {
                val img = holder.getView<ImageView>(android.R.id.icon)
                Glide.with(img).load(s.img_url).into(img)
                holder.rootView.setOnClickListener {
                    s.goLink(it.context)
                }
            }
        }
        pagerIndicator.setupWithViewPager(viewPager)
        // A null banner list leaves lv_conter visible, because null?.isEmpty() == true is false;
        // only an empty list hides it.
        if (data.banner?.isEmpty() == true) {
            lv_conter.visibility = View.GONE
        }
        recyclerViewCategory.adapter = Home0CategoryAdAdapter(data, R.layout.item_grid_home2_category, data.cat_ads)
        // Null and empty lists both hide the category grid; any other list shows it.
        if (data.cat_ads == null || data.cat_ads.isEmpty()){
            recyclerViewCategory.visibility = View.GONE
        } else {
            recyclerViewCategory.visibility = View.VISIBLE
        }
        data.ht_ad?.let { ad ->
            fl_top_lenghtimg.visibility = View.VISIBLE
            img_image.run {
                Glide.with(this).load(ad.img_url).into(this)
                setOnClickListener(Home0HotAdClickListener(ad))
            }
        }
        // Only the first three announcements are used, and elementAtOrNull skips a missing slot,
        // so with two entries iv_ad3 gets no image or listener. The container is shown only when
        // entry 0 exists.
        data.product_announcement.elementAtOrNull(0)?.let { ad ->
            ll_margin_three_ad_top.visibility = View.VISIBLE
            iv_ad1.run {
                Glide.with(this).load(ad.img_url).into(this)
               setOnClickListener(Home0Ad1ClickListener(ad))
            }
        }
        data.product_announcement.elementAtOrNull(1)?.let { ad ->
            iv_ad2.run {
                Glide.with(this).load(ad.img_url).into(this)
               setOnClickListener(Home0Ad2ClickListener(ad))
            }
        }
        data.product_announcement.elementAtOrNull(2)?.let { ad ->
            iv_ad3.run {
                Glide.with(this).load(ad.img_url).into(this)
               setOnClickListener(Home0Ad3ClickListener(ad))
            }
        }
        recyclerViewFloor.adapter = object : _BaseRecyclerAdapter<HomeEntity0.Home0FloorCat>(R.layout.item_list_home0_floor, data.floor_cat) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: HomeEntity0.Home0FloorCat) {
                holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).text = s.floor_heading.title
                holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).setOnClickListener(Home0FloorTitleClickListener(s))
                // Visibility is set in both branches because holders are reused: a holder that
                // showed an ad for one floor must hide it for a floor without one.
                if (s.floor_ad != null) {
                    holder.getView<View>(R.id.layout_image).visibility = View.VISIBLE
                    holder.getView<ImageView>(com.hongshou.xqt.R.id.img_image).run {
                        Glide.with(this).load(s.floor_ad?.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(context.dip(1)))).into(this)
                        setOnClickListener(Home0FloorAdClickListener(s))
                    }
                } else {
                    holder.getView<View>(R.id.layout_image).visibility = View.GONE
                }
                if (s.goods_list != null && s.goods_list.isNotEmpty()) {
                    holder.getView<RecyclerView>(R.id.recyclerView_goods).run {
                        // Each floor gets its own three-column grid and a fresh adapter over its
                        // goods_list; an empty or null list hides the grid instead.
                        layoutManager = GridLayoutManager(this@HomeFragment0.context, 3)
                        isNestedScrollingEnabled = true
                        setHasFixedSize(false)
                        visibility = View.VISIBLE
                        adapter = Home0FloorGoodsAdapter(s, R.layout.item_grid_image, s.goods_list)
                    }
                } else {
                    holder.getView<RecyclerView>(R.id.recyclerView_goods).visibility = View.GONE
                }
            }
        }
        recyclerView.adapter = GoodsGridAdapter(data.goods_recommend)
        // The pop-up opens only for a pop_layer longer than five characters that differs from
        // pop_ad. Storing it in pop_ad first means the same value does not open it again while
        // pop_ad keeps it.
        if (data.pop_layer != null && data.pop_layer!!.length > 5 && pop_ad != data.pop_layer) {
            pop_ad = data.pop_layer
            FullWebDialog(activity!!).run {
                setUrl(data.pop_layer!!)
                show()
            }
        }

        // The scroll position is captured once here, so the fade is measured from where the view
        // sat when the data arrived.
        var scrollY = scrollView.scrollY
        // 440 dp converted to pixels with rounding: at density 2 this is 440*2+0.5 = 880.5 px. The
        // !! throws if the fragment has no context.
        var headerHeight = 440 * context?.resources?.displayMetrics?.density!! + 0.5f//获得顶部的高度
        // The two branches together cover every offset, switching the title bar at exactly
        // headerHeight.
        scrollView.setOnScrollChangeListener { v, x, y, oldX, oldY ->
            if (y - scrollY <= headerHeight)
            {
                // The title fades in linearly: at density 2, scrolling 220 px past the start gives
                // alpha 220/880.5 ≈ 0.25 while layout_title_1 stays shown. Beyond the height,
                // alpha stays 1 and layout_title_2 replaces layout_title_1.
                layout_title.alpha = 1.0f * (y - scrollY) / headerHeight
                layout_title_1.visibility = View.VISIBLE
                layout_title_2.visibility = View.GONE
            }
            else if (y - scrollY > headerHeight)
            {
                layout_title.alpha = 1f
                layout_title_1.visibility = View.GONE
                layout_title_2.visibility = View.VISIBLE
            }
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            com.hongshou.xqt.R.id.iv_search, com.hongshou.xqt.R.id.tv_search -> {
                requireActivity().startActivity<SearchActivity>()
            }
            com.hongshou.xqt.R.id.iv_search2 -> {
                // With no hot_key shown, the plain search screen opens; otherwise the shown text
                // is passed under the "data" key to the results screen.
                if (tv_search.text.isNullOrEmpty()) {
                    requireActivity().startActivity<SearchActivity>()
                } else {
                    requireActivity().startActivity<SearchResultActivity>("data" to tv_search.text)
                }
            }
            com.hongshou.xqt.R.id.iv_message_1, com.hongshou.xqt.R.id.iv_message_2 -> {
                // The consult screen opens whether or not a user is set; without one, no user info
                // is sent first.
                if (UserInfoManager.user != null) {
                    val userInfo = YSFUserInfo()
                    // The name is escaped with JSONObject.quote; when other_name is null the let
                    // yields null, and the string then holds the JSON literal null.
                    userInfo.data = "[{\"key\":\"real_name\",\"value\":${UserInfoManager.user?.other_name?.let { JSONObject.quote(it) }}}]"
                    Unicorn.setUserInfo(userInfo)
                }
                //启动咨询页面
                ConsultSource("", "首页_xqt-qq", null).run {
                    // The group id comes from the build config, and robotFirst is set on this
                    // source before the service screen opens with it.
                    groupId = BuildConfig.QY_GROUP_ID
                    robotFirst = true
                    Unicorn.openServiceActivity(v.getContext(), "在线客服", this)
                }
            }
            else -> {
            }
        }
    }
}
