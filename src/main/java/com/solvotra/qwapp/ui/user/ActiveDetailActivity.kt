/*
 * Loads and shows one activity's detail. The id from "EXTRA-ID" is trimmed and sent to
 * Api.ActiveDetail, and the LoadingHelper over layout_context passes the result to initData.
 * initData fills the header, builds a tag list and a rule list from the same grade list, and fills
 * a goods grid. tv_role toggles the rule list through onClick.
 */
package com.solvotra.qwapp.ui.user

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.solvotra.qwapp.R
import com.solvotra.qwapp.adapter.GoodsGridAdapter
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.ActiveDetailEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_active_detail.*

class ActiveDetailActivity : BaseActivity() {

    private lateinit var id: String
    private lateinit var loadData: LoadData<ActiveDetailEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_active_detail)
        // Removes every ".0" in the text, so an extra of "12.0" becomes "12".
        id = intent.getStringExtra("EXTRA-ID").toString().replace(".0", "")

        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.ActiveDetail, this)
        loadData._setOnLoadingListener(object : LoadingHelper<ActiveDetailEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<ActiveDetailEntity>) {
                initData(result.data)
            }
        })

        loadData._refreshData("SELSAZA" to id)
    }

    private fun initData(data: ActiveDetailEntity) {
        // The listener is attached only after data arrives, so tv_role does nothing while loading.
        tv_role.setOnClickListener(this)

        // layout_top is only ever made visible here; with no active it keeps its layout
        // visibility.
        if (data.active != null) {
            layout_top.visibility = View.VISIBLE
            tv_name.text = data.active?.act_name
            tv_date.text = "${data.active?.start_time} - ${data.active?.end_time}"
        }

        // Each tag is one grade title; a null grade list gives the adapter a null list.
        recyclerViewTag.adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_active_tag, data.grade?.map { it.title }) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                holder.getView<TextView>(R.id.tv_name).text = s
            }
        }

        recyclerViewRole.adapter = object : _BaseRecyclerAdapter<ActiveDetailEntity.Grade>(R.layout.item_list_active_role, data.grade) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ActiveDetailEntity.Grade) {
                // The index is 1-based, so position 0 with title "A" reads "活动1A".
                holder.getView<TextView>(R.id.tv_name).text = "活动${position + 1}${s.title}"
                // A null or empty gift list hides tv_desc; it is set visible again in the other
                // branch because holders are reused.
                if (s.gift.isNullOrEmpty())
                    holder.getView<TextView>(R.id.tv_desc).visibility = View.GONE
                else {
                    holder.getView<TextView>(R.id.tv_desc).visibility = View.VISIBLE
                    // Each gift gives two lines, name plus attribute, then its market price; gifts
                    // are separated by a newline.
                    holder.getView<TextView>(R.id.tv_desc).text = s.gift?.joinToString("\n") { "[赠品]${it.goods_name}${it.goods_attr}\n价值：${it.market_price}" }
                }
            }
        }

        recyclerViewGoods.adapter = GoodsGridAdapter(data.goods_list)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_role -> {
                // Switches the rule list between visible and gone on each tap.
                if (recyclerViewRole.visibility == View.VISIBLE)
                    recyclerViewRole.visibility = View.GONE
                else
                    recyclerViewRole.visibility = View.VISIBLE
            }
        }
    }
}
