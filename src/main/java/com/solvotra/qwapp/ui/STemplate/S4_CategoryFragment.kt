/*
 * A fragment that shows a search field and up to five promotional images. onViewCreated first
 * routes taps on the search text to onClick, then builds a LoadData request for Api.AdsWithId and
 * sends it with one parameter pair. When the LoadingHelper listener reports completion, the
 * returned Link list fills the image slots in order. Each filled image loads its img_url through
 * Glide and calls goLink on its Link when tapped.
 */
package com.solvotra.qwapp.ui.STemplate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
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
import com.solvotra.qwapp.ui.goods.SearchActivity
import com.solvotra.qwapp.ui.goods.SearchResultActivity
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class S4_CategoryFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_s4__category, container, false)
    }
    /**
     * Assigned only in initRequest, so reading it before onViewCreated runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adData: LoadData<List<Link>>
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        adData = LoadData(Api.AdsWithId, this)

        // The helper gets the ll_content container and this same LoadData; only the __onComplete
        // override adds behaviour here.
        adData._setOnLoadingListener(object : LoadingHelper<List<Link>>(requireView().findViewById<LinearLayout>(R.id.ll_content), adData){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                initData(result.data as List<Link>)
            }
        })
        adData._refreshData("SELSAZA" to "1411")
    }

    /**
     * Fills the slots by index: iv_image_1 to iv_image_3 take items 0 to 2, and iv_image_goods1
     * and iv_image_goods2 take items 3 and 4. With three items, only the first three slots change
     * and the goods slots keep what the layout gave them. An empty list changes nothing, and items
     * after the fifth are ignored.
     */
    private fun initData(data: List<Link>){
        if (data.size > 0)
        {
            requireView().findViewById<ImageView>(R.id.iv_image_1).let {
                // The corner radius is 1 dp converted to pixels by Anko's dip, so it is 3 px at
                // density 3.
                Glide.with(it).load(data[0].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(1))))
                    .into(it)
            }
            // The click handler captures the list from this response, so a later refresh sets a
            // new listener that replaces this one.
            requireView().findViewById<ImageView>(R.id.iv_image_1).setOnClickListener {
                data[0].goLink(it.context)
            }
        }
        if (data.size > 1)
        {
            requireView().findViewById<ImageView>(R.id.iv_image_2).let {
                Glide.with(it).load(data[1].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(1))))
                    .into(it)
            }
            requireView().findViewById<ImageView>(R.id.iv_image_2).setOnClickListener {
                data[1].goLink(it.context)
            }
        }
        if (data.size > 2)
        {
            requireView().findViewById<ImageView>(R.id.iv_image_3).let {
                Glide.with(it).load(data[2].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(1))))
                    .into(it)
            }
            requireView().findViewById<ImageView>(R.id.iv_image_3).setOnClickListener {
                data[2].goLink(it.context)
            }
        }
        if (data.size > 3)
        {
            requireView().findViewById<ImageView>(R.id.iv_image_goods1).let {
                Glide.with(it).load(data[3].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(1))))
                    .into(it)
            }
            requireView().findViewById<ImageView>(R.id.iv_image_goods1).setOnClickListener {
                data[3].goLink(it.context)
            }
        }
        if (data.size > 4)
        {
            requireView().findViewById<ImageView>(R.id.iv_image_goods2).let {
                Glide.with(it).load(data[4].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(1))))
                    .into(it)
            }
            requireView().findViewById<ImageView>(R.id.iv_image_goods2).setOnClickListener {
                data[4].goLink(it.context)
            }
        }
    }



    private fun initView() {
        // The fragment passes itself as the click listener, so taps reach onClick below.
        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_search ->{
              val text = requireView().findViewById<TextView>(R.id.tv_search).text
                // Null or empty text opens the plain search screen. Any other text opens the
                // result screen with that text under the "data" key.
                if (text.isNullOrEmpty()){
                    requireActivity().startActivity<SearchActivity>()
                }else{
                    requireActivity().startActivity<SearchResultActivity>("data" to requireView().findViewById<TextView>(R.id.tv_search).text)
                }
            }
        }
    }
}
