/*
 * Lists a goods item's service details as title/content rows in a dialog with a transparent
 * background and Gravity.BOTTOM passed to the base dialog. Construction inflates the layout, makes
 * the close icon dismiss, and attaches a row adapter to the RecyclerView. setData later pushes a
 * list of service details into that adapter, replacing what it shows.
 */
package com.solvotra.qwapp.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvotra.qwapp.R
import com.solvotra.qwapp.entity.GoodsDetailEntity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.app._BaseDialog

class GoodsServiceDialog(activity: Activity) : _BaseDialog(activity) {

    private val adapter: _BaseRecyclerAdapter<GoodsDetailEntity.ServiceDetail>

    init {
        setContentView(R.layout.dialog_goods_service)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        adapter = object : _BaseRecyclerAdapter<GoodsDetailEntity.ServiceDetail>(R.layout.item_list_goods_service) {
            // Each row shows the service title in tv_name and its content in tv_value.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsDetailEntity.ServiceDetail) {
                holder.getView<TextView>(R.id.tv_name).text = s.title
                holder.getView<TextView>(R.id.tv_value).text = s.content
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }

    /**
     * Takes a nullable read-only list and forwards it unchanged to the adapter.
     */
    fun setData(list: List<GoodsDetailEntity.ServiceDetail>?) {
        adapter._setItemToUpdate(list)
    }
}
