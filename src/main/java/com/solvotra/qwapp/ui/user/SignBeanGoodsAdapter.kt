/*
 * Binds each BeanGood item of the sign-in data into a list row showing its cover image loaded by
 * Glide, its name and its price. A click on the row is handed to a SignBeanGoodClickListener,
 * which is built with this adapter and the item.
 */
package com.solvotra.qwapp.ui.user

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.solvotra.qwapp.entity.SignInfoEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

class SignBeanGoodsAdapter constructor(
    val fragment: SignActivity.SignHomeFragment,
    val entity: SignInfoEntity,
    layoutId: Int, list: List<SignInfoEntity.BeanGood>) :
    _BaseRecyclerAdapter<SignInfoEntity.BeanGood>(layoutId, list) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: SignInfoEntity.BeanGood) {
        (holder.getView(R.id.iv_image) as ImageView).apply {
            Glide.with(this).load(s.cover_img).into(this)
        }
        (holder.getView(R.id.tv_name) as TextView).apply {
            setText(s.name)
        }
        (holder.getView(R.id.tv_price) as TextView).apply {
            // The price text is pay_points with the 趣豆 unit appended, so 200 is shown as "200 趣豆".
            setText("${s.pay_points} 趣豆")
        }
        // A new listener is built on every bind so it holds the item now at this position, not the
        // one from a recycled row.
        holder.rootView.setOnClickListener(SignBeanGoodClickListener(this, s))
    }
}
