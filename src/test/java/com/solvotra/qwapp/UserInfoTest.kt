/*
 * Tests the profile screen, password change, phone binding, settings and feedback. It also defines
 * top-level helpers that other tests in the package use. fromMine and openUserInfo navigate from
 * MainActivity, and record reads a user's record from the server as JSON. pickItem and
 * confirmAlert act on the latest alert dialog. Each test changes something through the UI, then
 * checks both the screen and the server record.
 */
package com.solvotra.qwapp

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.hongshou.xqt.R
import com.solvotra.qwapp.AppTestSupport.loginAs
import com.solvotra.qwapp.AppTestSupport.server
import com.solvotra.qwapp.AppTestSupport.startApp
import com.solvotra.qwapp.AppTestSupport.startNext
import com.solvotra.qwapp.AppTestSupport.waitUntil
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.ui.main.MainActivity
import com.solvotra.qwapp.ui.user.FeedbackActivity
import com.solvotra.qwapp.ui.user.LoginActivity
import com.solvotra.qwapp.ui.user.SettingActivity
import com.solvotra.qwapp.ui.user.UserInfoActivity
import com.solvotra.qwapp.ui.user.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import shopserver.Accounts

/** Clicks [id] on the "我的" tab and starts the screen it opens. */
fun MainActivity.fromMine(id: Int): Activity? {
    click(R.id.tab_mine)
    // Fragments are filtered by !isHidden and by holding id, since other tab fragments can be
    // attached but hidden. The same filter is repeated on the next line to click the view.
    waitUntil("the mine tab") { supportFragmentManager.fragments.any { !it.isHidden && it.view?.findViewById<View>(id) != null } }
    supportFragmentManager.fragments.first { !it.isHidden && it.view?.findViewById<View>(id) != null }.requireView().findViewById<View>(id).performClick()
    // null when the click started nothing; callers cast the result.
    return startNext()
}

/** 我的 → 设置 → 个人资料, once the profile is shown. */
fun MainActivity.openUserInfo(): UserInfoActivity {
    val setting = fromMine(R.id.tv_setting) as SettingActivity
    setting.click(R.id.tv_user)
    val info = startNext() as UserInfoActivity
    // A non-empty nickname shows that the profile has loaded from the server.
    waitUntil("the profile") { info.findViewById<TextView>(R.id.tv_nickName).text.isNotEmpty() }
    return info
}

/**
 * userRecordJson returns JSON text. A JSON null means the user has no record, as after account
 * deletion, and is turned into a Kotlin null.
 */
fun record(userId: String = "1") = JsonParser.parseString(Accounts.userRecordJson(server, userId)).let { if (it.isJsonNull) null else it.asJsonObject }

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * index is the row in the latest alert dialog's item list; sexes and jobs are picked this way.
 */
fun pickItem(index: Int) = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)

fun confirmAlert() = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

@RunWith(RobolectricTestRunner::class)
class UserInfoTest {

    @Test
    fun changeTheNicknameAndTheSexAndReadThemBackFromTheStandIn() {
        val main = startApp()
        loginAs("1")
        val info = main.openUserInfo()
        // The seed user's nickname, sex and birthday as the profile shows them.
        assertEquals(listOf("测试用户", "男", "1990-01-01"), listOf(info.text(R.id.tv_nickName), info.text(R.id.tv_sex), info.text(R.id.tv_birthday)))

        info.click(R.id.tv_nickName)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_message).setText(" ")
        // A blank nickname is refused with a toast.
        assertEquals("请输入昵称", toastAfter { dialog.findViewById<View>(R.id.tv_confirm).performClick() })
        dialog.findViewById<EditText>(R.id.edit_message).setText("小明")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil("the new nickname") { info.text(R.id.tv_nickName) == "小明" }

        info.click(R.id.tv_sex)
        pickItem(2)
        waitUntil("the new sex") { info.text(R.id.tv_sex) == "女" }
        // The nickname is stored as other_name, and item 2 of the sex list, 女, is stored as sex
        // "2".
        assertEquals("小明", record()!!.get("other_name").asString)
        assertEquals("2", record()!!.get("sex").asString)
    }

    @Test
    fun bindAPhoneWithTheIssuedCode() {
        val main = startApp()
        openLogin(main)
        weChatAnswers("wx-bind")
        waitUntil("login") { UserInfoManager.user != null }
        // The login here is a different account from the seed user, so its id is asked of the
        // server from the token rather than assumed.
        val userId = Accounts.userOf(server, UserInfoManager.token!!.token)
        val info = main.openUserInfo()
        info.click(R.id.tv_phone)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_phone).setText("13800138000") // the seed user's
        // Asking for a code for a phone already bound to another account is refused.
        assertEquals("该手机号已绑定其他账号", toastAfter { dialog.findViewById<View>(R.id.tv_getCode).performClick() })

        dialog.findViewById<EditText>(R.id.edit_phone).setText("13900139000")
        assertEquals("验证码已发送", toastAfter { dialog.findViewById<View>(R.id.tv_getCode).performClick() })
        dialog.findViewById<EditText>(R.id.edit_code).setText("x")
        assertEquals("验证码错误", toastAfter { dialog.findViewById<View>(R.id.tv_submit).performClick() })
        // The code entered is the one the server last issued for this phone.
        dialog.findViewById<EditText>(R.id.edit_code).setText(server.lastSmsCode("13900139000", "5"))
        dialog.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil("the bound phone") { info.text(R.id.tv_phone) == "13900139000" }
        // The record of the newly logged-in user, not the seed user, now holds the phone.
        assertEquals("13900139000", record(userId)!!.get("mobile_phone").asString)
    }

    @Test
    fun changeThePasswordLogOutAndLogInWithTheNewOne() {
        val main = startApp()
        loginAs("1")
        val info = main.openUserInfo()
        info.click(R.id.tv_modify)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_password).setText("abc123")
        // The new password abc123 is accepted with a toast, and the old one must then fail at
        // login.
        assertEquals("修改成功", toastAfter { dialog.findViewById<View>(R.id.tv_confirm).performClick() })

        info.click(R.id.tv_exit)
        // Logging out asks first. Confirming finishes the profile screen and clears
        // UserInfoManager.user.
        confirmAlert()
        waitUntil("logout") { info.isFinishing }
        assertNull(UserInfoManager.user)

        val login = openLogin(main)
        login.findViewById<android.widget.CheckBox>(R.id.checkbox).isChecked = true
        login.type(R.id.edit_account, "test")
        login.type(R.id.edit_password, "123456")
        // Account login with the old password 123456 is refused; the new one then logs in.
        assertEquals("账号或密码错误", toastAfter { login.click(R.id.tv_accountLogin) })
        login.type(R.id.edit_password, "abc123")
        login.click(R.id.tv_accountLogin)
        waitUntil("login") { UserInfoManager.user != null }
    }

    @Test
    fun settingsOpenTheLegalPagesAndDeleteTheAccount() {
        val main = startApp()
        loginAs("1")
        val setting = main.fromMine(R.id.tv_setting) as SettingActivity
        setting.click(R.id.tv_about)
        // WebActivity takes its page type from the "123123" extra, here about_us.
        assertEquals("about_us", (startNext() as WebActivity).intent.getStringExtra("123123"))
        setting.click(R.id.tv_version) // copies the request header for the service desk, without the token
        val copied = setting.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The copied text is also the assertion's message, so a failure shows what was copied.
        assertTrue(copied, copied.startsWith("App_Agent:platform=android,") && !copied.contains(UserInfoManager.token!!.token))
        setting.click(R.id.tv_destroy)
        confirmAlert()
        // Deleting the account after confirming finishes settings, clears the user and removes
        // user 1's record from the server.
        waitUntil("the account deleted") { setting.isFinishing }
        assertNull(UserInfoManager.user)
        assertNull(record("1"))
    }

    @Test
    fun feedbackIsStoredWithItsTopicAndAnEmptyTextIsRefused() {
        val main = startApp()
        // No loginAs here: feedback is opened and sent without logging in.
        val feedback = main.fromMine(R.id.tv_feedback) as FeedbackActivity
        // An empty submit is refused with a toast.
        assertEquals("请输入反馈内容", toastAfter { feedback.click(R.id.tv_submit) })
        val tags = feedback.findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out in a 1000 × 1000 box makes the RecyclerView create its child
        // rows, so getChildAt can find the topic tags.
        tags.measure(0, 0); tags.layout(0, 0, 1000, 1000)
        (0 until tags.childCount).map { tags.getChildAt(it).findViewById<TextView>(R.id.tv_name) }.first { it.text == "物流查询" }.performClick()
        feedback.type(R.id.edit_message, "快递太慢了")
        feedback.type(R.id.edit_account, "13900000000")
        feedback.click(R.id.tv_submit)
        waitUntil("sent") { feedback.isFinishing }
        val stored = JsonParser.parseString(Accounts.feedbackJson(server)).asJsonArray.single().asJsonObject
        // With the topic 物流查询 tapped, the server must store type "0" together with the text and
        // the contact.
        assertEquals(listOf("0", "快递太慢了", "13900000000"), listOf("type", "content", "contact_code").map { stored.get(it).asString })
    }
}
