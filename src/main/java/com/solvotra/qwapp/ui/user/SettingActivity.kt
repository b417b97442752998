/*
 * Settings screen that hooks every row to this activity's click handler and opens the matching
 * page. Logout and account deletion first ask for confirmation in a dialog, then send a network
 * request. When that request completes, the code clears the stored user state, returns RESULT_OK
 * to the caller and closes the screen. Tapping the version row builds a comma-separated key=value
 * description of the device and app and passes it to _Systems.copy.
 */
package com.solvotra.qwapp.ui.user

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // initView runs before initRequest, but both finish inside onCreate. The lateinit request
        // fields are read only from dialog callbacks, which can only run after a later click.
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Only the positive button of the delete dialog starts this request. __onComplete then
        // clears UserInfoManager and reports RESULT_OK so the caller can react to the signed-out
        // state.
        destroyData = LoadData<Void>(Api.DelAccount, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@SettingActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    UserInfoManager.exit()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }) }

        exitData = LoadData<Void>(Api.Logout, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@SettingActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    UserInfoManager.exit()
                    // The exit row is hidden here, just before finish() closes the screen.
                    tv_exit.visibility = View.GONE //退出登录
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }) }
    }
    /**
     * Both fields are assigned in initRequest. Reading either one before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var exitData: LoadData<Void>
    private lateinit var destroyData: LoadData<Void>
    private fun initView() {
        tv_version.text="当前版本号:v4.3.5"
        tv_version.setOnClickListener(this)
        tv_user.setOnClickListener(this)
        tv_address.setOnClickListener(this)
        tv_protocol.setOnClickListener(this)
        tv_privateProtocol.setOnClickListener(this)
        tv_userProtocol.setOnClickListener(this)
        tv_cache.setOnClickListener(this)
        tv_about.setOnClickListener(this)
        tv_exit.setOnClickListener(this)
        tv_destroy.setOnClickListener(this)

        // When the user is not logged in, these three views keep whatever visibility the layout
        // gives them.
        if (UserInfoManager.isLogin()) {
            tv_exit.visibility = View.VISIBLE //退出登录
            tv_destroy.visibility = View.VISIBLE //销毁账户
            ll_user_gongnen.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_user -> {
                //个人资料
                startActivity<UserInfoActivity>()
            }
            R.id.tv_address -> {
                //地址管理
                startActivity<AddressActivity>()
            }
            // The four WebActivity rows differ only in the page identifier sent under the extra
            // key "123123".
            R.id.tv_protocol -> {
                //法律声明
                startActivity<WebActivity>("123123" to "legal")
            }
            R.id.tv_privateProtocol -> {
                //隐私协议
                startActivity<WebActivity>("123123" to "privacy_policy")
            }
            R.id.tv_userProtocol -> {
                //用户协议
                startActivity<WebActivity>("123123" to "user_agreement")
            }
            R.id.tv_cache -> {
                //清除缓存
                showToast("清除成功")
            }
            R.id.tv_about -> {
                //关于我们
                startActivity<WebActivity>("123123" to "about_us")
            }
            R.id.tv_exit -> {
                //退出账号
                alert {
                    message = "确定退出当前帐号么?"
                    positiveButton(android.R.string.ok) {
                        exitData._refreshData()
                    }
                    negativeButton(android.R.string.cancel) { }
                }.show()
            }
            R.id.tv_destroy -> {
                //销毁用户
                alert {
                    message = "确定注销当前帐号么?"
                    positiveButton(android.R.string.ok) {
                        destroyData._refreshData()
                    }
                    negativeButton(android.R.string.cancel) { }
                }.show()
            }
            R.id.tv_version -> {
                //复制请求头信息
                val time = System.currentTimeMillis()
                // Fields are joined with commas, and the timestamp is in milliseconds. The model
                // name is URL-encoded, so a model such as "Pixel 5" becomes "Pixel+5", and any
                // comma in it becomes %2C instead of splitting a field.
                var content = "platform=android," +//平台 android/ios
                        "package_name=com.hongshou.xqt,"+//包名
                        "app_store_name=xqt-qq,"+//渠道名
                        "models=${URLEncoder.encode(Build.MODEL)},"+//设备型号
                        "software_version=${Build.VERSION.SDK_INT},"+//手机系统版本
                        "version=4.3.5,"+//PACKAGE版本
                        "timestamp=$time"//时间戳(毫秒)
                // The whole string is given an "App_Agent:" prefix before it is passed to
                // _Systems.copy with this activity as context.
                _Systems.copy(this, "App_Agent:$content")
            }
        }
    }
}
