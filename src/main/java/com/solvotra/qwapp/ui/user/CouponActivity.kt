/*
 * Shows the user's coupons in three tabs, each backed by an ItemFragment whose type is its tab
 * position (0, 1 or 2). Each fragment builds its list adapter, then hands it to a list request for
 * Api.CouponForType that sends the type as a parameter and fills the list through the refresh
 * layout. Only type 0 rows are clickable and open CouponDetailActivity with the coupon's id; the
 * other tabs show their rows dimmed.
 */
package com.solvotra.qwapp.ui.user

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.CouponListEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleListRequestListener
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

import kotlinx.android.synthetic.main.activity_coupon.*
import kotlinx.android.synthetic.main.fragment_coupon.view.*

import org.jetbrains.anko.startActivity

class CouponActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)
        initView()
    }

    private fun initView() {

        // The pager creates one ItemFragment per tab and passes the tab index as its type, so tab
        // order fixes which coupons each page requests.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val names = arrayOf("可使用", "已使用", "已过期")
            override fun getItem(position: Int): Fragment {
                return ItemFragment().apply {
                    type = position
                }
            }

            override fun getCount() = names.size

            override fun getPageTitle(position: Int) = names[position]
        }
        // The tab titles come from getPageTitle, so the names array has to stay in the same order
        // as the type values the fragments send.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#EA474A"))
    }

    class ItemFragment : Fragment() {
        var type: Int // kept in the arguments, which a recreated fragment gets back
            get() = arguments?.getInt("type") ?: 0
            set(value) { arguments = Bundle().apply { putInt("type", value) } }

        /**
         * Set in initRequest and used only there to wire the listener and send the parameters.
         */
        private lateinit var loadData: LoadData<List<CouponListEntity>>
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_coupon, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            // initView must run first: initRequest passes adapter to the listener, and reading the
            // lateinit adapter before it is set would throw.
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.CouponForType, this)
            loadData._setOnLoadingListener(SimpleListRequestListener(
                requireView().smartRefreshLayout,
                loadData,
                adapter
            ))

            // Sends the tab position, for example 2 for the third tab, as the request parameter
            // that chooses which coupons come back.
            loadData._setRequestParams("SELSAZA" to type)
            // Starts a refresh straight away, so the list loads without the user pulling down.
            requireView().smartRefreshLayout.autoRefresh()
        }

        private lateinit var adapter: _BaseRecyclerAdapter<CouponListEntity>
        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<CouponListEntity>(R.layout.item_list_coupon) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CouponListEntity) {
                    holder.getView<TextView>(R.id.tv_price).text = s.money.toString()
                    holder.getView<TextView>(R.id.tv_desc).text = s.des
                    // use_time is shown with a fixed suffix text after it.
                    holder.getView<TextView>(R.id.tv_last).text = "${s.use_time}后过期"
                    // type is fixed for each fragment, so every row in a tab takes the same
                    // branch.
                    if (type == 0) {
                        holder.getView<View>(R.id.tv_detail).setOnClickListener {
                            // The detail screen reads this id back from the "EXTRA-ID" extra.
                            requireActivity().startActivity<CouponDetailActivity>("EXTRA-ID" to s.id)
                        }
                        holder.getView<View>(R.id.tv_useDesc).setOnClickListener {
                            requireActivity().startActivity<CouponDetailActivity>("EXTRA-ID" to s.id)
                        }
                        holder.rootView.setOnClickListener {
                            requireActivity().startActivity<CouponDetailActivity>("EXTRA-ID" to s.id)
                        }
                    } else {
                        // Rows in the second and third tabs get no click handlers and are shown at
                        // half opacity.
                        holder.rootView.alpha = 0.5f
                    }
                }

                // Shown in place of the rows when the list has no items.
                override fun getEmptyLayoutResource() = R.layout.layout_empty
            }
            requireView().recyclerView.adapter = adapter

        }
    }
}
