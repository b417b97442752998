/*
 * Shows a home screen built from one list of links loaded from Api.AdsWithId. onViewCreated
 * creates a LoadData request wired to the scroll view through a LoadingHelper, and that helper's
 * completion callback hands the result list to initData. initData slices the list by index into
 * fixed sections: a banner pager of up to three items, a title from the fourth, a two-column grid
 * of items 4 to 7, a four-column grid of items 8 to 11 and a one-column list of everything from
 * index 12. The grids are filled only when the list is long enough to cover their slice, and every
 * image tap calls goLink on its Link.
 */
package com.solvotra.qwapp.ui.STemplate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions.bitmapTransform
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
import kotlinx.android.synthetic.main.fragment_s6__home.*
import kotlinx.android.synthetic.main.fragment_s6__home.view.*
import org.jetbrains.anko.dip

class S6_HomeFragment : BaseFragment() {

    /**
     * Assigned only in initRequest, so reading it before onViewCreated has run throws an
     * uninitialized-property error.
     */
    private lateinit var homeData: LoadData<List<Link>>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_s6__home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()

        // Must run after the view exists, because initRequest and initData reach their views
        // through requireView().
        initRequest()
    }

    private fun initRequest() {

        homeData = LoadData(Api.AdsWithId, this)
        // The helper gets both the scroll view and the request itself, and its __onComplete
        // override is the only path by which data reaches initData.
        homeData._setOnLoadingListener(object : LoadingHelper<List<Link>>(requireView().scrollView, homeData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                initData(result.data)
            }
        })
        // Starts the request with this single key/value pair passed as given.
        homeData._refreshData("SELSAZA" to "1426")
    }

    private fun initData(data: List<Link>) {
        // The first three links feed the banner pager
        requireView().viewPager.adapter = object : _BasePagerAdapter<Link>(R.layout.lib_page_image, data.subList(0, minOf(3, data.size))) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: Link) {
                val view = holder.getView<ImageView>(android.R.id.icon)
                Glide.with(view).load(s.img_url).into(view)
                holder.rootView.setOnClickListener {
                    s.goLink(it.context)
                }
            }
        }
        // Bound after the adapter is set, so the indicator reflects the banner pages.
        requireView().pagerIndicator.setupWithViewPager(requireView().viewPager)

        // An empty list hides this container, but the banner above still receives its empty
        // adapter.
        if (data.isEmpty()) lv_conter.visibility = View.GONE
        // Index 3 only supplies this title and is never shown in any grid, so a list of four links
        // sets the title and fills no grid.
        if (data.size >= 4) {
            tv_ppname.text = data[3].title
        }
        // The whole slice 4 to 8 must exist, so a list of seven links leaves this grid without an
        // adapter.
        if (data.size >= 8) {
            rv_f1.layoutManager = GridLayoutManager(context, 2)
            // Disabled so the grid scrolls with the outer scroll view instead of on its own.
            rv_f1.isNestedScrollingEnabled = false
            rv_f1.setHasFixedSize(false)

            rv_f1.adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data.subList(4, 8)) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Link) {
                    var width = (_Views.getWidth(this@S6_HomeFragment.activity) * 0.5).toInt()
                    width -= 80
                    // Height keeps a fixed ratio to the width: on a 1080-pixel-wide screen the
                    // width is 540 - 80 = 460 and the height is 247 after truncation.
                    val height = width * 0.5384615384615384
                    val params = LinearLayout.LayoutParams(width, height.toInt())
                    params.rightMargin = 0
                    params.leftMargin = 0
                    holder.getView<ImageView>(R.id.iv_image).layoutParams = params
                    holder.getView<ImageView>(R.id.iv_image).run {
                        Glide.with(this).load(s.img_url)
                                .apply(bitmapTransform(RoundedCorners(dip(5))))
                                .into(this)
                    }

                    // Only the image is shown, and the name view is hidden for every item.
                    holder.getView<TextView>(R.id.tv_name).visibility = View.GONE
                    holder.rootView.setOnClickListener {
                        s.goLink(it.context)
                    }
                }
            }
        }
        if (data.size >= 12) {
            rv_f2.layoutManager = GridLayoutManager(context, 4)
            rv_f2.isNestedScrollingEnabled = false
            rv_f2.setHasFixedSize(false)

            rv_f2.adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data.subList(8, 12)) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Link) {
                    // Each cell is square: on a 1080-pixel screen (1080 - 20) * 0.25 gives 265 by
                    // 265.
                    val width = ((_Views.getWidth(this@S6_HomeFragment.activity) - 20) * 0.25).toInt()
                    val params = LinearLayout.LayoutParams(width.toInt(), width.toInt())
                    params.rightMargin = 0
                    params.leftMargin = 0
                    holder.getView<ImageView>(R.id.iv_image).layoutParams = params
                    holder.getView<ImageView>(R.id.iv_image).run {
                        Glide.with(this).load(s.img_url)
                                .apply(bitmapTransform(RoundedCorners(dip(5))))
                                .into(this)
                    }

                    holder.getView<TextView>(R.id.tv_name).visibility = View.GONE
                    holder.rootView.setOnClickListener {
                        s.goLink(it.context)
                    }
                }
            }
        }
        if (data.size >= 13) {
            rv_f3.layoutManager = GridLayoutManager(context, 1)
            rv_f3.isNestedScrollingEnabled = false
            rv_f3.setHasFixedSize(false)

            // Takes every remaining link from index 12 on, whatever the list's length, one per
            // row.
            rv_f3.adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data.subList(12, data.size)) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Link) {
                    val width = (_Views.getWidth(this@S6_HomeFragment.activity) - 0) * 1 - 120
                    // On a 1080-pixel screen the width is 960 and the height is 400.
                    val height = width * 0.4166666666666667
                    val params = LinearLayout.LayoutParams(width, height.toInt())
                    params.rightMargin = 0
                    params.leftMargin = 0
                    holder.getView<ImageView>(R.id.iv_image).layoutParams = params
                    holder.getView<ImageView>(R.id.iv_image).run {
                        Glide.with(this).load(s.img_url)
                                .apply(bitmapTransform(RoundedCorners(dip(5))))
                                .into(this)
                    }

                    holder.getView<TextView>(R.id.tv_name).visibility = View.GONE
                    holder.rootView.setOnClickListener {
                        s.goLink(it.context)
                    }
                }
            }
        }
    }

    private fun initView() {
    }

    override fun onClick(v: View) {
        // Every view id falls into the empty else branch, so a click here has no effect.
        when (v.id) {
            else -> {
            }
        }
    }

}
