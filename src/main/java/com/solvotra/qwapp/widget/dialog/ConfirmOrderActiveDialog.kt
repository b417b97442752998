/*
 * Shows a dialog anchored at the bottom on a transparent background that lists the given
 * PreConfirmOrderEntity's active entries, one row per element of data.active, each row showing its
 * tag and name. The list is bound once, at construction. Both close controls simply dismiss the
 * dialog.
 */
package com.solvotra.qwapp.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.PreConfirmOrderEntity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.app._BaseDialog

class ConfirmOrderActiveDialog(val activity: BaseActivity,val data:PreConfirmOrderEntity) : _BaseDialog(activity),View.OnClickListener {

    init {
        // The layout must be set before initView, which looks up its views in this layout.
        setContentView(R.layout.dialog_order_active)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        initView()
    }


    private fun initView(){
        // The list is passed in when the adapter is created, from the data given to the
        // constructor.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<PreConfirmOrderEntity.Active>(R.layout.item_list_active_desc,data.active){
            override fun bindViewHolder(holder: _ViewHolder, position: Int, t: PreConfirmOrderEntity.Active) {
                holder.getView<TextView>(R.id.tv_tag).text = t.tag
                holder.getView<TextView>(R.id.tv_name).text = t.name
            }
        }

        findViewById<TextView>(R.id.tv_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
    }


    /**
     * Both close ids lead to dismiss; clicks from any other view are ignored.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_close ->{
                dismiss()
            }
            R.id.tv_close ->{
                dismiss()
            }
            else ->{}
        }
    }

}
