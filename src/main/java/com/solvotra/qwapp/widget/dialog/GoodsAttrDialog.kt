/*
 * A dialog anchored to the bottom of the screen lets the user pick one spec value of a goods item
 * and a quantity. It then either posts an add-to-cart request or opens the order confirmation
 * screen, depending on isAdd. The constructor inflates the layout, builds the spec list from the
 * raw goods_spec payload and prepares the cart request, so isAdd must be set before show() is
 * called or the buy button is tapped. selectSpec, count, indexNum and imgs are shared between the
 * list's row click handler and onClick, and they carry the current choice into the request or the
 * launched activity.
 */
package com.solvotra.qwapp.widget.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.solvotra.qwapp.Constant
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.CarNumEntity
import com.solvotra.qwapp.entity.GoodsDetailEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.solvotra.qwapp.ui.goods.PhotoViewActivity
import com.solvotra.qwapp.ui.order.OrderConfirmActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.app._BaseDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONArray

@SuppressLint("SetTextI18n")
class GoodsAttrDialog(val activity: BaseActivity, val data: GoodsDetailEntity) : _BaseDialog(activity), View.OnClickListener {
    /**
     * Stays null until a row is tapped or a default `first` value parses; while it is null, the
     * buy button only shows a toast.
     */
    private var selectSpec: GoodsDetailEntity.Value? = null
    /**
     * Read both by show(), for the button label, and by the buy click, to choose between the cart
     * request and the order screen.
     */
    var isAdd: Boolean = false

    /**
     * Assigned by initRequest during init, so it is ready before show() or any click can use it.
     */
    private lateinit var addData: LoadData<CarNumEntity>

    /**
     * The quantity sent with either action. The decrement handler keeps it at 1 or more, and there
     * is no upper bound.
     */
    private var count: Int = 1

    /**
     * The position in imgs that the photo viewer opens at; it stays 0 until a row is tapped.
     */
    var indexNum: Int = 0
    /**
     * Holds the attr_pic of each spec value in list order, so an entry's position equals that
     * value's index field.
     */
    var imgs = mutableListOf<String>()

    /**
     * The content view must be set first, because initView looks up every view by id.
     */
    init {
        setContentView(R.layout.dialog_goods_attr)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // On completion it shows the server message, stores the returned cart count in Constant,
        // posts a string event on the default EventBus and dismisses the dialog.
        addData = LoadData(Api.AddCart, activity)
        addData._setOnLoadingListener(object : SimpleProgressRequestListener<CarNumEntity>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CarNumEntity>) {
                activity.showToast(result.message)
                Constant.carNum = result.data.car_num
                EventBus.getDefault().post("FAFSAS")
                dismiss()
            }
        })
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_buy).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_numAdd).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_numDel).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_image).setOnClickListener(this)
        // goods_spec may arrive as a JSONArray or a Map. Only a non-empty Map is turned into
        // GoodsSpec, by round-tripping it through Gson JSON; an empty map `{}`, an array or any
        // other type yields null.
        val spec: GoodsDetailEntity.GoodsSpec? = data.goods_spec?.let {
            if (it is JSONArray) {
                return@let null
            } else if (it is Map<*, *>) {
                return@let if (it.isEmpty()) null else Gson().run {
                    fromJson(toJson(it), GoodsDetailEntity.GoodsSpec::class.java)
                }
            } else
                null
        }
        // With no parsed spec, the header image, price, count text and list are all left as the
        // layout defines them.
        spec?.let {
            count = 1
            findViewById<ImageView>(R.id.iv_image).let { img ->
                Glide.with(img).load(it.img?.firstOrNull())
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(img.context.dip(8))))
                        .into(img)
            }
            findViewById<TextView>(R.id.tv_market).text = "\u00A5${it.price_region}"
            findViewById<TextView>(R.id.tv_total).text = "共${it.count}项可选,请选择"
            findViewById<TextView>(R.id.tv_count).text = count.toString()

            // `first` follows the same parse rule. When it parses, it becomes the preselected spec
            // and its goods_price and attr_pic replace the range price and the first image. It is
            // a separate object from the entries of values, so no row is drawn as checked because
            // of it.
            it.first?.let {
                if (it is JSONArray || it !is Map<*, *> || it.isEmpty()) {
                    null
                } else
                    Gson().run {
                        fromJson(toJson(it), GoodsDetailEntity.Value::class.java)
                    }
            }?.let {
                selectSpec = it
                findViewById<ImageView>(R.id.iv_image).let { img ->
                    Glide.with(img).load(it.attr_pic)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(img.context.dip(8))))
                            .into(img)
                }
                findViewById<TextView>(R.id.tv_market).text = "\u00A5${it.goods_price}"
            }

            // Stamps each value with its position and collects its picture. For example, three
            // values get indices 0, 1 and 2, and imgs[2] is the third value's attr_pic.
            it.values.withIndex().forEach { (index, value) ->
                imgs.add(value.attr_pic)
                value.index = index
            }
            // The adapter is bound to the same values list whose checked flags the click handler
            // changes, so each rebind shows the current choice.
            findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<GoodsDetailEntity.Value>(R.layout.item_list_goods_attr, it.values) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsDetailEntity.Value) {
                    holder.getView<TextView>(R.id.tv_name).text = item.attr_value
                    // Both branches set visibility because rows are recycled, and a reused view
                    // could otherwise keep the previous item's tag.
                    if (item.tip_txt.isNullOrEmpty()) holder.getView<TextView>(R.id.tv_tag).visibility = View.GONE
                    else {
                        holder.getView<TextView>(R.id.tv_tag).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_tag).text = item.tip_txt
                    }
                    holder.getView<ImageView>(R.id.iv_image).let { view ->
                        Glide.with(view).load(item.pic_thumb)
                                .apply(RequestOptions.bitmapTransform(RoundedCorners(view.context.dip(5))))
                                .into(view)
                    }
                    // The row's selected state and the iv_select mark both follow item.checked.
                    with(holder.rootView) {
                        isSelected = item.checked
                    }
                    if (item.checked) holder.getView<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                    else holder.getView<ImageView>(R.id.iv_select).visibility = View.GONE

                    // Single selection: every value is cleared before this one is checked, then
                    // the header image and price, selectSpec and the photo index are updated to
                    // match this row.
                    holder.rootView.setOnClickListener {
                        spec.values.forEach { it.checked = false }
                        item.checked = true
                        findViewById<ImageView>(R.id.iv_image).let { v ->
                            Glide.with(v).load(item.attr_pic)
                                    .apply(RequestOptions.bitmapTransform(RoundedCorners(v.context.dip(8))))
                                    .into(v)
                        }
                        findViewById<TextView>(R.id.tv_market).text = "\u00A5${item.goods_price}"
                        selectSpec = item
                        // A full rebind is needed because the handler does not track which row was
                        // checked before.
                        notifyDataSetChanged()
                        indexNum = item.index
                    }
                }
            }
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_buy -> {
                // Without a selection nothing is sent or launched.
                if (null == selectSpec) {
                    activity.showToast("请选择规格")
                } else {
                    // Both paths pass the selected value's id as the product; in the cart path the
                    // dialog closes only when the request completes.
                    if (isAdd) {
                        addData._refreshData(
                                "goods_id" to data.goods_id,
                                "product_id" to selectSpec!!.id,
                                "goods_number" to count,
                                "spm" to data.spm
                        )
                    } else
                        @Suppress("DEPRECATION")
                        activity.startActivity<OrderConfirmActivity>(
                                "EXTRA-ID" to data.goods_id,
                                "EXTRA-num" to count.toString(),
                                "data" to selectSpec!!.id,
                                "KEY" to data.spm
                        )
                }
            }
            R.id.iv_close -> {
                dismiss()
            }
            R.id.iv_numAdd -> {
                count++
                findViewById<TextView>(R.id.tv_count).text = count.toString()
            }
            R.id.iv_numDel -> {
                // The early return keeps the quantity at least 1; with count at 1, a tap changes
                // nothing.
                if (count <= 1) return
                count--
                findViewById<TextView>(R.id.tv_count).text = count.toString()
            }

            R.id.iv_image -> {
                // Opens the viewer with every spec picture, starting at the last tapped row's
                // position.
                @Suppress("DEPRECATION")
                activity.startActivity<PhotoViewActivity>(
                        "data" to imgs,
                        "FDSAF" to indexNum
                )
            }
        }
    }

    /**
     * On the no-spec path super.show() is never called, so the dialog stays hidden; count is still
     * 1 there and the product id is sent as null.
     */
    override fun show() {
        // Goods without specs skip the dialog and act right away
        if (data.spec_count == "0") {
            if (isAdd) {
                addData._refreshData(
                        "goods_id" to data.goods_id,
                        "product_id" to null,
                        "goods_number" to count,
                        "spm" to data.spm
                )
            } else
                @Suppress("DEPRECATION")
                activity.startActivity<OrderConfirmActivity>(
                        "EXTRA-ID" to data.goods_id,
                        "EXTRA-num" to count.toString(),
                        "data" to null,
                        "KEY" to data.spm
                )
        } else {
            // The button label is set after the dialog is shown and depends only on isAdd.
            super.show()
            if (isAdd) {
                findViewById<_TextView>(R.id.tv_buy).text = "添加到购物车"
            } else {
                findViewById<_TextView>(R.id.tv_buy).text = "确定购买"
            }
        }
    }

}
