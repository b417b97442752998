/*
 * Shows one coupon's details, using the id passed in the "EXTRA-ID" extra. onCreate reads the id
 * and starts a single Api.CouponDetail request. A LoadingHelper bound to layout_context handles
 * the loading, and when the request completes it calls initView. initView fills the coupon card,
 * the category tag grid and the goods grid from the result.
 */
package com.solvotra.qwapp.ui.user

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.solvotra.qwapp.R
import com.solvotra.qwapp.adapter.GoodsGridAdapter
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.CouponDetailEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_coupon_detail.*

class CouponDetailActivity : BaseActivity() {
    private lateinit var loadData: LoadData<CouponDetailEntity>
    private lateinit var id: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_detail)
        // If the extra is missing, calling toString on the null result gives the text "null"
        // rather than throwing.
        id = intent.getStringExtra("EXTRA-ID").toString()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.CouponDetail, this)

        // Only __onComplete is overridden, so the views are filled only once the request has
        // finished.
        loadData._setOnLoadingListener(object : LoadingHelper<CouponDetailEntity>(
            layout_context, loadData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<CouponDetailEntity>) {
                initView(result.data)
            }

        })
        // Sends the coupon id as the only request parameter.
        loadData._refreshData("SELSAZA" to id)
    }

    private fun initView(data: CouponDetailEntity) {

        // If bonus is null, layout_coupon keeps the visibility set in the layout file.
        data.bonus?.let {
            layout_coupon.visibility = View.VISIBLE
            tv_price.text = it.money
            tv_desc.text = it.des
            tv_note.text = it.use_time
        }

        // One tag cell per entry in cat_list.
        recyclerViewTag.adapter = object : _BaseRecyclerAdapter<CouponDetailEntity.Cat>(R.layout.item_grid_comment_tag, data.cat_list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CouponDetailEntity.Cat) {
                holder.getView<TextView>(R.id.tv_name).text = s.cat_name
            }

        }

        recyclerViewGoods.adapter = GoodsGridAdapter(data.goods_list)
    }
}
