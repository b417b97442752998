/*
 * Shows a goods grid filtered by a category id and two optional filter choices, with three
 * selector lists (sex, body, category) that set those choices. The current choices live in id, c1
 * and c2. Tapping any selector row overwrites one of them and calls refreshData, which sends all
 * three as request parameters and starts the refresh layout's auto refresh. The list listener is
 * given the goods adapter, and on refresh results it also refills the three selector lists from
 * the same response. initView must run before initRequest, because the listener captures the
 * adapters and refreshData needs loadData.
 */
package com.solvotra.qwapp.ui.goods

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.R
import com.solvotra.qwapp.adapter.GoodsGridAdapter
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.GoodsCategoryFilterEntity
import com.solvotra.qwapp.entity.GoodsEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import org.jetbrains.anko.dip
import org.jetbrains.anko.setTextColorResource

/**
 * 分类查找商品
 */
class GoodsCategoryActivity : BaseActivity() {

    /**
     * Category choice: sent as the "SELSAZA" parameter and compared with each category's cat_id to
     * mark the selected category row.
     */
    lateinit var id: String
    /**
     * c1 drives the highlighted row in the sex list and c2 the one in the body list; both are sent
     * exactly as held, including null when nothing was passed in or tapped.
     */
    var c1: String? = null
    var c2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_category)
        // A missing intent or extra falls back to "0", so id is always set before the first
        // request.
        id = intent?.getStringExtra("EXTRA-ID") ?: "0"
        c1 = intent?.getStringExtra("c1")
        c2 = intent?.getStringExtra("c2")
        // This order matters: initRequest and refreshData read the lateinit adapters and loadData,
        // and reading them before assignment throws UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initView() {
        adapter = GoodsGridAdapter()
        val recyclerViewGoods = findViewById<RecyclerView>(R.id.recyclerViewGoods)
        recyclerViewGoods.adapter = adapter

        // Sex filter rows: the row whose id equals c1 is drawn bold black, all others normal gray.
        sexAdapter = object : _BaseRecyclerAdapter<GoodsCategoryFilterEntity.Filter>(R.layout.item_list_category_filter) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsCategoryFilterEntity.Filter) {
                holder.getView<ImageView>(R.id.iv_image).run {
                    // Images are loaded with corners rounded by 5dp, converted to pixels for the
                    // row's context.
                    Glide.with(this)
                            .load(s.img)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(context.dip(5))))
                            .into(this)
                }
                holder.getView<TextView>(R.id.tv_name).text = s.name

                if (c1 == s.id) {
                    holder.getView<TextView>(R.id.tv_name).setTextColorResource(R.color.font_black)
                    holder.getView<TextView>(R.id.tv_name).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                } else {
                    holder.getView<TextView>(R.id.tv_name).setTextColorResource(R.color.font_gray)
                    holder.getView<TextView>(R.id.tv_name).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }

                // The tap only stores the choice and reloads. The bold/gray styling is recomputed
                // only when a row is bound again, not by this listener.
                holder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        c1 = s.id
                        refreshData()
                    }
                })
            }
        }
        val recyclerViewSex = findViewById<RecyclerView>(R.id.recyclerViewSex)
        recyclerViewSex.adapter = sexAdapter

        // Body filter rows follow the same scheme as the sex rows, but compare against and write
        // c2.
        bodyAdapter = object : _BaseRecyclerAdapter<GoodsCategoryFilterEntity.Filter>(R.layout.item_list_category_filter) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsCategoryFilterEntity.Filter) {
                holder.getView<ImageView>(R.id.iv_image).run {
                    Glide.with(this)
                            .load(s.img)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(context.dip(5))))
                            .into(this)
                }
                holder.getView<TextView>(R.id.tv_name).text = s.name

                if (c2 == s.id) {
                    holder.getView<TextView>(R.id.tv_name).setTextColorResource(R.color.font_black)
                    holder.getView<TextView>(R.id.tv_name).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                } else {
                    holder.getView<TextView>(R.id.tv_name).setTextColorResource(R.color.font_gray)
                    holder.getView<TextView>(R.id.tv_name).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }

                holder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        c2 = s.id
                        refreshData()
                    }
                })
            }
        }
        val recyclerViewBody = findViewById<RecyclerView>(R.id.recyclerViewBody)
        recyclerViewBody.adapter = bodyAdapter

        catAdapter = object : _BaseRecyclerAdapter<GoodsCategoryFilterEntity.Cat>(R.layout.item_list_category_cat) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsCategoryFilterEntity.Cat) {
                holder.getView<TextView>(R.id.tv_name).text = s.cat_name
                // Selected state comes from comparing the current category id with this row's
                // cat_id. The layout's state styling decides how it looks.
                holder.getView<TextView>(R.id.tv_name).isSelected = id == s.cat_id

                holder.getView<TextView>(R.id.tv_name).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Changing category keeps the current c1 and c2, so the filters carry over
                        // to the new category.
                        id = s.cat_id
                        refreshData()
                    }
                })
            }
        }
        val recyclerViewCat = findViewById<RecyclerView>(R.id.recyclerViewCat)
        recyclerViewCat.adapter = catAdapter
    }

    private fun initRequest() {
        loadData = LoadData<GoodsCategoryFilterEntity>(Api.CategoryForFilter, this)
        // The listener is built from the refresh layout, loadData and the goods adapter, so the
        // goods grid is filled through it.
        loadData._setOnLoadingListener(object : SimpleListRequestListener<GoodsCategoryFilterEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter) {
            override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<GoodsCategoryFilterEntity>) {
                super.onLoadComplete(api, request, result)
                // Only refresh results replace the selector lists. Later pages leave them as they
                // are, so the selectors are not reset while paging.
                if (request.isRefresh) {
                    sexAdapter._setItemToUpdate(result.data.filter_sex)
                    bodyAdapter._setItemToUpdate(result.data.filter_body)
                    catAdapter._setItemToUpdate(result.data.cat_list)
                }
            }
        })

        // Starts the first load with the values read from the intent.
        refreshData()
    }

    private lateinit var loadData: LoadData<GoodsCategoryFilterEntity>
    private lateinit var sexAdapter: _BaseRecyclerAdapter<GoodsCategoryFilterEntity.Filter>
    private lateinit var bodyAdapter: _BaseRecyclerAdapter<GoodsCategoryFilterEntity.Filter>
    private lateinit var catAdapter: _BaseRecyclerAdapter<GoodsCategoryFilterEntity.Cat>
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsEntity>
    /**
     * Every selection change goes through here, so each request carries the full current state,
     * not just the changed value.
     */
    fun refreshData() {
        // Example: if id is "0", c1 was tapped to "3" and c2 is still null, the request is sent
        // with SELSAZA=0, c1=3 and c2=null.
        loadData._setRequestParams("SELSAZA" to id, "c1" to c1, "c2" to c2)
        // The reload is started through the refresh layout's autoRefresh rather than by calling
        // loadData directly.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }


}
