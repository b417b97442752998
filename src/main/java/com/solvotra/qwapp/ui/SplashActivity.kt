/*
 * Decides how the app starts: on first use it shows a non-cancelable consent dialog, otherwise it
 * shows an optional launch ad with a five-second skip countdown. Agreeing, tapping the ad,
 * skipping or letting the countdown end all lead to installApp, which requests a token. The token
 * response fills UserInfoManager, may switch the API host, opens MainActivity and then follows the
 * tapped ad or an incoming deep link. The timer, adIsClick and tokenData are shared between these
 * paths, and the activity finishes only once the token request completes.
 */
package com.solvotra.qwapp.ui

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.Constant
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.Link
import com.solvotra.qwapp.entity.TokenEntity
import com.solvotra.qwapp.installSDK
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.Retrofits
import com.solvotra.qwapp.network.SimpleRequestMustSuccessListener
import com.solvotra.qwapp.ui.main.MainActivity
import com.solvotra.qwapp.ui.user.WebActivity
import com.qiyukf.unicorn.api.Unicorn
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class SplashActivity : BaseActivity() {

    /**
     * Set only by the ad image's click handler; the token callback reads it to open the ad's link
     * instead of parsing deep-link data.
     */
    private var adIsClick = false
    /**
     * Kept so onDestroy can dismiss the dialog, because the agree handler never dismisses it
     * itself.
     */
    private var consentDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        //这里需要判断有没有同意用户协议
        if (!Constant.isAgree) {
            // The view lookups below are null-checked, so a layout without one of these ids just
            // skips that part.
            val dialogView = View.inflate(this, R.layout.layout_user_noti, null)
            val agreement = dialogView.findViewById<TextView>(R.id.tv_content)

            if (agreement != null) {
                // Both bracketed titles must stay in this text at exactly six characters each,
                // brackets included, because the span ranges are indexOf plus a fixed 6.
                val info = "请充分阅读并理解\n本个人信息保护指引将通过《用户协议》与《隐私政策》帮助您了解我们如何收集/处理个人信息。\n1、为向您提供交易相关基本功能，我们会收集、使用必要的信息；\n2、基于您的明示授权，我们可能会获取您的位置（为您提供优惠等）、设备信息（为了数据统计和分析目的）、日志信息（用于安全风控），储存权限（用于下载及缓存相关文件）等信息，您有权拒绝或取消授权；\n3、上述权限以及摄像头、麦克风、相机（存储）等权限均不会默认或者强制开启收集信息。您有权拒绝开启，拒绝授权不会影响APP提供基本功能服务。\n4、未经您的同意，我们不会从第三方处获取、共享或向其提供您的信息；\n5、您可以查询、更正、删除您的个人信息，我们也提供账户注销的渠道。\n"
                val builder = SpannableString(info)
                //设置隐私协议
                val prcy1 = info.indexOf("《用户协议》")
                val prcy2 = info.indexOf("《隐私政策》")
                // Tapping the first title opens WebActivity with the extra "123123" set to
                // "user_agreement"; the second title passes "privacy_policy".
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        startActivity<WebActivity>("123123" to "user_agreement")
                    }
                }, prcy1, prcy1 + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
                agreement.movementMethod = LinkMovementMethod.getInstance()
                builder.setSpan(ForegroundColorSpan(Color.parseColor("#0099EE")), prcy1, prcy1 + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(RelativeSizeSpan(1.2f), prcy1, prcy1 + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        startActivity<WebActivity>("123123" to "privacy_policy")
                    }
                }, prcy2, prcy2 + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                agreement.movementMethod = LinkMovementMethod.getInstance()
                builder.setSpan(ForegroundColorSpan(Color.parseColor("#0099EE")), prcy2, prcy2 + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(RelativeSizeSpan(1.2f), prcy2, prcy2 + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                agreement.text = builder
            }
            /*显示对话框*/
            consentDialog = AlertDialog.Builder(this@SplashActivity).setCancelable(false).setView(dialogView).show()
            val tv_agree = dialogView.findViewById<TextView>(R.id.tv_agree)
            if (tv_agree != null) {
                tv_agree.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Agreeing sets the flag, runs installSDK and goes straight to the token
                        // request, skipping the ad and countdown on this launch.
                        Constant.isAgree = true
                        installSDK(application)
                        installApp()
                    }

                })
            }
            val tv_noagree = dialogView.findViewById<TextView>(R.id.tv_noagree)
            if (tv_noagree != null) {
                tv_noagree.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Declining closes the splash without loading anything.
                        finish()
                    }

                })
            }
        } else {
            // startAd is the value stored by the previous token response, so the ad shown here
            // comes from the last successful load.
            if (UserInfoManager.startAd != null) {
                //判断有无进入广告信息
                Glide.with(this@SplashActivity).load(UserInfoManager.startAd!!.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(dip(1)))).into(findViewById<ImageView>(R.id.iv_lauchv))
                findViewById<View>(R.id.iv_lauchv).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Cancelling first stops the countdown's final tick from calling
                        // installApp a second time.
                        timer.unsubscribe()
                        adIsClick = true
                        installApp()
                    }
                })
                findViewById<_TextView>(R.id.tv_time).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        timer.unsubscribe()
                        installApp()
                    }
                })
                initTimer()
            } else {
                //没有广告时直接开始倒计时
                initTimer()
            }
        }


    }

    private fun initTimer() {
        // Starts at "5s 跳过"; the first tick, emitted immediately, replaces it with "5 跳过".
        findViewById<_TextView>(R.id.tv_time).visibility = View.VISIBLE
        findViewById<_TextView>(R.id.tv_time).text = "5s 跳过"
        // Emits 0 to 5 one second apart on an io thread and delivers on the main thread. Tick n
        // shows 6 - n - 1, so tick 0 shows 5 and tick 5 shows 0 and calls installApp, about five
        // seconds after start.
        timer = Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.io())
                .take(6)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<Long?> {
                    override fun call(aLong: Long?) {
                        findViewById<_TextView>(R.id.tv_time).text = (6 - aLong!!.toInt() - 1).toString() + " 跳过"
                        if (aLong.toInt() == 5) {
                            installApp()

                        }

                    }
                })
        // Tapping the counter skips the rest of the countdown.
        findViewById<_TextView>(R.id.tv_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                timer.unsubscribe()
                installApp()
            }
        })
    }

    /**
     * Assigned only in initTimer, so the consent path never sets it; onDestroy checks
     * isInitialized for that reason.
     */
    private lateinit var timer: Subscription
    private lateinit var tokenData: LoadData<TokenEntity>
    private fun installApp() {
        // A new loader is built on each call; the request only starts when _refreshData runs at
        // the end of this method.
        this.tokenData = LoadData<TokenEntity>(Api.Token, this)
        tokenData._setOnLoadingListener(object : SimpleRequestMustSuccessListener<TokenEntity>(this, tokenData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<TokenEntity>?) {
                // Read before startAd is overwritten below, so a tapped ad opens the link of the
                // ad that was shown, not the next one.
                val clickedAd = UserInfoManager.startAd // the ad shown, before the new token replaces it
                UserInfoManager.token = result!!.getData()
                UserInfoManager.user = result!!.getData().user_data



                UserInfoManager.sites_template_id = result!!.getData().sites_template_id
                UserInfoManager.category_template_id = result!!.getData().category_template_id
                UserInfoManager.users_template_id = result!!.getData().users_template_id

                // A null start_ad clears the stored ad, so the next launch skips straight to the
                // countdown.
                if (result!!.getData().start_ad != null)
                    UserInfoManager.startAd = result!!.getData().start_ad
                else
                    UserInfoManager.startAd = null

                //对于baseHost的更改
                if (result!!.getData().url != Constant.BASE_HOST) {
                    Constant.BASE_HOST = result!!.getData().url
                    Retrofits.resetUrl()
                }

                // MainActivity is started first, so any ad or deep-link screen opened below sits
                // above it.
                startActivity<MainActivity>()

                // A tapped ad takes priority over deep-link data.
                if (adIsClick) {
                    clickedAd?.goLink(this@SplashActivity)
                } else if(intent!=null){
                    //这里是从站外链接进来的
                    val intendData = intent.data
                    if (intendData != null) {
                        var id: String? = null
                        var type: String? = null
                        var special_id: String? = null
                        var special_type: String? = null
                        val indexData = intendData.toString()
                        //根据&分离参数
                        val db = indexData.replace("quapp://", "").split("&").toTypedArray()
                        for (string in db) {
                            val params = string.split("=").toTypedArray()
                            if (params.size == 2) {
                                if ("id" == params[0]) {
                                    id = params[1]
                                } else if ("type" == params[0]) {
                                    type = params[1]
                                } else if ("special_id" == params[0]) {
                                    special_id = params[1]
                                } else if ("special_type" == params[0]) {
                                    special_type = params[1]
                                }
                            }
                        }
                        // A link is opened only when both id and type are present. Types 1, 3, 6
                        // and 4 are remapped to 10, 6, 5 and 11, and any other value passes
                        // through unchanged.
                        if (id != null && type != null) {
                            if ("1" == type) {
                                type = "10"
                            } else if ("3" == type) {
                                type = "6"
                            } else if ("6" == type) {
                                type = "5"
                            }else if("4" == type){
                                type = "11"
                            }
                            // A type that is not numeric becomes 0.
                            val link = Link(null, null, "", id, "", "", type.toIntOrNull() ?: 0)
                            link.goLink(this@SplashActivity)
                        }
                    }
                }

                handIntent()

                // Finishing means Back from MainActivity does not return to the splash.
                finish()

            }
        })
        tokenData._refreshData()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Storing the new intent lets handIntent, and anything that reads intent later, see the
        // latest extras.
        setIntent(intent)
        handIntent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The consent path never starts the timer, so it is unsubscribed only if it was created.
        if (::timer.isInitialized) timer.unsubscribe()
        consentDialog?.dismiss()
    }

    //进入客服系统
    private fun handIntent() {
        // This extra marks a launch from a customer-service notification; in that case the Unicorn
        // service screen opens with the title "在线客服".
        if (intent.hasExtra("com.qiyukf.nim.EXTRA.NOTIFY_CONTENT")) {
            Unicorn.openServiceActivity(this, "在线客服", null)
            setIntent(intent)
        }
    }
}
