/*
 * Shows a home screen of ad links. onViewCreated calls initView and then initRequest, which loads
 * the links from Api.AdsWithId. The result reaches initData only through the loading listener's
 * completion callback, so the views are already in place by then. initData shows the first links
 * in a looping image pager with a page indicator. It puts the rest in a floor RecyclerView, three
 * links per row, and each image or slot opens its link through goLink.
 */
package com.solvotra.qwapp.ui.STemplate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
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
import com.selsaza.core.widget._CirclePageIndicatorView
import com.selsaza.core.widget._LooperViewPager
import com.selsaza.core.widget.view._FrameLayout
import org.jetbrains.anko.dip

class S4_HomeFragment: BaseFragment() {
    /**
     * lateinit and set only in initRequest, so the listener and refresh calls must run after that
     * assignment.
     */
    private lateinit var homeData: LoadData<List<Link>>
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_s4__home, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        homeData = LoadData(Api.AdsWithId, this)
        // The helper gets the scroll view and homeData, and its __onComplete hands the result
        // list, cast to a mutable list, to initData.
        homeData._setOnLoadingListener(object : LoadingHelper<List<Link>>(requireView().findViewById<NestedScrollView>(R.id.scrollView), homeData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>?>) {
                initData(result.data as MutableList<Link>)
            }
        })
        // Starts the request with one name/value pair built by `to`, and the data comes back
        // through the listener set just above.
        homeData._refreshData("SELSAZA" to "1406")
    }

    private fun initData(data: MutableList<Link>) {
        // The first two ads fill the banner, the rest are grouped into floors of up to three
        val bannerCount = minOf(2, data.size)
        requireView().findViewById<_LooperViewPager>(R.id.viewPager).setAdapter(object : _BasePagerAdapter<Link>(R.layout.lib_page_image, data.subList(0, bannerCount)) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: Link) {
                holder.getView<ImageView>(android.R.id.icon).let {
                    Glide.with(it).load(s.img_url).into(it)
                    // A tap anywhere on the page, not just the image, opens that banner's link.
                    holder.rootView.setOnClickListener {
                        s.goLink(it.context)
                    }
                }

            }

        })
        // The indicator is linked after the adapter is set, so it can take the page count from the
        // pager.
        requireView().findViewById<_CirclePageIndicatorView>(R.id.pagerIndicator).setupWithViewPager(requireView().findViewById<_LooperViewPager>(R.id.viewPager))
        if(data.isEmpty()){
            // With no links at all, the lv_conter container is hidden.
            requireView().findViewById<_FrameLayout>(R.id.lv_conter).visibility = View.GONE
        }

        val wrapGroupList = mutableListOf<MutableList<Link>>()
        var groupList = mutableListOf<Link>()
        // With 7 links, 2 go to the banner and 5 remain here. The first three form a full group,
        // and the remaining two stay in groupList.
        data.subList(bannerCount, data.size).forEach {
            groupList.add(it)
            if (groupList.size == 3) {
                wrapGroupList.add(groupList)
                groupList = mutableListOf()
            }
        }
        // Adds a partial last group of 1 or 2 links. A size of 0 means nothing is left over, so no
        // empty row is added.
        if (groupList.size in 1..2) {
            wrapGroupList.add(groupList)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFloor).setAdapter(object : _BaseRecyclerAdapter<MutableList<Link>>(R.layout.item_home_floor_for_aqq, wrapGroupList) {
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: MutableList<Link>) {
                // Each slot is bound only when the group holds that many links, so a group of 2
                // leaves the long image slot unbound.
                if (s.size >= 1) {
                    holder.getView<ImageView>(R.id.iv_image_f1).let {
                        Glide.with(it).load(s[0].img_url).apply(
                            RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(1)))).into(it)
                    }
                    holder.getView<TextView>(R.id.tv_title1_f1).text = s[0].title
                    holder.getView<TextView>(R.id.tv_title2_f1).text = s[0].arg_str
                    (holder.getView<TextView>(R.id.tv_title2_f1).parent as View).setOnClickListener {
                        s[0].goLink(it.context)
                    }
                }

                if (s.size >= 2) {
                    holder.getView<ImageView>(R.id.iv_image_f2).let {
                        Glide.with(it).load(s[1].img_url)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(1)))).into(it)
                    }
                    holder.getView<TextView>(R.id.tv_title1_f2).text = s[1].title
                    holder.getView<TextView>(R.id.tv_title2_f2).text = s[1].arg_str
                    (holder.getView<TextView>(R.id.tv_title2_f2).parent as View).setOnClickListener {
                        s[1].goLink(it.context)
                    }
                }

                // The third link fills the wide image only. It gets no text and no rounded-corner
                // transform.
                if (s.size >= 3) {
                    holder.getView<ImageView>(R.id.iv_image_long).let {
                        Glide.with(it).load(s[2].img_url).into(it)
                    }
                    holder.getView<ImageView>(R.id.iv_image_long).setOnClickListener {
                        s[2].goLink(it.context)
                    }
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    private fun initView() {
    }
}
