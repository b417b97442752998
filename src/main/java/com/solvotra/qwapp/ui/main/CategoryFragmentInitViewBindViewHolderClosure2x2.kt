package com.solvotra.qwapp.ui.main

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.entity.CategoryHomeEntity
import com.solvotra.qwapp.ui.goods.GoodsCategoryActivity
import com.hongshou.xqt.R
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class CategoryFragmentInitViewBindViewHolderClosure2x2(val parent: CategoryFragmentInitViewClosure2, val cat: CategoryHomeEntity.Cat, layoutId: Int, datas: List<CategoryHomeEntity.ImgItem>?) : _BaseRecyclerAdapter<CategoryHomeEntity.ImgItem>(layoutId, datas) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s2: CategoryHomeEntity.ImgItem) {
        holder.getView<TextView>(R.id.tv_name).text = s2.name
        holder.getView<ImageView>(R.id.iv_image).also {
            Glide.with(it).load(s2.img).apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(5)))).into(it)
        }

        holder.getView<ImageView>(R.id.iv_image).setPadding(15, 15, 15, 15)
        holder.rootView.setOnClickListener {
            parent.fragment.requireActivity().startActivity<GoodsCategoryActivity>("EXTRA-ID" to s2.id, "c1" to  s2.c1, "c2" to s2.c2)
        }
    }
}
