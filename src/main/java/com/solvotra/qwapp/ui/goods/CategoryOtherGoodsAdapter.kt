/*
 * Fills a category's "other goods" list with two kinds of row. Type 1 entries are image banners
 * that open WebActivity, and every other type is a goods card that opens GoodsDetailActivity.
 * getItemViewType reads the type from entity.other_goods at the given position, and
 * getLayoutResource turns that view type into a layout. bindViewHolder then switches on the bound
 * item's own type to fill the row. These steps need other_goods and the adapter's data list to
 * match index by index, so that each layout gets the views its branch looks up.
 */
package com.solvotra.qwapp.ui.goods

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.entity.CategoryEntity
import com.solvotra.qwapp.entity.GoodsEntity
import com.solvotra.qwapp.ui.user.WebActivity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONArray

class CategoryOtherGoodsAdapter(private val activity:CategoryActivity,private val entity: CategoryEntity, layoutResId: Int, data: List<GoodsEntity>?) : _BaseRecyclerAdapter<GoodsEntity>(layoutResId, data) {

    // Type 1 entries are image banners, everything else is a goods card
    override fun getItemViewType(position: Int): Int {
        // Only a type of exactly 1 gives view type 1. Any other value, including an unknown type,
        // gives 0.
        return if(entity.other_goods[position].type==1){
            1
        }else{
            0
        }
    }

    override fun getLayoutResource(viewType: Int): Int {
        // View type 1 uses the banner image layout and view type 0 uses the grid goods card.
        return if(viewType==1){
            com.solvotra.qwapp.R.layout.item_cp_image
        }else{
            com.solvotra.qwapp.R.layout.item_grid_goods
        }
    }

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsEntity) {
        when(s.type){
            1->{
                holder.getView<ImageView>(R.id.iv_image).apply {
                    // The banner shows vpic with 5dp rounded corners, the same as the goods
                    // thumbnail below.
                    Glide.with(this).load(s.vpic)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(dip(5))))
                            .into(this)
                }
                holder.rootView.setOnClickListener {
                    // The banner tap passes the constant "web" and the item's link as extras to
                    // WebActivity.
                    activity.startActivity<WebActivity>("123123" to "web","data" to s.link)
                }
            }
            else->{
                holder.getView<ImageView>(R.id.iv_image).apply {
                    Glide.with(this).load(s.goods_thumb)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(dip(5))))
                            .into(this)
                }
                holder.getView<TextView>(R.id.tv_name).text = s.goods_name
                holder.getView<TextView>(R.id.tv_market).text = s.price
                // A null or blank sold_num sets the count to empty text, so a recycled card's old
                // count is cleared. A value such as "120" is shown with the purchase suffix added.
                if(s.sold_num.isNullOrBlank()){
                    holder.getView<TextView>(R.id.tv_count).text = ""
                }else{
                    holder.getView<TextView>(R.id.tv_count).text = "${s.sold_num}人购买"
                }

                // Tags are shown only when goods_tag is an org.json JSONArray, and any other value
                // hides the view. Entries are joined with "|", so the tags a and b show as "a|b".
                if(s.goods_tag !is JSONArray){
                    holder.getView<TextView>(R.id.tv_desc).visibility = View.GONE
                }else{
                    holder.getView<TextView>(R.id.tv_desc).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_desc).text = (s.goods_tag as JSONArray).let { tags -> (0 until tags.length()).joinToString("|") { tags.optString(it) } }
                }

                // Each badge is shown only when its flag string equals "1". "0", null or any other
                // value hides it, and setting the visibility both ways clears state left by
                // recycling.
                if(s.is_hot == "1") holder.getView<TextView>(R.id.tv_hot).visibility = View.VISIBLE else holder.getView<TextView>(R.id.tv_hot).visibility = View.GONE
                if(s.is_new == "1") holder.getView<TextView>(R.id.tv_new).visibility = View.VISIBLE else holder.getView<TextView>(R.id.tv_new).visibility = View.GONE
                if(s.is_pro == "1") holder.getView<TextView>(com.solvotra.qwapp.R.id.tv_pro).visibility = View.VISIBLE else holder.getView<TextView>(com.solvotra.qwapp.R.id.tv_pro).visibility = View.GONE
                if(s.is_act == "1") holder.getView<TextView>(com.solvotra.qwapp.R.id.tv_act).visibility = View.VISIBLE else holder.getView<TextView>(com.solvotra.qwapp.R.id.tv_act).visibility = View.GONE
                if(s.is_q == "1") holder.getView<TextView>(com.solvotra.qwapp.R.id.tv_q).visibility = View.VISIBLE else holder.getView<TextView>(com.solvotra.qwapp.R.id.tv_q).visibility = View.GONE
                if(s.is_video == "1") holder.getView<TextView>(R.id.tv_video).visibility = View.VISIBLE else holder.getView<TextView>(R.id.tv_video).visibility = View.GONE

                holder.rootView.setOnClickListener {
                    // This tap uses the clicked view's context, not the stored activity, and
                    // passes goods_id and spm as extras.
                    it.context.startActivity<GoodsDetailActivity>("EXTRA-ID" to s.goods_id, "KEY" to s.spm)
                }
            }
        }
    }


}
