/*
 * Receives the WeChat SDK's callback intent, lets the SDK decode it into a request or response for
 * this handler, and then finishes at once without showing any UI. Only a successful authorization
 * response is forwarded, as an EventBus event carrying the returned code. Every other response is
 * dropped.
 */
package com.hongshou.xqt.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.solvotra.qwapp.entity.EventEntity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * 微信回调：登录授权 (SendAuth) 成功时发出 EventEntity("AAAAAA", code) 给 LoginActivity
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        // The api created just above is reused by onNewIntent, so onCreate must have run before a
        // later intent reaches this activity.
        api.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        // A denied or cancelled login posts nothing, so a waiting subscriber receives no event for
        // it.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(EventEntity("AAAAAA", resp.code))
        }
    }
}
