/*
 * Dialog for entering a new password and submitting it. Construction inflates the layout, wires
 * confirm and cancel to onClick, and builds a LoadData request for Api.UpdateUserInfo whose
 * completion listener toasts the server message and closes the dialog. Confirm validates the text
 * field and triggers the request, so the dialog stays open while the request runs and closes from
 * cancel or when the request completes.
 */
package com.solvotra.qwapp.widget.dialog

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Encryptions

/**
 * 类说明：修改密码
 */
class ModifyPwdDialog(val activity: BaseActivity) : Dialog(activity), View.OnClickListener {

    /**
     * One request helper is reused for every confirm tap; each tap calls _refreshData with fresh
     * parameters.
     */
    private val modifyData: LoadData<Void>

    init {
        setContentView(R.layout.dialog_modify_pwd)
        initView()

        modifyData = LoadData(Api.UpdateUserInfo, activity)
        modifyData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity) {
            // On completion the server message is toasted and the dialog dismissed.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                activity.showToast(result.message)
                dismiss()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_confirm -> {
                val str = findViewById<EditText>(R.id.edit_password).text.toString()
                // Blank input (empty or only whitespace) shows a prompt toast and sends nothing.
                if (str.isBlank()) {
                    activity.showToast("请输入新密码")
                    return
                }
                // The password is sent under the "password" key as the MD5 hex digest of the
                // entered text, never as the typed text itself.
                modifyData._refreshData("password" to _Encryptions.encodeHex(_Encryptions.Digest.MD5, str))
            }
            R.id.tv_cancel -> {
                dismiss()
            }
        }
    }
}
