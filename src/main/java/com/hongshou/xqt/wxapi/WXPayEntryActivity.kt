/*
 * Receives WeChat payment results and turns each payment response into a PayCallBack posted on
 * EventBus. Responses of other types are ignored, and the activity finishes after handling the
 * intent that created it.
 */
package com.hongshou.xqt.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.solvotra.qwapp.entity.PayCallBack
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * 微信支付回调: 微信把支付结果 (PayResp) 交给本页面, errCode 0 表示支付成功
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, null)
        api.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // A null resp gives a null type and fails this check, and a match also lets Kotlin treat
        // resp as non-null on the next line.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Every other code, including user cancellation, becomes false, so subscribers cannot
            // tell a failure from a cancel.
            EventBus.getDefault().post(PayCallBack(resp.errCode == BaseResp.ErrCode.ERR_OK))
        }
    }
}
