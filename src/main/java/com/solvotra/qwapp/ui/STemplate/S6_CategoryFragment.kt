/*
 * Shows a category page made of a search box and two lists of Link images. onViewCreated wires the
 * search click first, then starts a request. The request's completion callback hands the returned
 * list to initData. initData shows the first three items as wide banners in rv_f1 and the
 * remaining items in a three-column grid in rv_f2. Tapping any item calls its goLink, and tapping
 * the search box opens a search or results screen.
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
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.Link
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.ui.goods.SearchActivity
import com.solvotra.qwapp.ui.goods.SearchResultActivity
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._Views

import kotlinx.android.synthetic.main.fragment_s6__category.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class S6_CategoryFragment : BaseFragment() {
    /**
     * Assigned only in initRequest, so reading it before onViewCreated runs throws because it is
     * lateinit.
     */
    private lateinit var AdData: LoadData<List<Link>>
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_s6__category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls use synthetic view references, which only resolve once onCreateView has
        // returned the inflated layout.
        initView()
        initRequest()
    }

    private fun initRequest() {
        AdData = LoadData(Api.AdsWithId, this)
        // Only completion is overridden here: the result's data goes straight into initData.
        AdData._setOnLoadingListener(object : LoadingHelper<List<Link>>(scrollView, AdData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                initData(result.data)
            }
        })
        // Sends a single key-value pair as the request parameters.
        AdData._refreshData("SELSAZA" to "1431")
    }
    private fun initData(data: List<Link>) {
        // With fewer than three items neither list is filled, and with exactly three only rv_f1
        // is; subList(0,3) is a view over data, not a copy.
        if (data.size >= 3){
            rv_f1.layoutManager = GridLayoutManager(context, 1)
            rv_f1.isNestedScrollingEnabled = false
            rv_f1.setHasFixedSize(false)
            rv_f1.adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data.subList(0,3)){
                override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: Link) {
                    // The banner width is the screen width less 80 px; for a 1080 px screen that
                    // gives 1000 px wide and, on the next line, 333 px tall, a 3:1 banner.
                    val sc_width = _Views.getWidth(activity)*1 -4*2*5*2
                    val l = (sc_width * 0.3333333333333333).toInt()
                    // The new params replace any size set in the item layout, with side margins
                    // forced to zero.
                    holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image).layoutParams = LinearLayout.LayoutParams(sc_width, l).apply {
                        rightMargin = 0
                        leftMargin = 0
                    }
                    with(holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image)) {
                        Glide.with(this).load(s.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(dip(5)))).into(this)
                    }
                    // The name label is hidden, so each cell shows only its image.
                    holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).visibility = View.GONE
                    holder.rootView.setOnClickListener {
                       s.goLink(it.context)
                    }
                }
            }
        }
        // Requiring at least four items keeps subList(3, size) non-empty.
        if (data.size >= 4){
            rv_f2.layoutManager = GridLayoutManager(context, 3)
            rv_f2.isNestedScrollingEnabled = false
            rv_f2.setHasFixedSize(false)
            rv_f2.adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data.subList(3,data.size)){
                override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: Link) {
                    val sc_width = _Views.getWidth(activity)
                    // Each grid cell takes a third of the screen width less 150 px; at 1080 px
                    // that is 310 px wide and 465 px tall (1.5 times the width).
                    val l = ((sc_width - 150) * 0.3333333333333333).toInt()
                    holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image).layoutParams = LinearLayout.LayoutParams(l, (l*1.5).toInt()).apply {
                        rightMargin = 0
                        leftMargin = 0
                    }

                    with(holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image)) {
                        Glide.with(this).load(s.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(dip(5)))).into(this)
                    }
                    holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).visibility = View.GONE
                    holder.rootView.setOnClickListener {
                        s.goLink(it.context)
                    }
                }
            }
        }
    }

    private fun initView() {
        // The fragment itself is the listener, and onClick dispatches on the view id.
        tv_search.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.hongshou.xqt.R.id.tv_search -> {
                // A blank box opens the plain search screen, and any typed text is forwarded under
                // the key "data" to the results screen.
                if (tv_search.text.isNullOrEmpty()){
                    requireActivity().startActivity<SearchActivity>()
                }else{
                    requireActivity().startActivity<SearchResultActivity>("data" to tv_search.text)
                }
            }
        }
    }
}
