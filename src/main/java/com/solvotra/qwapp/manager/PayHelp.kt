/*
 * Starts a payment through one of two SDKs, chosen from a PayEntity. A non-blank Alipay order
 * string goes to an Alipay PayTask on a new thread, and its outcome is posted as a PayCallBack on
 * the default EventBus. Otherwise the WeChat fields are copied into a PayReq and sent through a
 * lazily created IWXAPI, and no result is reported from this class.
 */
package com.solvotra.qwapp.manager

import android.app.Activity
import android.text.TextUtils
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.solvotra.qwapp.entity.AliPayResult
import com.solvotra.qwapp.entity.PayCallBack
import com.solvotra.qwapp.entity.PayEntity
import com.solvotra.qwapp.entity.WxpayString
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

class PayHelp(private val activity: Activity) {

    private var msgApi: IWXAPI? = null

    fun toPay(payEntity: PayEntity) {
        val alipayString = payEntity.alipay_string
        // Alipay takes priority: a null, empty or whitespace-only alipay_string falls through to
        // the WeChat path.
        if (alipayString.isNullOrBlank()){
            wxPay(payEntity.wxpay_string)
        }else{
            alipay(alipayString)
        }
    }

    fun wxPay(en: WxpayString) {
        // The API object is created once per PayHelp and reused by later calls.
        if (msgApi==null) msgApi = WXAPIFactory.createWXAPI(activity, null)

        // An empty appid stops here with a toast, before registerApp or sendReq run.
        if (TextUtils.isEmpty(en.appid)) {
            Toast.makeText(activity, "微信appid为空", Toast.LENGTH_SHORT).show()
            return
        }
        val req = PayReq()
        req.appId = en.appid
        req.partnerId = en.partnerid
        req.prepayId = en.prepayid
        req.packageValue = en.wxpackage
        req.nonceStr = en.noncestr
        req.timeStamp = en.timestamp.toString()
        req.sign = en.sign
        msgApi!!.registerApp(en.appid)
        msgApi!!.sendReq(req)
    }

    fun alipay(info: String){
        val payRunnable = Runnable {
            val aliPay = PayTask(activity)
            val result = aliPay.payV2(info,true)
            val payResult = AliPayResult(result)
            val resultStatus = payResult.resultStatus
            // Only the status "9000" posts true; any other status posts false, from this worker
            // thread.
            if (TextUtils.equals(resultStatus,"9000")) {
                EventBus.getDefault().post(PayCallBack(true))
            }else{
                EventBus.getDefault().post(PayCallBack(false))
            }
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }
}
