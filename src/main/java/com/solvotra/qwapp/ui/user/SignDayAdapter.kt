/*
 * Binds each Date entry of the sign-in data into a row with a day icon and its date text. The icon
 * comes from two string fields: an is_sign of "1" picks a checked variant, and a flag of "2" picks
 * a gift variant, which gives four drawables in all.
 */
package com.solvotra.qwapp.ui.user

import android.widget.ImageView
import android.widget.TextView

import com.solvotra.qwapp.entity.SignInfoEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

import org.jetbrains.anko.imageResource

class SignDayAdapter constructor(
    private val entity: SignInfoEntity,
    layoutId: Int, list: List<SignInfoEntity.Date>) :
    _BaseRecyclerAdapter<SignInfoEntity.Date>(layoutId, list) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: SignInfoEntity.Date) {
        if (s.is_sign == "1"){
            // A null flag falls back to "0" before the compare, so it gets the non-gift icon. For
            // example, is_sign "1" with flag null shows daily_check, and with flag "2" it shows
            // daily_gift_check.
            if (s.flag?:"0" != "2"){
                (holder.getView(R.id.iv_image) as ImageView).apply {
                    imageResource = com.solvotra.qwapp.R.drawable.daily_check
                }
            }else{
                (holder.getView(R.id.iv_image) as ImageView).apply {
                    imageResource = com.solvotra.qwapp.R.drawable.daily_gift_check
                }
            }
        }else {
            // Unsigned days use the same flag test: "2" shows daily_gift, and any other value,
            // null included, shows daily_blank.
            if (s.flag?:"0" != "2"){
                (holder.getView(R.id.iv_image) as ImageView).apply {
                    imageResource = com.solvotra.qwapp.R.drawable.daily_blank
                }
            }else{
                (holder.getView(R.id.iv_image) as ImageView).apply {
                    imageResource = com.solvotra.qwapp.R.drawable.daily_gift
                }
            }
        }
        (holder.getView(R.id.tv_name) as TextView).apply {
            setText(s.date)
        }
    }
}
