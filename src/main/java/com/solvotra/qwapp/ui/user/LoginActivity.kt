/*
 * Signs a user in by account and password, by phone number plus SMS code, or through WeChat or QQ
 * authorization, and finishes with RESULT_OK once the server returns a user. initView decides
 * which third-party buttons show, builds the resend countdown and wires clicks to onClick, and
 * initRequest binds each LoadData request to a completion handler. Account, phone and QQ logins
 * call the server directly from onClick. WeChat runs in three steps: onClick sends an auth
 * request, wxLogin receives the code as an EventBus event and fetches a token, and that token then
 * drives the third-party login. EventBus registration in onCreate and the timer are released in
 * onDestroy.
 */
package com.solvotra.qwapp.ui.user

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.view.View

import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.EventEntity
import com.solvotra.qwapp.entity.LoginEntity
import com.solvotra.qwapp.entity.WeiXinEntity
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.selsaza.core.debug.LogUtil
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Encryptions
import com.selsaza.core.utils._Strings
import com.selsaza.core.widget.view._TextView

import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : BaseActivity() {

    /**
     * Created lazily, either in initView or on the first QQ click, so it stays null when the QQ
     * branch of initView is skipped.
     */
    private var mTencent: Tencent? = null
    /**
     * Built once on the first QQ click and reused afterwards; onActivityResult forwards results
     * only after it exists.
     */
    private var tencentLoginListener: IUiListener? = null
    private var wxApi: IWXAPI? = null

    /**
     * Assigned in initView, started by the SMS code handler and cancelled in onDestroy, so
     * initView must run before any code request completes.
     */
    private lateinit var timer: CountDownTimer

    /**
     * The middle step of WeChat login: it exchanges the auth code for the access_token and openid
     * that threeLoginData sends on.
     */
    private lateinit var accessTokenData: LoadData<WeiXinEntity>

    private lateinit var accountLoginData: LoadData<LoginEntity> //用户名和手机号
    /**
     * Shared by QQ and WeChat, which differ only in the platform value and the key used for the
     * user id.
     */
    private lateinit var threeLoginData: LoadData<LoginEntity>
    private lateinit var phoneLoginData: LoadData<LoginEntity>
    private lateinit var codeData: LoadData<Nothing>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()
        // Runs after initView because the SMS code handler uses the timer that initView creates.
        initRequest()
        // Lets wxLogin receive events; onDestroy unregisters to balance this.
        EventBus.getDefault().register(this)
    }

    private fun initRequest() {
        accountLoginData = LoadData(Api.LoginForAccount, this)
        threeLoginData = LoadData(Api.LoginForThree, this)
        phoneLoginData = LoadData(Api.LoginForPhone, this)
        // All three login handlers do the same thing: store the returned user, announce the login,
        // report success and close.
        accountLoginData._setOnLoadingListener(object : SimpleProgressRequestListener<LoginEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<LoginEntity>) {
                showToast(result.message)
                // Stored in the shared UserInfoManager, so it stays available after this activity
                // finishes.
                UserInfoManager.user = result.data.user_data
                // Posts a fixed string so other EventBus subscribers can react to a completed
                // login.
                EventBus.getDefault().post("FASFSF")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        threeLoginData._setOnLoadingListener(object : SimpleProgressRequestListener<LoginEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<LoginEntity>) {
                showToast(result.message)
                UserInfoManager.user = result.data.user_data
                EventBus.getDefault().post("FASFSF")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        phoneLoginData._setOnLoadingListener(object : SimpleProgressRequestListener<LoginEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<LoginEntity>) {
                showToast(result.message)
                UserInfoManager.user = result.data.user_data
                EventBus.getDefault().post("FASFSF")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        codeData = LoadData(Api.SendSMSCode, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Nothing>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Nothing>) {
                showToast(result.message)
                // The button stays disabled until the timer's onFinish enables it again, which
                // blocks repeat requests for 30 seconds.
                val tvGetCode = findViewById<_TextView>(R.id.tv_getCode)
                tvGetCode.isEnabled = false
                timer.start()
            }
        })
        accessTokenData = LoadData(Api.AccessToken, this)
        accessTokenData._setOnLoadingListener(object : SimpleProgressRequestListener<WeiXinEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WeiXinEntity>) {
                // access_token and openid are read from the WeiXinEntity result and sent as the
                // weixin third-party login.
                with(result.data) {
                    threeLoginData._refreshData(
                        "platform" to "weixin",
                        "access_token" to access_token,
                        "openid" to openid
                    )
                }
            }
        })
    }

    private fun initView() {
        ll_ppcontener.visibility = View.GONE
        // Registers the app with the WeChat API once; onDestroy unregisters it.
        if (wxApi == null) {
            //初始化微信API
            wxApi = WXAPIFactory.createWXAPI(application, "YOUR_WX_APP_ID", true)
            wxApi!!.registerApp("YOUR_WX_APP_ID")
        }
        // Counts the third-party buttons made visible; with none, the third-party title is hidden
        // as well.
        var count = 0
        if (wxApi!!.isWXAppInstalled) {
            iv_wxLogin.visibility = View.VISIBLE
            count++
        }
        if ("YOUR_QQ_APP_ID".isNotEmpty()) {
            if (mTencent == null) {
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
            }
            if (mTencent!!.isQQInstalled(this@LoginActivity)) {
                iv_qqLogin.visibility = View.VISIBLE
                count++
            }
        }
        if (count == 0) tv_3logtitle.visibility = View.GONE

        // Runs for 30000 ms with 1000 ms ticks; for example, 29500 ms left gives 29500 / 1000 = 29
        // by integer division, so the label shows 29s.
        timer = object : CountDownTimer(30 * 1000, 1000) {
            override fun onFinish() {
                val tvGetCode = findViewById<_TextView>(R.id.tv_getCode)
                tvGetCode.text = "获取短信验证码"
                tvGetCode.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                val second = millisUntilFinished / 1000
                val tvGetCode = findViewById<_TextView>(R.id.tv_getCode)
                tvGetCode.text = "${second}s可重新获取"
            }
        }
        // Checked moves the flipper to its next page and unchecked moves it back, so the switch
        // toggles between the two login forms.
        toggleBtn.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewFlipper.showNext();
            } else {
                viewFlipper.showPrevious();
            }
        }
        iv_wxLogin.setOnClickListener(this)
        iv_qqLogin.setOnClickListener(this)
        tv_accountLogin.setOnClickListener(this)
        tv_phoneLogin.setOnClickListener(this)
        tv_userProtocol.setOnClickListener(this)
        tv_protocol.setOnClickListener(this)
        tv_privateProtocol.setOnClickListener(this)
        tv_getCode.setOnClickListener(this)
        // This runs after the listener is attached, so if the switch was unchecked, the listener
        // fires and the flipper advances one page.
        toggleBtn.isChecked = true
        edit_code.inputType = InputType.TYPE_CLASS_PHONE
        // Assigning flags replaces every existing paint flag with underline alone, which is why
        // anti-aliasing is turned back on right after.
        tv_userProtocol.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        tv_userProtocol.paint.isAntiAlias = true //抗锯齿
        tv_protocol.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        tv_protocol.paint.isAntiAlias = true //抗锯齿
        tv_privateProtocol.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        tv_privateProtocol.paint.isAntiAlias = true //抗锯齿
    }

    /**
     * Every login path requires the agreement checkbox. WeChat and QQ check it first, while
     * account and phone login check it only after their fields pass; sending a code does not check
     * it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_qqLogin -> {
                if (!checkbox.isChecked) {
                    showToast("请阅读并同意协议")
                    return
                }
                //QQ登录
                if (mTencent == null) {
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this@LoginActivity)
                }
                // Logs out of any earlier QQ session first, so each click starts a fresh
                // authorization.
                mTencent!!.logout(this)
                if (tencentLoginListener == null) {
                    tencentLoginListener = object : IUiListener {
                        // Reads openid and access_token from the JSON result. If either key is
                        // missing, a JSONException is thrown, caught and printed, and no login
                        // request is made.
                        override fun onComplete(result: Any) {
                            if (LogUtil.DEBUG) LogUtil.e(result.toString())
                            try {
                                result as JSONObject
                                val openid = result.getString("openid")
                                val accessToken = result.getString("access_token")
                                threeLoginData._loadData(
                                    "platform" to "qq",
                                    "access_uid" to openid,
                                    "access_token" to accessToken
                                )
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }

                        // Warnings and cancellation are ignored, so a cancelled QQ login leaves
                        // the screen unchanged.
                        override fun onWarning(p0: Int) {}

                        override fun onCancel() {}

                        override fun onError(e: UiError) {
                            if (LogUtil.DEBUG) LogUtil.e("onError-> code:" + e.errorCode + ", msg:"
                                + e.errorMessage + ", detail:" + e.errorDetail)
                        }
                    }
                }
                mTencent!!.login(this@LoginActivity, "all", tencentLoginListener)
            }

            R.id.iv_wxLogin -> {
                if (!checkbox.isChecked) {
                    showToast("请阅读并同意协议")
                    return
                }
                // Recreated here as well as in initView, so the click still works if the API
                // object is null at this point.
                if (wxApi == null) {
                    wxApi = WXAPIFactory.createWXAPI(application, "YOUR_WX_APP_ID", true)
                    wxApi!!.registerApp("YOUR_WX_APP_ID")
                }
                //微信登录
                if (wxApi!!.isWXAppInstalled) {
                    showToast("正在调起,请稍后....")
                    // The reply is not handled here; wxLogin picks up the resulting code when an
                    // EventEntity arrives with the matching key.
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "quwang_wechat_login"
                    wxApi!!.sendReq(req)
                } else {
                    showToast("请安装最新版微信")
                }
            }

            R.id.tv_accountLogin -> {
                val account = edit_account.text.toString()
                if (account.isBlank()) {
                    showToast("请输入账号/手机号")
                    return
                }
                val password = edit_password.text.toString()
                if (password.isBlank()) {
                    showToast("请输入密码")
                    return
                }
                if (!checkbox.isChecked) {
                    showToast("请阅读并同意协议")
                    return
                }
                accountLoginData._refreshData(
                    "user_name" to account,
                    "password" to _Encryptions.encodeHex(_Encryptions.Digest.MD5, password)
                )
            }

            R.id.tv_getCode -> {
                val phone = edit_phone.text.toString()
                if (phone.isBlank()) {
                    showToast("请输入手机号")
                    return
                }
                // Only code requests check the number's format; phone login below checks only that
                // the field is not blank.
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("请输入正确的手机号")
                    return
                }
                // The type parameter is always the fixed value 4 for this screen.
                codeData._refreshData("mobile" to phone, "type" to "4")
            }

            R.id.tv_phoneLogin -> {
                val phone = edit_phone.text.toString()
                if (phone.isBlank()) {
                    showToast("请输入手机号")
                    return
                }
                val code = edit_code.text.toString()
                if (code.isBlank()) {
                    showToast("请输入验证码")
                    return
                }
                if (!checkbox.isChecked) {
                    showToast("请阅读并同意协议")
                    return
                }
                phoneLoginData._refreshData("mobile" to phone, "captcha" to code)
            }

            // Each protocol link opens WebActivity with the same extra key and a different
            // document name as its value.
            R.id.tv_userProtocol -> startActivity<WebActivity>("123123" to "user_agreement")
            R.id.tv_protocol -> startActivity<WebActivity>("123123" to "legal")
            R.id.tv_privateProtocol -> startActivity<WebActivity>("123123" to "privacy_policy")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // QQ returns its authorization result through onActivityResult; this passes it to the
        // shared listener, whose onComplete starts the server login.
        if (tencentLoginListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, tencentLoginListener)
        }
    }

    @Subscribe
    fun wxLogin(info: EventEntity) {
        // Only events with this key carry a WeChat auth code; any other EventEntity is ignored.
        if (info.key == "AAAAAA") {
            accessTokenData._refreshData("code" to info.code)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the timer so its callbacks stop updating views after the activity is destroyed.
        timer.cancel()
        wxApi?.unregisterApp()
        EventBus.getDefault().unregister(this)
    }

}
