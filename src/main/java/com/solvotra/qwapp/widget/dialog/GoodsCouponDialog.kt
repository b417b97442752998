/*
 * Shows a bottom-anchored dialog with a transparent background and two lists for one goods item:
 * coupons the user can claim, and full-reduction promotions that open a detail screen. The init
 * block sets the layout first, then initView looks up views and builds both adapters, then
 * initRequest builds the claim loader. setData and setFullReduceData rely on the lateinit
 * adapters, so they work only after construction. Claiming a coupon sends its id through the
 * shared getData loader, and each coupon's disable flag drives both its styling and whether its
 * button does anything.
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
import com.solvotra.qwapp.entity.GoodsDetailEntity
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.solvotra.qwapp.tools.refreshDataForExtra
import com.solvotra.qwapp.ui.user.ActiveDetailActivity
import com.solvotra.qwapp.ui.user.LoginActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.app._BaseDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import org.jetbrains.anko.startActivity

class GoodsCouponDialog(val activity: BaseActivity) : _BaseDialog(activity) {

    init {
        // The layout must be set first, because every findViewById call in initView resolves
        // against it.
        setContentView(R.layout.dialog_goods_coupon)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        initView()
        initRequest()
    }

    /**
     * One loader serves every coupon row, and each tap sends a different bid extra; its listener
     * only shows the server message as a toast.
     */
    private lateinit var getData: LoadData<Void>

    private fun initRequest() {
        getData = LoadData(Api.GetCoupon, activity)
        getData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                activity.showToast(result.message)
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_close).setOnClickListener { dismiss() }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        adapter = object : _BaseRecyclerAdapter<GoodsDetailEntity.GoodsCoupon>(R.layout.item_list_goods_coupon) {
            // Each bind sets the text and colours for whichever state applies, so a recycled
            // holder never keeps the other state's styling; for example, a claimed row reused for
            // an unclaimed coupon gets its red button background back.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsDetailEntity.GoodsCoupon) {
                holder.getView<TextView>(R.id.tv_value).text = s.money
                holder.getView<TextView>(R.id.tv_name).text = s.type
                holder.getView<TextView>(R.id.tv_desc).text = "满${s.min}使用"
                holder.getView<TextView>(R.id.tv_date).text = "使用期限:${s.use_time}"
                // A disabled coupon gets a transparent button background and one muted colour on
                // all six text views.
                if (s.disable) {
                    holder.getView<TextView>(R.id.tv_confirm).text = "已领取"

                    holder.getView<View>(R.id.tv_confirm).setBackgroundColor(Color.parseColor("#00ffffff"))
                    listOf(R.id.tv_confirm, R.id.tv_value, R.id.tv_desc, R.id.tv_date, R.id.tv_name, R.id.tv_pric_prefix).forEach {
                        holder.getView<TextView>(it).setTextColor(Color.parseColor("#ffb999"))
                    }
                } else {
                    holder.getView<TextView>(R.id.tv_confirm).text = "立即领取"

                    holder.getView<View>(R.id.tv_confirm).setBackgroundColor(Color.parseColor("#ff4444"))
                    mapOf(R.id.tv_confirm to "#ffffff", R.id.tv_value to "#ff4444", R.id.tv_desc to "#666666", R.id.tv_date to "#999999", R.id.tv_name to "#333333", R.id.tv_pric_prefix to "#ff4444").forEach { (id, color) ->
                        holder.getView<TextView>(id).setTextColor(Color.parseColor(color))
                    }
                }

                // The listener captures this row's coupon s and is replaced on rebind. Taps on a
                // disabled coupon are ignored, and a logged-out user is sent to LoginActivity and
                // the dialog closes, so no request is sent.
                holder.getView<View>(R.id.tv_confirm).setOnClickListener {
                    if (s.disable) return@setOnClickListener
                    if (!UserInfoManager.isLogin()) {
                        activity.startActivity<LoginActivity>()
                        dismiss()
                        return@setOnClickListener
                    }

                    getData.refreshDataForExtra(
                            "bid" to s.id
                    ) {
                        // The block passed to refreshDataForExtra sets the coupon's disable flag
                        // and redraws the whole list, so the row switches to the claimed style and
                        // further taps on it are ignored.
                        s.apply {
                            disable = true
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        reduceAdapter = object : _BaseRecyclerAdapter<GoodsDetailEntity.Reduce>(R.layout.item_list_goods_fullreduce) {
            // The reduce item is nullable, so the title, the name and the id sent as EXTRA-ID may
            // all be null.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, t: GoodsDetailEntity.Reduce?) {
                holder.getView<TextView>(R.id.tv_type).text = t?.title
                holder.getView<TextView>(R.id.tv_title).text = t?.bname
                holder.rootView.setOnClickListener {
                    activity.startActivity<ActiveDetailActivity>(
                            "EXTRA-ID" to t?.id
                    )
                }
            }
        }
        val rv = findViewById<RecyclerView>(R.id.recyclerView_full_reduce)
        rv.adapter = reduceAdapter

    }

    /**
     * Passes the list, null included, straight to the adapter; it needs construction finished,
     * because initView assigns adapter.
     */
    fun setData(list: List<GoodsDetailEntity.GoodsCoupon>?) {
        adapter._setItemToUpdate(list)
    }

    fun setFullReduceData(list: List<GoodsDetailEntity.Reduce>?) {
        reduceAdapter._setItemToUpdate(list)
    }

    private lateinit var adapter: _BaseRecyclerAdapter<GoodsDetailEntity.GoodsCoupon>
    private lateinit var reduceAdapter: _BaseRecyclerAdapter<GoodsDetailEntity.Reduce>
}
