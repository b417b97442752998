/*
 * Shows a user-center screen that loads a home-data payload from `Api.UserHome` and renders the
 * avatar, name, level and an optional header ad. Clicks on its rows open other activities, some of
 * them only after a login check. `onViewCreated` registers with EventBus, wires the listeners and
 * then starts the first request. Pull-to-refresh and one EventBus string both run the same
 * `loadData._refreshData()`. The `LoadingHelper` callbacks stop the refresh spinner and, on
 * success, pass the data to `initData`. EventBus registration is paired with unregistration in
 * `onDestroyView`.
 */
package com.solvotra.qwapp.ui.STemplate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.BuildConfig
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.UserHomeEntity
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.tools.fromArrToObject
import com.solvotra.qwapp.ui.order.OrderListActivity
import com.solvotra.qwapp.ui.user.CollectActivity
import com.solvotra.qwapp.ui.user.CouponActivity
import com.solvotra.qwapp.ui.user.HistoryActivity
import com.solvotra.qwapp.ui.user.LoginActivity
import com.solvotra.qwapp.ui.user.SettingActivity
import com.solvotra.qwapp.ui.user.UserInfoActivity
import com.solvotra.qwapp.ui.user.WebActivity
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.fragment_s4__user_center.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity
import org.json.JSONObject

class S4_UserCenterFragment : BaseFragment() {
    /**
     * Assigned in `initRequest`, so the refresh listener and `changeUserInfo` depend on
     * `initRequest` having run before they fire.
     */
    private lateinit var loadData: LoadData<UserHomeEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_s4__user_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering here and unregistering in `onDestroyView` ties the subscription to the
        // view's lifetime, so a recreated view never registers the same instance twice.
        EventBus.getDefault().register(this)

        initView()
        initRequest()
    }

    private fun initView() {
        // The fragment itself is the listener for each of these views, and `onClick` dispatches on
        // the view id.
        tv_collect.setOnClickListener(this)
        tv_help.setOnClickListener(this)
        tv_coupon.setOnClickListener(this)
        layout_history.setOnClickListener(this)
        tv_setting.setOnClickListener(this)
        tv_shop.setOnClickListener(this)
        tv_order_5.setOnClickListener(this)

        iv_head.setOnClickListener(this)
        tv_account.setOnClickListener(this)

        pull_layout.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // When `_refreshData` returns false, the spinner is closed here rather than left
                // to the loading callbacks.
                if (!loadData._refreshData()){
                    pull_layout.finishRefresh()
                }
            }
        })
    }

    private fun initRequest() {
        // `this` is passed as the owner of the request, alongside the `UserHome` endpoint.
        loadData = LoadData(Api.UserHome,this)
        loadData._setOnLoadingListener(object : LoadingHelper<UserHomeEntity>(pull_layout,loadData){
            override fun __onError(
                errorView: View?,
                request: HttpRequest?,
                data: IHttpResult<UserHomeEntity>?,
                isAPIError: Boolean,
                error_message: String?
            ) {
                // An error only stops the spinner, so whatever the views already show stays on
                // screen.
                pull_layout.finishRefresh()
            }

            override fun __onComplete(request: HttpRequest, result: IHttpResult<UserHomeEntity>) {
                pull_layout.finishRefresh()
                // Only a completed request reaches `initData`, and it gets the payload's `data`.
                initData(result.data)
            }
        })
        // This is the first load of the screen; later loads come from pull-to-refresh or the
        // EventBus event.
        loadData._refreshData()
    }

    private fun initData(aData: UserHomeEntity) {
        // `user_data` is converted into a `UserData` object, and a null result selects the
        // logged-out layout below.
        val model = aData.user_data?.fromArrToObject(UserHomeEntity.UserData::class.java)
        if (model == null){
            // Logged-out state: the default avatar, the login/register prompt as the name, and the
            // level badge hidden.
            iv_head.setImageResource(R.drawable.default_avatar_small)
            tv_name.text = "登录/注册"
            iv_level.visibility = View.GONE
        }else{
            //头像
            Glide.with(iv_head).load(model.avatar).apply(RequestOptions.bitmapTransform(CircleCrop())).into(iv_head)
            //昵称
            tv_name.text = model.other_name
            iv_level.visibility = View.VISIBLE
            // The level badge shows `user_rank` after a fixed label.
            iv_level.text = "等级 ${model.user_rank}"
        }

        //头图
        aData.apply {
            // The ad view is only changed when `ht_ads` is present; otherwise its visibility is
            // left as it was.
            ht_ads?.let { link ->
                iv_ad.visibility = View.VISIBLE
                // `dip(5)` converts 5 dp into pixels for this device's density before it is used
                // as the corner radius.
                Glide.with(iv_ad).load(link.img_url)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(iv_ad.context.dip(5))))
                    .into(iv_ad)
                iv_ad.setOnClickListener{
                    // Navigation for the ad is left to the link object's own `goLink`.
                    link.goLink(it.context)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The avatar, name and account rows open the profile when logged in, and the login
            // screen otherwise.
            R.id.iv_head,R.id.tv_name,R.id.tv_account -> {
                if (UserInfoManager.isLogin()) {
                    startActivity<UserInfoActivity>()
                } else {
                    startActivity<LoginActivity>()
                }
            }
            R.id.tv_loginIn -> startActivity<LoginActivity>()
            R.id.tv_order_1 -> {
                // Each order tab starts the order list with a different integer under the same
                // extra key; `tv_order_5` passes 0.
                startActivity<OrderListActivity>("FDSAF"	to 1	)
            }
            R.id.tv_order_2 -> {
                startActivity<OrderListActivity>("FDSAF"	to 2	)
            }
            R.id.tv_order_3 -> {
                startActivity<OrderListActivity>("FDSAF"	to 3	)
            }
            R.id.tv_order_4 -> {
                startActivity<OrderListActivity>("FDSAF"	to 4	)
            }
            R.id.tv_order_5 -> {
                startActivity<OrderListActivity>("FDSAF"	to 0	)
            }
            R.id.layout_history -> {
                startActivity<HistoryActivity>()
            }
            //积分商城
            R.id.tv_shop -> {
                // Logged-out users are sent to login and shown a toast asking them to log in
                // first.
                if (!UserInfoManager.isLogin()){
                    startActivity<LoginActivity>()
                    showToast("请先登录")
                }else{
                    startActivity<WebActivity>("123123" to	"integration"	)
                }
            }
            R.id.tv_service ,R.id.tv_help-> {
                // When a user is present, their `other_name` is passed to the Unicorn
                // customer-service SDK as a JSON array entry; `JSONObject.quote` escapes and wraps
                // the name, so quotes or backslashes in it keep the JSON valid.
                UserInfoManager.user?.let {
                    val yfsInfo = YSFUserInfo()
                    yfsInfo.data = "[{\"key\":\"real_name\",\"value\":${JSONObject.quote(it.other_name)}}]"
                    Unicorn.setUserInfo(yfsInfo)
                }
                // The consult source uses an empty URI, a fixed title and no custom data. Its
                // group comes from `BuildConfig`, and `robotFirst` routes the chat to the bot
                // before a human agent.
                val source = ConsultSource("", "个人中心_xqt-qq", null).apply {
                    groupId = BuildConfig.QY_GROUP_ID
                    robotFirst = true
                }
                Unicorn.openServiceActivity(v.context, "在线客服", source)
            }
            //收藏商品
            R.id.ll_collect,R.id.tv_collect -> {
                if (!UserInfoManager.isLogin()){
                    startActivity<LoginActivity>()
                    showToast("请先登录")
                }else{
                    startActivity<CollectActivity>()
                }
            }
            R.id.tv_coupon -> {
                if (!UserInfoManager.isLogin()){
                    startActivity<LoginActivity>()
                    showToast("请先登录")
                }else{
                    startActivity<CouponActivity>()
                }
            }
            R.id.tv_setting -> {
                startActivity<SettingActivity>()
            }
            //商家入驻
            R.id.tv_ad -> {
                startActivity<WebActivity>("123123" to	"brand"	)
            }
        }
    }

    /**
     * The default bus delivers every posted `String` to this method; only one value triggers a
     * reload, and all others fall through the `when` and do nothing.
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

        EventBus.getDefault().unregister(this)
    }
}
