/*
 * Shows the user's profile header and an optional advert, and sends taps on the account,
 * collection, coupon, history, settings, shop, help and order entries to other screens. After the
 * view is created, click handlers and pull-to-refresh are wired, then a LoadData for Api.UserHome
 * is built and fired. Its listener stops the refresh indicator and passes the result to initData,
 * which fills the header. Several destinations require a login and otherwise send the user to
 * LoginActivity with a toast. An EventBus subscription, held from onViewCreated to onDestroyView,
 * reloads the data when the string "FASFSF" is posted.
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
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import kotlinx.android.synthetic.main.fragment_s6__user_center.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

// 聊天、优惠券、订单
class S6_UserCenterFragment :BaseFragment(),View.OnClickListener{
    /**
     * Assigned in initRequest; the pull callback and the event handler both read it, so they rely
     * on initRequest having run in onViewCreated.
     */
    private lateinit var loadData: LoadData<UserHomeEntity>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate( R.layout.fragment_s6__user_center, container, false )
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so posted events only reach the
        // fragment while its views exist.
        EventBus.getDefault().register(this)
        // initView runs first, but its pull callback only reads loadData when the user pulls, and
        // initRequest below has assigned it by then.
        initView()
        initRequest()
    }
    private fun initView() {
        tv_collect.setOnClickListener(this)
        tv_name.setOnClickListener(this)
        tv_help.setOnClickListener(this)
        tv_coupon.setOnClickListener(this)
        layout_history.setOnClickListener(this)
        tv_setting.setOnClickListener(this)
        tv_shop.setOnClickListener(this)
        tv_order_5.setOnClickListener(this)
        llayout_account.setOnClickListener(this)
        iv_head.setOnClickListener(this)
        tv_account.setOnClickListener(this)

        pull_layout.setOnRefreshListener {
            // When _refreshData returns false, the indicator is stopped here directly rather than
            // left to the loading listener.
            if (!loadData._refreshData()){
                pull_layout.finishRefresh()
            }
        }
    }

    private fun initRequest() {
        loadData=LoadData<UserHomeEntity>(Api.UserHome,this)
        // LoadingHelper receives pull_layout and loadData; both overrides below stop the refresh
        // indicator, so it ends on success and on failure alike.
        loadData._setOnLoadingListener(object : LoadingHelper<UserHomeEntity>(pull_layout, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UserHomeEntity>) {
                pull_layout.finishRefresh()
                initData(result.data)
            }

            override fun __onError(errorView: View?, request: HttpRequest?, data: IHttpResult<UserHomeEntity>?, isAPIError: Boolean, error_message: String?) {
                pull_layout.finishRefresh()
            }
        })
        // The initial load is fired once when the view is created; later loads come from pulls or
        // from the event handler.
        loadData._refreshData()
    }

    private fun initData(it: UserHomeEntity) {
        // user_data is only parsed when it is a non-empty JSON object
        val userData = it.user_data
        // The Gson round trip turns the untyped map into a UserData object: a map with avatar,
        // other_name and user_rank is written as JSON and read back into those fields. A null,
        // array or empty value gives null and so the logged-out header.
        val parsed = if (userData != null && userData !is JSONArray && userData is Map<*, *> && userData.isNotEmpty()) {
            val gson = Gson()
            gson.fromJson(gson.toJson(userData), UserHomeEntity.UserData::class.java)
        } else null
        parsed?.let {
            Glide.with(iv_head)
                .load(it.avatar)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(iv_head)
            tv_name.text=it.other_name
            iv_level.visibility=View.VISIBLE
            // With user_rank 3 the badge reads "等级 3".
            iv_level.text="等级 "+it.user_rank
        }?: run {
            iv_head.setImageResource(R.drawable.default_avatar_small)
            tv_name.text = "登录/注册"
            iv_level.visibility = View.GONE
        }
        // When ht_ads is null this block is skipped and iv_ad's visibility is left as it was.
        it.ht_ads?.let {adv->
            iv_ad.visibility=View.VISIBLE
            // dip(5) converts 5 dp to pixels with the screen density for the corner radius, e.g.
            // 10 px at density 2.0.
            Glide.with(iv_ad)
                .load(adv.img_url)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(iv_ad.context.dip(5))))
                .into(iv_ad)
            iv_ad.setOnClickListener {
                // Here it is the clicked view, not the entity, so goLink gets the view's context.
                adv.goLink(it.context)
            }
        }
    }

    override fun onClick(v: View) {
        // Each branch starts an activity through requireActivity(), which throws if the fragment
        // is no longer attached.
        when(v.id){
            // These four views share one target: the profile screen when logged in, otherwise the
            // login screen.
            R.id.tv_name,R.id.iv_head,R.id.tv_account,R.id.llayout_account->{
                if (UserInfoManager.isLogin()){
                    requireActivity().startActivity<UserInfoActivity>()
                }else{
                    requireActivity().startActivity<LoginActivity>()
                }
            }
            R.id.layout_history->{
                requireActivity().startActivity<HistoryActivity>()
            }
            R.id.ll_collect->{
                // A logged-out user is sent to login with a toast, and return skips the target;
                // tv_collect, tv_coupon and tv_shop use the same guard.
                if (!UserInfoManager.isLogin()){
                    requireActivity().startActivity<LoginActivity>()
                    showToast("请先登录")
                    return
                }
                requireActivity().startActivity<CollectActivity>()
            }

            R.id.tv_ad->{
                requireActivity().startActivity<WebActivity>("123123" to "brand")
            }
            R.id.tv_loginIn->{
                requireActivity().startActivity<LoginActivity>()
            }
            R.id.tv_collect->{
                if (!UserInfoManager.isLogin()){
                    requireActivity().startActivity<LoginActivity>()
                    showToast("请先登录")
                    return
                }
                requireActivity().startActivity<CollectActivity>()
            }
            R.id.tv_coupon->{
                if (!UserInfoManager.isLogin()){
                    requireActivity().startActivity<LoginActivity>()
                    showToast("请先登录")
                    return
                }
                requireActivity().startActivity<CouponActivity>()
            }
            R.id.tv_help,R.id.tv_service->{
                // User info is passed only when a user object exists. JSONObject.quote escapes and
                // wraps the name, so A"B becomes "A\"B" inside [{"key":"real_name","value":...}].
                if (UserInfoManager.user != null) {
                    val userInfo = YSFUserInfo()
                    userInfo.data ="[{\"key\":\"real_name\",\"value\":"+JSONObject.quote(UserInfoManager.user?.other_name)+"}]"
                    Unicorn.setUserInfo(userInfo)
                }

                // The help screen opens with or without a logged-in user; the group comes from
                // BuildConfig.QY_GROUP_ID, and robotFirst is set on the source.
                val source = ConsultSource("", "个人中心_xqt-qq", null)
                source.groupId = BuildConfig.QY_GROUP_ID
                source.robotFirst = true
                Unicorn.openServiceActivity(v.context, "在线客服", source)
            }
            R.id.tv_setting->{
                requireActivity().startActivity<SettingActivity>()
            }
            R.id.tv_shop->{
                if (!UserInfoManager.isLogin()){
                    requireActivity().startActivity<LoginActivity>()
                    showToast("请先登录")
                    return
                }
                // WebActivity gets the extra "123123" set to "integration", while the tv_ad branch
                // passes "brand" under the same key.
                requireActivity().startActivity<WebActivity>("123123" to "integration")
            }
            R.id.tv_order_1->{
                // Each order entry passes its number under the extra "FDSAF"; tv_order_5 passes 0
                // rather than 5.
                requireActivity().startActivity<OrderListActivity>("FDSAF" to 1)
            }
            R.id.tv_order_2->{
                requireActivity().startActivity<OrderListActivity>("FDSAF" to 2)
            }
            R.id.tv_order_3->{
                requireActivity().startActivity<OrderListActivity>("FDSAF" to 3)
            }
            R.id.tv_order_4->{
                requireActivity().startActivity<OrderListActivity>("FDSAF" to 4)
            }
            R.id.tv_order_5->{
                requireActivity().startActivity<OrderListActivity>("FDSAF" to 0)
            }
        }
    }

    /**
     * With the default thread mode the handler runs on the posting thread. Only the exact string
     * "FASFSF" triggers a reload, and other strings are ignored.
     */
    @Subscribe
    fun changeUserInfo(info: String){
        when(info){
            "FASFSF"->{
                loadData._refreshData()
            }
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the register call in onViewCreated. Because the view can be recreated
        // while the fragment lives on, registering per view avoids a second register call, which
        // EventBus rejects with an exception.
        EventBus.getDefault().unregister(this)
    }
}
