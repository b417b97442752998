/*
 * Bridge object whose @JavascriptInterface methods let scripts in a WebView page drive native
 * navigation, payments, clipboard and customer-service chat for the hosting activity. Methods that
 * take info parse it as a JSON object string. A malformed string makes the JSONObject constructor
 * throw. Missing keys fall back to an empty string from optString, 0 from optLong or false from
 * optBoolean. The optional dialog is used only to dismiss a pop-up when the page asks. Payment and
 * tab-switch calls act only when activity is a WebActivity or MainActivity.
 */
package com.solvotra.qwapp.tools

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.solvotra.qwapp.BuildConfig
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.ui.goods.CategoryActivity
import com.solvotra.qwapp.ui.goods.GoodsActivity
import com.solvotra.qwapp.ui.goods.GoodsDetailActivity
import com.solvotra.qwapp.ui.main.MainActivity
import com.solvotra.qwapp.ui.main.ShopCarActivity
import com.solvotra.qwapp.ui.order.OrderListActivity
import com.solvotra.qwapp.ui.user.CouponActivity
import com.solvotra.qwapp.ui.user.LoginActivity
import com.solvotra.qwapp.ui.user.WebActivity
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.selsaza.core.utils._Systems
import org.jetbrains.anko.startActivity
import org.json.JSONObject

/**
 * JS内嵌
 * */
class JsToAndroid(val activity: Activity, var dialog: Dialog?=null) {

    @JavascriptInterface
    fun clickGoLogin() {
        activity.startActivity<LoginActivity>()
    }

    @JavascriptInterface
    fun clickGoCar() {
        activity.startActivity<ShopCarActivity>()
    }

    @JavascriptInterface
    fun clickGoOrderList() {
        activity.startActivity<OrderListActivity>()
    }

    @JavascriptInterface
    fun clickPopShow() {
    }

    @JavascriptInterface
    fun clickGoBonus() {
        // Coupons need a logged-in user; otherwise the login screen opens instead and the coupon
        // screen is not started.
        if (!UserInfoManager.isLogin()) {
            activity.startActivity<LoginActivity>()
            return
        }
        activity.startActivity<CouponActivity>()

    }

    @JavascriptInterface
    fun clickPopCloses() {
        //关闭弹窗
        dialog?.dismiss()
    }

    @JavascriptInterface
    fun clickGoBuyVip(info: String) {
        // Ignored unless the bridge is attached to a WebActivity, which builds the payment from
        // the raw info string.
        if (activity is WebActivity) {
            activity.vipPayStringCreat(info)
        }
    }

    @JavascriptInterface
    fun clickGoBuyCourse(info: String) {
        if (activity is WebActivity) {
            activity.coursePayStringCreat(info)

        }
    }

    @JavascriptInterface
    fun clickOpenWx(info: String) {
        val json = JSONObject(info)
        val url = json.optString("link")
        try {
            // Failures to start the view intent, such as no app handling the link, are caught and
            // only printed.
            activity.startActivity(Intent("android.intent.action.VIEW").setData(Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun clickGoGoods(info: String) {
        val json = JSONObject(info)
        // Both extras come from the JSON; a missing id or spm is passed as an empty string.
        activity.startActivity<GoodsDetailActivity>(
            "EXTRA-ID" to json.optString("id"),
            "KEY" to json.optString("spm")
        )
    }

    @JavascriptInterface
    fun clickGoGoodsList(info: String) {
        val json = JSONObject(info)
        val id = json.optString("cat_id")
        activity.startActivity<GoodsActivity>("EXTRA-ID" to id)
    }

    @JavascriptInterface
    fun clickGoTopCat(info: String) {
        val json = JSONObject(info)
        val id = json.optString("cat_id")
        activity.startActivity<CategoryActivity>("EXTRA-ID" to id)
    }

    @JavascriptInterface
    fun clickGoTopic(info: String) {
        val json = JSONObject(info)
        val link = json.optString("topicLink")

        // The topic link is passed to a new WebActivity under the data extra.
        activity.startActivity<WebActivity>("123123" to "web", "data" to link)
    }

    @JavascriptInterface
    fun clickGoCopy(text: String) {
        // A missing copy_string copies an empty string; the toast is shown either way.
        val copyString = JSONObject(text).optString("copy_string")
        _Systems.copy(activity, copyString)
        val toast = Toast.makeText(
            activity,
            "复制成功，赶快打开微信\n添加我为好友吧！\n",
            Toast.LENGTH_SHORT
        )
        toast.show()

    }

    @JavascriptInterface
    fun clickOnFinish() {
        _Systems.onBackPressed()
    }

    @JavascriptInterface
    fun clickGoKeFu() {
        // The chat user's real_name is set only when a user exists; JSONObject.quote escapes the
        // name, so Ann becomes [{"key":"real_name","value":"Ann"}].
        if (UserInfoManager.user != null) {
            val userInfo = YSFUserInfo()
            userInfo.data =
                "[{\"key\":\"real_name\",\"value\":" + UserInfoManager.user?.other_name?.let { JSONObject.quote(it) } + "}]"
            Unicorn.setUserInfo(userInfo)
        }
        // Chat opens with the build-time group and robot-first reception whether or not user info
        // was set.
        val source = ConsultSource("", "专题网页_xqt-qq", null)
        source.groupId = BuildConfig.QY_GROUP_ID
        source.robotFirst = true
        Unicorn.openServiceActivity(activity, "在线服", source)
    }

    @JavascriptInterface
    fun clickGoKeFuWithArgs(info: String) {
        if (UserInfoManager.user != null) {
            val userInfo = YSFUserInfo()
            userInfo.data =
                "[{\"key\":\"real_name\",\"value\":" + UserInfoManager.user?.other_name?.let { JSONObject.quote(it) } + "}]"
            Unicorn.setUserInfo(userInfo)
        }
        val json = JSONObject(info)
        /**	Long	客服组 id	 */
        val groupId = json.optLong("groupId")
        /**	boolean	是否机器人优先接待	 */
        val robotFirst = json.optBoolean("robotFirst")
        /**	String	机器人欢迎消息	 */
        val robotWelcomeMsgId = json.optString("robotWelcomeMsgId")
        /**	String	页面上会话标识	 */
        val title = json.optString("title")
        // The session title is the page's title plus a fixed suffix, so a missing title gives
        // _xqt-qq; a missing groupId is passed as 0.
        val source = ConsultSource("", "${title}_xqt-qq", null)
        source.groupId = groupId
        source.robotFirst = robotFirst
        source.robotWelcomeMsgId = robotWelcomeMsgId
        Unicorn.openServiceActivity(activity, "在线客服", source)

    }

    @JavascriptInterface
    fun clickOnKeFu() {
        // Same flow as clickGoKeFu, with a different service title.
        if (UserInfoManager.user != null) {
            val userInfo = YSFUserInfo()
            userInfo.data =
                "[{\"key\":\"real_name\",\"value\":" + UserInfoManager.user?.other_name?.let { JSONObject.quote(it) } + "}]"
            Unicorn.setUserInfo(userInfo)
        }
        val source = ConsultSource("", "专题网页_xqt-qq", null)
        source.groupId = BuildConfig.QY_GROUP_ID
        source.robotFirst = true
        Unicorn.openServiceActivity(activity, "在线客服", source)
    }

    @JavascriptInterface
    fun clickOnHome() {
        // Inside MainActivity only the tab changes. Elsewhere MainActivity is started with
        // CLEAR_TOP, which drops activities above an existing instance, and the current activity
        // is finished.
        if (activity is MainActivity) {
            activity.switchTab(0)
        } else {
            activity.startActivity(
                Intent(activity, MainActivity::class.java)
                    .putExtra("FDSAF", 0).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
            )
            activity.finish()
        }
    }
}
