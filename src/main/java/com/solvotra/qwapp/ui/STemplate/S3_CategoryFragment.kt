/*
 * Shows a two-column grid of links fetched from Api.AdsWithId and turns taps on the search field
 * into navigation. onViewCreated wires the click listener and then starts the request. When the
 * LoadingHelper reports completion, initData installs a grid adapter on recyclerViewFloor. That
 * adapter sizes each image from the width _Views.getWidth returns for the activity and opens the
 * link on tap. The fragment registers itself as the search field's listener, so search taps arrive
 * in onClick.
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
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Views

import kotlinx.android.synthetic.main.fragment_s3__category.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class S3_CategoryFragment : BaseFragment() {
    /**
     * Assigned in initRequest before the LoadingHelper that receives it is built, so it must not
     * be read before onViewCreated has run.
     */
    private lateinit var adData: LoadData<List<Link>>
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_s3__category, container, false)
    }

    /**
     * The synthetic view references used by initView and initRequest resolve only once the layout
     * from onCreateView exists, which is why both run here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The loader is created first because the listener below is given this same instance along
        // with recyclerViewFloor.
        adData = LoadData(Api.AdsWithId, this)
        adData._setOnLoadingListener(object : LoadingHelper<List<Link>>(recyclerViewFloor, adData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                // Each completed load builds a new layout manager and adapter from the returned
                // list rather than updating the existing ones.
                initData(result.data as List<Link>)
            }
        })
        adData.run {
            // Passes one key-value pair as the request parameter that selects this screen's list.
            _refreshData("SELSAZA" to "1401")
        }
    }

    private fun initData(data: List<Link>) {
        // Two spans per row, matching the half-width image size computed in bindViewHolder.
        recyclerViewFloor.layoutManager = GridLayoutManager(context, 2)
        recyclerViewFloor.isNestedScrollingEnabled = true
        recyclerViewFloor.setHasFixedSize(false)
        recyclerViewFloor.adapter =
            object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Link) {
                    holder.rootView.setOnClickListener {
                        s.goLink(it.context)
                    }
                    // A 0 by 0 layout gives the name label no space, so only the image shows in
                    // each cell.
                    holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name)
                        .layoutParams = LinearLayout.LayoutParams(0, 0)
                    // Half the width minus 70; for a width of 1080 this gives 540 - 70 = 470.
                    val w = (_Views.getWidth(activity) * 0.5).toInt() - 35 * 2
                    // The height keeps a 62:145 ratio to the width, so a width of 470 becomes (470
                    // * 62 / 145).toInt() = 200.
                    holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image)
                        .layoutParams = LinearLayout.LayoutParams(
                        w, (w * (62.0 / 145.0)).toInt()
                    )
                    val imageView = holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image)
                    // Loads img_url with its corners rounded by 1dp, converted to pixels for this
                    // view.
                    Glide.with(imageView)
                        .load(s.img_url)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(imageView.dip(1))))
                        .into(imageView)
                }
            }
    }

    private fun initView() {
        // The fragment itself receives the click, which is routed to onClick below.
        tv_search.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.hongshou.xqt.R.id.tv_search -> {
                // An empty field opens the plain search screen; otherwise the current text is
                // passed to the result screen under the key "data".
                if (tv_search.text.isNullOrEmpty()) {
                    requireActivity().startActivity<SearchActivity>()
                } else {
                    requireActivity().startActivity<SearchResultActivity>("data" to tv_search.text)
                }
            }
        }
    }
}
