/*
 * Shows the user-center tab: it loads a user-home payload through LoadData and binds the avatar,
 * name, level and an optional ad from it. onViewCreated registers with EventBus, wires the click
 * and pull listeners, then starts the first request. onDestroyView unregisters, so events reach
 * the fragment only while its view exists. Pull-to-refresh and one EventBus string both re-run the
 * same request, and each completion or error stops the pull spinner. Clicks open other screens,
 * some only after login, or open the customer-service chat.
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
import com.google.gson.Gson
import com.solvotra.qwapp.BuildConfig
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.UserHomeEntity
import com.solvotra.qwapp.entity.UserHomeEntity.UserData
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
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import kotlinx.android.synthetic.main.fragment_s0__user_center.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * 首页 - 个人中心页
 */
class S0_UserCenterFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_s0__user_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this)

        initView()

        // initRequest assigns the lateinit loadData that the pull listener and changeUserInfo both
        // read, so it must run before either can fire.
        initRequest()
    }

    private fun initView() {
        tv_collect.setOnClickListener(this)
        tv_help.setOnClickListener(this)
        tv_coupon.setOnClickListener(this)
        layout_history.setOnClickListener(this)
        tv_setting.setOnClickListener(this)
        tv_shop.setOnClickListener(this)
        tv_order_1.setOnClickListener(this)
        tv_order_2.setOnClickListener(this)
        tv_order_3.setOnClickListener(this)
        tv_order_4.setOnClickListener(this)
        tv_order_5.setOnClickListener(this)
        llayout_account.setOnClickListener(this)
        iv_head.setOnClickListener(this)
        tv_loginIn.setOnClickListener(this)
        tv_signIn.setOnClickListener(this)
        tv_account.setOnClickListener(this)

        pull_layout.setOnRefreshListener {
            // A false return is treated as "no request started", so the spinner is stopped here
            // instead of waiting for __onComplete or __onError.
            if (!loadData._refreshData()) {
                pull_layout.finishRefresh()
            }
        }

        if ("xqt-qq".contains("-xiaomi", true)) {
            fl_comment.visibility = View.GONE
        }
    }

    private lateinit var loadData: LoadData<UserHomeEntity>
    private fun initRequest() {
        // Define Request
        loadData = LoadData(Api.UserHome, this)
        // The helper receives both the pull layout and loadData; these overrides only add stopping
        // the spinner and, on success, binding the result.
        loadData._setOnLoadingListener(object : LoadingHelper<UserHomeEntity>(pull_layout, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UserHomeEntity>) {
                pull_layout.finishRefresh()
                initData(result.data)
            }

            override fun __onError(errorView: View?, request: HttpRequest?, data: IHttpResult<UserHomeEntity>?, isAPIError: Boolean, error_message: String?) {
                // On failure the views keep whatever the last successful load showed.
                pull_layout.finishRefresh()
            }

        })
        loadData._refreshData()
    }

    private fun initData(data: UserHomeEntity) {
        // user_data arrives untyped; only a non-empty Map is converted, by serialising it back to
        // JSON and parsing that as UserData. An empty map {} or an empty JSONArray both give null,
        // which shows the logged-out state.
        val userData: UserData? = when (data.user_data) {
            null -> null
            is JSONArray -> null
            is Map<*, *> -> if (data.user_data.isEmpty()) null else Gson().fromJson(Gson().toJson(data.user_data), UserData::class.java)
            else -> null
        }

        if (userData == null) {
            // Logged-out state: default avatar, a login/register label, level hidden and the login
            // button shown.
            iv_head.setImageResource(R.drawable.default_avatar_small)
            tv_name.text = "登录/注册"
            iv_level.visibility = View.GONE
            tv_loginIn.visibility = View.VISIBLE
        } else {
            tv_loginIn.visibility = View.GONE
            // The avatar is loaded with a circular crop.
            Glide.with(iv_head).load(userData.avatar).apply(RequestOptions.bitmapTransform(CircleCrop())).into(iv_head)
            tv_name.text = userData.other_name
            iv_level.visibility = View.VISIBLE
            iv_level.text = "等级 ${userData.user_rank}"
        }

        // When ht_ads is null nothing here touches iv_ad, so it keeps its layout or previous
        // visibility and click handler.
        data.ht_ads?.let { ht_ads ->
            iv_ad.visibility = View.VISIBLE
            // dip(5) converts 5 dp to pixels for the corner radius; at a density of 2.0 that is 10
            // px.
            Glide.with(iv_ad).load(ht_ads.img_url)?.apply(RequestOptions.bitmapTransform(RoundedCorners(iv_ad.context.dip(5))))?.into(iv_ad)
            iv_ad.setOnClickListener {
                ht_ads.goLink(it.context)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Account-related views open the profile when logged in and the login screen
            // otherwise.
            R.id.iv_head, R.id.tv_account, R.id.tv_name, R.id.llayout_account -> if (UserInfoManager.isLogin()) startActivity<UserInfoActivity>() else startActivity<LoginActivity>()
            R.id.tv_collect, R.id.ll_collect -> {
                // Collect, coupon and shop share this gate: without login the user is sent to
                // login and shown a toast instead.
                if (UserInfoManager.isLogin()) {
                    startActivity<CollectActivity>()
                } else {
                    startActivity<LoginActivity>()
                    showToast("请先登录")
                    return
                }
            }
            R.id.tv_ad -> startActivity<WebActivity>("123123" to "brand")
            R.id.tv_coupon -> {
                if (UserInfoManager.isLogin()) {
                    startActivity<CouponActivity>()
                } else {
                    startActivity<LoginActivity>()
                    showToast("请先登录")
                    return
                }
            }
            R.id.layout_history -> startActivity<HistoryActivity>()
            R.id.tv_help, R.id.tv_service -> {
                // The chat is opened whether or not a user exists; the real_name field is sent
                // only when UserInfoManager.user is set.
                if (UserInfoManager.user != null) {
                    val info = YSFUserInfo()
                    // JSONObject.quote escapes the name; if other_name is null the concatenation
                    // inserts the text null, which is still a valid JSON value.
                    info.data = "[{\"key\":\"real_name\",\"value\":" + UserInfoManager.user?.other_name?.let { JSONObject.quote(it) } + "}]"
                    Unicorn.setUserInfo(info)
                }
                val source = ConsultSource("", "个人中心_xqt-qq", null)
                // The consult source is routed to the group from BuildConfig, with the robot
                // answering first.
                source.groupId = BuildConfig.QY_GROUP_ID
                source.robotFirst = true
                Unicorn.openServiceActivity(v.context, "在线客服", source)
            }
            R.id.tv_loginIn -> startActivity<LoginActivity>()
            R.id.tv_setting -> startActivity<SettingActivity>()
            // The five order entries share one extra key; entries 1 to 4 pass 1 to 4, and the
            // fifth passes 0.
            R.id.tv_order_1 -> startActivity<OrderListActivity>("FDSAF" to 1)
            R.id.tv_order_2 -> startActivity<OrderListActivity>("FDSAF" to 2)
            R.id.tv_order_3 -> startActivity<OrderListActivity>("FDSAF" to 3)
            R.id.tv_order_4 -> startActivity<OrderListActivity>("FDSAF" to 4)
            R.id.tv_order_5 -> startActivity<OrderListActivity>("FDSAF" to 0)
            R.id.tv_shop -> {
                if (UserInfoManager.isLogin()) {
                    startActivity<WebActivity>("123123" to "integration")
                } else {
                    startActivity<LoginActivity>()
                    showToast("请先登录")
                    return
                }
            }
            R.id.tv_signIn -> startActivity<SignActivity>()
        }
    }

    /**
     * Receives every String posted on the default bus; only one value triggers a reload and all
     * others are ignored.
     */
    @Subscribe
    fun changeUserInfo(info: String) {
        when (info) {
            "FASFSF" -> loadData._refreshData()
        }
    }

}
