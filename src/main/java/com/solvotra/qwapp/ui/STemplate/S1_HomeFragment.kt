/*
 * Builds a home screen from one flat list of Link items fetched through LoadData. onViewCreated
 * calls initRequest, whose loading listener passes the completed result to initData. initData
 * splits the list by position: items 0–3 go to the image pager, 4–7 to a category grid, 9–12 to
 * four fixed image slots, and items from 13 on are grouped in sixes into floors for
 * S1HomeFloorAdapter. A section is skipped when the list is too short to reach its positions, so a
 * short list fills only the earlier sections.
 */
package com.solvotra.qwapp.ui.STemplate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.HomeEntity0
import com.solvotra.qwapp.entity.Link
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.fragment_s1__home.view.*
import org.jetbrains.anko.dip
import java.util.concurrent.atomic.AtomicReference

class S1_HomeFragment: BaseFragment() {

    /**
     * Assigned in initRequest; reading it before then throws because it is lateinit.
     */
    private lateinit var homeData: LoadData<List<Link>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_s1__home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

        // Runs after the view exists, since initRequest reads view!!.scrollView.
        initRequest()
    }

    private fun initRequest() {
        homeData = LoadData(Api.AdsWithId, this)
        // The listener is registered before _refreshData, so the completion hook is in place when
        // the response arrives.
        homeData._setOnLoadingListener(object : LoadingHelper<List<Link>>(view!!.scrollView, homeData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                initData(result.data as List<Link>)
            }
        })
        // Starts the request with one parameter pair; the result reaches initData through
        // __onComplete above.
        homeData._refreshData(
            "SELSAZA" to "1351"
        )
    }

    private fun initData(data: List<Link>) {
        // The pager shows at most four items: a list of 3 gives subList(0, 3), and a list of 20
        // gives subList(0, 4).
        view!!.viewPager.setAdapter(object : _BasePagerAdapter<Link>(R.layout.lib_page_image, data.subList(0, minOf(4, data.size))) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: Link) {
                (holder.getView<ImageView>(android.R.id.icon)).apply {
                    Glide.with(this).load(s.img_url).into(this)
                }
                holder.rootView.setOnClickListener { v -> s.goLink(v.context) }
            }
        })
        // The indicator is bound after the adapter is set, so it can read the pager's page count.
        view!!.pagerIndicator.setupWithViewPager(view!!.viewPager)

        //焦点图
        if (data.isEmpty()) {
            // Only an empty list hides lv_conter. With one to three items, the pager still shows
            // what it has.
            view!!.lv_conter.visibility = View.GONE
        }

        //二级菜单
        if (data.size >= 8) {
            // The grid needs all of indices 4–7, so it requires at least 8 items. With fewer, the
            // grid is neither filled nor made visible here.
            view!!.recyclerViewCategory.adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data.subList(4, 8)) {
                override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: Link) {
                    (holder.getView<ImageView>(R.id.iv_image)).apply {
                        Glide.with(this).load(s.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(dip(5)))).into(this)
                    }
                    holder.getView<TextView>(R.id.tv_name).apply {
                        text = s.title
                    }
                    holder.rootView.setOnClickListener { v -> s.goLink(v.context) }
                }
            }
            view!!.recyclerViewCategory.visibility = View.VISIBLE
        }

        // A size of at least 11 guarantees that indices 9 and 10 exist.
        if (data.size >= 11) {
            (view!!.img_top1).apply {
                Glide.with(this).load(data[9].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(dip(5)))).into(this)
            }
            view!!.img_top1.setOnClickListener { v -> data[9].goLink(v.context) }
            (view!!.img_top2).apply {
                Glide.with(this).load(data[10].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(dip(5)))).into(this)
            }
            view!!.img_top2.setOnClickListener { v -> data[10].goLink(v.context) }
        }
        // A size of at least 13 guarantees that indices 11 and 12 exist.
        if (data.size >= 13) {
            (view!!.img_bottom1).apply {
                Glide.with(this).load(data[11].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(dip(5)))).into(this)
            }
            view!!.img_bottom1.setOnClickListener { v -> data[11].goLink(v.context) }
            (view!!.img_bottom2).apply {
                Glide.with(this).load(data[12].img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(dip(5)))).into(this)
            }
            view!!.img_bottom2.setOnClickListener { v -> data[12].goLink(v.context) }
        }

        //楼层
        val floors = AtomicReference<ArrayList<HomeEntity0.Home0FloorCat>?>(ArrayList())
        var cat_floori =  arrayListOf<Link>()
        // Example: 26 items leave indices 13–25, which form two floors (13–18 and 19–24). The
        // trailing item 25 never fills a group and is dropped. With fewer than 14 items, the slice
        // is empty and there are no floors.
        data.subList(minOf(13, data.size), data.size).forEach { s ->
            //cat_floori装满六项后组成一个楼层，再换新列表继续添加
            if(cat_floori.size < 6){
                cat_floori.add(s)
            }
            if (cat_floori.size == 6){
                // The first two links of each group of six are passed separately, and the
                // remaining four are passed as one list.
                var floor = HomeEntity0.Home0FloorCat(
                    cat_floori[0],
                    cat_floori[1],
                    cat_floori.subList(2, 6)
                )
                floors.get()?.add(floor)
                // A new list is created instead of clearing the old one, because the floor just
                // built still holds a subList view of the old list.
                cat_floori = arrayListOf<Link>()
            }

        }
        view!!.recyclerViewFloor.adapter = S1HomeFloorAdapter(floors, R.layout.item_list_xqt_home_floor, floors.get())

    }

    private fun initView() {
    }

    /**
     * No view ids are matched, so clicks routed here do nothing.
     */
    override fun onClick(v: View) {
        when(v.id) {
        }
    }

}
