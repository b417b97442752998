/*
 * Renders a user-center screen from the Api.UserHome response: avatar, name and rank when user
 * data is present, a guest state otherwise, and an optional ad image. onViewCreated registers with
 * EventBus, wires click and pull-to-refresh listeners, then starts the first request.
 * Pull-to-refresh and a matching EventBus string both call loadData._refreshData(), and the
 * loading callbacks end the refresh indicator. onClick routes taps to other screens, gating some
 * of them on UserInfoManager.isLogin(). onDestroyView unregisters from EventBus, pairing with the
 * registration in onViewCreated.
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
import com.solvotra.qwapp.ui.user.WebActivity
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import kotlinx.android.synthetic.main.fragment_s5__user_center.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity
import org.json.JSONArray
import org.json.JSONObject

class S5_UserCenterFragment : BaseFragment() {
    /**
     * The synthetic view properties used below (tv_collect, pull_layout, iv_head and the rest)
     * resolve against this inflated layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_s5__user_center,container,false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The registration is paired with the unregister in onDestroyView, so a recreated view
        // registers once again and is never registered twice.
        EventBus.getDefault().register(this)
        initView()
        // initRequest assigns the lateinit loadData. The refresh listener set in initView reads
        // loadData only when a pull happens, which is after this call.
        initRequest()
    }
    private fun initView(){
        tv_collect.setOnClickListener(this@S5_UserCenterFragment)
        tv_help.setOnClickListener(this@S5_UserCenterFragment)
        tv_coupon.setOnClickListener(this@S5_UserCenterFragment)
        layout_history.setOnClickListener(this@S5_UserCenterFragment)
        tv_setting.setOnClickListener(this@S5_UserCenterFragment)
        tv_order_5.setOnClickListener(this@S5_UserCenterFragment)
        llayout_account.setOnClickListener(this@S5_UserCenterFragment)
        iv_head.setOnClickListener(this@S5_UserCenterFragment)
        pull_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // When _refreshData returns false, the indicator is closed here, because otherwise
                // only __onComplete and __onError in initRequest close it.
                if (!loadData._refreshData()){
                    pull_layout.finishRefresh()
                }
            }
        })
    }
    /**
     * Reading this before initRequest runs throws UninitializedPropertyAccessException.
     */
    private lateinit var loadData: LoadData<UserHomeEntity>
    private fun initRequest(){
        loadData = LoadData(Api.UserHome,this)
        loadData._setOnLoadingListener(object : LoadingHelper<UserHomeEntity>(pull_layout,loadData){
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<UserHomeEntity>
            ) {
                pull_layout.finishRefresh()
                initData(result.data)
            }

            override fun __onError(
                errorView: View?,
                request: HttpRequest?,
                data: IHttpResult<UserHomeEntity>?,
                isAPIError: Boolean,
                error_message: String?
            ) {
                // An error only stops the indicator, so the views keep whatever the last
                // successful load showed.
                pull_layout.finishRefresh()
            }


        })
        loadData._refreshData()
    }
    private fun initData(data: UserHomeEntity){
        val jo = data.user_data
        var userData:UserHomeEntity.UserData? = null
        // user_data has no fixed type. Only a non-empty Map counts as user data. Null, a JSONArray
        // or an empty map leaves userData null and leads to the guest branch.
        if (jo != null && jo !is JSONArray && jo is Map<*,*> && jo.isNotEmpty()) {
            // The map is serialized back to JSON and then parsed as UserData, which turns the
            // untyped map into the typed class.
            Gson().let { u ->
                userData = u.fromJson(
                    u.toJson(jo),
                    UserHomeEntity.UserData::class.java
                )
            }
        }
        // In the guest state the default avatar is shown, the name slot holds the login/register
        // label, and the level badge is hidden.
        if (userData == null){
            iv_head.setImageResource(R.drawable.default_avatar_small)
            tv_name.text = "登录/注册"
            iv_level.visibility = View.GONE
        }else{
            Glide.with(iv_head).load(userData!!.avatar)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(iv_head)
            tv_name.text = userData!!.other_name
            iv_level.visibility = View.VISIBLE
            // For example, user_rank 3 displays "等级 3".
            iv_level.text = "等级 ${userData!!.user_rank}"
        }
        val ads = data.ht_ads
        // When ads is null, iv_ad's visibility and click listener are left unchanged here.
        if (ads!= null){
            iv_ad.visibility = View.VISIBLE
            Glide.with(iv_ad).load(ads.img_url)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(iv_ad.context.dip(5))))
                .into(iv_ad)
            // The listener is replaced on every load, so a tap always uses the latest ads object.
            iv_ad.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                   ads.goLink(view!!.context)
                }
            })
        }
    }
    /**
     * Handles taps for the views registered in initView, which use this fragment as their
     * listener.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_collect,R.id.ll_collect ->{
                // If the user is not logged in, the login screen opens, a toast is shown, and the
                // early return skips the target screen.
                if (!UserInfoManager.isLogin()){
                    startActivity<LoginActivity>()
                    showToast("请先登录")
                    return
                }
                startActivity<CollectActivity>()
            }
            R.id.layout_history ->{
                startActivity<HistoryActivity>()
            }
            R.id.tv_order_1 ->{
                // OrderListActivity receives the extra "FDSAF" with 1 to 4 from these buttons, and
                // with 0 from tv_order_5.
                startActivity<OrderListActivity>("FDSAF" to 1)
            }
            R.id.tv_order_2 ->{
                startActivity<OrderListActivity>("FDSAF" to 2)
            }
            R.id.tv_order_3 ->{
                startActivity<OrderListActivity>("FDSAF" to 3)
            }
            R.id.tv_order_4 ->{
                startActivity<OrderListActivity>("FDSAF" to 4)
            }
            R.id.tv_order_5 ->{
                startActivity<OrderListActivity>("FDSAF" to 0)
            }

            R.id.tv_setting ->{
                startActivity<SettingActivity>()
            }
            R.id.tv_ad ->{
                startActivity<WebActivity>("123123" to "brand")
            }
            R.id.tv_coupon ->{
                if (!UserInfoManager.isLogin()){
                    startActivity<LoginActivity>()
                    showToast("请先登录")
                    return
                }
                startActivity<CouponActivity>()
            }
            R.id.tv_loginIn ->{
                startActivity<LoginActivity>()
            }
            R.id.iv_head,R.id.llayout_account ->{
                // The same tap opens login for a guest and settings for a logged-in user.
                if (!UserInfoManager.isLogin()){
                    startActivity<LoginActivity>()
                }else{
                    startActivity<SettingActivity>()
                }

            }
            R.id.tv_help ,R.id.tv_service ->{
                //启动客服服务
                if (UserInfoManager.user != null){
                    val info = YSFUserInfo()
                    // JSONObject.quote escapes the name into a JSON string literal, so a"b becomes
                    // "a\"b". If other_name is null, the let yields null and the text reads
                    // "value":null.
                    info.data = "[{\"key\":\"real_name\",\"value\":${UserInfoManager.user?.other_name?.let { JSONObject.quote(it) }}}]"
                    Unicorn.setUserInfo(info)
                }

                val source =  ConsultSource("","个人中心_xqt-qq",null)
                // The group id comes from build configuration, and robotFirst is set before the
                // service activity opens.
                source.groupId = BuildConfig.QY_GROUP_ID
                source.robotFirst = true
                Unicorn.openServiceActivity(v.context,"在线客服",source)
            }
        }
    }
    /**
     * Receives String events posted on the default bus. Only "FASFSF" reloads the data, and every
     * other string is ignored.
     */
    @Subscribe
    fun changeUserInfo(info:String){
        when(info){
            "FASFSF" ->{
                loadData._refreshData()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
