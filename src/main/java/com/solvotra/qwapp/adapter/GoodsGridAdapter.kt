/*
 * Shows goods entities either as grid cards or as list rows, chosen for the whole adapter by the
 * mutable isGridMode flag. The flag is read twice: by __getItemViewType when a layout is picked,
 * and by bindViewHolder when that layout is filled. For the two to agree, items must be bound
 * again after the flag changes. Each bind loads the thumbnail through Glide with rounded corners,
 * fills name, price and sold count, renders tags, toggles the badge views from "1" string flags,
 * and makes taps open GoodsDetailActivity with the goods id and spm.
 */
package com.solvotra.qwapp.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.solvotra.qwapp.R
import com.solvotra.qwapp.entity.GoodsEntity
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

import kotlin.math.min

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONArray

class GoodsGridAdapter : _BaseRecyclerAdapter<GoodsEntity> {
    /**
     * Shared switch between the two modes: true gives view type 0 (grid card), false gives view
     * type 1 (list row).
     */
    var isGridMode: Boolean = true

    constructor() : super(R.layout.item_grid_goods)
    constructor(list: List<GoodsEntity>?) : super(R.layout.item_grid_goods, list)

    /**
     * The result ignores position, so every item has the same type and the whole list changes mode
     * together.
     */
    override fun __getItemViewType(position: Int): Int {
        return if (isGridMode) 0 else 1
    }

    /**
     * Maps the view types from __getItemViewType to layouts; any other type falls back to the base
     * class layout.
     */
    override fun getLayoutResource(viewType: Int): Int {
        return when (viewType) {
            0 -> R.layout.item_grid_goods
            1 -> R.layout.item_list_home_floor_goods
            else -> super.getLayoutResource(viewType)
        }
    }

    /**
     * Chooses the binder from the current flag, not from the holder's view type, so it matches the
     * layout only while the flag is unchanged since that holder was created.
     */
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsEntity) {
        if (isGridMode) bindGrid(holder, position, s)
        else bindList(holder, position, s)
    }

    fun bindGrid(holder: _ViewHolder, position: Int, s: GoodsEntity) {
        holder.getView<ImageView>(R.id.iv_image).apply {
            Glide.with(this)
                .load(s.goods_thumb)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(context.dip(5))))
                .into(this)
        }

        holder.getView<TextView>(R.id.tv_name).apply {
            text = s.goods_name
        }

        holder.getView<TextView>(R.id.tv_market).apply {
            text = s.price
        }

        holder.getView<TextView>(R.id.tv_count).apply {
            // A null or blank sold_num gives empty text, so the suffix is never shown without a
            // number.
            text = if (s.sold_num.isNullOrBlank()) "" else "${s.sold_num}人购买"
        }



        // Tags are shown only when goods_tag is a JSONArray, joined with "|", e.g. ["a","b"] gives
        // "a|b". Any other value, including a List that bindList accepts, hides the description.
        if (s.goods_tag is JSONArray) {
            holder.getView<TextView>(R.id.tv_desc).apply {
                visibility = View.VISIBLE
                text = s.goods_tag.let { tags -> (0 until tags.length()).joinToString("|") { tags.optString(it) } }
            }
        } else {
            holder.getView<TextView>(R.id.tv_desc).apply {
                visibility = View.GONE
            }
        }



        // Each badge sets visibility in both branches because holders are reused, so a badge left
        // visible by an earlier item must be hidden again.
        if (s.is_hot == "1") {
            holder.getView<TextView>(R.id.tv_hot).apply {
                visibility = View.VISIBLE
            }
        } else {
            holder.getView<TextView>(R.id.tv_hot).apply {
                visibility = View.GONE
            }
        }

        if (s.is_new == "1") {
            holder.getView<TextView>(R.id.tv_new).apply {
                visibility = View.VISIBLE
            }
        } else {
            holder.getView<TextView>(R.id.tv_new).apply {
                visibility = View.GONE
            }
        }

        if (s.is_pro == "1") {
            holder.getView<TextView>(R.id.tv_pro).apply {
                visibility = View.VISIBLE
            }
        } else {
            holder.getView<TextView>(R.id.tv_pro).apply {
                visibility = View.GONE
            }
        }

        if (s.is_act == "1") {
            holder.getView<TextView>(R.id.tv_act).apply {
                visibility = View.VISIBLE
            }
        } else {
            holder.getView<TextView>(R.id.tv_act).apply {
                visibility = View.GONE
            }
        }

        if (s.is_q == "1") {
            holder.getView<TextView>(R.id.tv_q).apply {
                visibility = View.VISIBLE
            }
        } else {
            holder.getView<TextView>(R.id.tv_q).apply {
                visibility = View.GONE
            }
        }


        if (s.is_video == "1") {
            holder.getView<TextView>(R.id.tv_video).apply {
                visibility = View.VISIBLE
            }
        } else {
            holder.getView<TextView>(R.id.tv_video).apply {
                visibility = View.GONE
            }
        }



        // The detail screen receives goods_id under "EXTRA-ID" and spm under "KEY". The tag taps
        // in bindList pass the same pair.
        holder.rootView.setOnClickListener {
            it.context.startActivity<GoodsDetailActivity>("EXTRA-ID" to s.goods_id, "KEY" to s.spm)
        }
    }

    /**
     * List-row binder: the price gets a yuan sign, the sold count always has its prefix, and tags
     * go into a nested RecyclerView instead of one joined text.
     */
    fun bindList(holder: _ViewHolder, position: Int, s: GoodsEntity) {
        holder.getView<ImageView>(R.id.iv_image).apply {
            Glide.with(this)
                .load(s.goods_thumb)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(context.dip(5))))
                .into(this)
        }

        holder.getView<TextView>(R.id.tv_name).apply {
            text = s.goods_name
        }

        holder.getView<TextView>(R.id.tv_market).apply {
            text = "¥${s.price}"
        }

        holder.getView<TextView>(R.id.tv_count).apply {
            text = "已售 ${s.sold_num}"
        }

        holder.getView<RecyclerView>(R.id.recyclerViewTag).apply {
            // Accepts tags as a JSONArray or a List. Each element is written to JSON with Gson and
            // read back as a String, e.g. the JSON string "x" becomes "\"x\"" and then x again.
            // Any other tag value gives a null list.
            val list = when (val any = s.goods_tag) {
                is JSONArray -> {
                    val gson = Gson()
                    val list = mutableListOf<String>()
                    for (i in 0 until any.length()) {
                        list.add(gson.fromJson(gson.toJson(any.get(i)), String::class.java))
                    }
                    list
                }
                is List<*> -> {
                    val gson = Gson()
                    val list = mutableListOf<String>()
                    for (i in any.indices) {
                        list.add(gson.fromJson(gson.toJson(any[i]), String::class.java))
                    }
                    list
                }
                else -> null
            }

            // A fresh tag adapter is created on every bind, so a reused row never keeps the tags
            // of its previous item.
            adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_home_floor_tag, list) {
                // at most four tags are shown
                override fun getItemCount(): Int {
                    // Caps the visible tags, e.g. six tags show as four rows, while two tags show
                    // as two.
                    return min(super.getItemCount(), 4)
                }

                override fun bindViewHolder(holder: _ViewHolder, position: Int, tag: String?) {
                    holder.getView<TextView>(R.id.tv_name).apply {
                        text = tag
                    }
                    // Tapping a tag opens the same goods detail as tapping the row, since tag rows
                    // could otherwise take the touch without navigating.
                    holder.rootView.setOnClickListener {
                        it.context.startActivity<GoodsDetailActivity>("EXTRA-ID" to s.goods_id, "KEY" to s.spm)
                    }
                }
            }
        }

        if (s.is_hot == "1") {
            holder.getView<TextView>(R.id.tv_hot).apply {
                visibility = View.VISIBLE
            }
        } else {
            holder.getView<TextView>(R.id.tv_hot).apply {
                visibility = View.GONE
            }
        }

        if (s.is_new == "1") {
            holder.getView<TextView>(R.id.tv_new).apply {
                visibility = View.VISIBLE
            }
        } else {
            holder.getView<TextView>(R.id.tv_new).apply {
                visibility = View.GONE
            }
        }

        if (s.is_pro == "1") {
            holder.getView<TextView>(R.id.tv_pro).apply {
                visibility = View.VISIBLE
            }
        } else {
            holder.getView<TextView>(R.id.tv_pro).apply {
                visibility = View.GONE
            }
        }

        if (s.is_act == "1") {
            holder.getView<TextView>(R.id.tv_act).apply {
                visibility = View.VISIBLE
            }
        } else {
            holder.getView<TextView>(R.id.tv_act).apply {
                visibility = View.GONE
            }
        }

        if (s.is_q == "1") {
            holder.getView<TextView>(R.id.tv_q).apply {
                visibility = View.VISIBLE
            }
        } else {
            holder.getView<TextView>(R.id.tv_q).apply {
                visibility = View.GONE
            }
        }


        if (s.is_video == "1") {
            holder.getView<TextView>(R.id.tv_video).apply {
                visibility = View.VISIBLE
            }
        } else {
            holder.getView<TextView>(R.id.tv_video).apply {
                visibility = View.GONE
            }
        }

        holder.rootView.setOnClickListener {
            it.context.startActivity<GoodsDetailActivity>("EXTRA-ID" to s.goods_id, "KEY" to s.spm)
        }
    }

    /**
     * Layout used by the base adapter for its empty state.
     */
    override fun getEmptyLayoutResource(): Int = R.layout.layout_empty
}
