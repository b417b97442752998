/*
 * Tests the daily sign-in screen and its task page for the seed user. Each test checks the UI
 * texts and also the account record that record() reads from the server. openSign opens
 * SignActivity from the main screen's sign icon. page then finds a fragment of the given class
 * inside it, so the views come from the right page. Points are read from pay_points.
 */
package com.solvotra.qwapp

import android.app.Activity
import android.view.View
import com.hongshou.xqt.R
import com.solvotra.qwapp.AppTestSupport.loginAs
import com.solvotra.qwapp.AppTestSupport.startApp
import com.solvotra.qwapp.AppTestSupport.startNext
import com.solvotra.qwapp.AppTestSupport.waitUntil
import com.solvotra.qwapp.ui.user.SignActivity
import com.solvotra.qwapp.ui.user.UserInfoActivity
import com.solvotra.qwapp.ui.user.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class SignTest {

    /** Home → the sign-in icon, logged in as the seed user. */
    private fun openSign(): SignActivity {
        val main = startApp()
        loginAs("1")
        main.click(R.id.iv_sign)
        // The cast fails if the icon opened any other screen or nothing at all.
        return startNext() as SignActivity
    }

    /**
     * first picks the first fragment that is an instance of cls. Both SignHomeFragment and
     * SignTaskFragment are found this way.
     */
    private fun SignActivity.page(cls: Class<*>): View = supportFragmentManager.fragments.first { cls.isInstance(it) }.requireView()

    private fun View.text(id: Int) = findViewById<android.widget.TextView>(id).text.toString()

    @Test
    fun signingInMarksTodayAndAddsPointsASecondSignInTheSameDayIsRefused() {
        val sign = openSign()
        val home = sign.page(SignActivity.SignHomeFragment::class.java)
        waitUntil("the sign-in page") { home.text(R.id.tv_sign) == "立即签到" }
        // Before signing in, the streak reads zero days.
        assertEquals("已连续签到0天", home.text(R.id.tv_signCount))

        home.findViewById<View>(R.id.tv_sign).performClick()
        waitUntil("signed") { home.text(R.id.tv_sign) == "已签到" && home.text(R.id.tv_signCount) == "已连续签到1天" }
        // The toast reports 10 points, and the record below must agree.
        assertEquals("签到成功，获得10趣豆", ShadowToast.getTextOfLatestToast())
        assertEquals(10, record()!!.get("pay_points").asInt)
        // sign_days holds exactly one entry, today's date in ISO form as LocalDate prints it.
        assertEquals(LocalDate.now().toString(), record()!!.getAsJsonArray("sign_days").single().asString)

        // A second tap on the same day is refused with a toast, and the points stay at 10.
        assertEquals("今天已经签到过了，明天再来吧", toastAfter { home.findViewById<View>(R.id.tv_sign).performClick() })
        assertEquals(10, record()!!.get("pay_points").asInt)

        home.findViewById<View>(R.id.tv_role).performClick()
        // The rules link opens WebActivity with the integration rules URL under BASE_HOST in its
        // data extra.
        assertEquals("${Constant.BASE_HOST}web/integration/rules", (startNext() as WebActivity).intent.getStringExtra("data"))
    }

    @Test
    fun aTaskShowsDoneAfterTheProfileFieldIsFilled() {
        val sign = openSign()
        val tasks = sign.page(SignActivity.SignTaskFragment::class.java)
        waitUntil("the tasks") { tasks.text(R.id.tv_status1).isNotEmpty() }
        // Task 1 starts at 75% with a to-do button, and task 2 is already done at 100%.
        assertEquals(listOf("完善个人资料", "75%", "去完成"), listOf(tasks.text(R.id.tv_task1), tasks.text(R.id.tv_progress1), tasks.text(R.id.tv_status1)))
        assertEquals(listOf("100%", "已完成"), listOf(tasks.text(R.id.tv_progress2), tasks.text(R.id.tv_status2)))

        tasks.findViewById<View>(R.id.tv_status1).performClick()
        val info = startNext() as UserInfoActivity
        waitUntil("the profile") { info.text(R.id.tv_nickName).isNotEmpty() }
        info.click(R.id.tv_job)
        // Item 1 of the job list is 上班族, and choosing it completes the profile.
        pickItem(1)
        waitUntil("the job") { info.text(R.id.tv_job) == "上班族" }
        // The result is RESULT_CANCELED, yet the tasks must still refresh, so returning to the
        // sign screen reloads them whatever the result code.
        shadowOf(sign).receiveResult(info.intent, Activity.RESULT_CANCELED, null) // back to the task page

        waitUntil("the task done") { tasks.text(R.id.tv_status1) == "已完成" }
        assertEquals("100%", tasks.text(R.id.tv_progress1))
        // Completing the task raises pay_points to 20.
        assertEquals(20, record()!!.get("pay_points").asInt)
    }
}
