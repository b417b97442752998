/*
 * Binds one cart group per row. It turns the loosely typed "active" field into an Active when that
 * field is a non-empty map, and shows the discount banner only in that case. It then builds a
 * nested CarGoodsAdapter over the group's goods, and a gift list when gifts exist. The nested
 * adapter fills each good's row and passes expiry times to the fragment's timeToUI. It also sends
 * select, quantity and delete clicks to listener objects, and sends image and name taps to
 * GoodsDetailActivity. Selection works in two modes: while the fragment's tv_edit is selected,
 * taps toggle good.isCheck and keep tv_allEdit in step; otherwise the good's can_handsel code sets
 * the initial state.
 */
package com.solvotra.qwapp.ui.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.solvotra.qwapp.entity.ShoppingCarEntity
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivityForResult
import org.json.JSONArray

/**
 * Outer adapter whose items are GoodsCart groups; layout is the row layout handed to the base
 * adapter.
 */
class GoodsCartAdapter(val fragment: ShopCarFragment, @LayoutRes layout: Int) :
    _BaseRecyclerAdapter<ShoppingCarEntity.GoodsCart>(layout) {

    override fun bindViewHolder(
        holder: _ViewHolder,
        position: Int,
        s: ShoppingCarEntity.GoodsCart
    ) {
        // Held as Any? so the runtime checks below can tell an array apart from a map.
        val entity: Any? = s.active

        // "active" arrives either as an object or as an array; only a non-empty object is an activity
        var active: ShoppingCarEntity.Active? = null
        if (entity != null && entity !is JSONArray) {
            if (entity is Map<*, *>) {
                if (!entity.isEmpty()) {
                    // Serializing the map back to JSON and parsing it as Active turns the untyped
                    // map into the typed entity.
                    val gson = Gson()
                    val toJson = gson.toJson(entity)
                    active = gson.fromJson(toJson, ShoppingCarEntity.Active::class.java)
                }
            }
        }

        if (active == null) {
            // Visibility is set on every bind, so a recycled row does not keep the banner of an
            // earlier group.
            holder.getView<View>(R.id.layout_activeDiscount).visibility = View.GONE
        } else {
            holder.getView<View>(R.id.layout_activeDiscount).visibility = View.VISIBLE
            holder.getView<TextView>(com.solvotra.qwapp.R.id.tv_tag).text = active.tag
            holder.getView<TextView>(R.id.tv_name).text = active.name
            holder.getView<View>(R.id.tv_more)
                .setOnClickListener(CartActiveDetailClickListener(this, active))
        }

        // A fresh goods adapter is built on every bind, and it gets the decoded active so that
        // goods can inherit its expiry.
        val goodsAdapter = CarGoodsAdapter(this, s, active)

        val recyclerViewGoods = holder.getView<RecyclerView>(R.id.recyclerViewGoods)
        recyclerViewGoods.adapter = goodsAdapter

        // This is overwritten on each bind, so the fragment holds only the adapter of the row
        // bound most recently.
        fragment.carGoodsAdapter = goodsAdapter
        // With no item animator, updates to the nested goods list replace rows without animation.
        holder.getView<RecyclerView>(R.id.recyclerViewGoods).itemAnimator = null

        //下面
        if (s.gift.isNullOrEmpty()) {
            holder.getView<RecyclerView>(R.id.recyclerViewBottomGift).visibility = View.GONE
        } else {
            holder.getView<RecyclerView>(R.id.recyclerViewBottomGift).visibility = View.VISIBLE
            holder.getView<RecyclerView>(R.id.recyclerViewBottomGift).adapter =
                CartGiftAdapter(
                    s,
                    com.solvotra.qwapp.R.layout.item_list_shopping_gift,
                    s.gift
                )
        }
    }

    /**
     * Binds the goods of one cart group. Because cart.goods is the backing list, changes made here
     * to Good fields stay in the same objects that the fragment and the countdown read.
     */
    class CarGoodsAdapter(val owner: GoodsCartAdapter, val cart: ShoppingCarEntity.GoodsCart, private val active: ShoppingCarEntity.Active?) : _BaseRecyclerAdapter<ShoppingCarEntity.Good>(
            com.solvotra.qwapp.R.layout.item_list_shopping_goods,
            cart.goods
        ) {
            private val fragment = owner.fragment

            override fun bindViewHolder(
                holder2: _ViewHolder,
                index: Int,
                good: ShoppingCarEntity.Good
            ) {
                if (active != null) {
                    // A good with no expiry of its own (zero or negative) takes the activity's
                    // expiry, so the countdown also treats it as timed; e.g. a good with 0 under
                    // an activity with 500 becomes 500.
                    if (good.expiry_at <= 0L) {
                        good.expiry_at = active.expiry_at
                    }
                    fragment.timeToUI(holder2, good.expiry_at, active.expiry_at)
                } else {
                    // Without an activity, 0 is passed as the activity time.
                    fragment.timeToUI(holder2, good.expiry_at, 0L)
                }

                val iv_image = holder2.getView<ImageView>(R.id.iv_image)
                // The corner radius is 8 dp converted to pixels for this view's density.
                Glide.with(iv_image).load(good.goods_img)
                    .apply(
                        RequestOptions.bitmapTransform(
                            RoundedCorners(
                                iv_image.context.dip(8)
                            )
                        )
                    )
                    .into(iv_image)

                holder2.getView<ImageView>(R.id.iv_image).setOnClickListener {
                    // Request code 22 marks this detail launch; the goods id and spm are sent as
                    // extras.
                    fragment.startActivityForResult<GoodsDetailActivity>(22, "EXTRA-ID" to good.goods_id, "KEY" to good.spm)
                }

                holder2.getView<TextView>(R.id.tv_goodsName).text = good.goods_name
                holder2.getView<TextView>(R.id.tv_attr).text = good.goods_attr
                // The price text is goods_price prefixed with the ￥ sign.
                holder2.getView<TextView>(R.id.tv_price).text = "￥" + good.goods_price
                val tv_count = holder2.getView<TextView>(R.id.tv_count)
                tv_count.text = "${good.goods_number}"

                //可以赠品
                val iv_select = holder2.getView<View>(com.solvotra.qwapp.R.id.iv_select)

                // The fragment's edit toggle picks the mode: when it is selected, the select view
                // reflects and toggles good.isCheck.
                val tv_edit = fragment.view!!.findViewById<TextView>(com.solvotra.qwapp.R.id.tv_edit)
                if (tv_edit.isSelected) {
                    iv_select.isEnabled = true
                    iv_select.isSelected = good.isCheck

                    holder2.getView<View>(com.solvotra.qwapp.R.id.iv_select).setOnClickListener {
                        good.isCheck = !good.isCheck
                        iv_select.isSelected = good.isCheck
                        if (good.isCheck) {
                            // All-checked is recomputed over every good in every cart; a single
                            // unchecked good keeps isAll false.
                            var isAll = true
                            for (g in fragment.adapter.listData) {
                                for (o in g.goods) {
                                    if (!o.isCheck) {
                                        isAll = false
                                    }
                                }
                            }
                            if (isAll) {
                                val tv_allEdit =
                                    fragment.view!!.findViewById<TextView>(com.solvotra.qwapp.R.id.tv_allEdit)
                                tv_allEdit.isSelected = true
                            }
                        } else {
                            // Unchecking any good clears the select-all state.
                            val tv_allEdit =
                                fragment.view!!.findViewById<TextView>(com.solvotra.qwapp.R.id.tv_allEdit)
                            if (tv_allEdit.isSelected) {
                                tv_allEdit.isSelected = false
                            }
                        }
                    }

                } else {
                    // Outside edit mode, can_handsel sets the starting state; a null or unlisted
                    // code matches no branch, so iv_select keeps whatever state it had from its
                    // previous bind.
                    when (good.can_handsel ?: "") {
                        "0" -> {// 默认全选 可用的
                            iv_select.isEnabled = true
                            iv_select.isSelected = true
                        }

                        "1" -> { // 可用 默认不选中
                            iv_select.isEnabled = true
                            iv_select.isSelected = false
                        }

                        "2" -> { //  不可用, 不可选中
                            iv_select.isEnabled = false
                            iv_select.isSelected = false
                        }
                    }
                    // In this mode the select click goes to a listener object. The minus, plus and
                    // delete buttons below also get listener objects built from this adapter and
                    // the good; minus and plus also receive tv_count so they can update the shown
                    // quantity.
                    holder2.getView<View>(com.solvotra.qwapp.R.id.iv_select)
                        .setOnClickListener(
                            CarGoodsSelectClickListener(
                                this,
                                iv_select,
                                good
                            )
                        )
                }

                // 减
                holder2.getView<View>(R.id.iv_numDel)
                    .setOnClickListener(
                        CarGoodsMinusClickListener(
                            this,
                            good,
                            tv_count
                        )
                    )

                // 加
                holder2.getView<View>(R.id.iv_numAdd)
                    .setOnClickListener(
                        CarGoodsPlusClickListener(
                            this,
                            good,
                            tv_count
                        )
                    )

                // 删除
                holder2.getView<View>(com.solvotra.qwapp.R.id.iv_del)
                    .setOnClickListener(
                        CarGoodsDeleteClickListener(
                            this,
                            good
                        )
                    )

                // Tapping the name opens the same detail screen, with the same request code and
                // extras as tapping the image.
                holder2.getView<View>(R.id.tv_goodsName).setOnClickListener {
                    fragment.startActivityForResult<GoodsDetailActivity>(22, "EXTRA-ID" to good.goods_id, "KEY" to good.spm)
                }
            }
    }
}
