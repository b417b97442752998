/*
 * Shows the locally stored history of viewed goods in a list, lets each entry be deleted or
 * opened, and clears the whole list from the title bar. The adapter is filled in initView from
 * BrowserHistoryDb, and each deletion, single or all, is applied to both the adapter and the
 * database so the list and the stored history lose the same entries. Tapping a row opens
 * GoodsDetailActivity for that item's id.
 */
package com.solvotra.qwapp.ui.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.GoodsHistoryItem
import com.solvotra.qwapp.manager.BrowserHistoryDb
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import kotlinx.android.synthetic.main.activity_history.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class HistoryActivity : BaseActivity() {
    /**
     * Created in initView during onCreate, before any title bar click can reach onClick.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsHistoryItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        initView()
    }

    private fun initView() {
        tv_titleBar_right.setOnClickListener(this)

        adapter = object : _BaseRecyclerAdapter<GoodsHistoryItem>(R.layout.item_list_history) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsHistoryItem) {
                holder.getView<ImageView>(R.id.iv_image).apply {
                    // Rounds the image corners by 5dp, which dip converts to pixels for the
                    // device's density.
                    Glide.with(this)
                        .load(s.img)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(dip(5))))
                        .into(this)
                }
                holder.getView<TextView>(R.id.tv_name).text = s.name
                // The price is shown as stored with a ¥ sign in front, so a price of 19.9 reads
                // ¥19.9.
                holder.getView<TextView>(R.id.tv_market).text = "¥${s.price}"

                // Removes the item from the adapter and then deletes the same item from the stored
                // history.
                holder.getView<View>(R.id.iv_del).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        _removeItemToUpdate(s)
                        BrowserHistoryDb.getInstance().delete(s)
                    }
                })
                holder.rootView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        // Passes the item id under EXTRA-ID together with a fixed KEY string.
                        this@HistoryActivity.startActivity<GoodsDetailActivity>(
                            "EXTRA-ID" to s.id, "KEY" to "app.my.hit.a"
                        )
                    }
                })
            }

            // Supplies layout_empty as the adapter's empty layout resource.
            override fun getEmptyLayoutResource() = R.layout.layout_empty
        }
        recyclerView.adapter = adapter
        val history = BrowserHistoryDb.getInstance().history
        // The stored history is read only here, when the screen is created, and handed to the
        // adapter in one call.
        adapter._setItemToUpdate(history)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                // Clearing is skipped when the adapter has no items, so an empty list causes
                // neither an adapter update nor a database call.
                if (!adapter._isEmpty()) {
                    adapter._clearItemToUpdate()
                    BrowserHistoryDb.getInstance().clear()
                }
            }
        }
    }
}
