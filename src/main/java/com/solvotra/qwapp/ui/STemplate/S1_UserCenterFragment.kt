/*
 * Shows a user-center screen backed by one home-profile request. On view creation it subscribes to
 * EventBus, wires click and pull-to-refresh handlers, and starts loading through a LoadData bound
 * to the UserHome API. The loading listener stops the refresh spinner on success or error, and on
 * success initData fills the avatar, name, level badge and optional ad banner. onClick sends each
 * tapped view to its screen, redirecting guests to login for gated entries, and opens the Unicorn
 * customer-service screen. A matching String event on the bus reloads the data, and the bus
 * registration lasts only as long as the view.
 */
package com.solvotra.qwapp.ui.STemplate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.solvotra.qwapp.BuildConfig
import com.solvotra.qwapp.R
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
import com.solvotra.qwapp.ui.user.UserInfoActivity
import com.solvotra.qwapp.ui.user.WebActivity
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView
import kotlinx.android.synthetic.main.fragment_s1__user_center.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

class S1_UserCenterFragment : BaseFragment() {

    /**
     * Assigned in initRequest, which onViewCreated calls right after initView, so the
     * pull-to-refresh handler and changeUserInfo can rely on it once the view is set up.
     */
    private lateinit var loadData: LoadData<UserHomeEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            = inflater.inflate(R.layout.fragment_s1__user_center, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so each recreated view registers
        // again after the previous view released its subscription.
        EventBus.getDefault().register(this)
        initView()
        initRequest()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_collect).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_help).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_coupon).setOnClickListener(this)
        findViewById<TextView>(R.id.layout_history).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_setting).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_shop).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_order_5).setOnClickListener(this)
        
        findViewById<LinearLayout>(R.id.llayout_account).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_head).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account).setOnClickListener(this)
        // _refreshData returns a Boolean; when it is false the spinner is finished here at once,
        // otherwise the listener set in initRequest finishes it on completion or error.
        findViewById<SmartRefreshLayout>(R.id.pull_layout).setOnRefreshListener { if (!loadData._refreshData()) findViewById<SmartRefreshLayout>(R.id.pull_layout).finishRefresh() }
    }
    
    private fun initRequest() {
        loadData = LoadData<UserHomeEntity>(Api.UserHome, this)
        // Both overrides call finishRefresh, so the spinner stops whether the request succeeds or
        // fails; only success goes on to initData.
        loadData._setOnLoadingListener(object: LoadingHelper<UserHomeEntity>(pull_layout, loadData) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<UserHomeEntity>) {
                    findViewById<SmartRefreshLayout>(R.id.pull_layout).finishRefresh()
                    initData(result.data)
                }
                override fun __onError(errorView: View?, request: HttpRequest?, data: IHttpResult<UserHomeEntity>?, isAPIError: Boolean, error_message: String?) {
                    findViewById<SmartRefreshLayout>(R.id.pull_layout).finishRefresh()
                }
            })
        // The first load starts immediately, so the screen fills without the user pulling.
        loadData._refreshData()
    }
    
    private fun initData(data: UserHomeEntity) {
        var user: UserHomeEntity.UserData? = null
        // user_data may be a JSON array or an object; only a non-empty object holds user info
        if (data.user_data != null && data.user_data !is JSONArray && data.user_data is Map<*, *> && !data.user_data.isEmpty()) {
            // Converts the untyped map into UserData by serializing it back to JSON and parsing
            // that, e.g. a map with other_name "A" and user_rank 2 yields a UserData carrying
            // those values.
            val gson = Gson()
            user = gson.fromJson(gson.toJson(data.user_data), UserHomeEntity.UserData::class.java)
        }
        // A null user covers a missing, array-shaped or empty user_data, and resets the header to
        // the default avatar, the guest label and a hidden level badge.
        if(user == null) {
            findViewById<ImageView>(R.id.iv_head).setImageResource(R.drawable.default_avatar_small)
            findViewById<TextView>(R.id.tv_name).text = "登录/注册"
            findViewById<_TextView>(R.id.iv_level).visibility = GONE
        }else {
            findViewById<ImageView>(R.id.iv_head)
                .let { Glide.with(it).load(user.avatar).apply(RequestOptions.bitmapTransform(CircleCrop())).into(it) }
            findViewById<TextView>(R.id.tv_name).text = user.other_name
            findViewById<_TextView>(R.id.iv_level).visibility = VISIBLE
            // The badge text is the fixed prefix plus the rank, so user_rank 3 reads "等级 3".
            findViewById<_TextView>(R.id.iv_level).text = "等级 " + user.user_rank
        }
        val ads = data.ht_ads
        // With a null ht_ads nothing here runs, so the banner keeps whatever visibility and
        // listener it already had.
        if(ads != null) {
            findViewById<ImageView>(R.id.iv_ad).visibility = VISIBLE
            findViewById<ImageView>(R.id.iv_ad)
                .let { Glide.with(it).load(ads.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(5)))).into(it)}
            // The listener captures this load's ads object, so after each refresh a tap follows
            // the newest link.
            findViewById<ImageView>(R.id.iv_ad).setOnClickListener { ads.goLink(it.context) }
        }
    }

    /**
     * Receives clicks from the views that initView registered with this fragment as their
     * listener.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.tv_collect, R.id.ll_collect -> {
                // Collect, shop and coupon share this gate: a guest is sent to LoginActivity with
                // a toast and never reaches the requested screen.
                if(!UserInfoManager.isLogin()) {
                    requireActivity().startActivity<LoginActivity>()
                    showToast("请先登录")
                }else {
                    requireActivity().startActivity<CollectActivity>()
                }
            }
            R.id.tv_ad -> requireActivity().startActivity<WebActivity>("123123" to "brand")
            R.id.tv_shop -> {
                if(!UserInfoManager.isLogin()) {
                    requireActivity().startActivity<LoginActivity>()
                    showToast("请先登录")
                }else {
                    requireActivity().startActivity<WebActivity>("123123" to "integration")
                }
            }
            R.id.layout_history -> requireActivity().startActivity<HistoryActivity>()
            R.id.tv_service, R.id.tv_help -> {
                // User info is sent only when a user object exists; JSONObject.quote escapes the
                // name and wraps it in quotes, so a name containing quotes or backslashes still
                // yields a valid one-entry JSON array.
                if(UserInfoManager.user != null) {
                    val info =  YSFUserInfo()
                    info.data = "[{\"key\":\"real_name\",\"value\":${JSONObject.quote(UserInfoManager.user?.other_name)}}]"
                    Unicorn.setUserInfo(info)
                }
                // The consult source gets the build-time group id and robot-first routing before
                // the service screen is opened with it.
                val cst = ConsultSource("", "个人中心_xqt-qq", null)
                cst.groupId = BuildConfig.QY_GROUP_ID
                cst.robotFirst = true
                Unicorn.openServiceActivity(v.context,  "在线客服",  cst)
            }
            R.id.tv_coupon -> {
                if(!UserInfoManager.isLogin()) {
                    requireActivity().startActivity<LoginActivity>()
                    showToast("请先登录")
                }else {
                    requireActivity().startActivity<CouponActivity>()
                }
            }
            R.id.tv_setting -> requireActivity().startActivity<SettingActivity>()
            // The account area opens the profile for a logged-in user and the login screen
            // otherwise, without the toast the gated entries show.
            R.id.iv_head, R.id.tv_account, R.id.tv_name, R.id.llayout_account -> {
                if(UserInfoManager.isLogin()) {
                    requireActivity().startActivity<UserInfoActivity>()
                }else {
                    requireActivity().startActivity<LoginActivity>()
                }
            }

            // Each order entry passes an Int under the same extra key: entries 1 to 4 pass their
            // own number, while tv_order_5 passes 0.
            R.id.tv_order_1 -> requireActivity().startActivity<OrderListActivity>("FDSAF" to 1)
            R.id.tv_order_2 -> requireActivity().startActivity<OrderListActivity>("FDSAF" to 2)
            R.id.tv_order_3 -> requireActivity().startActivity<OrderListActivity>("FDSAF" to 3)
            R.id.tv_order_4 -> requireActivity().startActivity<OrderListActivity>("FDSAF" to 4)
            R.id.tv_order_5 -> requireActivity().startActivity<OrderListActivity>("FDSAF" to 0)
            R.id.tv_loginIn -> requireActivity().startActivity<LoginActivity>()
        }
    }

    /**
     * EventBus calls this for any posted String; only the one matching value triggers a reload,
     * and every other value is ignored.
     */
    @Subscribe
    fun changeUserInfo(info: String) {
        when(info) {
            "FASFSF" -> {
                loadData._refreshData()
            }
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so no event reaches this fragment and
        // reloads data after its views are gone.
        EventBus.getDefault().unregister(this)
    }

}
