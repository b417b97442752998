/*
 * Hosts a two-tab pager: the first tab loads sign-in info, shows the streak, day grid, reward and
 * goods lists, and a sign button, and the second tab loads novice tasks with their completion
 * status. Each fragment builds its LoadData in onViewCreated, attaches a listener whose
 * __onComplete fills the views, then sends the first request. A completed sign request reloads the
 * info request, and returning from a started activity reloads the task list. The activity keeps a
 * reference to the first-tab fragment so its history button can reach it.
 */
package com.solvotra.qwapp.ui.user

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.solvotra.qwapp.Constant
import com.solvotra.qwapp.R
import com.solvotra.qwapp.adapter.GoodsGridAdapter
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.SignEntity
import com.solvotra.qwapp.entity.SignInfoEntity
import com.solvotra.qwapp.entity.SignTaskEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.solvotra.qwapp.network.SimpleRefreshRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.textColorResource

class SignActivity : BaseActivity() {

    /**
     * Set only when the pager adapter's getItem creates page 0. FragmentPagerAdapter skips getItem
     * for pages the FragmentManager already holds, such as fragments restored after recreation, so
     * this can stay null; onClick therefore falls back to a FragmentManager lookup.
     */
    private var homeFragment: SignHomeFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign)
        initView()
    }

    private fun initView() {
        // The activity itself receives this click through its onClick override.
        findViewById<TextView>(R.id.tv_history).setOnClickListener(this)
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            // These are the tab titles, and their count also sets the page count. Adding a page
            // means adding a title here and a branch in getItem.
            val names = arrayListOf("签到", "任务")

            // Position 0 builds the sign-in page and records it in homeFragment; every other
            // position yields a new task page.
            override fun getItem(position: Int): Fragment {
                if (position == 0) {
                    homeFragment = SignHomeFragment()
                    return homeFragment!!
                }
                return SignTaskFragment()
            }

            override fun getCount(): Int {
                return names.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return names[position]
            }
        }
        // This must come after the adapter is assigned, because setupWithViewPager builds the tabs
        // from the adapter's count and page titles.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * The history tap goes to homeFragment, or else to the first SignHomeFragment the
     * FragmentManager holds. If neither exists, the tap does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.hongshou.xqt.R.id.tv_history -> {
                (homeFragment ?: supportFragmentManager.fragments.filterIsInstance<SignHomeFragment>().firstOrNull())?.onHistory()
            }
        }
    }

    class SignHomeFragment : BaseFragment() {

        private lateinit var signData: LoadData<SignEntity>
        private lateinit var infoData: LoadData<SignInfoEntity>
        /**
         * Holds the latest info response. It stays null until the first load completes, and the
         * rules and history links ignore taps while it is null.
         */
        private var info: SignInfoEntity? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_sign_home, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initRequest()
        }

        private fun initRequest() {
            // The sign request is only prepared here; onClick sends it, so signing never happens
            // on page load.
            signData = LoadData(Api.Sign, this)
            signData._setOnLoadingListener(object : SimpleProgressRequestListener<SignEntity>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<SignEntity>) {
                    showToast(result.message)
                    requireView().findViewById<TextView>(R.id.tv_sign).text = "已签到"
                    requireView().findViewById<TextView>(R.id.tv_signCount).text = "已连续签到${result.data.sign_in_count_new}天"
                    // Refetches the info so the day grid and lists reflect the sign-in just made.
                    infoData._reLoadData(true)
                }
            })
            // tv_sign gets its click listener only in initData, which runs after an info response.
            // So infoData is always assigned before the sign listener above can complete and
            // reference it.
            infoData = LoadData(Api.SignInfo, this)
            infoData._setOnLoadingListener(object : LoadingHelper<SignInfoEntity>(requireView().findViewById<NestedScrollView>(R.id.layout_context), infoData) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<SignInfoEntity>) {
                    initData(result.data)
                }
            })
            // Sends the first info request; initData runs when it completes.
            infoData._refreshData()
        }

        /**
         * Runs on every info response. It stores the data, reattaches the click listeners and
         * replaces all four adapters, so a reload fully redraws the page.
         */
        private fun initData(data: SignInfoEntity) {
            this.info = data
            requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tv_role).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tv_sign).setOnClickListener(this)

            // Only the value 1 selects the signed label; any other value, including 0, shows the
            // sign prompt.
            if (data.is_sign_in == 1) {
                requireView().findViewById<TextView>(R.id.tv_sign).text = "已签到"
            } else {
                requireView().findViewById<TextView>(R.id.tv_sign).text = "立即签到"
            }
            requireView().findViewById<TextView>(R.id.tv_signCount).text = "已连续签到${data.sign_in_count_new}天"
            // This adapter and SignRewardAdapter receive this fragment; SignBeanGoodClickListener
            // reaches it through adapter.fragment to start activities.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                SignBeanGoodsAdapter(this, data, R.layout.item_list_sign_rewards, data.bean_goods)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter =
                GoodsGridAdapter(data.product_recommendation)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewReward).adapter =
                SignRewardAdapter(this, data, R.layout.item_grid_reward, data.reward_list)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewDay).adapter =
                SignDayAdapter(data, R.layout.item_grid_sign_day, data.date_list)
        }

        override fun onClick(v: View) {
            when (v.id) {
                com.hongshou.xqt.R.id.tv_sign -> {
                    // The listener stays attached after signing, so each tap sends another sign
                    // request.
                    signData._refreshData()
                }
                com.hongshou.xqt.R.id.tv_more -> {
                    // Opens WebActivity with only the key extra and no URL.
                    requireActivity().startActivity<WebActivity>(
                        "123123" to "integration"
                    )
                }
                com.hongshou.xqt.R.id.tv_role -> {
                    if (info == null) return
                    // The URL is BASE_HOST with the server-supplied relative path appended
                    // directly, with no separator added.
                    requireActivity().startActivity<WebActivity>(
                        "123123" to "web",
                        "data" to "${Constant.BASE_HOST}${info?.sign_rules_url}"
                    )
                }
            }
        }

        /**
         * Called by the activity's history button. It builds the points-log URL the same way as
         * the rules link and does nothing before info has loaded.
         */
        fun onHistory() {
            if (info == null) return
            requireActivity().startActivity<WebActivity>(
                "123123" to "web",
                "data" to "${Constant.BASE_HOST}${info?.sign_points_log_url}"
            )
        }
    }

    /**
     * The task page loads novice tasks when its view is created and reloads them whenever an
     * activity it started returns.
     */
    class SignTaskFragment : BaseFragment() {

        private lateinit var taskData: LoadData<SignTaskEntity>

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_sign_task, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initRequest()
        }

        private fun initRequest() {
            taskData = LoadData(Api.SignTask, this)
            // The refresh layout and taskData are passed to the listener; only __onComplete is
            // overridden, to render the data.
            taskData._setOnLoadingListener(object : SimpleRefreshRequestListener<SignTaskEntity>(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), taskData) {
                override fun __onComplete(
                    request: HttpRequest,
                    result: IHttpResult<SignTaskEntity>
                ) {
                    initData(result.data)
                }
            })
            taskData._refreshData()
        }

        private fun initData(data: SignTaskEntity) {
            // The task list and each task may be null. A missing task leaves its row as inflated,
            // untouched.
            val task = data.novice_task_list
            val user = task?.user_base_info
            if (user != null) {
                requireView().findViewById<TextView>(R.id.tv_task1).text = user.task_name
                requireView().findViewById<TextView>(R.id.tv_point1).text = "趣豆 ${user.add_points}"
                requireView().findViewById<TextView>(R.id.tv_progress1).text = "${user.finish_percentage}%"
                // Only exactly 100 counts as done. For example, a value of 100 gives a plain label
                // with no background and no listener, while 80 gives a red rounded button that
                // opens UserInfoActivity.
                if (user.finish_percentage == 100) {
                    requireView().findViewById<TextView>(R.id.tv_status1).textColorResource = R.color.font_black
                    requireView().findViewById<TextView>(R.id.tv_status1).background = null
                    requireView().findViewById<TextView>(R.id.tv_status1).text = "已完成"
                    // Clearing the listener matters on reloads, since a row first drawn as
                    // incomplete would otherwise keep its button action.
                    requireView().findViewById<TextView>(R.id.tv_status1).setOnClickListener(null)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_status1).text = "去完成"
                    requireView().findViewById<TextView>(R.id.tv_status1).textColorResource = R.color.white
                    // The corner radius is 20dp, converted to pixels with the same view's dip.
                    requireView().findViewById<TextView>(R.id.tv_status1).backgroundDrawable = GradientDrawable().apply {
                        cornerRadius = requireView().findViewById<TextView>(R.id.tv_status1).dip(20).toFloat()
                        setColor(Color.RED)
                    }
                    requireView().findViewById<TextView>(R.id.tv_status1).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Request code 11 is not checked on return; any result triggers a
                            // reload.
                            this@SignTaskFragment.startActivityForResult<UserInfoActivity>(11)
                        }
                    })
                }
            }

            // The second row follows the same rules as the first, using bind_mobile and the tv_*2
            // views; its button also opens UserInfoActivity.
            val bind = task?.bind_mobile
            if (bind != null) {
                requireView().findViewById<TextView>(R.id.tv_task2).text = bind.task_name
                requireView().findViewById<TextView>(R.id.tv_point2).text = "趣豆 ${bind.add_points}"
                requireView().findViewById<TextView>(R.id.tv_progress2).text = "${bind.finish_percentage}%"
                if (bind.finish_percentage == 100) {
                    requireView().findViewById<TextView>(R.id.tv_status2).textColorResource = R.color.font_red
                    requireView().findViewById<TextView>(R.id.tv_status2).background = null
                    requireView().findViewById<TextView>(R.id.tv_status2).text = "已完成"
                    requireView().findViewById<TextView>(R.id.tv_status2).setOnClickListener(null)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_status2).text = "去完成"
                    requireView().findViewById<TextView>(R.id.tv_status2).textColorResource = R.color.white
                    requireView().findViewById<TextView>(R.id.tv_status2).backgroundDrawable = GradientDrawable().apply {
                        cornerRadius = requireView().findViewById<TextView>(R.id.tv_status2).dip(20).toFloat()
                        setColor(Color.RED)
                    }
                    requireView().findViewById<TextView>(R.id.tv_status2).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            this@SignTaskFragment.startActivityForResult<UserInfoActivity>(11)
                        }
                    })
                }
            }
        }

        /**
         * Reloads whatever the requestCode and resultCode, so a cancelled return also refetches
         * the tasks.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            taskData._reLoadData(true)
        }
    }
}
