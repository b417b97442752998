/*
 * Lists the user's collected goods in a RecyclerView and lets each one be removed after a
 * confirmation dialog. The list comes from a LoadData request on Api.CollectList, driven by a
 * SmartRefreshLayout. Removal uses a second LoadData on Api.GoodsCollect with the item's goods_id.
 * The adapter must exist before the requests are built, because the list listener takes it.
 */
package com.solvotra.qwapp.ui.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.CollectEntity
import com.solvotra.qwapp.entity.CollectListEntity
import com.solvotra.qwapp.entity.GoodsEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleListRequestListener
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.solvotra.qwapp.tools.refreshDataForExtra
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import com.solvotra.qwapp.ui.main.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class CollectActivity : BaseActivity(){

    /**
     * Request for removing a collected item; its result is shown as a toast.
     */
    private lateinit var delData: LoadData<CollectEntity>
    private lateinit var loadData: LoadData<CollectListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect)
        // initView must run before initRequest, since initRequest reads the lateinit adapter and
        // would throw if it were not yet set.
        initView()
        initRequest()
    }
    private fun initRequest() {
        loadData = LoadData<CollectListEntity>(Api.CollectList, this).apply {
            // The list listener gets both the refresh layout and the adapter, so load results and
            // refresh state are tied to this screen's list.
            _setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), this, adapter))
            _setRequestParams()
        }
        // autoRefresh starts the first load as soon as the screen opens, with no pull from the
        // user.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        delData = LoadData<CollectEntity>(Api.GoodsCollect, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<CollectEntity>(this@CollectActivity) {
                // Only the completion callback is overridden, so the server message is shown
                // whatever the outcome.
                override fun __onComplete(request: HttpRequest, result: IHttpResult<CollectEntity>) {
                    showToast(result.message)
                }
            })
        }
    }
    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<GoodsEntity>(R.layout.item_list_collect) {
            // Layout shown in place of rows when the adapter has no items.
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty_collect


            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<View>(R.id.tv_goShop).setOnClickListener {
                    startActivity<MainActivity>()
                    // The screen is finished after starting MainActivity, so it does not stay on
                    // the back stack.
                    finish()
                }
            }


            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsEntity) {
                val ivImage = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(ivImage)
                        .load(s.goods_thumb)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(ivImage.context.dip(5))))
                        .into(ivImage)
                holder.getView<TextView>(R.id.tv_name).text = s.goods_name
                holder.getView<TextView>(R.id.tv_market).text = "¥${s.price}"
                holder.getView<View>(R.id.iv_del).setOnClickListener {
                    alert {
                        message = "确定删除收藏么"
                        // On confirm, goods_id is sent as an extra parameter, and the trailing
                        // block removes this item s from the adapter.
                        positiveButton(android.R.string.ok) { _ ->
                            delData.refreshDataForExtra(*arrayOf("goods_id" to s.goods_id)){
                                _removeItemToUpdate(s)
                            }
                        }
                        negativeButton(android.R.string.cancel) {

                        }
                    }.show()
                }
                holder.rootView.setOnClickListener {
                    // The detail screen receives the goods id and the item's spm under fixed extra
                    // keys.
                    startActivity<GoodsDetailActivity>("EXTRA-ID" to s.goods_id,"KEY" to s.spm)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }
}
