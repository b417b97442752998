/*
 * Shows one category page for the id passed in the launching intent. onCreate reads that id,
 * starts the request, then wires the scroll container. When the request completes, the loading
 * helper passes the parsed CategoryEntity to initData, which fills the title, banner pager,
 * sub-category grid, hot goods list, floor list and other-goods grid, each through its own
 * adapter. The scroll listener and onClick both act on layout_context, which is also given to the
 * loading helper. id and loadData are lateinit, so both must be set in onCreate before anything
 * reads them.
 */
package com.solvotra.qwapp.ui.goods

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.CategoryEntity
import com.solvotra.qwapp.entity.GoodsEntity
import com.solvotra.qwapp.entity.Link
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_category.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONArray

class CategoryActivity : BaseActivity() {
    private lateinit var loadData: LoadData<CategoryEntity>
    private lateinit var id: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)

        // The string template turns a missing extra into the text "null" rather than a null value,
        // so id is always a non-null String.
        id = "${intent.getStringExtra("EXTRA-ID")}"

        // Both calls need the views inflated by setContentView, so they must stay after it.
        initRequest()
        initViews()
    }

    private fun initViews() {
        iv_top.setOnClickListener(this)

        // Show the back-to-top button once the content is scrolled past 800px
        layout_context.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            if (scrollY > 800) {
                // Visibility is only written when it changes, because this listener fires on every
                // scroll step; the test is strict, so scrollY 801 shows the button and 800 hides
                // it.
                if (iv_top.visibility != View.VISIBLE)
                    iv_top.visibility = View.VISIBLE
            } else {
                if (iv_top.visibility != View.GONE)
                    iv_top.visibility = View.GONE
            }
        }
    }

    private fun initRequest() {
        // The loader is tied to the category endpoint and parses its result as a CategoryEntity.
        loadData = LoadData<CategoryEntity>(Api.CategoryForId, this)
        // The helper gets the scroll container and the loader itself; only __onComplete is
        // overridden, so initData runs just on the path the helper reports as complete.
        loadData._setOnLoadingListener(object : LoadingHelper<CategoryEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<CategoryEntity>) {
                initData(result.data)
            }
        })
        // The id is sent under the key "SELSAZA"; this call starts the load whose result reaches
        // __onComplete above.
        loadData._refreshData("SELSAZA" to id)
    }

    private fun initData(data: CategoryEntity) {

        tv_titleBar_title.text = data.title

        // Only a non-null empty focus list hides the banner; a null focus fails the == true check
        // and is passed to the pager adapter as is.
        if (data.focus?.isEmpty() == true) {
            layout_banner.visibility = View.GONE
        } else {
            viewPager.adapter = object : _BasePagerAdapter<Link>(R.layout.lib_page_image, data.focus) {
                override fun bindViewHolder(holder: _BasePagerAdapter._ViewsHolder, position: Int, s: Link) {
                    val imageView: ImageView = holder.getView(android.R.id.icon)
                    Glide.with(imageView).load(s.img_url).into(imageView)
                    // Tapping a banner page opens that page's Link from the clicked view's
                    // context.
                    holder.rootView.setOnClickListener {
                        s.goLink(it.context)
                    }
                }
            }
            // The indicator is attached after the adapter is set, so it can read the page count.
            pagerIndicator.setupWithViewPager(viewPager)
        }

        recyclerViewCategory.adapter = object : _BaseRecyclerAdapter<CategoryEntity.Sub>(R.layout.item_grid_home_category, data.sub) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CategoryEntity.Sub) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                // Corners are 5dp, converted to pixels for this view's display density.
                Glide.with(imageView).load(s.ico).apply(RequestOptions.bitmapTransform(RoundedCorners(imageView.dip(5)))).into(imageView)
                val nameView = holder.getView<TextView>(R.id.tv_name)
                nameView.text = s.name
                holder.rootView.setOnClickListener {
                    // Opens the goods list for the tapped sub-category, passing its id as
                    // EXTRA-ID.
                    startActivity<GoodsActivity>(
                            "EXTRA-ID" to s.id
                    )
                }
            }
        }

        recyclerViewGoods.adapter = object : _BaseRecyclerAdapter<GoodsEntity>(R.layout.item_list_goods, data.hot_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsEntity) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(imageView).load(s.goods_thumb).apply(RequestOptions.bitmapTransform(RoundedCorners(imageView.dip(5)))).into(imageView)
                val nameView = holder.getView<TextView>(R.id.tv_name)
                nameView.text = s.goods_name
                val marketView = holder.getView<TextView>(R.id.tv_market)
                marketView.text = s.price
                // Both branches write the count text, so a reused row never keeps an earlier
                // item's count; for example, sold_num "12" shows "12人购买".
                if (s.sold_num.isNullOrBlank()) {
                    val countView = holder.getView<TextView>(R.id.tv_count)
                    countView.text = ""
                } else {
                    val countView = holder.getView<TextView>(R.id.tv_count)
                    countView.text = "${s.sold_num}人购买"
                }
                // Tags show only when goods_tag is a JSONArray, joined with "|", so ["a","b"]
                // shows "a|b"; any other value hides the view.
                if (s.goods_tag is JSONArray) {
                    val descView = holder.getView<TextView>(R.id.tv_desc)
                    descView.visibility = View.VISIBLE
                    val descView2 = holder.getView<TextView>(R.id.tv_desc)
                    descView2.text = (s.goods_tag as JSONArray).let { tags -> (0 until tags.length()).joinToString("|") { tags.optString(it) } }
                } else {
                    val descView = holder.getView<TextView>(R.id.tv_desc)
                    descView.visibility = View.GONE
                }
                // Each badge below shows only when its flag is exactly "1"; any other value, null
                // included, hides it.
                if (s.is_hot == "1") {
                    val hotView = holder.getView<TextView>(R.id.tv_hot)
                    hotView.visibility = View.VISIBLE
                } else {
                    val hotView = holder.getView<TextView>(R.id.tv_hot)
                    hotView.visibility = View.GONE
                }
                if (s.is_new == "1") {
                    val newView = holder.getView<TextView>(R.id.tv_new)
                    newView.visibility = View.VISIBLE
                } else {
                    val newView = holder.getView<TextView>(R.id.tv_new)
                    newView.visibility = View.GONE
                }
                if (s.is_pro == "1") {
                    val proView = holder.getView<TextView>(R.id.tv_pro)
                    proView.visibility = View.VISIBLE
                } else {
                    val proView = holder.getView<TextView>(R.id.tv_pro)
                    proView.visibility = View.GONE
                }
                if (s.is_act == "1") {
                    val actView = holder.getView<TextView>(R.id.tv_act)
                    actView.visibility = View.VISIBLE
                } else {
                    val actView = holder.getView<TextView>(R.id.tv_act)
                    actView.visibility = View.GONE
                }
                if (s.is_q == "1") {
                    val qView = holder.getView<TextView>(R.id.tv_q)
                    qView.visibility = View.VISIBLE
                } else {
                    val qView = holder.getView<TextView>(R.id.tv_q)
                    qView.visibility = View.GONE
                }
                if (s.is_video == "1") {
                    val videoView = holder.getView<TextView>(R.id.tv_video)
                    videoView.visibility = View.VISIBLE
                } else {
                    val videoView = holder.getView<TextView>(R.id.tv_video)
                    videoView.visibility = View.GONE
                }
                holder.rootView.setOnClickListener {
                    // Opens the goods detail page with the item's goods_id and its spm value as
                    // KEY.
                    it.context.startActivity<GoodsDetailActivity>(
                            "EXTRA-ID" to s.goods_id,
                            "KEY" to s.spm
                    )
                }
            }
        }

        // The floor and other-goods adapters also get the whole entity, not just their list.
        recyclerViewFloor.adapter = CategoryFloorAdapter(this, data, R.layout.item_list_category_floor, data.cats)

        recyclerViewOhterGoods.adapter = CategoryOtherGoodsAdapter(this, data, R.layout.item_grid_goods, data.other_goods)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_top -> {
                // Jumping to the top sets scrollY to 0, so the scroll listener then hides this
                // button.
                layout_context.scrollTo(0, 0)
            }
        }
    }
}
