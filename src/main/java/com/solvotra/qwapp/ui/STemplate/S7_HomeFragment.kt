/*
 * Builds a home screen from one list of Link entries fetched over the network, placing each entry
 * in a fixed view chosen by its index in the list. onViewCreated runs initView and then
 * initRequest. initRequest creates a LoadData for Api.AdsWithId, registers a LoadingHelper
 * listener and starts the request. When the request completes, the list goes to initData, which
 * fills the pager, the category grid, the featured images and two floors. Each block checks the
 * list size first, so a short list leaves the later views as the layout defines them. Every view
 * lookup uses view!!, so it needs the fragment's view to still exist when the callback runs.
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
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.Link
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Views
import com.selsaza.core.widget._CirclePageIndicatorView
import com.selsaza.core.widget._LooperViewPager
import com.selsaza.core.widget.view._FrameLayout
import org.jetbrains.anko.dip

class S7_HomeFragment : BaseFragment() {
    /**
     * Assigned only in initRequest; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var homeData: LoadData<List<Link>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_s7__home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        homeData = LoadData<List<Link>>(Api.AdsWithId, this)
        // homeData is passed to the helper and also gets the helper as its listener. Only
        // completion is overridden here, and result.data goes straight to initData.
        homeData._setOnLoadingListener(object : LoadingHelper<List<Link>>(view!!.findViewById<NestedScrollView>(R.id.scrollView), homeData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                initData(result.data)
            }
        })
        // Sends one Kotlin Pair as the request's key/value argument.
        homeData._refreshData("SELSAZA" to "1432")
    }

    // Ad slots are positional: 0-2 banner, 3-6 categories, 7-9 featured images, then the floor sections.
    private fun initData(data: List<Link>) {
        // minOf keeps subList in range. With 2 entries the pager shows indices 0 and 1; with 0
        // entries it gets an empty sublist and no exception. The sublist is a view backed by data.
        view!!.findViewById<_LooperViewPager>(R.id.viewPager).setAdapter(object : _BasePagerAdapter<Link>(R.layout.lib_page_image, data.subList(0, minOf(3, data.size))) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: Link) {
                val icon = holder.getView<ImageView>(android.R.id.icon)
                Glide.with(icon).load(s.img_url).into(icon)
                holder.rootView.setOnClickListener { s.goLink(it.context) }
            }
        })
        // Finds the same pager by id, so the indicator follows the adapter set just above.
        view!!.findViewById<_CirclePageIndicatorView>(R.id.pagerIndicator)
            .setupWithViewPager(view!!.findViewById<_LooperViewPager>(R.id.viewPager))
        // Hidden only when nothing came back; with 1 to 6 entries it stays visible.
        if (data.isEmpty()) {
            view!!.findViewById<_FrameLayout>(R.id.lv_conter).visibility = View.GONE
        }
        // subList(3, 7) needs at least 7 entries; with 6 it would throw IndexOutOfBoundsException.
        // The grid becomes visible only inside this branch.
        if (data.size >= 7) {
            view!!.findViewById<RecyclerView>(R.id.recyclerViewCategory).adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_list_image, data.subList(3, 7)) {
                override fun bindViewHolder(holder: _ViewHolder, pos: Int, s: Link) {
                    // The cell is half the width reported by _Views.getWidth, and its height is
                    // two thirds of that width. For a width of 1080 this gives 540 by 360. toInt
                    // truncates any fraction.
                    val width = (_Views.getWidth(activity) * 0.5).toInt()
                    val layoutParams = LinearLayout.LayoutParams(width, (width * 0.666666666666666666).toInt())
                    layoutParams.rightMargin = 0
                    layoutParams.leftMargin = 0
                    holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image)!!.layoutParams = layoutParams
                    val image = holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image)!!
                    // The corner radius is 5 dp converted to pixels by Anko's dip, for example 15
                    // px at density 3.
                    Glide.with(image).load(s.img_url)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(image.dip(5)))).into(image)
                    // This listener gets the single bound Link, while the listeners below get the
                    // whole list.
                    holder.rootView.setOnClickListener(S7HomeCategoryClickListener(s))
                }
            }
            view!!.findViewById<RecyclerView>(R.id.recyclerViewCategory).visibility = View.VISIBLE
        }
        // 10 is one more than the highest index read (9); the same rule sets every size check
        // below.
        if (data.size >= 10) {
            val yixing1 = view!!.findViewById<ImageView>(R.id.img_yixing_1)
            Glide.with(yixing1).load(data[7].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(yixing1.dip(5)))).into(yixing1)
            view!!.findViewById<ImageView>(R.id.img_yixing_1).setOnClickListener(S7HomeYixing1ClickListener(data))
            val yixing2 = view!!.findViewById<ImageView>(R.id.img_yixing_2)
            Glide.with(yixing2).load(data[8].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(yixing2.dip(5)))).into(yixing2)
            view!!.findViewById<ImageView>(R.id.img_yixing_2).setOnClickListener(S7HomeYixing2ClickListener(data))
            val yixing3 = view!!.findViewById<ImageView>(R.id.img_yixing_3)
            Glide.with(yixing3).load(data[9].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(yixing3.dip(5)))).into(yixing3)
            view!!.findViewById<ImageView>(R.id.img_yixing_3).setOnClickListener(S7HomeYixing3ClickListener(data))
        }
        // Floor 1's title comes from index 10; it is set only when that entry exists.
        if (data.size >= 11) {
            view!!.findViewById<TextView>(R.id.tv_name_f1).text = data[10].title
            view!!.findViewById<TextView>(R.id.tv_name_f1).setOnClickListener(S7HomeFloor1TitleClickListener(data))
        }
        if (data.size >= 12) {
            val longimgF1 = view!!.findViewById<ImageView>(R.id.img_longimg_f1)
            Glide.with(longimgF1).load(data[11].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(longimgF1.dip(5)))).into(longimgF1)
            view!!.findViewById<ImageView>(R.id.img_longimg_f1).setOnClickListener(S7HomeFloor1LongImageClickListener(data))
        }
        // Needs indices 12 to 14. With 12 to 14 entries, floor 1 shows its title and long image
        // but not these three items. The third item opens its link with a lambda instead of a
        // listener class.
        if (data.size >= 15) {
            val itemF1Image1 = view!!.findViewById<ImageView>(R.id.img_item_f1_1)
            Glide.with(itemF1Image1).load(data[12].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(itemF1Image1.dip(5)))).into(itemF1Image1)
            view!!.findViewById<ImageView>(R.id.img_item_f1_1).setOnClickListener(S7HomeFloor1Item1ClickListener(data))
            val itemF1Image2 = view!!.findViewById<ImageView>(R.id.img_item_f1_2)
            Glide.with(itemF1Image2).load(data[13].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(itemF1Image2.dip(5)))).into(itemF1Image2)
            view!!.findViewById<ImageView>(R.id.img_item_f1_2).setOnClickListener(S7HomeFloor1Item2ClickListener(data))
            val itemF1Image3 = view!!.findViewById<ImageView>(R.id.img_item_f1_3)
            Glide.with(itemF1Image3).load(data[14].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(itemF1Image3.dip(5)))).into(itemF1Image3)
            // The lambda captures data and reads index 14 at click time, so it opens the Link from
            // the list given to initData.
            view!!.findViewById<ImageView>(R.id.img_item_f1_3).setOnClickListener { data[14].goLink(it.context) }
        }
        // Floor 2 repeats floor 1's pattern at indices 15 to 19. Every handler from here on calls
        // goLink directly.
        if (data.size >= 16) {
            view!!.findViewById<TextView>(R.id.tv_name_f2).text = data[15].title
            view!!.findViewById<TextView>(R.id.tv_name_f2).setOnClickListener { data[15].goLink(it.context) }
        }
        // Index 16 holds floor 2's long image.
        if (data.size >= 17) {
            val longimgF2 = view!!.findViewById<ImageView>(R.id.img_longimg_f2)
            Glide.with(longimgF2).load(data[16].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(longimgF2.dip(5)))).into(longimgF2)
            view!!.findViewById<ImageView>(R.id.img_longimg_f2).setOnClickListener { data[16].goLink(it.context) }
        }
        // Needs indices 17 to 19. With 17 to 19 entries, floor 2 keeps its title and long image
        // but leaves these three items unset.
        if (data.size >= 20) {
            val itemF2Image1 = view!!.findViewById<ImageView>(R.id.img_item_f2_1)
            Glide.with(itemF2Image1).load(data[17].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(itemF2Image1.dip(5)))).into(itemF2Image1)
            view!!.findViewById<ImageView>(R.id.img_item_f2_1).setOnClickListener { data[17].goLink(it.context) }
            val itemF2Image2 = view!!.findViewById<ImageView>(R.id.img_item_f2_2)
            Glide.with(itemF2Image2).load(data[18].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(itemF2Image2.dip(5)))).into(itemF2Image2)
            view!!.findViewById<ImageView>(R.id.img_item_f2_2).setOnClickListener { data[18].goLink(it.context) }
            val itemF2Image3 = view!!.findViewById<ImageView>(R.id.img_item_f2_3)
            Glide.with(itemF2Image3).load(data[19].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(itemF2Image3.dip(5)))).into(itemF2Image3)
            view!!.findViewById<ImageView>(R.id.img_item_f2_3).setOnClickListener { data[19].goLink(it.context) }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    private fun initView() {
    }
}
