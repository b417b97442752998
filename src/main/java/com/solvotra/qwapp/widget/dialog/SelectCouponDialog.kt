/*
 * Coupon picker that lists bonuses with name and amount, marks the one whose bonus_id matches the
 * stored id, and reports the choice through the base dialog's callback listener. Data must be set
 * through setData before show, because show checks the adapter and, if it is empty, toasts a
 * notice and does not open. Tapping a row reports its position and bonus, then closes. tv_close
 * reports -1 with null, while iv_close closes without reporting.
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

class SelectCouponDialog(val activity: BaseActivity) : _BaseDialog(activity), View.OnClickListener {

    private lateinit var adapter: _BaseRecyclerAdapter<PreConfirmOrderEntity.Bonus>
    /**
     * bonus_id of the current choice; while it is null, a row is marked only if its own bonus_id
     * is also null.
     */
    private var id: String? = null

    init {
        setContentView(R.layout.dialog_select_coupon)
        initView()
    }

    /**
     * The adapter is assigned here rather than at its declaration, hence lateinit; init runs this
     * before any setData or show can touch the adapter.
     */
    private fun initView() {
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_close).setOnClickListener(this)

        adapter = object : _BaseRecyclerAdapter<PreConfirmOrderEntity.Bonus>(R.layout.item_list_coupon_select) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: PreConfirmOrderEntity.Bonus) {
                holder.getView<TextView>(R.id.tv_name).text = s.type_name
                holder.getView<TextView>(R.id.tv_price).text = s.type_money
                holder.getView<TextView>(R.id.tv_name).isSelected = s.bonus_id == id
                // The whole row is tappable. The callback receives the bonus before id updates,
                // then every row is rebound so only the tapped bonus stays marked.
                holder.rootView.setOnClickListener {
                    _callBackListener.callBack(position, s)
                    id = s.bonus_id
                    notifyDataSetChanged()
                    dismiss()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Stores the preselected bonus_id before loading the list, so the first bind already marks it.
     */
    fun setData(list: MutableList<PreConfirmOrderEntity.Bonus>?, id: String?) {
        this.id = id
        adapter._setItemToUpdate(list)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                dismiss()
            }
            R.id.tv_close -> {
                _callBackListener.callBack(-1, null)
                dismiss()
            }
        }
    }

    override fun show() {
        // An empty adapter keeps the dialog closed and shows a toast instead.
        if (adapter._isEmpty()) {
            activity.showToast("暂无优惠券")
            return
        }
        super.show()
    }

}
