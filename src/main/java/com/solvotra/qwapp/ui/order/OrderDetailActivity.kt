/*
 * Shows the details of one order and lets the user pay for it, confirm receipt, copy the order
 * number or open logistics and support screens. onCreate reads the order id from the launching
 * intent, registers with EventBus, wires click listeners and builds two LoadData requests. The
 * detail request's result goes to initData, which fills the views, keeps the entity for later
 * clicks and decides whether the confirm button pays, confirms receipt or is hidden. A completed
 * receipt confirmation, a successful PayCallBack event or an OK result for request code 22 each
 * set RESULT_OK and reload the screen, so the opening screen can refresh as well.
 */
package com.solvotra.qwapp.ui.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.solvotra.qwapp.BuildConfig
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.LogisticsEntity
import com.solvotra.qwapp.entity.OrderDetailEntity
import com.solvotra.qwapp.entity.PayCallBack
import com.solvotra.qwapp.entity.WxpayString
import com.solvotra.qwapp.manager.PayHelp
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.solvotra.qwapp.ui.main.MainActivity
import com.solvotra.qwapp.widget.ShapeUtils
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems

import kotlinx.android.synthetic.main.activity_order_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Description:订单详情
 */
class OrderDetailActivity : BaseActivity() {

    /**
     * Read from the "EXTRA-ID" extra; toString turns a missing extra into the text "null" rather
     * than throwing.
     */
    internal lateinit var orderId: String
    internal lateinit var loadData: LoadData<OrderDetailEntity>
    internal lateinit var takeData: LoadData<Void>

    /**
     * Last loaded detail; it is null until the first response arrives, and the copy click reads
     * it.
     */
    private var data: OrderDetailEntity? = null
    /**
     * Created in initView, which runs before any response arrives; the pay click handlers
     * dereference it with !!.
     */
    internal var payHelp: PayHelp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)

        orderId = intent.getStringExtra("EXTRA-ID").toString()

        // Paired with the unregister in onDestroy; without it, changeStoreInfo never receives
        // PayCallBack events.
        EventBus.getDefault().register(this)

        initView()
        initRequest()
    }

    private fun initRequest() {
        // This listener refers to loadData, which is assigned below; that works because the
        // callback only runs after a confirm-receipt tap, and the button only exists after the
        // detail has loaded.
        takeData = LoadData<Void>(Api.OrderTake, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@OrderDetailActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    // Reruns the detail request so the status and the confirm button reflect the
                    // taken order.
                    loadData._reLoadData(true)
                    setResult(Activity.RESULT_OK)
                }
            })
        }
        loadData = LoadData(Api.OrderDetail, this)
        loadData._setOnLoadingListener(object :
            LoadingHelper<OrderDetailEntity>(layout_context, loadData) {
            override fun __onComplete(
                request: HttpRequest?,
                result: IHttpResult<OrderDetailEntity>
            ) {
                initData(result.data)
            }
        })
        // Starts the first detail load, with orderId as the only parameter.
        loadData._refreshData("SELSAZA" to orderId)
    }

    private fun initData(detail: OrderDetailEntity) {
        data = detail
        val status = detail.status

        Glide.with(iv_icon).load(status.ico).into(iv_icon)
        Glide.with(iv_topBg).load(status.bg_img)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(iv_topBg.context.dip(8))))
            .into(iv_topBg)
        // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException on
        // anything else.
        iv_topBg.background =
            ShapeUtils.getRoundRectDrawable(15, 15, 15, 15, Color.parseColor(status.bg_color), true, 0)
        tv_status.text = status.name
        tv_statusDesc.text = status.txt

        val order = detail.order
        tv_name.text = "${order.consignee}  ${detail.mobile}"
        tv_address.text = order.address

        tv_goodsPrice.text = "¥${order.goods_amount}"
        tv_freight.text = "¥${order.shipping_fee}"
        // Missing discounts show as ¥0 instead of ¥null; for example, a null total_jian gives
        // "共优惠: ¥0".
        tv_discountPay.text = "¥${order.payment_discount_price ?: "0"}"
        tv_discountActive.text = "¥${order.cod_discount_price ?: "0"}"
        tv_discount.text = "共优惠: ¥${order.total_jian ?: "0"}"
        tv_total.text = "¥${order.order_amount}"

        tv_date.text = order.add_time
        tv_orderSn.text = order.order_sn
        tv_payWay.text = order.pay_name

        // The logistics row appears only once an invoice number exists, and its click opens
        // OrderLogisticsActivity.
        if (order.invoice_no.isNullOrEmpty()) {
            tv_logistics.visibility = View.GONE
        } else {
            tv_logistics.visibility = View.VISIBLE
            // only a non-empty JSON object carries logistics info
            val wuliu = detail.wuliu
            // wuliu is untyped, so only a Map is turned into a LogisticsEntity, by a Gson round
            // trip through JSON; any other value leaves the row text null.
            val logistics = if (wuliu == null || wuliu is JSONArray || wuliu !is Map<*, *> || wuliu.isEmpty()) {
                null
            } else {
                val gson = Gson()
                gson.fromJson(gson.toJson(wuliu), LogisticsEntity::class.java)
            }
            tv_logistics.text = logistics?.content
        }

        //12微信 4支付宝 3货到付款
        when (order.pay_id ?: "") {
            "12" -> {
                // A pay_id outside these three, including null, leaves tv_payTag as it is in the
                // layout.
                tv_payTag.text = "微"
                tv_payTag.setBackgroundResource(R.drawable.pay_wx_corners_bg)
            }
            "4" -> {
                tv_payTag.text = "支"
                tv_payTag.setBackgroundResource(R.drawable.pay_ali_corners_bg)
            }
            "3" -> {
                tv_payTag.text = "货"
                tv_payTag.setBackgroundResource(R.drawable.pay_dao_corners_bg)
            }
        }

        // need_pay is checked before need_shou; if neither is "1", the button is hidden.
        if (detail.need_pay == "1") {
            tv_confirm.visibility = View.VISIBLE
            tv_confirm.text = "立即支付"
            tv_confirm.setOnClickListener {
                when (detail.order.pay_id) {
                    "12" ->//微信
                    {
                        val wxpayString = detail.order.wxpay_string
                        // Same conversion as for wuliu; a missing, non-map or empty wxpay_string
                        // makes the tap do nothing.
                        val wxpay = if (wxpayString == null || wxpayString is JSONArray || wxpayString !is Map<*, *> || wxpayString.isEmpty()) {
                            null
                        } else {
                            val gson = Gson()
                            gson.fromJson(gson.toJson(wxpayString), WxpayString::class.java)
                        }
                        wxpay?.let { payHelp!!.wxPay(it) }
                    }
                    "4" ->//支付宝
                    {
                        // A blank alipay_string, or a pay_id such as "3", makes the tap do
                        // nothing.
                        if (!detail.order.alipay_string.isNullOrBlank()) payHelp!!.alipay(detail.order.alipay_string)
                    }
                }

            }
        } else if (detail.need_shou == "1") {
            tv_confirm.visibility = View.VISIBLE
            tv_confirm.text = "确认收货"
            tv_confirm.setOnClickListener {
                alert {
                    message = "确认收货么？"
                    // The take request is sent only on OK; its completion shows the server message
                    // and reloads the detail.
                    positiveButton(android.R.string.ok) { takeData._refreshData("SELSAZA" to orderId) }
                    negativeButton(android.R.string.cancel) {}
                }.show()
            }
        } else {
            tv_confirm.visibility = View.GONE
        }

        // A new adapter is built on each load, replacing the previous goods list.
        recyclerView.adapter = OrderDetailGoodsAdapter(
            this@OrderDetailActivity,
            detail,
            R.layout.item_list_order_goods,
            detail.goods_list
        )
    }


    private fun initView() {
        // The activity is the shared listener, and onClick dispatches by view id.
        layout_service.setOnClickListener(this)
        layout_goShop.setOnClickListener(this)
        tv_copy.setOnClickListener(this)
        tv_logistics.setOnClickListener(this)
        payHelp = PayHelp(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun changeStoreInfo(info: PayCallBack) {
        if (info.isSuccess) {
            setResult(Activity.RESULT_OK)
            recreate()
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_service -> {
                if (UserInfoManager.user != null) {
                    val info = YSFUserInfo()
                    // JSONObject.quote escapes the name into a JSON string literal, and a null
                    // name becomes an empty string literal.
                    info.data = """[{"key":"real_name","value":${JSONObject.quote(UserInfoManager.user?.other_name)}}]"""
                    Unicorn.setUserInfo(info)
                }
                val service = ConsultSource("", "订单详情_xqt-qq", null)
                // The group id comes from the build configuration.
                service.groupId = BuildConfig.QY_GROUP_ID
                service.robotFirst = true // 优先机器人接待
                Unicorn.openServiceActivity(v.context, "在线客服", service)
            }
            R.id.layout_goShop -> {
                val intent = Intent(this, MainActivity::class.java)
                // If MainActivity is already in the task, CLEAR_TOP finishes every activity above
                // it, including this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            R.id.tv_copy -> {
                // Copies the order number from the last loaded detail.
                _Systems.copy(this, data!!.order_sn)
                showToast("已复制订单编号")
            }
            R.id.tv_logistics -> {
                // Passes the same orderId under the same extra key this screen was opened with.
                startActivity<OrderLogisticsActivity>("EXTRA-ID" to orderId)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only request code 22 with RESULT_OK reloads the detail and passes the OK result on to
        // the caller.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            setResult(Activity.RESULT_OK)
            loadData._refreshData("SELSAZA" to orderId)
        }
    }

}
