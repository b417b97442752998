/*
 * Shows a goods item's attributes as name/value rows in a RecyclerView inside a dialog, with a
 * transparent background and Gravity.BOTTOM passed to the base dialog. The constructor inflates
 * the layout, makes the close icon dismiss, and attaches a row adapter to the list. Callers then
 * pass attributes through setData, which hands them to that adapter and can be called again to
 * replace the rows.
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

class GoodsParamDialog(activity: Activity) : _BaseDialog(activity) {

    /**
     * Assigned once in init, before the RecyclerView receives it, so setData always reaches the
     * adapter the list displays.
     */
    private val adapter: _BaseRecyclerAdapter<GoodsDetailEntity.Attribute>

    init {
        setContentView(R.layout.dialog_goods_params)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        adapter = object : _BaseRecyclerAdapter<GoodsDetailEntity.Attribute>(R.layout.item_list_goods_params) {
            // Each row puts the attribute's name into tv_name and its value into tv_value.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsDetailEntity.Attribute) {
                holder.getView<TextView>(R.id.tv_name).text = s.name
                holder.getView<TextView>(R.id.tv_value).text = s.value
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }

    fun setData(list: MutableList<GoodsDetailEntity.Attribute>?) {
        adapter._setItemToUpdate(list)
    }

}
