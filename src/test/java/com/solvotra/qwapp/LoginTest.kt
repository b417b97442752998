/*
 * Covers three ways LoginActivity logs a user in: account and password, phone and SMS code, and a
 * WeChat authorisation answer. openLogin reaches the screen by tapping the home sign-in icon while
 * logged out. toastAfter clears the toast record before an action, so it returns only a toast
 * raised after that point. weChatAnswers delivers an authorisation response through the WeChat
 * SDK's message channel. Each test waits for LoginActivity to finish before reading the user from
 * UserInfoManager.
 */
package com.solvotra.qwapp

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.hongshou.xqt.R
import com.hongshou.xqt.wxapi.WXEntryActivity
import com.solvotra.qwapp.AppTestSupport.server
import com.solvotra.qwapp.AppTestSupport.startApp
import com.solvotra.qwapp.AppTestSupport.startNext
import com.solvotra.qwapp.AppTestSupport.waitUntil
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.ui.main.MainActivity
import com.solvotra.qwapp.ui.user.LoginActivity
import com.solvotra.qwapp.ui.user.SignActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Opens the login screen the way a member entry does: the home page's sign-in icon while logged out. */
fun openLogin(main: MainActivity = startApp()): LoginActivity {
    main.findViewById<View>(R.id.iv_sign).performClick()
    // The cast in the return fails if anything other than LoginActivity was started.
    assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
    return startNext() as LoginActivity
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun toastAfter(action: () -> Unit): String {
    // Resetting first means an older toast cannot satisfy the wait below.
    ShadowToast.reset()
    action()
    waitUntil("a toast") { ShadowToast.getTextOfLatestToast() != null }
    return ShadowToast.getTextOfLatestToast()
}

/** WeChat's answer to the app's SendAuth request: it starts <package>.wxapi.WXEntryActivity with the response. */
fun weChatAnswers(authCode: String): Activity? {
    // errCode 0 is the SDK's success code, and the code is what the app's login sends on.
    val resp = SendAuth.Resp().apply { code = authCode; state = "quwang_wechat_login"; errCode = 0 }
    val bundle = Bundle().also { resp.toBundle(it) }
    bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
    val app = RuntimeEnvironment.getApplication()
    // targetClassName is left unset, so the SDK sends to its default entry class,
    // <package>.wxapi.WXEntryActivity, which startNext then starts.
    val args = MMessageActV2.Args().apply { targetPkgName = app.packageName; this.bundle = bundle; content = "weixin://sendresp" }
    assertTrue(MMessageActV2.send(app, args))
    return startNext()
}

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun accountLoginWithTheRightPasswordLogsInAndAWrongOneShowsTheServersMessage() {
        val main = startApp()
        val login = openLogin(main)
        login.type(R.id.edit_account, "test")
        login.type(R.id.edit_password, "654321")
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = false
        // With the agreement box unchecked, the agreement toast comes first. Only once the box is
        // checked does the server's message for 654321 show, and no user is stored.
        assertEquals("请阅读并同意协议", toastAfter { login.click(R.id.tv_accountLogin) })
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        assertEquals("账号或密码错误", toastAfter { login.click(R.id.tv_accountLogin) })
        assertNull(UserInfoManager.user)

        login.type(R.id.edit_password, "123456")
        login.click(R.id.tv_accountLogin)
        waitUntil("login") { login.isFinishing }
        // A successful login finishes LoginActivity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals("测试用户", UserInfoManager.user!!.other_name)
        // The same icon that raised the login toast now starts SignActivity.
        main.click(R.id.iv_sign) // the member entry now opens its screen
        assertTrue(startNext() is SignActivity)
    }

    @Test
    fun phoneLoginWithTheIssuedCode() {
        val login = openLogin()
        assertEquals("请输入手机号", toastAfter { login.click(R.id.tv_getCode) })
        // With an empty phone number, no code is stored on the server, even for the empty number.
        assertNull(server.lastSmsCode("", "4"))

        login.type(R.id.edit_phone, "13800138000")
        login.click(R.id.tv_getCode)
        // The wait ends when the code button turns disabled, which is taken as the sign that the
        // code request went through.
        waitUntil("the code") { !login.findViewById<View>(R.id.tv_getCode).isEnabled }
        val code = server.lastSmsCode("13800138000", "4")!!
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        // The wrong code is picked so it always differs from the issued one: 111111 when the
        // issued code is 000000, otherwise 000000.
        login.type(R.id.edit_code, if (code == "000000") "111111" else "000000")
        assertEquals("验证码错误", toastAfter { login.click(R.id.tv_phoneLogin) })

        login.type(R.id.edit_code, code)
        login.click(R.id.tv_phoneLogin)
        waitUntil("login") { login.isFinishing }
        assertEquals("13800138000", UserInfoManager.user!!.mobile_phone)
        assertEquals("测试用户", UserInfoManager.user!!.other_name)
    }

    @Test
    fun weChatAnswerDeliveredToWXEntryActivityLogsTheUserIn() {
        val login = openLogin()
        val entry = weChatAnswers("wx-auth-code-1")
        // The entry activity passes the answer on and finishes at once; the login itself completes
        // later in LoginActivity.
        assertTrue(entry is WXEntryActivity)
        assertTrue(entry!!.isFinishing)

        waitUntil("login") { login.isFinishing }
        assertEquals("微信用户", UserInfoManager.user!!.other_name)
        // A WeChat login stores no phone number.
        assertFalse(UserInfoManager.user!!.mobile_phone.isNotEmpty())
    }
}
