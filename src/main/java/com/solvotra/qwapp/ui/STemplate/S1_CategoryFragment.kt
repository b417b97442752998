/*
 * Loads a list of Link ad entries from Api.AdsWithId once the view exists, then shows the first
 * entry's image as the page background and the remaining entries in a two-column grid.
 * onViewCreated calls initRequest, which registers a LoadingHelper tied to the background image
 * view; its completion callback passes the result to initData. initData needs at least seven
 * entries, and each grid cell opens its own link when tapped.
 */
package com.solvotra.qwapp.ui.STemplate

import android.content.Context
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
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Views

import kotlinx.android.synthetic.main.fragment_s1__category.view.*
import org.jetbrains.anko.dip

class S1_CategoryFragment : BaseFragment() {
    /**
     * Assigned in initRequest before the refresh starts, so it is set by the time the loading
     * listener is registered and called.
     */
    private lateinit var adData: LoadData<List<Link>>


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_s1__category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only after inflation because both initRequest and initData dereference view with
        // !!.
        initRequest()
    }

    private fun initRequest() {
        adData = LoadData<List<Link>>(Api.AdsWithId, this)
        adData._setOnLoadingListener(object :
            LoadingHelper<List<Link>>(view!!.iv_bj_img, adData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                // The result data is cast straight to List<Link> and handed to initData.
                initData(result.data as List<Link>)
            }
        })
        // The request is sent only after the listener is attached, so the completion callback is
        // already in place when the result arrives.
        adData._refreshData("SELSAZA" to "1356")//分类背景

    }

    private fun initData(data: List<Link>) {
        // With fewer than seven entries a toast is shown and nothing is bound; with exactly seven,
        // one entry becomes the background and six fill the grid.
        if (data.size < 7) return showToast("广告位数据不能少于7")

        view!!.iv_bj_img.apply {
            Glide.with(this).load(data[0].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(dip(1))))
                .into(this)
        }
        view!!.recyclerViewFloor.layoutManager = GridLayoutManager(context, 2)
        view!!.recyclerViewFloor.isNestedScrollingEnabled = true
        view!!.recyclerViewFloor.setHasFixedSize(false)
        view!!.recyclerViewFloor.adapter =
            object :
                _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data.subList(1, data.size)) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Link) {
                    holder.rootView.setOnClickListener { s.goLink(it.context) }
                    val param = LinearLayout.LayoutParams(0, 0)
                    // A zero-by-zero layout size hides the name text in every cell.
                    holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name).setLayoutParams(param)

                    //（屏幕宽-间隔-边宽）/2  = 图片宽
                    val width: Int =
                        (_Views.getWidth(activity as Context) * 0.5).toInt() - 70

                    //宽17 高22
                    val params = LinearLayout.LayoutParams(width, (width * 22 / 17.0).toInt())
                    //设置间距
                    params.rightMargin = 10
                    params.leftMargin = 10
                    params.topMargin = 10
                    params.bottomMargin = 10
                    holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image).setLayoutParams(params)

                    holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image).apply {
                        Glide.with(this).load(s.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(dip(1))))
                            .into(this)
                    }

                }
            }

    }

}
