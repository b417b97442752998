/*
 * Single-choice popup window that shows strings as rows, highlights the chosen row, and reports a
 * tap through the base class callback listener before closing. Width fills the parent, height
 * wraps content, and the popup does not take focus. The selected position lives inside the adapter
 * and starts at 0, so the first row is highlighted until a tap moves it. setItems replaces the
 * strings without resetting that position.
 */
package com.solvotra.qwapp.widget.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.app._BasePopupWindow

/**
 * 类说明：单项选择弹窗
 */
class ItemSelectPopup(activity: BaseActivity) : _BasePopupWindow() {

    private val adapter: _BaseRecyclerAdapter<String>

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.pop_goods_default, null, false)
        contentView = view
        width = MATCH_PARENT
        height = WRAP_CONTENT
        isFocusable = false
        animationStyle = R.style.lib_dialog_alpha_anim
        adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_item_select) {

            // Selected row position, compared against each bound position to set that row's
            // selected state.
            var index = 0

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                holder.getView<TextView>(R.id.tv_name).text = s
                holder.getView<TextView>(R.id.tv_name).isSelected = index == position
                // The callback fires before index changes, then notifyDataSetChanged rebinds every
                // row so the old highlight clears; for example, tapping row 2 after row 0 leaves
                // only row 2 selected.
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    _callBackListener?.callBack(position, s)
                    index = position
                    notifyDataSetChanged()
                    dismiss()
                }
            }
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Tapping the view with id "view" dismisses without calling the callback, so the previous
        // selection is kept.
        view.findViewById<View>(R.id.view).setOnClickListener {
            dismiss()
        }
    }

    fun setItems(list: MutableList<String>) {
        adapter._setItemToUpdate(list)
    }

}
