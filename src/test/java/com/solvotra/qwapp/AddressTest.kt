package com.solvotra.qwapp

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hongshou.xqt.R
import com.solvotra.qwapp.AppTestSupport.launch
import com.solvotra.qwapp.AppTestSupport.loginAs
import com.solvotra.qwapp.AppTestSupport.server
import com.solvotra.qwapp.AppTestSupport.startApp
import com.solvotra.qwapp.AppTestSupport.startNext
import com.solvotra.qwapp.AppTestSupport.texts
import com.solvotra.qwapp.AppTestSupport.waitUntil
import com.solvotra.qwapp.entity.AddressEntity
import com.solvotra.qwapp.entity.AreaBean
import com.solvotra.qwapp.ui.user.AddressActivity
import com.solvotra.qwapp.ui.user.AddressAppendActivity
import com.solvotra.qwapp.ui.user.SettingActivity
import com.solvotra.qwapp.ui.order.OrderConfirmActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import shopserver.Accounts
import shopserver.OrdersTestState

/** Hands the finished [child]'s result back to the [caller] that started it for a result. */
fun returnResult(caller: Activity, child: Activity) =
    shadowOf(caller).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

/** Lets the main looper's clock run on by [ms] (pull-to-refresh starts its refresh after an animation). */
fun settle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun addresses(): List<JsonObject> = JsonParser.parseString(Accounts.addressesJson(server, "1")).asJsonArray.map { it.asJsonObject }

@RunWith(RobolectricTestRunner::class)
class AddressTest {

    /**
     * Opens the region picker and clicks one name per level in the latest dialog's list. The
     * adapter is fetched again for each name, so a list whose contents change after a pick is read
     * fresh. first throws if a name is missing.
     */
    private fun pickRegion(edit: Activity, vararg names: String) {
        edit.click(R.id.tv_address)
        val list = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView
        for (name in names) {
            val adapter = list.adapter
            val i = (0 until adapter.count).first { (adapter.getItem(it) as AreaBean).region_name == name }
            adapter.getView(i, null, list).performClick()
        }
    }

    /**
     * The RecyclerView is measured and laid out at 1080 by 4000 so it creates child rows that can
     * be counted and clicked.
     */
    private fun rows(list: AddressActivity): RecyclerView =
        list.findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1080, 4000) }

    /**
     * Counts only the children that contain a name view, so children without one are not counted.
     */
    private fun rowCount(list: AddressActivity) = rows(list).let { rv -> (0 until rv.childCount).count { rv.getChildAt(it).findViewById<View>(R.id.tv_name) != null } }

    /** Fills and saves the edit screen, then returns its result to the list and waits for the reloaded list. */
    private fun save(list: AddressActivity, edit: Activity, count: Int, button: Int = R.id.tv_confirm) {
        // The confirm button saves directly. Any other button, such as delete, goes through
        // confirmAlert instead.
        if (button == R.id.tv_confirm) edit.click(button) else confirmAlert()
        waitUntil("saved") { edit.isFinishing }
        returnResult(list, edit)
        // Both the server's count and the shown rows must reach count, so a list that has not
        // reloaded does not pass.
        waitUntil("the list") { settle(); addresses().size == count && rowCount(list) == count }
    }

    @Test
    fun addTwoAddressesMakeOneTheDefaultEditAndDelete() {
        val main = startApp()
        loginAs("1")
        val setting = main.fromMine(R.id.tv_setting) as SettingActivity
        setting.click(R.id.tv_address)
        val list = startNext() as AddressActivity
        waitUntil("the empty list") { texts(list.window.decorView).contains("您还没有添加收货地址") }

        list.click(R.id.tv_add)
        var edit = startNext() as AddressAppendActivity
        // The name is checked before the region, so once name, phone and street are filled, the
        // next toast asks for the region.
        assertEquals("请输入收货人", toastAfter { edit.click(R.id.tv_confirm) })
        edit.type(R.id.edit_name, "张三")
        edit.type(R.id.edit_phone, "13900001111")
        edit.type(R.id.edit_address, "世纪大道1号")
        assertEquals("请选择省市区", toastAfter { edit.click(R.id.tv_confirm) })
        pickRegion(edit, "上海市", "市辖区", "浦东新区")
        assertEquals("上海市 市辖区 浦东新区", edit.text(R.id.tv_address))
        save(list, edit, 1)

        list.click(R.id.tv_add)
        edit = startNext() as AddressAppendActivity
        edit.type(R.id.edit_name, "李四")
        edit.type(R.id.edit_phone, "13900002222")
        edit.type(R.id.edit_address, "皇后大道8号")
        pickRegion(edit, "香港特别行政区", "中西區") // a city without districts
        // This second address is marked default, so the server should turn 张三 into a non-default
        // address.
        edit.click(R.id.tv_default)
        save(list, edit, 2)
        // Sorting on consignee != 李四 puts 李四 (false) first, so the check does not depend on the
        // server's order.
        assertEquals(listOf("李四" to "1", "张三" to "0"), addresses().sortedBy { it["consignee"].asString != "李四" }.map { it["consignee"].asString to it["is_default"].asString })
        // The default address is the first row and carries the 默认 label. Region and street are
        // shown with two spaces between them.
        assertEquals(listOf("李四", "13900002222", "默认", "香港特别行政区 中西區  皇后大道8号"), texts(rows(list).getChildAt(0)).take(4))
        assertTrue(texts(rows(list).getChildAt(1)).contains("上海市 市辖区 浦东新区  世纪大道1号"))

        rows(list).getChildAt(1).performClick() // 张三: edit
        edit = startNext() as AddressAppendActivity
        assertEquals("上海市 市辖区 浦东新区", edit.text(R.id.tv_address))
        edit.type(R.id.edit_name, "张三丰")
        save(list, edit, 2)
        // After the rename, the stored district is still 310115 from the first pick.
        assertTrue(addresses().any { it["consignee"].asString == "张三丰" && it["district"].asString == "310115" })

        rows(list).getChildAt(0).performClick() // 李四, the default: delete, 张三丰 becomes the default
        edit = startNext() as AddressAppendActivity
        edit.click(R.id.tv_del)
        save(list, edit, 1, R.id.tv_del)
        assertEquals("张三丰" to "1", addresses().single().let { it["consignee"].asString to it["is_default"].asString })
    }

    /** Adds a second, non-default address (王五) through the app's own edit screen. */
    private fun addWangWu(): Activity {
        val add = launch(Intent(RuntimeEnvironment.getApplication(), AddressAppendActivity::class.java))
        add.type(R.id.edit_name, "王五"); add.type(R.id.edit_phone, "13900003333"); add.type(R.id.edit_address, "武侯祠大街2号")
        pickRegion(add, "四川省", "成都市", "武侯区")
        add.click(R.id.tv_confirm)
        waitUntil("saved") { add.isFinishing }
        return add
    }

    @Test
    fun pickModeReturnsTheChosenAddressToItsCaller() {
        startApp()
        loginAs("1")
        val app = RuntimeEnvironment.getApplication()
        val add = addWangWu()
        // Saving returns the new address as the data extra of the activity's result.
        assertEquals("王五", (shadowOf(add).resultIntent.getSerializableExtra("data") as AddressEntity).consignee)

        // OrderConfirmActivity opens the list in pick mode ("ASDA" = 1) for a result
        val pick = launch(Intent(app, AddressActivity::class.java).putExtra("ASDA", 1)) as AddressActivity
        waitUntil("the list") { settle(); rowCount(pick) == 1 }
        // In pick mode the edit icon still opens the edit screen, while a click on the row
        // finishes the list with RESULT_OK and the address.
        rows(pick).getChildAt(0).findViewById<View>(R.id.iv_edit).performClick()
        assertTrue(startNext() is AddressAppendActivity)
        rows(pick).getChildAt(0).performClick()
        assertTrue(pick.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        val chosen = shadowOf(pick).resultIntent.getSerializableExtra("data") as AddressEntity
        // region is the three picked names joined by spaces. district is the code stored for the
        // last level.
        assertEquals(listOf("王五", "四川省 成都市 武侯区", "510107"), listOf(chosen.consignee, chosen.region, chosen.district))
    }

    @Test
    fun orderConfirmationsAddressRowOpensThePickListWhichReturnsThePickedAddress() {
        startApp()
        loginAs("1")
        OrdersTestState.addressAndCoupon(server, "1") // 张三, the default
        // With the seeded default in place, 王五 becomes a second address, so the pick list below
        // shows two rows.
        addWangWu()
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity::class.java)
            .putExtra("EXTRA-ID", "1001").putExtra("EXTRA-num", "1").putExtra("KEY", "test.buy")
        val confirm = launch(intent) as OrderConfirmActivity
        waitUntil("the priced order") { confirm.text(R.id.tv_name) == "张三" }

        confirm.click(R.id.layout_address)
        val next = shadowOf(confirm).nextStartedActivityForResult
        // The intent started for a result is checked by class name and extra, then launched by
        // hand with the same intent.
        assertEquals(listOf(AddressActivity::class.java.name, 1), listOf(next.intent.component!!.className, next.intent.getIntExtra("ASDA", 0)))
        val pick = launch(next.intent) as AddressActivity
        waitUntil("the list") { settle(); rowCount(pick) == 2 }
        val rv = rows(pick)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it).contains("王五") }.performClick()
        assertTrue(pick.isFinishing)
        assertEquals("王五", (shadowOf(pick).resultIntent.getSerializableExtra("data") as AddressEntity).consignee)
        // The result is delivered against the original request intent, the same way returnResult
        // does for the list.
        shadowOf(confirm).receiveResult(next.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        waitUntil("the picked address") { confirm.text(R.id.tv_name) == "王五" }
        // The confirmation's address line joins region and street with one space.
        assertEquals("四川省 成都市 武侯区 武侯祠大街2号", confirm.text(R.id.tv_address))
    }
}
