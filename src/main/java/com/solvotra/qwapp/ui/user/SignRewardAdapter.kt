/*
 * Binds each Reward of the sign-in data into a row with its cover image loaded by Glide and its
 * title. It attaches a SignRewardClickListener to every row.
 */
package com.solvotra.qwapp.ui.user

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.solvotra.qwapp.entity.SignInfoEntity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

/**
 * fragment and entity are public because the click listener reads the fragment's context and
 * activity and entity's sign_in_count_new.
 */
class SignRewardAdapter constructor(
    val fragment: SignActivity.SignHomeFragment,
    val entity: SignInfoEntity,
    layoutId: Int, list: List<SignInfoEntity.Reward>) :
    _BaseRecyclerAdapter<SignInfoEntity.Reward>(layoutId, list) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: SignInfoEntity.Reward) {
        (holder.getView(R.id.iv_image) as ImageView).apply {
            Glide.with(this).load(s.cover_img).into(this)
        }
        (holder.getView(R.id.tv_name) as TextView).apply {
            setText(s.title)
        }
        holder.rootView.setOnClickListener(SignRewardClickListener(this, s))
    }

}
