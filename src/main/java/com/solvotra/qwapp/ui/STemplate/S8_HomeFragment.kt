/*
 * Builds the home screen from one Api.AdsWithId list, split by position into three sections. The
 * pager shows at most the first item, a text-only grid shows items 2 through 7, and an image grid
 * shows every item from 8 on. Item 1 appears in no section. onViewCreated runs initView and then
 * initRequest, and the LoadingHelper attached over scrollView calls initData once the list
 * arrives.
 */
package com.solvotra.qwapp.ui.STemplate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.Link
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Views

import kotlinx.android.synthetic.main.fragment_s8__home.*

import org.jetbrains.anko.dip

/**
 * Description：首页
 */
class S8_HomeFragment : BaseFragment() {
    private lateinit var homeData: LoadData<List<Link>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_s8__home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        homeData = LoadData(Api.AdsWithId, this)
        homeData!!._setOnLoadingListener(object : LoadingHelper<List<Link>>(scrollView, homeData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                initData(result.data as List<Link>)
            }
        })
        // Same endpoint and key as the category screen, but a different value, which gives a
        // different list.
        homeData!!._refreshData("SELSAZA" to "1517")
    }

    internal fun initData(data: List<Link>?) {
        // minOf keeps the subList bounds valid. An empty list gives subList(0, 0), so the pager
        // has no pages, and a list of 5 gives a pager with only item 0.
        viewPager.adapter = object : _BasePagerAdapter<Link>(R.layout.lib_page_image, data!!.subList(0, minOf(1, data.size))) {
            override fun bindViewHolder(holder: _BasePagerAdapter._ViewsHolder, position: Int, s: Link) {
                val img = holder.getView<ImageView>(android.R.id.icon)
                Glide.with(img).load(s.img_url).into(img)
                holder.rootView.setOnClickListener { s.goLink(it.context) }
            }
        }
        // The indicator follows the pager, so it shows at most one page.
        pagerIndicator.setupWithViewPager(viewPager)
        // An empty list hides lv_conter. The size checks below are then false, so neither grid
        // gets an adapter.
        if (data!!.isEmpty()) {
            lv_conter.visibility = View.GONE
        }
        // At least 8 items are needed for subList(2, 8) to stay in range. With 7 items, this grid
        // gets no adapter, and items 2 to 6 are never shown.
        if (data!!.size >= 8) {
            recyclerViewCategory.adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data!!.subList(2, 8)) {
                protected override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Link) {
                    val img = holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image)
                    // The image is hidden, so this grid shows only each Link's title.
                    img.visibility = View.GONE;
                    val title = holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name)
                    title.setText(s.title)
                    holder.rootView.setOnClickListener { s.goLink(it.context) }
                }
            }
        }
        // Strictly more than 8 items, so this grid is only set up when at least one item exists
        // past index 7.
        if (data!!.size > 8) {
            goodsRecyclerViewCategory.adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data!!.subList(8, data.size)) {
                protected override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Link) {
                    // Each cell is half the screen width less 5 px, and it is square. On a 1080 px
                    // screen that is 535 × 535, plus 5 px margins on each side, so one cell takes
                    // 545 px.
                    val sw = (_Views.getWidth(activity)*0.5).toInt() -  5
                    val parm1 = LinearLayout.LayoutParams(sw, (sw * 1.0).toInt())
                    parm1.rightMargin = 5
                    parm1.leftMargin = 5
                    val img1 = holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image)
                    img1.layoutParams = parm1
                    Glide.with(img1).load(s.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(img1.context.dip(5)))).into(img1)
                    val title = holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name)
                    title.visibility = View.GONE
                    holder.rootView.setOnClickListener { s.goLink(it.context) }
                }
            }
        }
    }

    override fun onClick(v: View) {
        // The when has no branches, so every click reaching this fragment is ignored.
        when (v.id) {
        }
    }

    private fun initView() {

    }
}
