/*
 * Builds the account tab: it inflates the layout, routes every tappable entry to one click
 * handler, and fills the profile header, ad banner, order badges and recommended goods from a
 * single UserHome request. onViewCreated registers with EventBus, binds views in initView, then
 * creates and fires the LoadData in initRequest. Responses arrive in LoadingHelper callbacks,
 * which stop the pull-to-refresh indicator and, on success, hand the entity to initData. The same
 * LoadData is re-run by a pull gesture and by one EventBus string, so loadData is shared state
 * that must exist before either can fire.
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
import com.solvotra.qwapp.ui.user.FeedbackActivity
import com.solvotra.qwapp.ui.user.HistoryActivity
import com.solvotra.qwapp.ui.user.LoginActivity
import com.solvotra.qwapp.ui.user.SettingActivity
import com.solvotra.qwapp.ui.user.UserInfoActivity
import com.solvotra.qwapp.ui.user.WebActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity
import org.json.JSONArray

/**
 * Serves as the click listener for every view wired in initView, since each passes this to
 * setOnClickListener and onClick dispatches on the view id.
 */
class MineFragment : BaseFragment() {

    /**
     * Assigned once in initRequest and reused for every reload; touching it before initRequest has
     * run throws UninitializedPropertyAccessException.
     */
    private lateinit var loadData: LoadData<UserHomeEntity>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves attaching to the fragment framework; the container only supplies
        // layout params.
        return inflater.inflate(R.layout.fragment_main_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is tied to the view and undone in onDestroyView, so events are not
        // delivered after the view is destroyed, when requireView would throw.
        EventBus.getDefault().register(this)

        // initView runs first so click targets and the refresh listener exist before the first
        // response reaches initData.
        initView()
        initRequest()
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_collect).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_service).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_coupon).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_feedback).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_history).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_setting).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_shop).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_ad).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_orderPay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_orderSend).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_orderTake).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_orderComment).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_orderAll).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_nickName).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_header).setOnClickListener(this)

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // Only a false result from _refreshData stops the indicator here; on true,
                    // finishRefresh is left to the __onError or __onComplete callbacks set in
                    // initRequest.
                    if (!loadData._refreshData()) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                            .finishRefresh()
                    }
                }
            })

        // The comment entry is hidden on Xiaomi builds
        if ("xqt-qq".contains("-xiaomi", true)) {
            requireView().findViewById<FrameLayout>(R.id.fl_comment).visibility = View.GONE
        }
    }

    private fun initRequest() {
        // One LoadData bound to the UserHome endpoint serves the first load, pull-to-refresh and
        // event-driven reloads alike.
        loadData =
            LoadData<UserHomeEntity>(Api.UserHome, this)
        // The helper receives both the refresh layout and loadData; only the error and completion
        // hooks are overridden.
        loadData._setOnLoadingListener(object :
            LoadingHelper<UserHomeEntity>(
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                loadData
            ) {
            override fun __onError(
                errorView: View?,
                request: HttpRequest?,
                data: IHttpResult<UserHomeEntity>?,
                isAPIError: Boolean,
                error_message: String?
            ) {
                // An error only ends the refresh; initData is not called, so whatever the last
                // successful load drew stays on screen.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .finishRefresh()
            }

            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<UserHomeEntity>
            ) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .finishRefresh()
                // This is the only path into initData, so the views change only after a completed
                // response.
                initData(result.data!!)
            }

        })
        loadData._refreshData()
    }

    private fun initData(data: UserHomeEntity) {
        // user_data is untyped: null or a JSON array yields no user, and a map is turned into
        // UserData by serialising it back to JSON with Gson and parsing that. For example [] or {}
        // both give null and the logged-out header, while a map holding avatar and other_name
        // fills the profile.
        val userData: UserHomeEntity.UserData? = when (val json = data.user_data) {
            null, is JSONArray -> null
            is Map<*, *> -> {
                if (json.isEmpty()) null else {
                    val gson = Gson()
                    gson.fromJson(
                        gson.toJson(json),
                        UserHomeEntity.UserData::class.java
                    )
                }
            }
            else -> null
        }
        // Logged-out state: default avatar, a login/register label on the nickname, and the
        // points/level row hidden.
        if (userData == null) {
            requireView().findViewById<ImageView>(R.id.iv_header).setImageResource(R.drawable.user_m)
            requireView().findViewById<TextView>(R.id.tv_nickName).text = "登录/注册"
            requireView().findViewById<LinearLayout>(R.id.layout_level).visibility = View.GONE
        } else {
            // Avatar is loaded with Glide and cropped to a circle before being set on the same
            // ImageView.
            requireView().findViewById<ImageView>(R.id.iv_header).let {
                Glide.with(it)
                    .load(userData.avatar)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(it)
            }
            requireView().findViewById<TextView>(R.id.tv_nickName).text = userData.other_name
            requireView().findViewById<LinearLayout>(R.id.layout_level).visibility = View.VISIBLE
            // Points and rank are shown with fixed prefixes, so a pay_points of 120 reads as the
            // prefix followed by 120.
            requireView().findViewById<_TextView>(R.id.tv_integral).text =
                "积分 " + userData.pay_points
            requireView().findViewById<_TextView>(R.id.tv_level).text =
                "等级 " + userData.user_rank
        }

        // Only a non-null ht_ads touches the banner; with null, its visibility and click handling
        // are left as they were.
        val ad = data.ht_ads
        if (ad != null) {
            requireView().findViewById<ImageView>(R.id.iv_ad).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_ad).let {
                Glide.with(it)
                    .load(ad.img_url)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(5))))
                    .into(it)
            }
            // The click uses the ad entity captured from this response, so each reload rebinds the
            // banner to its latest ad.
            requireView().findViewById<ImageView>(R.id.iv_ad).setOnClickListener {
                ad.goLink(it.context)
            }
        }

        // A missing order_count hides all four badges and leaves orderData null, which skips the
        // per-count checks below.
        val orderData: UserHomeEntity.OrderCount? = when (val json = data.order_count) {
            null -> {
                requireView().findViewById<_TextView>(R.id.tv_orderPayNum).visibility = View.GONE
                requireView().findViewById<_TextView>(R.id.tv_orderSendNum).visibility = View.GONE
                requireView().findViewById<_TextView>(R.id.tv_orderTakeNum).visibility = View.GONE
                requireView().findViewById<_TextView>(R.id.tv_orderCommentNum).visibility =
                    View.GONE
                null
            }
            else -> json
        }
        // Each badge appears only for a count above zero: a send_count of 2 shows "2" on the send
        // badge, while 0 or a negative value hides it.
        if (orderData != null) {
            if (orderData.pend_count > 0) {
                requireView().findViewById<_TextView>(R.id.tv_orderPayNum).visibility = View.VISIBLE
                requireView().findViewById<_TextView>(R.id.tv_orderPayNum).text =
                    orderData.pend_count.toString()
            } else {
                requireView().findViewById<_TextView>(R.id.tv_orderPayNum).visibility = View.GONE
            }
            if (orderData.send_count > 0) {
                requireView().findViewById<_TextView>(R.id.tv_orderSendNum).visibility =
                    View.VISIBLE
                requireView().findViewById<_TextView>(R.id.tv_orderSendNum).text =
                    orderData.send_count.toString()
            } else {
                requireView().findViewById<_TextView>(R.id.tv_orderSendNum).visibility = View.GONE
            }
            if (orderData.sou_count > 0) {
                requireView().findViewById<_TextView>(R.id.tv_orderTakeNum).visibility =
                    View.VISIBLE
                requireView().findViewById<_TextView>(R.id.tv_orderTakeNum).text =
                    orderData.sou_count.toString()
            } else {
                requireView().findViewById<_TextView>(R.id.tv_orderTakeNum).visibility = View.GONE
            }
            if (orderData.comment_count > 0) {
                requireView().findViewById<_TextView>(R.id.tv_orderCommentNum).visibility =
                    View.VISIBLE
                requireView().findViewById<_TextView>(R.id.tv_orderCommentNum).text =
                    orderData.comment_count.toString()
            } else {
                requireView().findViewById<_TextView>(R.id.tv_orderCommentNum).visibility =
                    View.GONE
            }
        }

        // A new adapter built from rec_goods replaces the previous one on every successful load.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            GoodsGridAdapter(data.rec_goods)
    }

    /**
     * Ids not listed here are ignored; the lookup is by view id alone.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_ad -> {
                // WebActivity is opened with a string extra that selects the page, here "brand";
                // the service entry below uses "helpCenter" and the shop entry "integration".
                startActivity<WebActivity>("123123" to "brand")
            }
            R.id.tv_shop -> {
                // Shop, coupon and collect are gated on UserInfoManager.isLogin(); when it returns
                // false the login screen opens and a "please log in first" toast is shown.
                if (UserInfoManager.isLogin()) {
                    startActivity<WebActivity>("123123" to "integration")
                } else {
                    startActivity<LoginActivity>()
                    showToast("请先登录")
                }
            }
            R.id.tv_coupon -> {
                if (UserInfoManager.isLogin()) {
                    startActivity<CouponActivity>()
                } else {
                    startActivity<LoginActivity>()
                    showToast("请先登录")
                }
            }
            R.id.tv_collect -> {
                if (UserInfoManager.isLogin()) {
                    startActivity<CollectActivity>()
                } else {
                    startActivity<LoginActivity>()
                    showToast("请先登录")
                }
            }
            // Avatar and nickname share one target: the profile editor when logged in, otherwise
            // the login screen without a toast.
            R.id.iv_header, R.id.tv_nickName -> {
                if (UserInfoManager.isLogin()) {
                    startActivity<UserInfoActivity>()
                } else {
                    startActivity<LoginActivity>()
                }
            }
            R.id.tv_service -> {
                startActivity<WebActivity>("123123" to "helpCenter")

            }
            R.id.tv_feedback -> {
                startActivity<FeedbackActivity>()
            }
            R.id.tv_setting -> {
                startActivity<SettingActivity>()
            }
            R.id.tv_history -> {
                startActivity<HistoryActivity>()
            }
            R.id.tv_orderAll -> {
                // Each order entry opens OrderListActivity with an integer under the same extra
                // key: all is 0, pay 1, send 2, take 3 and comment 4.
                startActivity<OrderListActivity>("FDSAF" to 0)
            }
            R.id.tv_orderPay -> {
                startActivity<OrderListActivity>("FDSAF" to 1)
            }
            R.id.tv_orderSend -> {
                startActivity<OrderListActivity>("FDSAF" to 2)
            }
            R.id.tv_orderTake -> {
                startActivity<OrderListActivity>("FDSAF" to 3)
            }
            R.id.tv_orderComment -> {
                startActivity<OrderListActivity>("FDSAF" to 4)
            }
        }
    }

    /**
     * Receives String events posted on the default EventBus; only the one matching string triggers
     * a reload, every other string is ignored.
     */
    @Subscribe
    fun changeUserInfo(info: String) {
        when (info) {
            "FASFSF" -> {
                loadData._refreshData()
            }
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here, after the view-scoped registration in onViewCreated, keeps a later
        // onViewCreated from registering the same subscriber twice.
        EventBus.getDefault().unregister(this)
    }
}
