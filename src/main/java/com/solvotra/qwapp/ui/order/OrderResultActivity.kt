/*
 * Shows the outcome of a placed order and lets the user finish it: loadData fetches the order's
 * payment state and initData redraws the screen from its pay_id. For pay_id "3", a 4-digit SMS
 * code typed into edit_privacy is mirrored into four boxes and sent automatically by verifyData,
 * and each completed verify or payment reloads the order so the screen can change. Unpaid orders
 * can be paid again with the same method through tv_submit, or with the other method through
 * ll_paychange, which sends repayData with otherPayid. Alipay runs on a worker thread and reports
 * through an EventBus PayCallBack that changeStoreInfo receives on the main thread. The EventBus
 * registration in onCreate is paired with the unregister and timer cancel in onDestroy.
 */
package com.solvotra.qwapp.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.AliPayResult
import com.solvotra.qwapp.entity.CreateOrderEntity
import com.solvotra.qwapp.entity.PayCallBack
import com.solvotra.qwapp.entity.PayEntity
import com.solvotra.qwapp.entity.WxpayString
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.solvotra.qwapp.ui.main.MainActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class OrderResultActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays null until initView assigns it. Both the order-load and SMS-send completions start it,
     * and onDestroy cancels it.
     */
    internal var timer: CountDownTimer? = null
    /**
     * Also reloaded with _reLoadData(true) after a code check and after a successful Alipay
     * callback, so initData redraws from fresh server state.
     */
    internal lateinit var loadData: LoadData<PayEntity>
    private lateinit var verifyData: LoadData<Void>
    internal lateinit var codeData: LoadData<Void>
    private lateinit var repayData: LoadData<CreateOrderEntity>
    internal lateinit var orderId: String
    internal var phone: String? = null
    /**
     * Holds the pay id of the alternative method offered in ll_repaychanged: 12 for WeChat, 4 for
     * Alipay, 0 when none has been offered. onClick and the repay completion both read it.
     */
    internal var otherPayid = 0

    /**
     * Created lazily on the first wxPay call and then reused.
     */
    private var msgApi: IWXAPI? = null //微信api

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_create)
        // Appending "" always yields a non-null String, so a missing extra becomes the text "null"
        // rather than a crash.
        orderId = intent.getStringExtra("EXTRA-ID") + ""
        phone = intent?.getStringExtra("data")
        // Registered before any request, so a PayCallBack posted by alipay reaches
        // changeStoreInfo.
        EventBus.getDefault().register(this)
        // initView runs first so that the click listeners, the text watcher and the timer exist
        // before initRequest issues the first load.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<PayEntity>(Api.OrderBought, this)
        loadData._setOnLoadingListener(object : LoadingHelper<PayEntity>(this@OrderResultActivity.find<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<PayEntity>) {
                // initData runs on every completion, whatever isSuccess says. Only a success also
                // locks tv_time and starts the countdown.
                initData(result.data)
                if (result.isSuccess) {
                    find<TextView>(R.id.tv_time).isEnabled = false
                    timer?.start()
                }
            }
        })
        // The first load sends orderId under the key "SELSAZA". Later reloads reuse it through
        // _reLoadData.
        loadData._refreshData("SELSAZA" to orderId)
        verifyData = LoadData<Void>(Api.VerifyCode, this)
        verifyData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@OrderResultActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Whatever the verify result, the order is reloaded, so initData decides between
                // the verified and code-entry views from the server's msg_validate.
                loadData._reLoadData(true)
            }
        })
        codeData = LoadData<Void>(Api.SendSMSCode, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@OrderResultActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Disabling tv_time before the countdown starts means another tap cannot send a
                // second SMS request.
                find<TextView>(R.id.tv_time).isEnabled = false
                timer?.start()
            }
        })
        repayData = LoadData<CreateOrderEntity>(Api.OrderRePay, this)
        repayData._setOnLoadingListener(object : SimpleProgressRequestListener<CreateOrderEntity>(this@OrderResultActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CreateOrderEntity>) {
                // otherPayid is read when the response arrives. Example: pay_id "4" unpaid with
                // WeChat installed sets it to 12, so wxPay gets wxpay_string. Any other value,
                // including 0, launches nothing.
                when (otherPayid) {
                    4 -> {
                        alipay(result.data.alipay_string)
                    }
                    12 -> {
                        wxPay(result.data.wxpay_string)
                    }
                }
            }
        })
    }

    private fun initData(data: PayEntity) {
        // The switch row is hidden first, and only the unpaid "4" and "12" branches show it again,
        // so a reload after payment leaves it hidden.
        find<LinearLayout>(R.id.ll_repaychanged).visibility = View.GONE
        // A null pay_id becomes "", which matches no branch. The layout then keeps its earlier
        // state apart from the hidden switch row.
        when (data.pay_id ?: "") {
            "3" -> {
                //在线支付1 货到付款3 微信12 支付宝4
                if (data.msg_validate == "1") {
                    // msg_validate "1" shows the verified view and hides the code entry. Any other
                    // value shows the code boxes.
                    find<ImageView>(R.id.iv_image).visibility = View.VISIBLE
                    find<ImageView>(R.id.iv_image).setImageResource(R.drawable.down_ok)
                    find<TextView>(R.id.tv_value).visibility = View.GONE
                    find<TextView>(R.id.tv_status).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_status).text = "验证成功"
                    find<TextView>(R.id.tv_submit).visibility = View.GONE
                    find<LinearLayout>(R.id.layout_code).visibility = View.GONE
                    find<TextView>(R.id.tv_title).visibility = View.GONE
                    find<TextView>(R.id.tv_desc).text = "感谢您的支持,我们将优先为您发货,祝生活愉快!"
                } else {
                    find<ImageView>(R.id.iv_image).visibility = View.GONE
                    find<TextView>(R.id.tv_value).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_value).text = ""
                    find<TextView>(R.id.tv_status).visibility = View.GONE
                    find<TextView>(R.id.tv_submit).visibility = View.GONE
                    find<LinearLayout>(R.id.layout_code).visibility = View.VISIBLE
                    // substring(7) keeps the tail of the number: "13812345678" gives "5678". A
                    // null phone appends the text "null".
                    find<TextView>(R.id.tv_desc).text = "为保证您能及时收到商品,避免客服电话打扰确定订单,短信确认后可享受快速发货验证码已发送至手机尾号" + phone?.substring(7)
                    find<TextView>(R.id.tv_title).text = "下单成功,请输入短信验证码"
                    find<TextView>(R.id.tv_title).visibility = View.VISIBLE
                }
            }
            "4" -> {
                // Only is_paid "1" counts as paid. Any other value shows the failure view with a
                // retry.
                if (data.is_paid == "1") {
                    find<ImageView>(R.id.iv_image).visibility = View.VISIBLE
                    find<ImageView>(R.id.iv_image).setImageResource(R.drawable.down_ok)
                    find<TextView>(R.id.tv_value).textColorResource = R.color.font_green
                    find<TextView>(R.id.tv_value).text = data.order_amount
                    find<TextView>(R.id.tv_status).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_status).text = "支付成功"
                    find<TextView>(R.id.tv_submit).visibility = View.GONE
                    find<TextView>(R.id.tv_title).visibility = View.GONE
                } else {
                    find<ImageView>(R.id.iv_image).visibility = View.VISIBLE
                    find<ImageView>(R.id.iv_image).setImageResource(R.drawable.done_warn)
                    find<TextView>(R.id.tv_value).textColorResource = R.color.font_red
                    find<TextView>(R.id.tv_value).text = data.order_amount
                    find<TextView>(R.id.tv_status).text = "支付失败"
                    find<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_submit).text = "重新支付" + data.order_amount
                    find<TextView>(R.id.tv_desc).text = "请重新支付"
                    find<TextView>(R.id.tv_submit).setOnClickListener {
                        // The retry button relaunches Alipay with the alipay_string from this same
                        // load and does not go through repayData.
                        alipay(data.alipay_string)
                    }
                    // WeChat is offered as the alternative only when its app is installed.
                    // Otherwise otherPayid keeps its earlier value, 0 on the first load, and the
                    // switch row stays hidden.
                    val isApkLoginWx = WXAPIFactory.createWXAPI(application, "WX_APP_ID_PLACEHOLDER", true).isWXAppInstalled()
                    if (isApkLoginWx) {
                        find<LinearLayout>(R.id.ll_repaychanged).visibility = View.VISIBLE
                        find<TextView>(R.id.tv_changepay).text = "微信支付"
                        val drawable = resources.getDrawable(R.drawable.pay_wx)
                        // setCompoundDrawables draws nothing for a drawable without bounds, so its
                        // intrinsic size is applied first.
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        find<TextView>(R.id.tv_changepay).setCompoundDrawables(drawable, null, null, null)
                        otherPayid = 12
                    }
                }
            }
            "12" -> {
                if (data.is_paid == "1") {
                    find<ImageView>(R.id.iv_image).visibility = View.VISIBLE
                    find<ImageView>(R.id.iv_image).setImageResource(R.drawable.down_ok)
                    find<TextView>(R.id.tv_value).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_value).textColorResource = R.color.font_green
                    find<TextView>(R.id.tv_value).text = data.order_amount
                    find<TextView>(R.id.tv_status).text = "支付成功"
                    find<TextView>(R.id.tv_title).visibility = View.GONE
                    find<TextView>(R.id.tv_submit).visibility = View.GONE
                } else {
                    find<ImageView>(R.id.iv_image).visibility = View.VISIBLE
                    find<ImageView>(R.id.iv_image).setImageResource(R.drawable.done_warn)
                    find<TextView>(R.id.tv_value).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_value).textColorResource = R.color.font_red
                    find<TextView>(R.id.tv_value).text = data.order_amount
                    find<TextView>(R.id.tv_status).text = "支付失败"
                    find<TextView>(R.id.tv_desc).text = "请重新支付"
                    find<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_submit).text = "重新支付" + data.order_amount
                    find<TextView>(R.id.tv_submit).setOnClickListener {
                        // The retry sends the wxpay_string from this load straight to wxPay.
                        wxPay(data.wxpay_string)
                    }
                    // Unlike the "4" branch, this one offers the Alipay switch with no
                    // installation check.
                    find<LinearLayout>(R.id.ll_repaychanged).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_changepay).text = "支付宝支付"
                    val drawable = resources.getDrawable(R.drawable.buy_zfb)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    find<TextView>(R.id.tv_changepay).setCompoundDrawables(drawable, null, null, null)
                    otherPayid = 4
                }
            }
        }
    }

    private fun initView() {
        find<TextView>(R.id.tv_goShop).setOnClickListener(this)
        find<TextView>(R.id.tv_order).setOnClickListener(this)
        find<LinearLayout>(R.id.ll_paychange).setOnClickListener(this)

        // Only onTextChanged does any work. The other two callbacks are required by TextWatcher.
        find<EditText>(R.id.edit_privacy).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                setPassword(s)
            }
        })
        // Counts down 60000 ms with a tick every 1000 ms.
        timer = SmsCodeCountDownTimer(this, 60000L, 1000L)
        find<TextView>(R.id.tv_time).setOnClickListener {
            // Sends the SMS request with type "1", the same mobile, type and order_id that the
            // verify request uses.
            codeData._refreshData("mobile" to phone, "type" to "1", "order_id" to orderId)
        }
    }

    private fun wxPay(en: WxpayString?) {
        // The API is created without an app id here. The id from the payload is registered just
        // before sending.
        if (msgApi == null) {
            msgApi = WXAPIFactory.createWXAPI(this, null)
        }
        // TextUtils.isEmpty is true for null as well as "", so a missing payload or appid shows a
        // toast and stops here.
        if (TextUtils.isEmpty(en?.appid)) {
            Toast.makeText(this, "微信appid为空", Toast.LENGTH_SHORT).show()
            return
        }
        val request = PayReq()
        // The isEmpty check above guarantees en is non-null at this point.
        request.appId = en!!.appid
        request.partnerId = en.partnerid //商家id
        request.prepayId = en.prepayid//预支付订单
        request.packageValue = en.wxpackage
        request.nonceStr = en.noncestr//随机生成字符串
        // The timestamp is turned into a string because PayReq holds every field as a String.
        request.timeStamp = "${en.timestamp}" //时间戳
        request.sign = en.sign
        msgApi!!.registerApp(en.appid) //将appid注册到微信
        msgApi!!.sendReq(request)
    }


    private fun alipay(info: String?) {
        // The Alipay SDK's payV2 blocks until the user finishes, so it runs off the main thread.
        // Its outcome comes back only through EventBus.
        val thread = object : Thread() {
            override fun run() {
                val alipay = PayTask(this@OrderResultActivity)
                val map = alipay.payV2(info, true) //返回后台到app上的数据

                val result = AliPayResult(map)//一个支付宝返回数据处理类
                // Only resultStatus "9000" posts true. Every other status, including an empty one,
                // posts false.
                if (TextUtils.equals(result.resultStatus, "9000")) {
                    EventBus.getDefault().post(PayCallBack(true))
                } else {
                    EventBus.getDefault().post(PayCallBack(false))
                }
            }
        }
        thread.start()
    }

    private fun setPassword(s: CharSequence) {
        // Each box shows the character at its position and later boxes are cleared. Example: "12"
        // sets tv_1 "1" and tv_2 "2" and clears tv_3 and tv_4. Lengths above 4 match no branch and
        // leave the boxes as they were.
        when (s.length) {
            0 -> {
                find<TextView>(R.id.tv_1).text = ""
                find<TextView>(R.id.tv_2).text = ""
                find<TextView>(R.id.tv_3).text = ""
                find<TextView>(R.id.tv_4).text = ""
            }
            1 -> {
                find<TextView>(R.id.tv_1).text = s[0].toString()
                find<TextView>(R.id.tv_2).text = ""
                find<TextView>(R.id.tv_3).text = ""
                find<TextView>(R.id.tv_4).text = ""
            }
            2 -> {
                find<TextView>(R.id.tv_1).text = s[0].toString()
                find<TextView>(R.id.tv_2).text = s[1].toString()
                find<TextView>(R.id.tv_3).text = ""
                find<TextView>(R.id.tv_4).text = ""
            }
            3 -> {
                find<TextView>(R.id.tv_1).text = s[0].toString()
                find<TextView>(R.id.tv_2).text = s[1].toString()
                find<TextView>(R.id.tv_3).text = s[2].toString()
                find<TextView>(R.id.tv_4).text = ""
            }
            4 -> {
                find<TextView>(R.id.tv_1).text = s[0].toString()
                find<TextView>(R.id.tv_2).text = s[1].toString()
                find<TextView>(R.id.tv_3).text = s[2].toString()
                find<TextView>(R.id.tv_4).text = s[3].toString()
            }
        }
        // The code is sent only when exactly four characters are present, so each edit that lands
        // on length 4 sends another verify request.
        if (s.length == 4) {
            verifyData._refreshData("mobile" to phone, "type" to "1", "captcha" to s, "order_id" to orderId)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity in the task and clears
            // the activities above it, this one included, without an explicit finish.
            com.hongshou.xqt.R.id.tv_goShop -> {
                //回到主页买家页面
                val intent = Intent(this, MainActivity::class.java)
                        .putExtra("FDSAF", 0)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            com.hongshou.xqt.R.id.tv_order -> {
                startActivity<OrderDetailActivity>("EXTRA-ID" to orderId)
                // Finishing here means Back from the order detail does not return to this result
                // screen.
                finish()
            }
            com.hongshou.xqt.R.id.ll_paychange -> {
                // 0 means initData offered no alternative method, so a tap does nothing.
                if (otherPayid == 0) return

                // Asks the server to re-create payment data for otherPayid, sending the device IP
                // from _Systems.getGPRSIp(). The repayData completion then launches the matching
                // SDK.
                repayData._refreshData("order_id" to orderId, "pay_id" to otherPayid, "spbill_create_ip" to _Systems.getGPRSIp())
            }
        }
    }

    /**
     * Delivered on the main thread, so this handler may reload and touch the UI even though alipay
     * posts from its worker thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeStoreInfo(info: PayCallBack) {
        if (info.isSuccess) {
            // Only a success sets RESULT_OK and reloads. A failed payment leaves the result and
            // the screen as they were.
            setResult(Activity.RESULT_OK)
            loadData._reLoadData(true)
        }
    }

    override
    fun onDestroy() {
        super.onDestroy()
        // Unregistering matches the register call in onCreate. Cancelling the timer stops ticks
        // from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        timer?.cancel()
    }
}
