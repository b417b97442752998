/*
 * Loads a list of links for the home screen and lays them out in two pagers. After the view
 * exists, initRequest starts the load, and its completion callback passes the result to initData.
 * The first three links become an image banner with an indicator. The rest are split into one or
 * two tabbed pages, each a TabItemFragment that is handed its slice through itemData before it is
 * attached. The search box opens one of two search screens, depending on whether it holds text.
 */
package com.solvotra.qwapp.ui.STemplate

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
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
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Views
import kotlinx.android.synthetic.main.fragment_s5__home.*
import kotlinx.android.synthetic.main.home_tabitem_for_aipao.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class S5_HomeFragment : BaseFragment() {

    /**
     * Assigned only in initRequest, so reading it before onViewCreated runs would throw.
     */
    private lateinit var homeData: LoadData<List<Link>>


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_s5__home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        // Runs after initView and from onViewCreated because both steps touch views that only
        // exist once the layout is inflated.
        initRequest()

    }


    private fun initRequest() {
        homeData = LoadData(Api.AdsWithId, this)
        // The helper is given scrollView and homeData; on completion it hands the loaded list to
        // initData, which builds every pager.
        homeData._setOnLoadingListener(object : LoadingHelper<List<Link>>(scrollView, homeData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                initData(result.data)
            }
        })
        // Starts the load, passing one key/value pair to _refreshData.
        homeData._refreshData("SELSAZA" to "1416")
    }

    private fun initData(data: List<Link>) {

        // The banner takes at most the first three links: with two links, subList(0, 2) shows
        // both.
        viewPager.adapter = object : _BasePagerAdapter<Link>(R.layout.lib_page_image, data.subList(0, minOf(3, data.size))) {
            override fun bindViewHolder(holder: _BasePagerAdapter._ViewsHolder, position: Int, s: Link) {
                val imageView = holder.getView<ImageView>(android.R.id.icon)
                Glide.with(imageView).load(s.img_url).into(imageView)
                holder.rootView.setOnClickListener { s.goLink(it.context) }
            }
        }
        pagerIndicator.setupWithViewPager(viewPager)


        // An empty list hides lv_conter; the check at the next step then also returns.
        if (data.isEmpty()) lv_conter.visibility = View.GONE


        // With fewer than four links nothing is left after the banner, so the floor pager and tabs
        // stay without an adapter.
        if (data.size < 4) return

        var pageDataList: MutableList<List<Link>> = mutableListOf()

        // For example, 8 links give one page of indices 3 to 7, while 15 links give pages 3 to 10
        // and 11 to 14. With exactly 12 links, the second page holds only index 11.
        if (data.size < 12) {
            pageDataList.add(data.subList(3, data.size))
        } else {
            pageDataList.add(data.subList(3, 11))
            pageDataList.add(data.subList(11, data.size))
        }

        floor_viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return pageDataList!!.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // Every page holds at least one link, because the size check above ensures it, so
                // index 0 is always present for the tab title.
                return pageDataList!![position][0].title
            }

            override fun getItem(position: Int): Fragment {
                // itemData is set before the fragment is attached, which TabItemFragment.initData
                // relies on.
                return TabItemFragment().apply {
                    itemData = pageDataList!![position]
                }
            }
        }
        tb_tablayout.setupWithViewPager(floor_viewPager)
        tb_tablayout.setSelectedTabIndicatorColor(Color.parseColor("#EA474A"));


    }

    private fun initView() {
        tv_search.setOnClickListener(this)

    }


    /**
     * Receives clicks from tv_search, which initView registers with this fragment as the listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                // Empty text opens the plain search screen; otherwise the typed text is passed
                // under the key "data".
                if (tv_search.text == null || tv_search.text.isEmpty()) {
                    requireActivity().startActivity<SearchActivity>()
                } else {
                    requireActivity().startActivity<SearchResultActivity>("data" to tv_search.text)
                }
            }
        }
    }


    /**
     * Index 0 of itemData serves only as the tab title, and the body starts from index 1.
     */
    class TabItemFragment : BaseFragment() {

        lateinit var itemData: List<Link>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.home_tabitem_for_aipao, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initData()
        }


        private fun initData() {
            // The link at index 1 becomes the wide top image and opens its own link when tapped.
            if (itemData.size >= 2) {
                iv_top_long_img.apply {
                    Glide.with(this).load(itemData[1].img_url).into(this)
                    setOnClickListener { itemData[1].goLink(it.context) }
                }
            }

            if (itemData.size >= 3) {
                rv_tj.apply {
                    layoutManager = GridLayoutManager(this@TabItemFragment.context, 2)
                    isNestedScrollingEnabled = true
                    // 分类
                    adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, itemData.subList(2, itemData!!.size)) {
                        override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: Link) {
                            // Each cell is half the width returned by _Views.getWidth with a
                            // height of two-thirds of that, for example 540 by 360 when that width
                            // is 1080 px. The image corners are rounded by 5 dp.
                            val w = (_Views.getWidth(activity) * 0.5).toInt()
                            val hr = (w.toDouble() * 2 / 3).toInt()
                            holder.getView<ImageView>(R.id.iv_image).layoutParams =
                                    LinearLayout.LayoutParams(w, hr).also { it.rightMargin = 0;it.leftMargin = 0 }
                            holder.getView<ImageView>(R.id.iv_image)
                                    .apply { Glide.with(this).load(s.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(this.context.dip(5)))).into(this) }


                            holder.getView<TextView>(R.id.tv_name).text = s.title

                            holder.rootView.setOnClickListener { s.goLink(it.context) }

                        }
                    }
                }
            }
        }
    }

}
