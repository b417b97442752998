/*
 * Shows the signed-in user's profile and lets them edit it field by field, log out or open the
 * password and address screens. On creation, one request loads the profile into the scroll view,
 * and its result fills the labels and turns on their click handlers. Each edit sends one key and
 * value through the shared update request, which toasts the server message when it completes. The
 * logout request clears the stored user and closes the screen with RESULT_OK.
 */
package com.solvotra.qwapp.ui.user

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.UserInfoEntity
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.solvotra.qwapp.tools.refreshDataForExtra
import com.solvotra.qwapp.widget.dialog.BindPhoneDialog
import com.solvotra.qwapp.widget.dialog.ModifyPwdDialog
import com.selsaza.core.interfaces.ICallBack
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.yesButton

class UserInfoActivity : BaseActivity() {

    /**
     * Created on the first tap of the modify label and then reused, so later taps show the same
     * dialog instance.
     */
    private var modifyDialog: ModifyPwdDialog? = null
    /**
     * Loads the profile, and its completion is the only place initView runs.
     */
    private lateinit var infoData: LoadData<UserInfoEntity>
    private lateinit var bindPhoneDialog: BindPhoneDialog
    lateinit var exitData: LoadData<Void>
    /**
     * Set in initView. The option lists for sex, job, relationship and orientation are read from
     * it in onClick.
     */
    lateinit var data: UserInfoEntity
    /**
     * One request shared by every field edit. Each edit passes its own key and value through
     * refreshDataForExtra instead of building a new request.
     */
    lateinit var updateData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        // Has to come after setContentView, because initRequest looks up layout_context to give
        // the loading helper its view.
        initRequest()
    }

    private fun initRequest() {
        infoData = LoadData(Api.UserInfo, this)
        // The helper gets the scroll view and the request. On completion it passes the returned
        // entity on to initView.
        infoData._setOnLoadingListener(object : LoadingHelper<UserInfoEntity>(findViewById<NestedScrollView>(R.id.layout_context), infoData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<UserInfoEntity>) {
                initView(result.getData())
            }
        })
        infoData._refreshData()
        exitData = LoadData(Api.Logout, this)
        exitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            // Clears the stored user, then reports RESULT_OK to the caller before finishing.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                UserInfoManager.exit()
                setResult(RESULT_OK)
                finish()
            }
        })

        updateData = LoadData(Api.UpdateUserInfo, this)
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Handles completion for every field edit, so each one only shows the server
                // message here. The label itself is changed by the block each edit passes.
                showToast(result.getMessage())
            }
        })
    }

    private fun initView(data: UserInfoEntity) {
        // Assigned before any listener is attached, so onClick can read the option lists once
        // labels are clickable. Until the profile loads, taps on the labels do nothing.
        this.data = data
        findViewById<TextView>(R.id.tv_address).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_modify).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_exit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_love).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_six).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sex).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_job).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_birthday).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_nickName).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_phone).setOnClickListener(this)


        // The dialog's callback value is turned into a string, saved on the cached user and shown
        // on the phone label.
        bindPhoneDialog = BindPhoneDialog(this)
        bindPhoneDialog._setOnCallBackListener(object : ICallBack {

            override fun callBack(id: Int, data: Any) {
                UserInfoManager.user?.mobile_phone = data.toString()
                findViewById<TextView>(R.id.tv_phone).text = data.toString()
            }

        })

        // Uses the freshly loaded entity. If user_data is null, the labels keep their layout text.
        data.user_data?.apply {
            findViewById<TextView>(R.id.tv_nickName).text = other_name
            findViewById<TextView>(R.id.tv_phone).text = mobile_phone
            findViewById<TextView>(R.id.tv_birthday).text = birthday
            findViewById<TextView>(R.id.tv_job).text = user_job
            findViewById<TextView>(R.id.tv_love).text = marriage_status
            findViewById<TextView>(R.id.tv_six).text = sexual_orientation
            findViewById<TextView>(R.id.tv_sex).text = sex
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_phone -> {
                // A number can only be bound while none is stored on the cached user. Once a
                // number exists, tapping the label is ignored.
                if (UserInfoManager.user?.mobile_phone.isNullOrBlank()) {
                    bindPhoneDialog.show()
                }

            }
            R.id.tv_birthday -> {
                // The picker always opens on today's date, not on the stored birthday.
                val calendar = Calendar.getInstance()
                val picker = DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                        // DatePicker months start at zero, hence the + 1. For example, 5 March
                        // 2020 arrives as month 2 and becomes "2020-3-5", with no zero padding.
                        val birthday = "$year-${month + 1}-$dayOfMonth"
                        updateData.refreshDataForExtra("birthday" to birthday) {
                            findViewById<TextView>(R.id.tv_birthday).text = birthday
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                picker.show()

            }
            R.id.tv_nickName -> {
                val dialog = Dialog(this)
                dialog.setContentView(R.layout.dialog_input)

                // The title and the prefill come from the cached user, not from the loaded entity.
                dialog.findViewById<TextView>(R.id.tv_title).setText("昵称")
                val text = dialog.findViewById<EditText>(R.id.edit_message)
                text.setText(UserInfoManager.user?.other_name)
                dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {

                    override fun onClick(view: View) {
                        dialog.dismiss()
                    }
                })
                dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {

                    override fun onClick(view: View) {
                        val s = text.text.toString()
                        // A blank or whitespace-only nickname shows a toast and keeps the dialog
                        // open.
                        if (s.isNullOrBlank()) {
                            showToast("请输入昵称")
                            return
                        }
                        updateData.refreshDataForExtra("other_name" to s) {
                            findViewById<TextView>(R.id.tv_nickName).text = s
                            // Posts a plain string on the default EventBus so subscribers can
                            // react to the nickname change.
                            EventBus.getDefault().post("FASFSF")
                        }

                        // The dialog closes as soon as the update is started, without waiting for
                        // its result.
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
            R.id.tv_address -> {
                startActivity<AddressActivity>()
            }
            R.id.tv_sex -> {
                alert {
                    // The server receives the index of the chosen item as text, not the label. For
                    // example, picking the second entry sends "1", while the label shows that
                    // entry from the same list. The job, relationship and orientation pickers
                    // below work the same way with their own keys and lists.
                    items(data.sex_list) { dialog, position ->
                        updateData.refreshDataForExtra("sex" to position.toString()) {
                            findViewById<TextView>(R.id.tv_sex).text = data.sex_list[position]
                        }
                    }
                }.show()
            }
            R.id.tv_job -> {
                alert {
                    items(data.job_list) { dialog, position ->
                        updateData.refreshDataForExtra("user_job" to position.toString()) {
                            findViewById<TextView>(R.id.tv_job).text = data.job_list[position]
                        }
                    }
                }.show()

            }
            R.id.tv_love -> {
                alert {
                    items(data.ganqing_list) { dialog, position ->
                        updateData.refreshDataForExtra("marriage_status" to position.toString()) {
                            findViewById<TextView>(R.id.tv_love).text = data.ganqing_list[position]
                        }
                    }
                }.show()
            }
            R.id.tv_six -> {
                alert {
                    items(data.quxiang_list) { dialog, position ->
                        updateData.refreshDataForExtra("sexual_orientation" to position.toString()) {
                            findViewById<TextView>(R.id.tv_six).text = data.quxiang_list[position]
                        }
                    }
                }.show()
            }
            R.id.tv_exit -> {
                alert {
                    // Logout only runs when the user confirms. Choosing no just closes the dialog.
                    message = "确定要退出登录吗?"
                    yesButton { exitData._refreshData() }
                    noButton { }
                }.show()
            }
            R.id.tv_modify -> {
                // The dialog is created on the first tap and reused on every later one.
                if (modifyDialog == null)
                    modifyDialog = ModifyPwdDialog(this)
                modifyDialog?.show()
            }
        }
    }
}
