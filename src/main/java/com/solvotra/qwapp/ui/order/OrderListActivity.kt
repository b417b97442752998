/*
 * Shows the user's orders in a tabbed pager, with one tab per order status, and each tab is a
 * fragment that loads its list from the order-list API. The activity builds the tab titles,
 * creates an ItemFragment for each position with a numeric type, and opens the tab chosen by an
 * int extra. Each fragment inflates its layout and builds its row adapter. It then hands that
 * adapter and a LoadData to SimpleListRequestListener and requests data with the type parameter.
 * Every tap inside a row opens OrderDetailActivity with request code 11, and a RESULT_OK reply
 * makes the fragment reload.
 */
package com.solvotra.qwapp.ui.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.OrderListEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleListRequestListener
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

import kotlinx.android.synthetic.main.activity_order.*
import kotlinx.android.synthetic.main.fragment_order.view.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivityForResult

class OrderListActivity : BaseActivity() {

    /**
     * Position of the tab selected at start, taken from the launching intent and 0 when the extra
     * is absent.
     */
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        // A value outside 0 until names.size is passed straight to viewPager.currentItem below.
        index = intent.getIntExtra("FDSAF", 0)
        //小米屏蔽评价
        if("xqt-qq".contains("-xiaomi",true)){
            // Runs only when the literal contains "-xiaomi", ignoring case, and removes the review
            // tab title by value, so getCount drops to four. Because names is a property
            // initialised during construction, it already holds all five titles here even though
            // it is declared below onCreate.
            names.remove("待评价")
        }
        initView()
    }

    /**
     * Tab titles in pager order; the position of each title is also the type sent to the API, so
     * titles must stay in this order.
     */
    private var names = arrayListOf("全部", "待付款", "待发货", "待收货", "待评价").toMutableList()

    private fun initView() {
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = names.size
            override fun getPageTitle(position: Int): CharSequence = names[position]
            // Positions 0 to 4 get a type equal to their position, and any other position keeps
            // the default 0.
            override fun getItem(position: Int): Fragment {
                val fragment = ItemFragment()
                when (position) {
                    0 -> {
                        fragment.type = 0
                    }
                    1 -> {
                        fragment.type = 1
                    }
                    2 -> {
                        fragment.type = 2
                    }
                    3 -> {
                        fragment.type = 3
                    }
                    4 -> {
                        fragment.type = 4
                    }
                }

                return fragment
            }
        }
        // Tabs are built from getPageTitle only after the adapter is set, and the start tab is
        // selected afterwards so it refers to existing pages.
        tabLayout.setupWithViewPager(viewPager)
        viewPager.currentItem = index
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#EA474A"))
    }


    class ItemFragment : BaseFragment() {


        /**
         * Order-status filter sent as the "type" request parameter; it must be set before
         * onViewCreated, because initRequest reads it there.
         */
        var type = 0

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_order, container, false)
        }


        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run first, since initRequest passes the lateinit adapter to the
            // listener and would fail if it were unassigned.
            initView()
            initRequest()
        }

        private fun initRequest() {
            // The listener wires the refresh layout, the loader and the adapter together, so
            // results from LoadData are shown in this fragment's list.
            loadData = LoadData(Api.OrderList, this)
            loadData._setOnLoadingListener(
                SimpleListRequestListener(
                    view!!.smartRefreshLayout,
                    loadData,
                    adapter
                )
            )
            // Starts the first page load, filtered by this tab's type.
            loadData._refreshData("type" to type)
        }

        private lateinit var adapter: _BaseRecyclerAdapter<OrderListEntity.OrderItem>
        private lateinit var loadData: LoadData<OrderListEntity>
        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<OrderListEntity.OrderItem>(R.layout.item_list_order) {
                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    s: OrderListEntity.OrderItem
                ) {
                    // For example, total 3 and order_amount 99 produce the count-and-sum text with
                    // 3 and 99 filled in, with no currency formatting applied.
                    holder.getView<TextView>(R.id.tv_orderSn).text = s.order_sn
                    holder.getView<TextView>(R.id.tv_status).text = s.status_text
                    holder.getView<TextView>(R.id.tv_total).text = "共" + s.total + "件商品,合计:" + s.order_amount
                    // Rows are recycled, so every branch sets the visibility of tv_confirm. A null
                    // status_text becomes an empty string, falls into the else branch and hides
                    // the button.
                    when (s.status_text ?: "") {
                        "已取消" -> {
                            holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE

                        }
                        "待付款" -> {
                            // The pay button appears only when need_pay is exactly "1"; any other
                            // value, including null, hides it.
                            if (s.need_pay == "1") {
                                holder.getView<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_confirm).text = "去支付"
                            } else {
                                holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE

                            }
                        }
                        "待收货" -> {
                            if (s.need_shou == "1") {
                                holder.getView<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_confirm).text = "确认收货"
                            } else {
                                holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE

                            }
                        }
                        "待评价" -> {
                            //小米特殊,屏蔽待评价
                            if (s.is_comment == "1" && !"xqt-qq".contains("-xiaomi",true)) {
                                // Visible only when is_comment is "1" and the same "-xiaomi"
                                // literal check as in onCreate fails.
                                holder.getView<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_confirm).text = "去评价"
                            } else {
                                holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE

                            }
                        }
                        "已发货" -> {
                            holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE

                        }
                        "待发货" -> {
                            holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE

                        }
                        else -> {
                            holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE

                        }
                    }
                    // A fresh inner adapter is built on every bind from this order's goods_list,
                    // so the nested list always matches the bound order.
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                        object : _BaseRecyclerAdapter<OrderListEntity.OrderGoodsEntity>(
                            R.layout.item_list_order_goods, s.goods_list
                        ) {
                            override fun bindViewHolder(
                                holder2: _ViewHolder,
                                position: Int,
                                s2: OrderListEntity.OrderGoodsEntity
                            ) {

                                val image = holder2.getView<ImageView>(R.id.iv_image)
                                // dip(5) converts 5 density-independent pixels to pixels for the
                                // corner radius of the thumbnail.
                                Glide.with(image).load(s2.goods_thumb)
                                    .apply(RequestOptions.bitmapTransform(RoundedCorners(image.context.dip(5))))
                                    .into(image)
                                holder2.getView<TextView>(R.id.tv_name).text = s2.goods_name
                                holder2.getView<TextView>(R.id.tv_count).text = "x" + s2.goods_number
                                holder2.getView<TextView>(R.id.tv_market).text = "¥" + s2.goods_price
                                holder2.getView<TextView>(R.id.tv_desc).text = s2.goods_attr
                                holder2.rootView.setOnClickListener {
                                    // A tap on a goods row opens the parent order's detail, using
                                    // s.order_id from the outer bind, not an id of the goods item.
                                    startActivityForResult<OrderDetailActivity>(11, "EXTRA-ID" to s.order_id)
                                }
                            }


                        }
                    // Whatever label the button shows, the tap only opens the order detail screen
                    // with request code 11, the same as every other tap target in the row.
                    holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                        startActivityForResult<OrderDetailActivity>(11, "EXTRA-ID" to s.order_id)

                    }
                    holder.getView<View>(R.id.tv_detail).setOnClickListener { startActivityForResult<OrderDetailActivity>(11, "EXTRA-ID" to s.order_id) }
                    holder.rootView.setOnClickListener { startActivityForResult<OrderDetailActivity>(11, "EXTRA-ID" to s.order_id) }

                }

                // Layout the base adapter shows when the list has no items.
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty
                }
            }
            // Uses view!!, so this may only run while the fragment view exists, as it does from
            // onViewCreated.
            view!!.recyclerView.adapter = adapter

        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode == Activity.RESULT_OK)
                // Every launch from this fragment uses request code 11, so the code is not
                // checked; any RESULT_OK reloads the list with the same type.
                loadData._reLoadData(true)
        }
    }

}
