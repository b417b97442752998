/*
 * Builds the user-centre screen: a profile header, an optional ad banner, a recommended-goods grid
 * and shortcuts to other screens. onViewCreated registers with EventBus, wires the click listeners
 * and then creates a LoadData for Api.UserHome and starts the first load. Results pass through a
 * LoadingHelper to initData, which fills the views. Pull-to-refresh and an EventBus String event
 * both reload through the same loadData, so initRequest has to run before either can fire. All
 * clicks go to onClick, which routes by view id and sends users who are not logged in to
 * LoginActivity for the guarded entries.
 */
package com.solvotra.qwapp.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.solvotra.qwapp.R
import com.solvotra.qwapp.adapter.GoodsGridAdapter
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.UserHomeEntity
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.ui.order.OrderListActivity
import com.solvotra.qwapp.ui.user.CollectActivity
import com.solvotra.qwapp.ui.user.CouponActivity
import com.solvotra.qwapp.ui.user.HistoryActivity
import com.solvotra.qwapp.ui.user.LoginActivity
import com.solvotra.qwapp.ui.user.SettingActivity
import com.solvotra.qwapp.ui.user.SignActivity
import com.solvotra.qwapp.ui.user.UserInfoActivity
import com.solvotra.qwapp.ui.user.WebActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONArray

/**
 * 描述: 用户中心
 */
class UserCenterFragment : BaseFragment() {

    /**
     * Assigned only in initRequest and shared by the refresh listener, the EventBus handler and
     * the first load; reading it before initRequest runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loadData: LoadData<UserHomeEntity>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView. If a second onViewCreated arrived without
        // that unregister, EventBus would reject the duplicate registration.
        EventBus.getDefault().register(this)
        initView()
        initRequest()
    }

    /**
     * Every listener is the fragment itself, so each tap ends up in onClick and is told apart only
     * by view id.
     */
    private fun initView() {
        view!!.findViewById<TextView>(R.id.tv_service).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_help).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_coupon).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.layout_history).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_setting).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_shop).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_order_1).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_order_2).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_order_3).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_order_4).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_order_5).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.llayout_account).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_head).setOnClickListener(this)
        view!!.findViewById<_TextView>(R.id.tv_loginIn).setOnClickListener(this)
        view!!.findViewById<_TextView>(R.id.tv_signIn).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_account).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_collect).setOnClickListener(this)
        view!!.findViewById<SmartRefreshLayout>(R.id.pull_layout).apply {
            // When _refreshData returns false, no request callback will come to stop the spinner,
            // so it is finished here. Otherwise __onComplete or __onError finishes it.
            setOnRefreshListener { if (!loadData._refreshData()) view!!.findViewById<SmartRefreshLayout>(R.id.pull_layout).finishRefresh() }
        }
        if ("xqt-qq".contains("-xiaomi", true)) {
            view!!.findViewById<FrameLayout>(R.id.fl_comment).visibility = View.GONE
        }
    }

    private fun initRequest() {
        // One LoadData per view, bound to the user-home endpoint with this fragment as its owner;
        // each reload reuses it.
        loadData = LoadData<UserHomeEntity>(Api.UserHome, this)
        loadData.apply {
            _setOnLoadingListener(object :
                LoadingHelper<UserHomeEntity>(view!!.findViewById<SmartRefreshLayout>(R.id.pull_layout), this) {
                // Stops the refresh indicator before rendering, so it clears even if initData
                // throws.
                override fun __onComplete(request: HttpRequest, result: IHttpResult<UserHomeEntity>) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.pull_layout).finishRefresh()
                    initData(result.data)
                }

                override fun __onError(
                    errorView: View?,
                    request: HttpRequest?,
                    data: IHttpResult<UserHomeEntity>?,
                    isAPIError: Boolean,
                    error_message: String?
                ) {
                    // On failure only the indicator is stopped, and whatever initData last drew
                    // stays on screen.
                    view!!.findViewById<SmartRefreshLayout>(R.id.pull_layout).finishRefresh()
                }
            })
            // Triggers the first load as soon as the listener is attached, so the first result
            // cannot arrive before a handler exists.
            _refreshData()
        }
    }

    private fun initData(data: UserHomeEntity) {
        // user_data is only converted when it is a non-empty map
        val rawUserData = data.user_data
        // user_data is untyped, so a usable map is re-serialised by Gson and parsed into UserData.
        // For example, {} or a JSONArray yields null and the logged-out header, while a map
        // holding avatar, other_name and user_rank becomes a UserData.
        val uderData = if (rawUserData != null && rawUserData !is JSONArray && rawUserData is Map<*, *> && rawUserData.isNotEmpty()) {
            val gson = Gson()
            gson.fromJson(gson.toJson(rawUserData), UserHomeEntity.UserData::class.java)
        } else {
            null
        }
        // Logged-out header: default avatar, the sign-up label, the level badge hidden and the
        // login button shown.
        if (uderData == null) {
            view!!.findViewById<ImageView>(R.id.iv_head).setImageResource(R.drawable.default_avatar_small)
            view!!.findViewById<TextView>(R.id.tv_name).text = "登录/注册"
            view!!.findViewById<_TextView>(R.id.iv_level).visibility = View.GONE
            view!!.findViewById<_TextView>(R.id.tv_loginIn).visibility = View.VISIBLE

        } else {
            view!!.findViewById<_TextView>(R.id.tv_loginIn).visibility = View.GONE
            // The avatar is loaded as a circle crop, with Glide tied to the ImageView's lifecycle.
            view!!.findViewById<ImageView>(R.id.iv_head).apply {
                Glide.with(this)
                    .load(uderData.avatar)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(this)
            }
            view!!.findViewById<TextView>(R.id.tv_name).text = uderData.other_name
            view!!.findViewById<_TextView>(R.id.iv_level).apply {
                visibility = View.VISIBLE
                // For example, user_rank 3 shows "等级 3".
                text = "等级 ${uderData.user_rank}"
            }
        }

        // The banner is shown only when ht_ads is present. If it is absent, iv_ad keeps whatever
        // visibility and listener it already had.
        data.ht_ads?.let { ad ->
            view!!.findViewById<ImageView>(R.id.iv_ad).apply {
                visibility = View.VISIBLE
                // The 5dp corner radius is converted to pixels, so a density of 2.0 gives 10px.
                Glide.with(this).load(ad.img_url)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(context.dip(5))))
                    .into(this)
            }
            view!!.findViewById<ImageView>(R.id.iv_ad).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Uses the clicked view's context to follow the ad's link.
                    ad.goLink(view!!.context)
                }
            })
        }
        // A new adapter is built on every load, replacing the previous grid with the latest
        // rec_goods.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = GoodsGridAdapter(data.rec_goods)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The login state is read from UserInfoManager when the tap happens, not when the data
            // was loaded.
            R.id.tv_name, R.id.tv_account, R.id.iv_head, R.id.llayout_account -> {
                if (UserInfoManager.isLogin()) {
                    requireActivity().startActivity<UserInfoActivity>()
                } else {
                    requireActivity().startActivity<LoginActivity>()
                }
            }
            R.id.layout_history -> {
                requireActivity().startActivity<HistoryActivity>()
            }
            R.id.ll_collect -> {
                if (UserInfoManager.isLogin()) {
                    requireActivity().startActivity<CollectActivity>()
                } else {
                    requireActivity().startActivity<LoginActivity>()
                    // The login screen is started first and the toast is shown on top of the
                    // transition.
                    showToast("请先登录")
                }
            }
            R.id.tv_ad -> {
                requireActivity().startActivity<WebActivity>("123123" to "brand")
            }
            R.id.tv_coupon -> {
                if (UserInfoManager.isLogin()) {
                    requireActivity().startActivity<CouponActivity>()
                } else {
                    requireActivity().startActivity<LoginActivity>()
                    showToast("请先登录")
                }
            }
            R.id.tv_service, R.id.tv_help -> {
                // The service and help entries open the same web page.
                requireActivity().startActivity<WebActivity>(
                    "123123" to "helpCenter"
                )
            }
            R.id.tv_loginIn -> {
                requireActivity().startActivity<LoginActivity>()
            }
            R.id.tv_setting -> {
                requireActivity().startActivity<SettingActivity>()
            }
            R.id.tv_shop -> {
                if (UserInfoManager.isLogin()) {
                    requireActivity().startActivity<WebActivity>(
                        "123123" to "integration"
                    )
                } else {
                    requireActivity().startActivity<LoginActivity>()
                    showToast("请先登录")
                }
            }
            R.id.tv_signIn -> {
                requireActivity().startActivity<SignActivity>()
            }
            // Each order shortcut passes an int extra under "FDSAF": tabs 1 to 4 pass their own
            // number, and tab 5 passes 0.
            R.id.tv_order_1 -> {
                requireActivity().startActivity<OrderListActivity>("FDSAF" to 1)
            }
            R.id.tv_order_2 -> {
                requireActivity().startActivity<OrderListActivity>("FDSAF" to 2)
            }
            R.id.tv_order_3 -> {
                requireActivity().startActivity<OrderListActivity>("FDSAF" to 3)
            }
            R.id.tv_order_4 -> {
                requireActivity().startActivity<OrderListActivity>("FDSAF" to 4)
            }
            R.id.tv_order_5 -> {
                requireActivity().startActivity<OrderListActivity>("FDSAF" to 0)
            }
        }
    }

    /**
     * Receives every String posted to the default EventBus. Only "FASFSF" triggers a reload, and
     * any other value is ignored.
     */
    @Subscribe
    fun changeUserInfo(info: String) {
        when (info) {
            "FASFSF" -> {
                loadData._refreshData()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering when the view goes away stops the handler from reloading into views that
        // no longer exist.
        EventBus.getDefault().unregister(this)
    }

}
