/*
 * Offers a bottom sheet of actions for one goods item: share to a WeChat chat, search, go to the
 * home screen, copy the name, toggle favourite, and open history. Every button routes to onClick,
 * which picks the action by view id. Most actions dismiss at once, but collecting waits for the
 * GoodsCollect request, whose listener updates the label and then dismisses. The favourite label
 * comes first from data.is_fav and later from the server's returned status.
 */
package com.solvotra.qwapp.widget.dialog

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.CollectEntity
import com.solvotra.qwapp.entity.GoodsDetailEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.solvotra.qwapp.ui.goods.SearchActivity
import com.solvotra.qwapp.ui.main.MainActivity
import com.solvotra.qwapp.ui.user.HistoryActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.selsaza.core.app._BaseDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems
import org.jetbrains.anko.startActivity

class GoodsMoreDialog(private val activity: BaseActivity, val data: GoodsDetailEntity) : _BaseDialog(activity), View.OnClickListener {
    init {
        setContentView(R.layout.dialog_goods_detail_more)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        initView()
        initRequest()
    }


    /**
     * The favourite loader is built in initRequest, which the init block runs before the dialog
     * can be shown, so it exists before any click reaches onClick.
     */
    private lateinit var collectData: LoadData<CollectEntity>

    private fun initRequest() {
        collectData = LoadData(Api.GoodsCollect, activity)
        collectData._setOnLoadingListener(object : SimpleProgressRequestListener<CollectEntity>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CollectEntity>) {
                activity.showToast(result.message)
                // A status of 1 gets the same label that is_fav "1" gets in initView, and any
                // other status gets the other label.
                if (result.data.status == 1) {
                    findViewById<TextView>(R.id.tv_collect).text = "取消收藏"
                } else {
                    findViewById<TextView>(R.id.tv_collect).text = "收藏商品"
                }
                // The dialog is dismissed only after the result arrives, so it stays open while
                // the request runs.
                dismiss()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_home).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_copy).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_collect).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_history).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        if (data.is_fav == "1") {
            findViewById<TextView>(R.id.tv_collect).text = "取消收藏"
        } else {
            findViewById<TextView>(R.id.tv_collect).text = "收藏商品"
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_share -> {
                // The labelled run block lets a missing goods_share skip sharing with return@share
                // and still reach the dismiss call below.
                run share@{
                    val goods_share = data.goods_share
                    goods_share ?: return@share

                    val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
                    // This plain return exits onClick itself, so when WeChat is missing the toast
                    // shows and the dialog stays open.
                    if (!api.isWXAppInstalled) {
                        activity.showToast("您还没有安装微信")
                        return
                    }
                    // Glide fetches the thumbnail as a Bitmap asynchronously, and the message is
                    // built and sent only in onResourceReady. If the image never loads, nothing is
                    // sent, and the dismiss call below runs before the load finishes.
                    Glide.with(activity)
                            .asBitmap().load(goods_share.img)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    val webpageObject = WXWebpageObject()
                                    webpageObject.webpageUrl = goods_share.url
                                    val message = WXMediaMessage(webpageObject)
                                    message.title = goods_share.title
                                    message.description = goods_share.des

                                    message.setThumbImage(resource)
                                    val req = SendMessageToWX.Req()
                                    req.transaction = "webpage"
                                    req.message = message
                                    // WXSceneSession sends the page to a chat conversation rather
                                    // than to the moments timeline.
                                    req.scene = SendMessageToWX.Req.WXSceneSession
                                    api.sendReq(req)
                                }
                            })


                }
                dismiss()
            }
            R.id.tv_search -> {
                activity.startActivity<SearchActivity>()
                dismiss()
            }
            R.id.tv_home -> {
                // If MainActivity is already in the task, CLEAR_TOP finishes the activities above
                // it, including the current one, instead of stacking a new copy on top.
                activity.startActivity(Intent(v.context, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                })
                dismiss()
            }
            R.id.tv_cancel -> {
                dismiss()
            }
            R.id.tv_copy -> {
                _Systems.copy(v.context, data.goods_name)
                activity.showToast("已复制")
                dismiss()
            }
            R.id.tv_collect -> {
                // No dismiss here; the collectData listener dismisses once the server responds.
                collectData._refreshData(
                        "goods_id" to data.goods_id
                )
            }
            R.id.tv_history -> {
                activity.startActivity<HistoryActivity>()
                dismiss()
            }
        }
    }


}
