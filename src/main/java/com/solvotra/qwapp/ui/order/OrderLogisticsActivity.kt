/*
 * Shows the tracking entries of one order as a list. onCreate reads the order id from the
 * "EXTRA-ID" extra and builds the adapter in initView. It then has initRequest start an
 * Api.Logistics request through LoadData. The LoadingHelper bound to recyclerView receives the
 * result and replaces the adapter's items. initView must run before initRequest, because the
 * completion callback writes to the lateinit adapter.
 */
package com.solvotra.qwapp.ui.order

import android.os.Bundle
import android.widget.TextView

import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.LogisticsEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_logistics.*

import org.jetbrains.anko.setTextColorResource

class OrderLogisticsActivity : BaseActivity() {
    private lateinit var orderId: String
    private lateinit var adapter: _BaseRecyclerAdapter<LogisticsEntity>
    private lateinit var loadData: LoadData<List<LogisticsEntity>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logistics)
        // A missing extra yields null, and toString turns that into the text "null", which is then
        // sent as the order id.
        orderId = intent.getStringExtra("EXTRA-ID").toString()
        initView()

        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.Logistics, this)
        // LoadingHelper is given recyclerView and loadData; on success, __onComplete hands the
        // whole returned list to the adapter.
        loadData._setOnLoadingListener(object : LoadingHelper<List<LogisticsEntity>>(recyclerView, loadData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<List<LogisticsEntity>>) {
                adapter._setItemToUpdate(result.data)
            }
        })
        // Sends a single key–value pair, keyed by the literal "SELSAZA", carrying the order id.
        loadData._refreshData("SELSAZA" to orderId)
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<LogisticsEntity>(R.layout.item_list_logistics) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, data: LogisticsEntity) {
                // Only the row at position 0, the first entry as returned, gets the green message
                // color; other rows are reset to the default, so recycled holders lose the green.
                if (position == 0)
                    holder.getView<TextView>(R.id.tv_message).setTextColorResource(R.color.font_green)
                else
                    holder.getView<TextView>(R.id.tv_message).setTextColorResource(R.color.font_default)

                holder.getView<TextView>(R.id.tv_message).text = data.content
                holder.getView<TextView>(R.id.tv_date).text = data.time
            }
        }
        recyclerView.adapter = adapter
    }
}
