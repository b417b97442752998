/*
 * Shows one in-app WebView page, chosen by a string extra that onCreate reads into type before
 * init and initView use it. init configures the WebView, installs a chrome client that stores the
 * page's file-upload callbacks, and exposes JsToAndroid to page scripts under the name "zt".
 * initView maps type to a title and a URL loaded through loadUrlWithToken. The public
 * coursePayStringCreat and vipPayStringCreat methods turn a JSON string into a pay request whose
 * result goes to PayHelp. EventBus is registered in onCreate and unregistered in onDestroy, and
 * PayCallBack events then reload the page or step back in its history.
 */
package com.solvotra.qwapp.ui.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.solvotra.qwapp.Constant
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.PayCallBack
import com.solvotra.qwapp.entity.PayEntity
import com.solvotra.qwapp.manager.PayHelp
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.solvotra.qwapp.tools.JsToAndroid
import com.solvotra.qwapp.widget.CustomWebView
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.selsaza.core.helper._WebViewHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class WebActivity : BaseActivity() {

    /**
     * Ties the startActivityForResult in openFileChooseProcess to its branch in onActivityResult;
     * any other request code that returns RESULT_OK reruns initView instead.
     */
    private val FILE_CHOOSER_RESULT_CODE = 11

    /**
     * Single-URI upload callback set by the three openFileChooser overloads; it is answered once
     * and then nulled.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Array upload callback set by onShowFileChooser; onActivityResultAboveL always answers it,
     * with null on cancel, and then clears it.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null

    /**
     * Must be set before init and initView run, since initView switches on it and onReceivedTitle
     * compares it with "web".
     */
    private lateinit var type: String
    private var wxApi: IWXAPI? = null
    /**
     * Set only when a VIP payment starts and cleared by changeStoreInfo, which then goes back one
     * page instead of reloading.
     */
    private var isBuyVip = false
    /**
     * Starts false, so the first onResume after onCreate does not reload; onResume then sets it
     * true, so later resumes reload. openFileChooseProcess clears it, so returning from the
     * chooser skips one reload: create, resume (no reload), chooser (false), resume (no reload,
     * now true).
     */
    private var reloadOnResume = false

    /**
     * Rebuilt on every call to coursePayStringCreat, so each listener belongs to one request.
     */
    private lateinit var payCourseData: LoadData<PayEntity>
    private lateinit var payVipData: LoadData<PayEntity>

    /**
     * Replaced with a new PayHelp each time a pay request completes.
     */
    var payHelp: PayHelp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // Paired with unregister in onDestroy; both subscriber methods below depend on this
        // registration.
        EventBus.getDefault().register(this)

        // Has to run before init and initView because both read type.
        type = intent?.getStringExtra("123123") as String

        init()
        initView()

        // onClick routes this view to onBackPressed, which walks the WebView history first.
        findViewById<ImageView>(R.id.tv_titleBar_back).setOnClickListener(this)
    }

    private fun init() {
        window.setFormat(PixelFormat.TRANSLUCENT)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        findViewById<CustomWebView>(R.id.webView)?.let {
            it.getSettings()?.apply {
                // JavaScript is required for the "zt" bridge added at the end of init.
                javaScriptEnabled = true
                allowFileAccess = true
                setSupportZoom(false)
                useWideViewPort = true
                loadWithOverviewMode = true
            }
        }
        findViewById<CustomWebView>(R.id.webView)?.let {
            it.setWebChromeClient(object : WebChromeClient() {
                // Built from the same WebView so the progress display follows its loads, drawn
                // with red and white.
                val helper: _WebViewHelper = _WebViewHelper(findViewById<CustomWebView>(R.id.webView))
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    helper.onProgressChanged(view, newProgress, Color.RED, Color.WHITE)
                }

                // Only "web" pages take their title from the document; for "web" this replaces any
                // EXTRA_TITLE text that initView set. The other types keep the fixed titles set in
                // initView.
                override fun onReceivedTitle(view: WebView, title: String?) {
                    if(type == "web"){
                        findViewById<TextView>(R.id.tv_titleBar_title)?.text = title
                    }
                }

                // The openFileChooser overloads are not overrides; each one stores the single-URI
                // callback and opens the same chooser.
                fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                    mUploadMessage = uploadMsg
                    openFileChooseProcess()
                }

                fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                    mUploadMessage = uploadMsg
                    openFileChooseProcess()
                }

                // hidden from the public SDK, so not marked override
                @Suppress("VIRTUAL_MEMBER_HIDDEN")
                fun openFileChooser(
                    uploadMsg: ValueCallback<Uri>,
                    acceptType: String,
                    capture: String
                ) {
                    mUploadMessage = uploadMsg
                    openFileChooseProcess()
                }

                // Returning true tells the WebView this callback will be answered later, which
                // onActivityResultAboveL does.
                override fun onShowFileChooser(
                    webView: WebView,
                    filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: FileChooserParams
                ): Boolean {
                    mUploadCallbackAboveL = filePathCallback
                    openFileChooseProcess()
                    return true
                }
            })
        }
        // An empty WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        findViewById<CustomWebView>(R.id.webView)?.setWebViewClient(object : WebViewClient() {})
        // Page scripts reach JsToAndroid as window.zt, and it is given this activity.
        findViewById<CustomWebView>(R.id.webView)?.addJavascriptInterface(JsToAndroid(this), "zt")
    }

    private fun openFileChooseProcess() {
        reloadOnResume = false // back from the chooser, the page keeps the chosen file
        // Both upload paths share this chooser; CATEGORY_OPENABLE limits results to content that
        // can be opened as a stream, and any MIME type is accepted.
        var i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "*/*"
        startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE)
    }

    /**
     * Also rerun from onActivityResult and changeUserInfo to load the page again; a type with no
     * branch here sets no title and loads nothing.
     */
    private fun initView() {
        when(type) {
            "user_agreement"-> {
                findViewById<TextView>(R.id.tv_titleBar_title)?.text = "用户协议"
                findViewById<CustomWebView>(R.id.webView)?.loadUrlWithToken(
                    "${Constant.BASE_HOST}web/service/user_agreement?platform=android&package_name=com.hongshou.xqt&version=4.3.5&app_store_name=xqt-qq")
            }

            "web" -> {
                intent?.let {
                    it.getStringExtra(Intent.EXTRA_TITLE)?.let {
                        findViewById<TextView>(R.id.tv_titleBar_title)?.text = it
                    }
                }
                var url = intent?.getStringExtra("data")
                // Relative paths are resolved against BASE_HOST with exactly one slash between them
                if (url != null && Constant.BASE_HOST != null && !url.startsWith("http")) {
                    url = if (Constant.BASE_HOST!!.endsWith("/") && url.startsWith("/")) {
                        Constant.BASE_HOST + url.substring(1)
                    } else if (!Constant.BASE_HOST!!.endsWith("/") && !url.startsWith("/")) {
                        Constant.BASE_HOST + "/" + url
                    } else {
                        Constant.BASE_HOST + url
                    }
                }
                // The query is joined with "&" when the url already has "?", otherwise with "?";
                // for example, "p?id=1" becomes "p?id=1&platform=android…".
                findViewById<CustomWebView>(R.id.webView)?.loadUrlWithToken("${url}${if (url?.contains('?') == true) "&" else "?"}platform=android&package_name=com.hongshou.xqt&version=4.3.5&app_store_name=xqt-qq")
            }

            "kefu" -> {
                findViewById<TextView>(R.id.tv_titleBar_title)?.text = "在线客服"
                findViewById<CustomWebView>(R.id.webView)?.loadUrlWithToken(UserInfoManager.token?.kefu_url)
            }

            "brand" -> {
                findViewById<TextView>(R.id.tv_titleBar_title)?.text = "品牌故事"
                findViewById<CustomWebView>(R.id.webView)?.loadUrlWithToken("https://m.shop.example/topic.php?topic_id=9421&platform=android&package_name=com.hongshou.xqt&version=4.3.5&app_store_name=xqt-qq")
            }

            "legal" -> {
                findViewById<TextView>(R.id.tv_titleBar_title)?.text = "法律申明"
                findViewById<CustomWebView>(R.id.webView)?.loadUrlWithToken("${Constant.BASE_HOST}web/service/legal?platform=android&package_name=com.hongshou.xqt&version=4.3.5&app_store_name=xqt-qq")
            }

            "helpCenter" -> {
                findViewById<TextView>(R.id.tv_titleBar_title)?.text = "客户服务"
                findViewById<CustomWebView>(R.id.webView)?.loadUrlWithToken("${Constant.BASE_HOST}web/help-center?platform=android&package_name=com.hongshou.xqt&version=4.3.5&app_store_name=xqt-qq")
            }

            "privacy_policy" -> {
                findViewById<TextView>(R.id.tv_titleBar_title)?.text = "隐私政策"
                findViewById<CustomWebView>(R.id.webView)?.loadUrlWithToken("${Constant.BASE_HOST}web/service/privacy_policy?platform=android&package_name=com.hongshou.xqt&version=4.3.5&app_store_name=xqt-qq")
            }

            "integration" -> {
                findViewById<TextView>(R.id.tv_titleBar_title)?.text = "积分商城"
                findViewById<CustomWebView>(R.id.webView)?.loadUrlWithToken("${Constant.BASE_HOST}web/integration?platform=android&package_name=com.hongshou.xqt&version=4.3.5&app_store_name=xqt-qq")
            }

            "about_us" -> {
                findViewById<TextView>(R.id.tv_titleBar_title)?.text = "关于我们"
                findViewById<CustomWebView>(R.id.webView)?.loadUrlWithToken("${Constant.BASE_HOST}web/service/about_us?platform=android&package_name=com.hongshou.xqt&version=4.3.5&app_store_name=xqt-qq")
            }
        }
    }

    /**
     * Missing JSON keys become empty strings through optString, and text that is not a JSON object
     * throws JSONException. When pay_id is "12", the WX API is created lazily, at most once per
     * activity, and the method returns with a toast if that app is not installed. Otherwise it
     * posts Api.PayCourse and hands the returned PayEntity to a new PayHelp.
     */
    @Throws(JSONException::class)
    public fun coursePayStringCreat(info: String){
        val jsonObject = JSONObject(info)
        val id = jsonObject.optString("id")
        val zid = jsonObject.optString("zid")
        val bonusCode = jsonObject.optString("bonus_code")
        val pay_id = jsonObject.optString("pay_id")
        if(pay_id == "12"){
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(application, "YOUR_WX_APP_ID", true)
                wxApi!!.registerApp("YOUR_WX_APP_ID")
            }
            if (!wxApi!!.isWXAppInstalled) {

                Thread(Runnable { }).start()

                showToast("请安装微信，或选择其他支付方式")
                return
            }
        }


        payCourseData = LoadData(Api.PayCourse, this)
        payCourseData._setOnLoadingListener(object : SimpleProgressRequestListener<PayEntity>(this) {
                override fun __onComplete(
                    request: HttpRequest,
                    result: IHttpResult<PayEntity>
                ) {
                    payHelp = PayHelp(this@WebActivity)
                    payHelp!!.toPay(result.data)
                }
            })


        // id and zid are passed by position and the rest as named pairs; spbill_create_ip is read
        // from _Systems at call time.
        payCourseData._refreshData(
            id, zid, "pay_id" to pay_id,
            "spbill_create_ip" to _Systems.getGPRSIp(),
            "bonus_code" to bonusCode
        )
    }

    /**
     * Uses the same WX check as coursePayStringCreat but posts Api.Pay with the address and goods
     * fields, and marks the purchase as a VIP purchase before sending.
     */
    @Throws(JSONException::class)
    public fun vipPayStringCreat(info: String){
        val jsonObject = JSONObject(info)
        val id = jsonObject.optString("id")
        val consignee = jsonObject.optString("consignee")
        val mobile = jsonObject.optString("mobile")
        val address = jsonObject.optString("address")
        val pay_id = jsonObject.optString("pay_id")
        val pro_goods_sn = jsonObject.optString("pro_goods_sn")
        val other_goods_sn = jsonObject.optString("other_goods_sn")
        val bonus_id = jsonObject.optString("bonus_id")
        val vip_setting_id = jsonObject.optString("vip_setting_id")
        val province = jsonObject.optString("province")
        val city = jsonObject.optString("city")
        val district = jsonObject.optString("district")

        if(pay_id == "12"){
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(application, "YOUR_WX_APP_ID", true)
                wxApi!!.registerApp("YOUR_WX_APP_ID")
            }
            if (!wxApi!!.isWXAppInstalled) {

                Thread(Runnable { }).start()

                showToast("请安装微信，或选择其他支付方式")
                return
            }
        }

        // Set before the request is sent and stays true until a successful PayCallBack arrives,
        // even if this request fails.
        isBuyVip = true
        payVipData = LoadData(Api.Pay, this)
        payVipData._setOnLoadingListener(object : SimpleProgressRequestListener<PayEntity>(this) {
                override fun __onComplete(
                    request: HttpRequest,
                    result: IHttpResult<PayEntity>
                ) {
                    payHelp = PayHelp(this@WebActivity)
                    payHelp!!.toPay(result.data)
                }
            })


        payVipData._refreshData(
            id, "pay_id" to pay_id,
            "consignee" to consignee,
            "spbill_create_ip" to _Systems.getGPRSIp(),
            "mobile" to mobile,
            "city" to city,
            "pro_goods_sn" to pro_goods_sn,
            "other_goods_sn" to other_goods_sn,
            "bonus_id" to bonus_id,
            "address" to address,
            "vip_setting_id" to vip_setting_id,
            "district" to district,
            "province" to province
        )
    }

    override fun onClick(v: View) {
        when(v.id) {
            com.hongshou.xqt.R.id.tv_titleBar_back-> {
                onBackPressed()
            }
        }
    }

    /**
     * For the chooser code it returns early when no callback is pending; a cancel, or a missing
     * intent, gives a null result. The array callback takes priority over the single-URI one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return
            var result =
                if (intent == null || resultCode != RESULT_OK) null else intent.data
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent)
            } else if (mUploadMessage != null) {
                mUploadMessage?.onReceiveValue(result)
                mUploadMessage = null
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Any other request that returns RESULT_OK rebuilds the title and URL through
            // initView.
            initView()
        }
    }

    /**
     * Builds the array from clipData for a multi-item result, but a non-null dataString then
     * replaces it with a one-element array.
     */
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAboveL == null) {
            return
        }

        var results: Array<Uri>? = null

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                if (clipData != null) {
                    results = Array(clipData.itemCount) {
                        it ->
                        clipData.getItemAt(it).uri
                    }
                }
                if (dataString != null)
                    results = arrayOf(Uri.parse(dataString))
            }
        }else{
            // On cancel the results stay null and the page reloads.
            findViewById<CustomWebView>(R.id.webView)?.reload()
        }

        // Delivering null still completes the callback, so the page can start a new upload later.
        mUploadCallbackAboveL?.onReceiveValue(results)
        mUploadCallbackAboveL = null
    }

    /**
     * Uses EventBus's default posting thread; only one exact string value triggers initView, and
     * all other strings are ignored.
     */
    @Subscribe
    fun changeUserInfo(info: String){
        when(info) {
            "FASFSF"->initView()
        }
    }

    /**
     * Runs on the main thread because it touches the WebView. After a successful VIP purchase with
     * history to return to, it goes back once and clears the flag; any other success reloads the
     * page, and a failure does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeStoreInfo(info: PayCallBack){
        if(isBuyVip && findViewById<CustomWebView>(R.id.webView)?.canGoBack()!! && info.isSuccess){
            isBuyVip = false
            findViewById<CustomWebView>(R.id.webView)?.goBack()
        }else if(info.isSuccess) {
            findViewById<CustomWebView>(R.id.webView)?.reload()
        }
    }

    /**
     * The back button walks the WebView history first and finishes the activity only when there is
     * no page to return to.
     */
    override fun onBackPressed() {
        if (findViewById<CustomWebView>(R.id.webView)?.canGoBack()!!) {
            findViewById<CustomWebView>(R.id.webView)?.goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops EventBus from holding on to the finished activity.
        EventBus.getDefault().unregister(this)
        findViewById<CustomWebView>(R.id.webView)?.destroy()
    }

    override fun onPause() {
        super.onPause()

        // Pauses the WebView with the activity, matching the onResume call below.
        findViewById<CustomWebView>(R.id.webView)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<CustomWebView>(R.id.webView)?.onResume()
        // The reload happens only on resumes after the first one, unless a file chooser was just
        // opened.
        if (reloadOnResume) findViewById<CustomWebView>(R.id.webView)?.reload()
        reloadOnResume = true
    }
}
